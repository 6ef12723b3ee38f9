/*
 * Hosts a full-screen WebView for the URL passed in the TAG_URL extra, with an optional title bar
 * and back and close controls chosen by the "title_value" and "isBackShow" extras. onCreate reads
 * the extras, sets which controls are visible and wires the listeners. It then calls initWebView
 * before loadUrl, so JavaScript, the "bind" interface and the WebViewClient are in place for the
 * first page. The client hands non-http links to other apps, while the back image button and the
 * back key step through WebView history before closing the screen.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.view.SlWebView;

import java.util.ArrayList;

public class WebViewActivty extends BaseActivity {

	/**
	 * Intent extra key for the page to open; a missing value closes the screen right after
	 * creation.
	 */
	public static final String TAG_URL = "TAG_URL";
	protected SlWebView slwebview;
	private String url;
	private String title;

	private ImageButton imgbtn_webview_back;

	private TextView txt_title;

	private TextView txt_close;
	
	private Button btn_sure;
	/**
	 * Copied from the "isBackShow" extra; when true the back image button walks WebView history
	 * instead of closing at once, and the close text is shown.
	 */
	private boolean is_back;
	
	private  ArrayList<String> loadHistoryUrls = new ArrayList<String>();
	private RelativeLayout title_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_web_view);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		loadHistoryUrls.clear();
		
		url = getIntent().getStringExtra(TAG_URL);
		is_back = getIntent().getBooleanExtra("isBackShow", false);
		title = getIntent().getStringExtra("title_value");
		
		slwebview = (SlWebView) findViewById(R.id.slwebview);
		title_layout = (RelativeLayout) findViewById(R.id.layout_webview_title);
		
		imgbtn_webview_back = (ImageButton) findViewById(R.id.imgbtn_webview_back);
		txt_close = (TextView) findViewById(R.id.txt_webview_close);
		txt_title = (TextView) findViewById(R.id.txt_webview_top);
		btn_sure = (Button) findViewById(R.id.btn_slwebview_sure);
		

		// A supplied title shows the title bar and hides the confirm button; without one only the
		// confirm button is visible.
		if (title != null) {
			txt_title.setText(title);
			btn_sure.setVisibility(View.GONE);
			title_layout.setVisibility(View.VISIBLE);
		} else {
			title_layout.setVisibility(View.GONE);
			btn_sure.setVisibility(View.VISIBLE);
		}

		// Checked after the layout is set up but before the listeners and the WebView are
		// configured, so a missing URL finishes the activity without loading anything.
		if (url == null) {
			showToast("路径错误");
			finish();
			return;
		}
		loadHistoryUrls.add(url);
		


		if (!is_back) {
			txt_close.setVisibility(View.GONE);
		} else {
			txt_close.setVisibility(View.VISIBLE);
			// Runs after the title branch, so with isBackShow set this fixed text replaces any
			// title from the extras.
			txt_title.setText("概念商城");
		}
		
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivty.this.finish();
			}
		});

		imgbtn_webview_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!is_back) {
					WebViewActivty.this.finish();
				} else {
					if (slwebview.canGoBack()) {
						slwebview.goBack();
					} else {
						WebViewActivty.this.finish();
					}
				}
			}
		});

		txt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the inherited back handling, not the WebView history walk used by
				// onKeyDown.
				onBackPressed();
			}
		});
		initWebView();

		slwebview.loadUrl(url);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		WebSettings settings = slwebview.getSettings();
		int apilevel = Build.VERSION.SDK_INT;
		
		settings.setJavaScriptEnabled(true);
		// Exposes a JavaScript object named "bind" to loaded pages; its setShareImage method takes
		// a URL and does nothing with it.
		slwebview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setShareImage(String url) {
			}
		}, "bind");

		settings.setDefaultTextEncodingName("UTF-8");
		settings.setBuiltInZoomControls(false);

		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);

		settings.setBlockNetworkImage(false);

		// 可以通过竖向或者横向的移动拖拽、和缩放来操作网页
		settings.setSupportZoom(true);

		slwebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Log.i("TAG", "URL--->" + url);
				// A URL that does not start with "http" goes to the system as ACTION_VIEW. For
				// example, "tel:123" opens a dialer if one exists and returns true so the WebView
				// does not load it. An https address returns false and loads in place.
				if (!url.startsWith("http") && !url.startsWith("https")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.w("TAG", "No activity for URL--->" + url, e);
					}
					return true;
				}
				return false;
			} 

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				// 证书错误时由默认实现取消加载
				super.onReceivedSslError(view, handler, error);
			}

		});

		slwebview.requestFocus();
	}

	/**
	 * 返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: it goes back one page while WebView history allows, and
		// finishes the activity only from the first page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (slwebview.canGoBack()) {
				slwebview.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
