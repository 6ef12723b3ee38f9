/*
 * Wraps an array so a wheel can ask for its item count and each item's text; a null array behaves
 * as an empty one.
 */
package com.selrivio.view.kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * 数组数据的滚轮适配器，每一项显示元素的 toString()。
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** 第 index 项的文字，越界时返回 null */
	public CharSequence getItemText(int index) {
		if (items == null || index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		// A null element gives an empty string, while an out-of-range index gives null.
		return item == null ? "" : item.toString();
	}
}
