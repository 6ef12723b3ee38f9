/*
 * Shows a QR code for an invite-registration link. onCreate sets the layout, attaches click
 * listeners to the return and share buttons, and starts getVerifyImg. getVerifyImg shows a spinner
 * and starts a worker thread. That thread builds the link from a channel-specific web host and the
 * current user id, then fetches the link rendered as a QR bitmap from the server. The result goes
 * back to the UI thread through the Handler.
 */
package com.selrivio.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.util.YlImageUtil;

import java.net.URLEncoder;

public class ActivityShareCoupon extends BaseActivity implements View.OnClickListener {
	/**
	 * Created while the activity is constructed on the main thread, so the Runnables posted to it
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Bitmap bmVerify;
	private boolean isLoading;
	private String shareUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_share);
		initView();
		getVerifyImg();
	}

	private void initView() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
	}

	public void getVerifyImg() {
		if (isLoading)
			return;
		final ImageView img = (ImageView) findViewById(R.id.img_code);
		final View loading = findViewById(R.id.progressBar1);
		// Clears any earlier image while the new one loads.
		img.setImageBitmap(null);
		loading.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The "lite" channel uses the lite web host; any other channel uses the
					// regular one.
					String www = ((IxlazaAPP)getApplication()).getChannel().equals("lite") ? IxlazaCst.HOSTLITEWEB : IxlazaCst.HOSTWEB;
					shareUrl = www + "/register?invited_by_user_id=" + IxlazaAPP.user.id;
					// The share link is URL-encoded so that its own "?" and "=" reach the QR
					// endpoint as part of the single text parameter.
					String url = IxlazaCst.HOST + "/util/qrcode?text=" + URLEncoder.encode(shareUrl, "UTF-8");
					bmVerify = YlImageUtil.getBitmapWithCookie(url);
					handler.post(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							if (bmVerify != null) {
								// The bitmap is set as both background and image, and the field is
								// then cleared.
								img.setBackgroundDrawable(new BitmapDrawable(bmVerify));
								img.setImageBitmap(bmVerify);
								bmVerify = null;
								loading.setVisibility(View.GONE);
								isLoading = false;
							}

						}
					});
				} catch (Exception e) {
					isLoading = false;
					e.printStackTrace();
					// On any exception only the spinner is hidden, so the image stays empty.
					handler.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);

						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		}

	}
}
