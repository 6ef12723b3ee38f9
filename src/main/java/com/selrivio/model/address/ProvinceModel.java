/*
 * Plain bean for a province, holding its name, code and cities; it is the top level of the address
 * tree.
 */
package com.selrivio.model.address;

import java.util.ArrayList;
import java.util.List;

/**
 * 省
 */
public class ProvinceModel {
	private String name;
	private String code;
	/**
	 * Empty by default. The three-argument constructor and setCityList keep the given list by
	 * reference rather than copying it.
	 */
	private List<CityModel> cityList = new ArrayList<CityModel>();

	public ProvinceModel() {
	}

	public ProvinceModel(String name, String code, List<CityModel> cityList) {
		this.name = name;
		this.code = code;
		this.cityList = cityList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
