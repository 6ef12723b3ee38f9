package com.selrivio.add.page;

/**
 * Two-method callback: onBack returns nothing, isOver returns a boolean.
 */
public interface OnBackPressed {
	public void onBack();

	public boolean isOver();
}
