/*
 * Describes one payment option: its id, display name, icon and landscape flag. All four are set
 * once by the constructor and kept in private fields.
 */
package com.allalio.lypay.modle;

import android.graphics.drawable.Drawable;

/**
 * 一种支付方式
 */
public class PayModeInfo {

	/**
	 * 支付方式标识：0 支付宝
	 */
	private int id;
	private String name;
	private Drawable icon;
	/**
	 * 是否横屏
	 */
	private boolean isLand;

	public PayModeInfo(int id, String name, Drawable icon, boolean isLand) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.isLand = isLand;
	}
}
