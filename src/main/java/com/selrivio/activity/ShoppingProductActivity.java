/*
 * Screen that opens the "url" extra in a WebView with JavaScript enabled. Links starting with http
 * stay inside the page, and links with other schemes go to the system through ACTION_VIEW. The
 * title bar follows each page's title. Back first walks the web history and only then closes the
 * screen. A blank or missing url shows a toast and finishes before initView, so the WebView is
 * never set up.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;

/**
 * 第三方购买页：在WebView中打开 "url" 传入的商品链接
 */
public class ShoppingProductActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set from onReceivedTitle; it keeps the layout's text when a page reports an empty title.
	 */
	private TextView title;
	/**
	 * Stays null when onCreate leaves early on a missing url, which is why onKeyDown checks it.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_product);
		SystemStatus.setStatus(this, findViewById(R.id.status));

		String url = getIntent().getStringExtra("url");
		// 没有链接时提示并关闭
		if (url == null || url.trim().length() == 0) {
			showToast("路径错误");
			finish();
			return;
		}
		// initView must run before loadUrl, because it finds the WebView and installs the clients
		// that handle the first load.
		initView();
		webView.loadUrl(url.trim());
	}

	public void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		title = (TextView) findViewById(R.id.text_title);
		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http(s) 链接在本页打开，其他协议（如淘宝客户端）交给系统
				if (!url.startsWith("http")) {
					try {
						// If no app handles the scheme, the exception is caught and logged, and
						// the link still counts as handled.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true keeps the WebView from trying to load a non-http link itself.
					return true;
				}
				// Returning false lets the WebView load the http or https page in place.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// 标题栏显示网页标题
				if (pageTitle != null && pageTitle.length() > 0) {
					title.setText(pageTitle);
				}
			}
		});
		webView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先后退网页，没有可后退的再关闭
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
}
