/*
 * WebView subclass that adds no behavior; its three constructors pass straight to WebView, so it
 * can be created in code or inflated from XML.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页视图，布局中使用（WebViewActivty）。
 */
public class SlWebView extends WebView {

	public SlWebView(Context context) {
		super(context);
	}

	public SlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
