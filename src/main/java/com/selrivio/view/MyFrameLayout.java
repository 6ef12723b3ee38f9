/*
 * Builds one page that stacks a ZoomImageView over the page's own children. The zoom view is
 * created in the constructor and added as the last, full-size child once inflation ends or the
 * page is attached, whichever comes first. The zoom view reaches back to its parent page: init()
 * hides the page's imgView once a bitmap is set, and a confirmed single tap toggles rvTitle
 * between visible and invisible.
 */
package com.selrivio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 游戏截图翻页中的一页：imgView 显示加载中的图片，加载完成后由 imgZoom 显示可缩放的大图；
 * rvTitle 是页面的标题栏，单击大图时显示或隐藏。
 */
public class MyFrameLayout extends FrameLayout {

	public ImageView imgView;
	public RelativeLayout rvTitle;
	public ZoomImageView imgZoom;

	public MyFrameLayout(Context context) {
		this(context, null);
	}

	public MyFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Created here but not added yet, so children inflated from XML come first and the zoom
		// view is drawn on top of them.
		imgZoom = new ZoomImageView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addZoomView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addZoomView();
	}

	/** 缩放图放在最上层，铺满整页 */
	private void addZoomView() {
		// Both callbacks can run for the same page; the parent check keeps the view from being
		// added twice, which addView would reject with an exception.
		if (imgZoom.getParent() == null) {
			addView(imgZoom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 可缩放的图片：给 bitmap 赋值后调用 init() 显示，图片先完整居中显示；双指缩放（1~4 倍）、
	 * 拖动、双击在 1 倍和 2 倍之间切换。
	 */
	public static class ZoomImageView extends ImageView {

		private static final float MAX_SCALE = 4f;

		public Bitmap bitmap;

		/**
		 * The display transform is mBaseMatrix (fit and centre, from setupBaseMatrix) followed by
		 * mSuppMatrix (user zoom and pan); only mSuppMatrix changes with gestures.
		 */
		private final Matrix mBaseMatrix = new Matrix();
		private final Matrix mSuppMatrix = new Matrix();
		private final Matrix mDisplayMatrix = new Matrix();
		private final float[] mValues = new float[9];
		private final ScaleGestureDetector mScaleDetector;
		private final GestureDetector mGestureDetector;

		public ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float scale = getScale() * detector.getScaleFactor();
					// The scale is the zoom relative to the fitted image, clamped to 1..4. E.g. at
					// 3.5, a factor of 1.3 gives 4.55, which is capped at 4 and applied as 4 / 3.5
					// ≈ 1.14.
					scale = Math.max(1f, Math.min(MAX_SCALE, scale));
					float factor = scale / getScale();
					mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					apply();
					return true;
				}
			});
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true on down is what lets GestureDetector go on to report scrolls,
					// taps and double taps.
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// distanceX and distanceY are the previous position minus the current one, so
					// they are negated to move the image with the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					apply();
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					// Above 1.5 this zooms out to 1; otherwise it zooms to 2 about the tapped
					// point, e.g. from 1.2 the factor is 2 / 1.2 ≈ 1.67.
					float target = getScale() > 1.5f ? 1f : 2f;
					float factor = target / getScale();
					mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
					apply();
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// A single tap is confirmed only after the double-tap timeout, so a double tap
					// never toggles the title.
					ViewParent parent = getParent();
					if (parent instanceof MyFrameLayout) {
						RelativeLayout title = ((MyFrameLayout) parent).rvTitle;
						if (title != null) {
							title.setVisibility(title.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
						}
					}
					return true;
				}
			});
		}

		/** 显示 bitmap：整张图居中完整显示，缩放复位 */
		public void init() {
			setImageBitmap(bitmap);
			// The reset drops any zoom left over from the previous bitmap.
			mSuppMatrix.reset();
			if (getParent() instanceof MyFrameLayout) {
				ImageView loading = ((MyFrameLayout) getParent()).imgView;
				// The loading image stays visible while bitmap is still null.
				if (loading != null && bitmap != null) {
					loading.setVisibility(View.INVISIBLE);
				}
			}
			setupBaseMatrix();
			apply();
		}

		private void setupBaseMatrix() {
			mBaseMatrix.reset();
			// Before layout the base stays identity; onSizeChanged rebuilds it once the view has a
			// size.
			if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			// The smaller ratio is taken so the whole bitmap fits: a 2000×1000 bitmap in a
			// 1000×1500 view gives min(0.5, 1.5) = 0.5, so it shows as 1000×500, shifted down by
			// 500.
			float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
					(getHeight() - bitmap.getHeight() * scale) / 2f);
		}

		private float getScale() {
			mSuppMatrix.getValues(mValues);
			// The X scale stands for both axes because every scale applied here is uniform.
			return mValues[Matrix.MSCALE_X];
		}

		/** 让图片不离开视图：比视图小的方向居中，比视图大的方向不留空白 */
		private void apply() {
			if (bitmap != null) {
				mDisplayMatrix.set(mBaseMatrix);
				mDisplayMatrix.postConcat(mSuppMatrix);
				RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
				mDisplayMatrix.mapRect(rect);
				float dx = 0, dy = 0;
				// Along an axis where the image fits, it is centred; otherwise any gap at one edge
				// is closed. E.g. in a 1000-wide view, an 800-wide image at left 50 gets dx = 100
				// − 50 = 50.
				if (rect.width() <= getWidth()) {
					dx = (getWidth() - rect.width()) / 2f - rect.left;
				} else if (rect.left > 0) {
					dx = -rect.left;
				} else if (rect.right < getWidth()) {
					dx = getWidth() - rect.right;
				}
				if (rect.height() <= getHeight()) {
					dy = (getHeight() - rect.height()) / 2f - rect.top;
				} else if (rect.top > 0) {
					dy = -rect.top;
				} else if (rect.bottom < getHeight()) {
					dy = getHeight() - rect.bottom;
				}
				// The correction goes into mSuppMatrix, so later gestures start from the corrected
				// position.
				mSuppMatrix.postTranslate(dx, dy);
			}
			// Rebuilt after the correction; without a bitmap it just shows the base followed by
			// the supplement.
			mDisplayMatrix.set(mBaseMatrix);
			mDisplayMatrix.postConcat(mSuppMatrix);
			setImageMatrix(mDisplayMatrix);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			setupBaseMatrix();
			apply();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			mScaleDetector.onTouchEvent(event);
			// While a pinch is in progress the gesture detector is skipped, so the fingers do not
			// also pan or tap.
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}
			return true;
		}
	}
}
