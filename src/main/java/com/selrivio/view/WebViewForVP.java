/*
 * A WebView that declines the start of every touch gesture. On ACTION_DOWN it fires
 * onScrollChanged with its current offsets as both new and old values and returns false without
 * passing the event to WebView; other actions go to WebView as usual.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewForVP extends WebView {

	public WebViewForVP(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebViewForVP(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewForVP(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			this.onScrollChanged(getScrollX(), getScrollY(), getScrollX(),
					getScrollY());

			// Under Android touch dispatch, false on down means later events of this gesture are
			// not delivered here.
			return false;
		}

		return super.onTouchEvent(ev);
	}

}
