/*
 * Shows the draw's calculation page for one good and cloud number inside a WebView. onCreate reads
 * the "id" and "cloud_num" extras, then initView builds the page address and loads it, keeping any
 * link the page follows inside the same view. The back button only closes the screen.
 */
package com.selrivio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;

public class ShoppingYunGouCalculatorDetail extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private String strGoodsId = "";
	private int cloud_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);

		title = (TextView) findViewById(R.id.text_title);
		title.setText("计算详情");
		// Both extras are read straight from the bundle, so the screen must be started with one; a
		// missing "cloud_num" reads as 0.
		strGoodsId = getIntent().getExtras().getString("id");
		cloud_num = getIntent().getExtras().getInt("cloud_num");
		initView();
	}

	public void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.web);
		String night = "";
		if(isNightMode)
			night = "&dark=true";
		// For good "G" and cloud 3 in night mode this ends
		// "/compute_details?good_id=G&cloud_num=3&dark=true"; without night mode the dark
		// parameter is left off.
		String URL = IxlazaCst.HOSTWEB + "/compute_details?good_id="+strGoodsId+ "&cloud_num="+cloud_num+night;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every followed link in this
				// WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

		});
		webView.requestFocus();
		webView.loadUrl(URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		default:
			break;		}
	}
}
