/*
 * Holds one delivery address of a user as public fields, each string starting empty rather than
 * null and city_codes starting as an empty list, plus a selection flag and a display string.
 */
package com.selrivio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Address implements Serializable {
	/**
	 * 地址ID
	 */
	public String id = "";

	/**
	 * 用户id
	 */
	public String user_id = "";

	/**
	 * 详细地址
	 */
	public String detailed_address = "";

	/**
	 * 手机号
	 */
	public String mobile = "";

	/**
	 * 收货人名字
	 */
	public String consignee = "";

	/**
	 * 生成时间
	 */
	public String create_time = "";

	/**
	 * 是否为默认地址（以字符串形式保存）
	 */
	public String is_default = "";

	/**
	 * 城市代码
	 */
	public List<String> city_codes = new ArrayList<String>();
	
	
	// 是否被选中
	public boolean isSelected;
	
	
	/**
	 * 用于显示的地址
	 */
	public String displayAddress = "";

	@Override
	public String toString() {
		// Prints the stored scalar fields only; city_codes, isSelected and displayAddress are left
		// out.
		return "Address [id=" + id + ", user_id=" + user_id
				+ ", detailed_address=" + detailed_address + ", mobile="
				+ mobile + ", consignee=" + consignee + ", create_time="
				+ create_time + ", is_default=" + is_default + "]";
	}
	

}
