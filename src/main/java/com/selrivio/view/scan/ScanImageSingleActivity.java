/*
 * Full-screen image viewer: it reads a list of photos from the launching intent, shows one page
 * per photo in a pager, and tracks which photo is shown in a title such as "3/5". The "type" extra
 * picks how the "photos" extra is read: either as a ready Photo list or as Poster objects whose
 * images are flattened into Photo entries. One touch listener on the pager sends each event to a
 * tap/scroll detector, a pinch detector and the pager itself. The flags mOnScale, mOnPagerScoll
 * and mPaused decide which of them get the event. A long press or the save button saves the
 * current page's image URL on a background thread.
 */
package com.selrivio.view.scan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.global.Si;
import com.selrivio.model.Photo;
import com.selrivio.model.topic.Poster;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.bitmap.ImageCache;
import com.selrivio.util.bitmap.ImageDownloadListener;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.view.WebViewForVP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScanImageSingleActivity extends Activity implements View.OnClickListener {
	private static final String TAG = ScanImageSingleActivity.class
			.getSimpleName();

	/**
	 * Gap between pages in dp; initView converts it to pixels, so at density 2 it becomes (int)(40
	 * * 2 + 0.5) = 80 px.
	 */
	private static final int PAGER_MARGIN_DP = 40;

	private ViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;

	private int mPosition;
	/**
	 * True from onStop until the next onStart; while set, dispatchTouchEvent swallows every touch,
	 * and the scroll and double-tap handlers return early.
	 */
	private boolean mPaused;
	private ScaleGestureDetector mScaleGestureDetector = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Set when a pinch begins and cleared 300 ms after it ends, so the tap/scroll detector ignores
	 * the last touches of a pinch.
	 */
	private boolean mOnScale = false;
	/**
	 * Set while the pager reports scrolling; while set, neither gesture detector is fed, so a page
	 * swipe cannot also pan or zoom.
	 */
	private boolean mOnPagerScoll = false;
	private boolean mControlsShow = true;

	/**
	 * Built with the activity, so it is tied to the main thread's looper; saveImg hands it to the
	 * background save.
	 */
	private Handler handler = new Handler();
	public TextView textNum;
	public ArrayList<Photo> photos;
	public Button btnSave;

	private ImageDownloader loader;

	/**
	 * The long-press dialog, kept so the copy button can cancel it and drop the reference.
	 */
	private Dialog alertCopy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first, because initView and the adapter read photos for the title and
		// the page count.
		setContentView(R.layout.activity_touch);
		initData();
		initView();
	}

	public void initView() {
		findViewById(R.id.rela_title).setVisibility(View.GONE);
		textNum = (TextView) findViewById(R.id.text_title);
		btnSave = (Button) findViewById(R.id.btn_collect);
		findViewById(R.id.btn_return).setOnClickListener(this);
		btnSave.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		int pageMargin = (int) (PAGER_MARGIN_DP
				* getResources().getDisplayMetrics().density + 0.5f);
		mViewPager.setPageMargin(pageMargin);
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);

		// Starts the pager at page 0, then moves to the "index" extra. Bundle.getInt gives 0 when
		// that extra is absent. With index 2 and five photos the title reads "3/5".
		mPosition = 0;
		mViewPager.setCurrentItem(mPosition, false);
		updateShowInfo();
		updatePreNextButtonEnable();
		Bundle b = getIntent().getExtras();
		int index = b.getInt("index");
		mViewPager.setCurrentItem(index);
		textNum.setText((index + 1) + "/" + photos.size());
	}

	/**
	 * Sets up the loader used by every page, then fills photos from the extras. Any exception here
	 * is printed and swallowed, so photos keeps whatever it held at that point.
	 */
	private void initData() {
		Bundle b = getIntent().getExtras();
		loader = new ImageDownloader(this);
		loader.setType(2);
		loader.setLoadingImage(R.drawable.image_loading);
		loader.setErrorImage(R.drawable.trans_30x108);
		loader.setNoImage(R.drawable.trans_30x108);
		loader.setAnimation(false);
		try {
			String type = b.getString("type");
			// A null "photoInfo" list is replaced by an empty one, so the pager simply has no
			// pages.
			if (type.equals("photoInfo")) {
				photos = (ArrayList<Photo>) b.getSerializable("photos");
				if (photos == null) {
					photos = new ArrayList<Photo>();
				}
			} else if (type.equals("post")) {
				// Under "post" the same "photos" key holds Poster objects. Their images are
				// flattened in order: posters with 2 and 3 images give 5 photos, with the first
				// poster's images first.
				ArrayList<Poster> posts = (ArrayList<Poster>) b
						.getSerializable("photos");
				photos = new ArrayList<Photo>();
				for (int i = 0; i < posts.size(); i++) {
					Poster p = posts.get(i);
					for (int j = 0; j < p.images.size(); j++) {
						Photo photo = new Photo();
						photo.image = p.images.get(j);
						photos.add(photo);
						Log.e("img", photo.image.url);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateShowInfo() {
		photos.size();
	}

	private void updateZoomButtonsEnabled() {
		final View v = getCurrentImageView();
		if (v == null) {
			return;
		}
	}

	private void showControls() {
		finish();
	}

	private void hideControls() {
		finish();
	}

	private static final int REQUIRED_BITMAP_SIZE = 400;

	/**
	 * Decodes in two passes. The first pass reads only the bounds; the second decodes with a
	 * power-of-two inSampleSize. The loop halves the size while both halves stay at least 400. For
	 * 3000x2000 it goes 1500x1000 (scale 2), then 750x500 (scale 4), then stops because 375 < 400,
	 * so the result is about 750x500. Returns null if the file cannot be opened.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(
					new FileInputStream(f), null, o);
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_BITMAP_SIZE
						|| height_tmp / 2 < REQUIRED_BITMAP_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(
					new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	/**
	 * Feeds the two gesture detectors first, then decides whether the pager may see the event.
	 * Always returns true, so the pager gets touches only through the explicit onTouchEvent calls
	 * below.
	 */
	private void setupOnTouchListeners(View rootView) {
		mScaleGestureDetector = new ScaleGestureDetector(this,
				new MyOnScaleGestureListener());
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				try {

					if (!mOnScale && !mOnPagerScoll
							&& mGestureDetector != null) {
						mGestureDetector.onTouchEvent(motionEvent);
					}
					// The pinch detector is fed only on API level 7 or higher.
					if (Build.VERSION.SDK_INT >= 7) {
						if (!mOnPagerScoll && mScaleGestureDetector != null) {
							mScaleGestureDetector.onTouchEvent(motionEvent);
						}

					}
					View imageView = getCurrentImageView();
					if (imageView == null) {
						return true;
					}

					// Pages that are not ImageViewTouch cannot zoom, so every event goes straight
					// to the pager.
					if (!(imageView instanceof ImageViewTouch)) {
						try {
							mViewPager.onTouchEvent(motionEvent);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						return true;
					}
					// During a pinch the pager receives nothing, so two fingers never turn the
					// page.
					if (!mOnScale) {
						Matrix m = ((ImageViewTouch) imageView)
								.getImageViewMatrix();
						RotateBitmap bitmap = ((ImageViewTouch) imageView).mBitmapDisplayed;
						if (bitmap == null) {
							return true;
						}
						RectF rect = new RectF(0, 0, bitmap.getBitmap()
								.getWidth(), bitmap.getBitmap().getHeight());
						m.mapRect(rect);
						// let the pager move unless the image overflows on both sides
						if (!(rect.right > (imageView.getWidth() + 0.1))
								|| !(rect.left < -0.1)) {
							try {
								mViewPager.onTouchEvent(motionEvent);
							} catch (ArrayIndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	/**
	 * IllegalArgumentException thrown during dispatch is printed and the event is reported as not
	 * handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (mPaused) {
				return true;
			}
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		getCurrentImageView();
		// Clears the ImageCache through its static call before the activity is torn down.
		ImageCache.removeAllBitmapFromCache();
		super.onDestroy();
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Set on every scroll callback; only a later state change clears it.
			mOnPagerScoll = true;
		}

		public void onPageScrollStateChanged(int state) {
			// State 1 marks the pager as scrolling; any other state clears the flag.
			if (state == 1) {
				mOnPagerScoll = true;
			} else if (state == 2) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}

		// Looks up the newly selected page by viewPosition and resets it to its base zoom by
		// setting its bitmap again. This stops zoom from an earlier visit from carrying over.
		public void onPageSelected(int position, int viewPosition) {
			View v = mPagerAdapter.views.get(viewPosition);
			if (v != null) {
				if (v instanceof ImageViewTouch) {
					((ImageViewTouch) v)
							.setImageBitmapResetBase(
									((ImageViewTouch) v).mBitmapDisplayed
											.getBitmap(), true);
				}
			}

			mPosition = position;
			textNum.setText((position +1)+ "/" + photos.size());
			updateZoomButtonsEnabled();
			updateShowInfo();
			updatePreNextButtonEnable();
		}
	};

	/**
	 * views maps a page position to its live view. instantiateItem adds the entry and destroyItem
	 * removes it, so getCurrentImageView returns null for a page that has not been built yet.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		public Map<Integer, View> views = new HashMap<Integer, View>();

		public ImagePagerAdapter() {
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			String path = photos.get(position).getImage().getUrl();
			final ImageViewTouch imageView = new ImageViewTouch(
					ScanImageSingleActivity.this);
			imageView
					.setLayoutParams(new ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setFocusableInTouchMode(true);
			// Requests the image sized to the screen width and 5/6 of its height, for example
			// 1080x1600 on a 1080x1920 screen. The callback resets the view's base zoom to the
			// loaded bitmap.
			loader.display(imageView, path, Si.si().sWidth,
					Si.si().sHeight * 5 / 6, 2,
					new ImageDownloadListener() {
						public void update(Bitmap bitmap, String url) {
							imageView.setImageBitmapResetBase(bitmap, true);
						}
					});
			((ViewPager) container).addView(imageView);

			views.put(position, imageView);
			return imageView;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View v = (View) object;
			((ViewPager) container).removeView(v);
			views.remove(position);
			// Page layouts may hold a WebViewForVP, which is destroyed when its page is removed.
			WebViewForVP webView = (WebViewForVP) v.findViewById(R.id.web_view);
			if (webView != null) {
				webView.destroy();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Matches only RelativeLayout or ImageViewTouch objects, by identity; any other object
			// never matches a view.
			if (obj instanceof RelativeLayout) {
				return view == (RelativeLayout) obj;
			}
			if (obj instanceof ImageViewTouch) {
				return view == (ImageViewTouch) obj;
			}
			return false;
		}
	}

	private View getCurrentImageView() {
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	/**
	 * onScale records the target scale and focus point and zooms live. onScaleEnd uses the last
	 * recorded values to clamp the zoom into [mMinZoom, mMaxZoom].
	 */
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			updateZoomButtonsEnabled();
			View v = getCurrentImageView();

			if (v == null) {
				return;
			}

			if (!(v instanceof ImageViewTouch)) {
				return;
			}

			ImageViewTouch imgV = ((ImageViewTouch) v);

			Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: "
					+ imgV.mMaxZoom);
			// Over the maximum: with currentScale 6 and mMaxZoom 4, the animation gets ratio 1.5
			// and 1F, and the stored value is then set to exactly 4.
			if (currentScale > imgV.mMaxZoom) {
				float zoom = currentScale / imgV.mMaxZoom;

				imgV.zoomToNoCenterWithAni(zoom, 1F, currentMiddleX,
						currentMiddleY);
				currentScale = imgV.mMaxZoom;

				imgV.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else if (currentScale < imgV.mMinZoom) {
				imgV.zoomToNoCenterWithAni(currentScale, imgV.mMinZoom,
						currentMiddleX, currentMiddleY);
				currentScale = imgV.mMinZoom;
				imgV.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else {
				imgV.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
			}

			imgV.center(true, true);

			// Clearing the flag after a delay keeps the tap/scroll detector off until the fingers
			// have lifted.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					mOnScale = false;
				}
			}, 300);

		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float x, float y) {
			View view = getCurrentImageView();
			if (view == null || !(view instanceof ImageViewTouch)) {
				return true;
			}

			ImageViewTouch imgV = ((ImageViewTouch) view);
			// The target is the view's current scale times this step's factor: a scale of 2 and a
			// factor of 1.1 gives 2.2.
			float scale = imgV.getScale() * detector.getScaleFactor();
			currentScale = scale;
			currentMiddleX = x;
			currentMiddleY = y;

			if (detector.isInProgress()) {
				imgV.zoomToNoCenter(scale, x, y);
			}
			return true;
		}
	}

	private class MyGestureListener
			extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scroll is ignored during a pinch, and while paused it is reported as unhandled.
			if (mOnScale) {
				return true;
			}
			if (mPaused) {
				return false;
			}

			View v = getCurrentImageView();
			if (v == null || (!(v instanceof ImageViewTouch))) {
				return true;
			}

			((ImageViewTouch) v).panBy(-distanceX, -distanceY);
			((ImageViewTouch) v).center(true, true);
			
			((ImageViewTouch) v).center(true, true);
			

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Builds a one-button dialog with the copy button relabelled as save. Its click goes
			// to onClick's btn_copy branch.
			LayoutInflater inflater = LayoutInflater
					.from(ScanImageSingleActivity.this);
			View layout = inflater
					.inflate(R.layout.view_alert_copy, null);
			Button btnCopy = (Button) layout.findViewById(R.id.btn_copy);
			btnCopy.setText(R.string.btn_save);
			btnCopy.setOnClickListener(ScanImageSingleActivity.this);
			alertCopy = new Dialog(ScanImageSingleActivity.this, R.style.dialog);
			alertCopy.setContentView(layout);
			alertCopy.show();
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Both hideControls and showControls call finish(), so a confirmed single tap closes
			// the viewer either way.
			if (mControlsShow) {
				hideControls();
			} else {
				updateZoomButtonsEnabled();
				showControls();
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}

			View v = getCurrentImageView();
			if (v == null || (!(v instanceof ImageViewTouch))) {
				return true;
			}

			ImageViewTouch imgView = ((ImageViewTouch) v);
			// When the fitted base zoom is below 1, double tap toggles between 1x (if the scale is
			// above 2) and 3x at the tap point. Otherwise it toggles against the midpoint of min
			// and max: with min 1 and max 4, a scale of 3 returns to 1, and a scale of 1 zooms to
			// 4 at the tap point.
			if (imgView.mBaseZoom < 1F) {
				if (imgView.getScale() > 2F) {
					imgView.zoomTo(1f);
				} else {
					float center_x = e.getX();
					float center_y = e.getY();
					imgView.zoomToPoint(3f, center_x, center_y);
				}
			} else {
				if (imgView.getScale() > (imgView.mMinZoom + imgView.mMaxZoom) / 2f) {
					imgView.zoomTo(imgView.mMinZoom);
				} else {
					float center_x = e.getX();
					float center_y = e.getY();
					imgView.zoomToPoint(imgView.mMaxZoom, center_x, center_y);
				}
			}
			updateZoomButtonsEnabled();
			return true;
		}
	}

	/**
	 * Saving runs on a new thread so the file work stays off the main thread.
	 */
	public void saveImg(String url) {
		final String str = url;
		new Thread(new Runnable() {
			public void run() {
				YlFileUtil.saveImg(str, ScanImageSingleActivity.this, handler);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_collect:
			String url = "";
			// If the URL lookup throws, the error is printed and saveImg still runs with the
			// initial value.
			try {
				url = photos.get(mViewPager.getCurrentItem()).image.url;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			saveImg(url);
			break;
		case R.id.btn_copy:
			// Here saveImg runs only if the lookup succeeds; the dialog is closed either way.
			try {
				saveImg(photos.get(mViewPager.getCurrentItem()).image.url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (alertCopy != null) {
				alertCopy.cancel();
				alertCopy = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 把px数转换为dip，是dip = px/渲染图层密度，保证界面布局的稳定
	 * 
	 * @param pxValue
	 *            要转换的px数
	 * @return 转换的dip数
	 */
	public static int px2dip(float pxValue) {
		// A positive sDpi is preferred, with 160 dpi as 1.0. For sDpi 480 the density is 3, so 91
		// px gives 91 / 3 = 30.
		float density = Si.si().sDpi > 0 ? Si.si().sDpi / 160f
				: Si.si().sDensity;
		// The cast truncates: 92 px at density 3 gives 30.
		return (int) (pxValue / density);
	}

	private void updatePreNextButtonEnable() {

	}

}
