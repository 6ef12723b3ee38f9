/*
 * Displays a bitmap through one image matrix built from two parts: a base matrix that rotates,
 * fits and centres the image, and a supplementary matrix that holds the user's zoom and pan. Every
 * change recomputes their product in getImageViewMatrix and passes it to setImageMatrix. The base
 * matrix is rebuilt on each layout and whenever a bitmap is set; setting a bitmap waits until the
 * view has a width. zoomTo clamps to mMinZoom..mMaxZoom and then closes gaps through center, while
 * the NoCenter variants do neither.
 */
package com.selrivio.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的大图。图片先按"适应屏幕"显示（基础矩阵，缩放比 mBaseZoom，小于 1 表示图片被缩小了），
 * 用户的缩放和平移记在附加矩阵里：getScale() 是附加缩放，1 表示适应屏幕，可用范围 mMinZoom ~ mMaxZoom。
 * 缩放和平移由页面（ScanImageActivity）的手势调用。
 */
public class ImageViewTouch extends ImageView {

	/** 小图最多放大到的适应比例 */
	private static final float MAX_BASE_ZOOM = 3f;
	private static final long ZOOM_ANIM_DURATION = 200;

	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;
	/** 当前显示的图片，没有图片时 getBitmap() 为 null */
	public RotateBitmap mBitmapDisplayed = new RotateBitmap(null);

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	/**
	 * Work that waits for the first layout to give the view a size; setImageBitmapResetBase sets
	 * it, and onLayout runs and clears it once.
	 */
	private Runnable mOnLayoutRunnable;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The field is cleared before running, so a runnable set during the run is not wiped
		// afterwards.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		}
		// Each layout refits the image to the current size; the zoom and pan in mSuppMatrix are
		// kept.
		if (mBitmapDisplayed.getBitmap() != null) {
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/** 显示图片；resetSupp 为 true 时缩放、平移复位到适应屏幕 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			// 还没有布局，等 onLayout 后再算
			mOnLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		mBitmapDisplayed = new RotateBitmap(bitmap);
		super.setImageBitmap(bitmap);
		if (bitmap != null) {
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		// Example: a 4000-wide image in a 1000-wide view gets mBaseZoom 0.25, so mMaxZoom = max(3,
		// 8) = 8, and 8 × 0.25 shows pixels at twice their size.
		mMinZoom = 1f;
		mMaxZoom = Math.max(MAX_BASE_ZOOM, 2f / mBaseZoom);
	}

	/** 适应屏幕：完整显示并居中，小图最多放大 MAX_BASE_ZOOM 倍 */
	private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		// With no image or no size, the base matrix stays identity and mBaseZoom falls back to 1.
		if (w <= 0 || h <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			mBaseZoom = 1f;
			return;
		}
		// Example: a 2000×1000 image in a 1000×1500 view gives min(0.5, 1.5, 3) = 0.5, so it draws
		// 1000×500 and moves down (1500 − 500) / 2 = 500.
		float scale = Math.min(Math.min(viewWidth / w, viewHeight / h), MAX_BASE_ZOOM);
		mBaseZoom = scale;
		// Rotation comes first, so the scale and the centring use RotateBitmap's rotated width and
		// height.
		matrix.postConcat(bitmap.getRotateMatrix());
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	/** 图片到视图的完整变换：适应屏幕 × 用户缩放平移 */
	public Matrix getImageViewMatrix() {
		// The supplementary matrix is applied after the base one, so zoom and pan work in view
		// pixels; the returned matrix is a shared field that the next call overwrites.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** 用户缩放比例，1 表示适应屏幕 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// MSCALE_X equals the zoom here because the methods here only ever post uniform scales and
		// translations to mSuppMatrix.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** 图片比视图小的方向居中，比视图大的方向不留空白 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		// The rotated image bounds are mapped through the full matrix to get the on-screen
		// rectangle.
		RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
		getImageViewMatrix().mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			// Example: a view 1500 tall and an image 500 tall at top 100 gives deltaY = (1500 −
			// 500) / 2 − 100 = 400. When the image is taller than the view, a gap at the top is
			// closed first, otherwise one at the bottom.
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/** 平移 */
	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** 以视图中心缩放到 scale 并居中 */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		// Example: at scale 2 with a target of 5 and a max of 3, the target becomes 3 and
		// deltaScale is 3 / 2 = 1.5.
		scale = Math.max(mMinZoom, Math.min(mMaxZoom, scale));
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/** 把 (x, y) 处移到视图中心后缩放到 scale */
	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Panning first moves the tapped point to the centre, then the zoom around that centre
		// keeps it there before center closes any gaps.
		panBy(cx - x, cy - y);
		zoomTo(scale, cx, cy);
	}

	/** 以 (x, y) 为中心缩放到 scale，不限制范围、不居中（双指缩放过程中） */
	public void zoomToNoCenter(float scale, float x, float y) {
		// A target of zero or less is ignored, so the matrix is never scaled by zero or flipped.
		if (scale <= 0) {
			return;
		}
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, x, y);
		setImageMatrix(getImageViewMatrix());
	}

	/** 以 (x, y) 为中心直接设为 scale（缩放结束时回到范围内的值） */
	public void zoomToNoCenterValue(float scale, float x, float y) {
		zoomToNoCenter(scale, x, y);
	}

	/** 以 (x, y) 为中心播放一段从 fromScale 到 toScale 的缩放动画（视图整体缩放，不改变矩阵） */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float x, float y) {
		// Only the view is animated; the matrix is left as it is, so getScale() does not change
		// with the animation.
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		animation.setDuration(ZOOM_ANIM_DURATION);
		startAnimation(animation);
	}
}
