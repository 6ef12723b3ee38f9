/*
 * Camera screen that adds a CameraView to rela_mySurfaceView after a short delay posted from
 * onStart. An OrientationEventListener, enabled in onResume and disabled in onPause, keeps the
 * latest device angle in orientations. The return button and the back key close the screen.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.view.CameraView;

/**
 * 类说明:自定义拍照
 */
public class ShowCanmera extends BaseActivity implements View.OnClickListener {

	private CameraView cameraView;
	private Handler handler = new Handler();
	private boolean flag = false;
	/**
	 * Last angle reported by oel: 0 to 359 degrees, or ORIENTATION_UNKNOWN (-1) when the device is
	 * near flat.
	 */
	public int orientations;
	public OrientationEventListener oel;
	View.OnClickListener newListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat finishes with the fade_notime/hold_notime transition; both branches
		// return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.fade_notime, R.anim.hold_notime);
			return false;
		} else
			return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_canmera);

		// 绑定监听
		findViewById(R.id.btn_return).setOnClickListener(this);

		oel = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				orientations = orientation;
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-inflating replaces the view hierarchy, so the return-button listener must be bound
		// again below.
		setContentView(R.layout.activity_show_canmera);
		if (cameraView != null) {
			cameraView = new CameraView(this);
			((RelativeLayout) findViewById(R.id.rela_mySurfaceView)).addView(cameraView);
		}

		// 绑定监听
		findViewById(R.id.btn_return).setOnClickListener(this);
		// oel is normally created in onCreate; this only rebuilds it if it is missing.
		if (oel == null) {
			oel = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					orientations = orientation;
				}
			};
		}
		oel.enable();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops orientation callbacks while the screen is not in the foreground.
		oel.disable();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Cleared on each start so the delayed runnable below creates a fresh preview.
		cameraView = null;
		// 首次加载等待更久再添加相机预览
		handler.postDelayed(new Runnable() {
			public void run() {
				RelativeLayout relaMySurfaceView = (RelativeLayout) findViewById(R.id.rela_mySurfaceView);
				cameraView = new CameraView(ShowCanmera.this);
				relaMySurfaceView.addView(cameraView);
			}
		}, IxlazaAPP.ISLOADEDSURFACE ? 100 : 200);
		// The first start in the process waits 200 ms and later starts 100 ms, since the flag is
		// set right after posting.
		IxlazaAPP.ISLOADEDSURFACE = true;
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
