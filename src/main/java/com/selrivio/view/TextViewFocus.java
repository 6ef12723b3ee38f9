/*
 * A TextView that always reports itself focused, so TextView behaviour gated on focus, such as
 * marquee scrolling, runs even while another view holds focus.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFocus extends TextView {

	public TextViewFocus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFocus(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
