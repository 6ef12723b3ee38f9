/*
 * Shows a Topic.Video page in a WebView with JavaScript on and cache-first loading. After the
 * views are wired, initData turns the pull-to-refresh spinner on and calls onRefresh after 800 ms.
 * Each refresh rereads the "video" extra, sets the title and loads video_url. The chrome client
 * turns the spinner off at 100% progress, while a missing video or empty URL turns it off at once.
 * The "web" button hands the current URL to an outside app, and the back key steps through WebView
 * history before finishing.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.model.topic.Topic;

/**
 * 网页播放视频
 */
public class VideoWebActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private LinearLayout emptyView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Topic.Video video;
	private WebView webView;
	private ImageButton back;
	private TextView web, text_title;
	/**
	 * From the "horn" extra; when true, getData installs a WebViewClient that keeps followed links
	 * inside this WebView.
	 */
	private boolean type;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_web_activity);
		type = getIntent().getBooleanExtra("horn", false);

		setHiddenActionBar(true);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		SystemStatus.setStatus(this, getActionBarSp().getTitleLayout());
		initView();
		setWebViewAttribute();
		initData();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		web = (TextView) findViewById(R.id.web);
		web.setOnClickListener(this);
		text_title = (TextView) findViewById(R.id.text_title);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout
				.setColorSchemeResources(android.R.color.holo_blue_bright);
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * 设置WebView的属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttribute() {
		webView.getSettings().setJavaScriptEnabled(true); // 支持js
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, and only goes to the
		// network on a cache miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 缓存
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress ends the spinner, for both the first load and later
				// pull-to-refresh loads.
				if (newProgress == 100) {
					swipeRefreshLayout.setRefreshing(false);
				}

			}
		});
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The WebView is told to pause and resume its page processing along with the activity.
		webView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	private void initData() {
		/**
		 * 此处设置下拉刷新
		 */
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);

			}
		});
		/**
		 * 此处设置第一次的时候加载篇文章中的数据
		 */
		new Handler().postDelayed(new Runnable() {

			// Delays the first load by 800 ms, after the spinner has been shown.
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.web:
			// video is only set by getData, so before the first refresh runs this button does
			// nothing.
			if (video != null) {
				openBrowser(video.video_url);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url); // 这(http开头的)是个链接地址
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public void onRefresh() {

		getData();
	}

	/**
	 * 获取此视频页面
	 */
	private void getData() {
		video = (Topic.Video) getIntent().getSerializableExtra("video");
		if (video != null) {
			text_title.setText(video.display_name);
		}
		// video_url must be non-null here, since isEmpty is called on it directly.
		if (video != null && !video.video_url.isEmpty()) {
			webView.loadUrl(video.video_url);
			// The client is set after loadUrl and again on each refresh; without one, a link
			// clicked in the page is handed off by the WebView instead of loading here.
			if (type) {
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the URL in the same view and returning true keeps navigation
						// inside this screen.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
					}
				});
			}

		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with none left it finishes and still passes the
		// key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
