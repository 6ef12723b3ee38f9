/*
 * Plain bean for a city, holding its name, code and districts; it is the middle level of the
 * province, city and district tree.
 */
package com.selrivio.model.address;

import java.util.ArrayList;
import java.util.List;

/**
 * 市
 */
public class CityModel {
	private String name;
	private String code;
	/**
	 * Empty for the no-argument constructor. The other constructor and the setter store the
	 * caller's list itself, so later changes to that list show up here.
	 */
	private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

	public CityModel() {
	}

	public CityModel(String name, String code, List<DistrictModel> districtList) {
		this.name = name;
		this.code = code;
		this.districtList = districtList;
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

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
