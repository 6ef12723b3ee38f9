/*
 * Lets the user lay movable blocks over a photo and saves the covered result as a new image.
 * onCreate loads the photo named by the "photoInfo" extra, scaled to fit the area between the
 * configured top and bottom margins. The add button stacks a new BlockView over it and records it
 * in list. A touch on the photo, or pressing OK, turns editing off for every block. OK then
 * renders the layout into a bitmap the size of the image view, writes it to the cache directory,
 * points the PhotoInfo at the new file and returns it with result code 402.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlaza.downloader.R;
import com.selrivio.global.Si;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.view.BlockOnCanEdit;
import com.selrivio.view.BlockView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BlockActivity extends BaseActivity implements View.OnClickListener,BlockOnCanEdit
{
	/**
	 * Every block added so far, in the order added; used to switch all of them out of edit mode.
	 */
	private ArrayList<BlockView> list = new ArrayList<BlockView>();
	private RelativeLayout rootView;
	private Button btnOk;
	private ImageView rootImg;
	private PhotoInfo pInfo;
	/**
	 * Blocks a second OK press while a save is under way; it is reset only when saving fails.
	 */
	private boolean isOkPressed = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block);
		findViewById(R.id.rootImg).setOnTouchListener(rootViewTouch);
		rootImg = (ImageView) findViewById(R.id.rootImg);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		setImg();
	}

	public void setImg()
	{
		// The caller must pass the photo under "photoInfo"; if the intent has no extras,
		// getExtras() returns null and this line throws.
		pInfo = (PhotoInfo) getIntent().getExtras().get("photoInfo");
		// The available height is the screen minus the status bar and the two layout margins.
		int screenH = Si.si().sHeight-Si.si().sBar-getResources().getDimensionPixelSize(R.dimen.block_margin_top)-getResources().getDimensionPixelSize(R.dimen.block_margin_bootom);
		int screeenW = Si.si().sWidth;
		BitmapFactory.Options opt = YlImageUtil.getImgSize(pInfo.path_absolute);
		// Only the limiting side is set and the other stays 1. Example: a 1080x1700 area (ratio
		// about 0.64) and a 4000x3000 photo (ratio 1.33) make the photo relatively wider, so
		// maxWidth becomes 1080 and maxHeight stays 1.
		float screenPer = (float)screeenW/(float)screenH;
		float imgPer = (float)opt.outWidth/(float)opt.outHeight;
		int maxWidth = 1;
		int maxHeight = 1;
		if(screenPer<imgPer) maxWidth = screeenW;
		else maxHeight = screenH;
		Bitmap bm=YlFileUtil.getBitmapFromSD(pInfo.path_absolute, maxWidth, maxHeight);
		bm = YlImageUtil.scaleImg(bm, maxWidth, maxHeight);
		// A null bitmap closes the activity without calling setResult, so the caller gets the
		// default cancelled result.
		if(bm==null) {
			this.finish();return;
		}
		ImageView img = (ImageView) findViewById(R.id.rootImg);
		img.setImageBitmap(bm);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_add:
				// Each block covers the whole layout and receives the layout, the photo view and
				// this activity as its BlockOnCanEdit callback.
				BlockView block = new BlockView(this, rootView, rootImg, this);
				rootView.addView(block.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				list.add(block);
				block.startAnim();
				break;
			case R.id.btn_ok:
				if (isOkPressed) break;
				isOkPressed = true;
				// The photo as shown, with the blocks over it (their handles hidden), is saved.
				allCannotEdit();
				// The bitmap matches the image view, not the whole layout. The translation shifts
				// the layout's drawing by the offset between the two views, so the photo's
				// top-left corner lands at the bitmap's origin and anything outside the photo is
				// clipped.
				Bitmap bm = Bitmap.createBitmap(rootImg.getWidth(), rootImg.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bm);
				int[] img = new int[2], root = new int[2];
				rootImg.getLocationInWindow(img);
				rootView.getLocationInWindow(root);
				canvas.translate(root[0] - img[0], root[1] - img[1]);
				rootView.draw(canvas);
				// On failure the press guard is cleared so the user can retry, and the activity
				// stays open.
				if (!saveBitmap(bm))
				{
					isOkPressed = false;
					break;
				}
				Intent data = new Intent();
				data.putExtra("photoInfo", pInfo);
				setResult(402, data);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the bitmap as PNG into the cache path under the source file's own name, so saving the
	 * same photo twice overwrites the earlier copy. The cache path is concatenated directly, so it
	 * must end with a separator. PNG is lossless, so the quality value 70 is ignored. The paths in
	 * pInfo change only after the stream is closed; any exception leaves them unchanged and
	 * returns false.
	 */
	public boolean saveBitmap(Bitmap bm)
	{
		try
		{
			String cachePath = getCachePath(this);
			String name = pInfo.path_absolute.substring(pInfo.path_absolute.lastIndexOf("/") + 1);
			File savePhoto = new File(cachePath + name);
			if (!savePhoto.exists())
				savePhoto.createNewFile();
			FileOutputStream fos = new FileOutputStream(savePhoto);
			try
			{
				bm.compress(Bitmap.CompressFormat.PNG, 70, fos);
				fos.flush();
			}
			finally
			{
				fos.close();
			}
			pInfo.oldPath = pInfo.path_absolute;
			pInfo.path_absolute = savePhoto.getAbsolutePath();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Implements BlockOnCanEdit; each BlockView is given this activity as that callback.
	 */
	@Override
	public void allCannotEdit()
	{
		for (int i = 0; i < list.size(); i++)
		{
			BlockView b = list.get(i);
			b.setEdit(false);
		}
	}

	private View.OnTouchListener rootViewTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View arg0, MotionEvent e)
		{
			// Only the initial press clears edit mode; returning false leaves the event
			// unconsumed.
			if (e.getAction() == MotionEvent.ACTION_DOWN)
			{
				for (int i = 0; i < list.size(); i++)
				{
					BlockView b = list.get(i);
					b.setEdit(false);
				}
			}
			return false;
		}
	};
}
