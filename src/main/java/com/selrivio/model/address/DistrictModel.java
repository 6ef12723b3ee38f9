/*
 * Plain bean for a district, holding only a name and a code; it is the leaf level of the address
 * tree.
 */
package com.selrivio.model.address;

/**
 * 区县
 */
public class DistrictModel {
	private String name;
	private String code;

	public DistrictModel() {
	}

	public DistrictModel(String name, String code) {
		this.name = name;
		this.code = code;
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
}
