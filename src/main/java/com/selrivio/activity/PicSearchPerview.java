/*
 * Loads the image at filePath, sized to sWidth minus the border, and shows a crop frame with the
 * same height-to-width scale. The user can rotate the image in 90-degree steps. Next-step clips
 * the bitmap at that rotation and saves it as a JPEG, either to a private file named by the user
 * id or to a timestamped cache file. It then returns the path and type as the result and, unless
 * noIntent is set, also opens SearchResult.
 */
package com.selrivio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ImageProvider;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.global.Si;
import com.selrivio.util.YlFileUtil;
import com.selrivio.view.ClipImageView;
import com.selrivio.view.ClipView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片预览类
 */
public class PicSearchPerview extends BaseActivity implements
		View.OnClickListener {
	private ClipImageView clipImageView;

	/**
	 * The source image path; the cache branch of onClick replaces it with the saved crop's path
	 * before it is passed on.
	 */
	private String filePath = null;
	private String type = null;
	private boolean noIntent = false;// 不跳转到搜索界面
	private boolean isSaveToPrivate = false;// 是否保存到私有目录
	/**
	 * In degrees. The wraparound in onClick keeps it between -270 and 270, and clip_toturn
	 * receives it.
	 */
	private float rotate;// 旋转角度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_pic_search_preview);
		clipImageView = (ClipImageView) findViewById(R.id.src_pic);

		type = getIntent().getStringExtra("type");
		filePath = getIntent().getStringExtra("filePath");
		// The height-to-width ratio of the crop area, 1.0 (square) by default. The border defaults
		// to 50.
		float widthheightscale = getIntent().getFloatExtra("scale", 1.0f);
		int padding = getIntent().getIntExtra("border", 50);
		noIntent = getIntent().getBooleanExtra("noIntent", false);
		isSaveToPrivate = getIntent().getBooleanExtra("isSaveToPrivate", false);

		Bitmap bitmapFromSD = null;
		try {
			// For example, with sWidth 720 and border 50, width is 720 - 2*50 = 620, and with
			// scale 1.5, height is (int)(620*1.5) = 930.
			int width = Si.si().sWidth - padding * 2;
			int height = (int) (width * widthheightscale);
			bitmapFromSD = YlFileUtil.getBitmapFromSD(filePath, width, height,
					Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		clipImageView.setImageBitmap(bitmapFromSD);
		// The image view and the clip overlay get the same scale and padding so that the frame
		// lines up with the image.
		clipImageView.setScale(widthheightscale, padding);// 设置内边距

		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_next_step).setOnClickListener(this);
		findViewById(R.id.btn_toRight).setOnClickListener(this);
		findViewById(R.id.btn_toLeft).setOnClickListener(this);

		((ClipView) findViewById(R.id.clipview)).setScale(widthheightscale,
				padding);// 设置内边距
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_next_step:
			Bitmap clip_toturn = clipImageView.clip_toturn(rotate);
			FileOutputStream fileOutputStream = null;
			try {
				if (isSaveToPrivate) {
					// In this branch filePath is not changed, so the result still carries the path
					// the screen was opened with.
					fileOutputStream = openFileOutput(IxlazaAPP.user.id
							+ ".jpg", MODE_PRIVATE);
				} else {
					// The file name is the current time in milliseconds, appended to the cache
					// path with no extension.
					filePath = getCachePath(this)
							+ System.currentTimeMillis();
					File file = new File(filePath);
					if (!file.exists()) {
						file.createNewFile();
					}
					fileOutputStream = new FileOutputStream(filePath);
				}
				// JPEG at quality 70.
				clip_toturn.compress(Bitmap.CompressFormat.JPEG, 70,
						fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs even when saving failed, since the catch above only logs.
			searchPicture();
			break;

		case R.id.btn_toRight:
			// View.setRotation exists from API 11; older devices ignore the button and rotate
			// stays unchanged.
			if (android.os.Build.VERSION.SDK_INT < 11) {
				return;
			} else {
				rotate = rotate + 90;
				// Wraps a full turn back to 0. For example, 270 + 90 = 360 becomes 0.
				if (rotate == 360) {
					rotate = 0;
				}
				try {
					clipImageView.setRotation(rotate);
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_toLeft:
			if (android.os.Build.VERSION.SDK_INT < 11) {
				return;
			} else {
				rotate = rotate - 90;
				if (rotate == -360) {
					rotate = 0;
				}
				try {
					clipImageView.setRotation(rotate);
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	public void searchPicture() {
		// 跳转到搜索界面
		Intent intent = new Intent(PicSearchPerview.this, SearchResult.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("type", type);
		// Result code REP_IMAGE carries the path and type back to the caller. Without noIntent,
		// SearchResult is also started.
		setResult(ImageProvider.REP_IMAGE, intent);
		// Both branches close this screen; only the branch without noIntent also starts
		// SearchResult.
		if (noIntent) {
			finish();
		}else{
			startActivity(intent);
			finish();
		}
	}
	
}
