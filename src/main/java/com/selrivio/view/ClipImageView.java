/*
 * Keeps a bitmap under a fixed crop frame centred in the view, and transforms the image only
 * through mMatrix. fit() sets the starting scale and centring once per bitmap, size or frame
 * change, guarded by mFitted. Drags and pinches then edit mMatrix, and keepCovered() pushes it
 * back so the image fills the frame. When the view is rotated by an odd multiple of 90°, the
 * frame's width and height are swapped. clip_toturn renders the same matrix into a bitmap the size
 * of the frame.
 */
package com.selrivio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、缩放的待裁剪图片，配合 ClipView 的裁剪框使用（两者铺满同一区域）。
 * setScale 之后图片缩放到正好盖住裁剪框并居中；拖动、双指缩放时图片始终盖住裁剪框（最大放大到 5 倍）。
 * clip_toturn(角度) 返回裁剪框里的图像，按视图当前的旋转角度（setRotation）转正。
 */
public class ClipImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;

	private float mAspect = 1.0f;
	private int mPadding = 0;
	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private int mLastPointerCount;
	/**
	 * Stays false until fit() has run for the current bitmap and size; until then keepCovered does
	 * nothing, so the identity matrix is never corrected before the first fit.
	 */
	private boolean mFitted = false;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float current = getCurrentScale();
				float min = getMinScale();
				// The scale is clamped to [min, 5 × min]. E.g. min 0.5, current 2.4 and factor 1.2
				// give 2.88, which is clamped to 2.5, so the factor applied becomes 2.5 / 2.4 ≈
				// 1.04.
				float target = Math.max(min, Math.min(min * MAX_ZOOM, current * factor));
				factor = target / current;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepCovered();
				return true;
			}
		});
	}

	/** 裁剪框高宽比和左右留边（像素），与 ClipView.setScale 相同 */
	public void setScale(float aspect, int padding) {
		mAspect = aspect;
		mPadding = padding;
		// Clearing mFitted forces fit() to recompute the scale for the new frame, which discards
		// any zoom or pan the user made.
		mFitted = false;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mFitted = false;
		fit();
	}

	@Override
	public void setRotation(float rotation) {
		super.setRotation(rotation);
		keepCovered();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mFitted = false;
		fit();
	}

	/** 裁剪框在视图坐标中的大小（视图旋转 90°/270° 时宽高互换） */
	private RectF getClipRect() {
		// A padding larger than half the width collapses the frame to zero width instead of a
		// negative one.
		float clipW = Math.max(0, getWidth() - mPadding * 2);
		float clipH = clipW * mAspect;
		// A rotation of 90 rounds to turn 1, so a 300×400 frame becomes 400×300; a rotation of 180
		// gives turn 2 and no swap.
		int turn = Math.round(getRotation() / 90f);
		if (turn % 2 != 0) {
			float t = clipW;
			clipW = clipH;
			clipH = t;
		}
		float left = (getWidth() - clipW) / 2f;
		float top = (getHeight() - clipH) / 2f;
		return new RectF(left, top, left + clipW, top + clipH);
	}

	private float getCurrentScale() {
		mMatrix.getValues(mValues);
		// Reading only the X scale is enough because every scale applied to mMatrix is uniform and
		// no rotation goes into it.
		return mValues[Matrix.MSCALE_X];
	}

	/** 刚好盖住裁剪框的缩放比例 */
	private float getMinScale() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return 1f;
		}
		RectF clip = getClipRect();
		// The larger ratio is taken so both sides cover the frame: a 1000×500 image and a 300×300
		// frame give max(0.3, 0.6) = 0.6.
		return Math.max(clip.width() / d.getIntrinsicWidth(), clip.height() / d.getIntrinsicHeight());
	}

	/** 图片缩放到正好盖住裁剪框，并居中 */
	private void fit() {
		Drawable d = getDrawable();
		// Does nothing until there is a drawable with a real size and the view has been laid out;
		// onSizeChanged and setImageBitmap call it again later.
		if (mFitted || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mFitted = true;
		float scale = getMinScale();
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// Centring on the whole view also centres the image on the frame, because the frame is
		// centred in the view.
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
				(getHeight() - d.getIntrinsicHeight() * scale) / 2f);
		setImageMatrix(mMatrix);
	}

	/** 不让图片露出裁剪框：太小时放大，有空白时移回 */
	private void keepCovered() {
		Drawable d = getDrawable();
		if (d == null || !mFitted) {
			return;
		}
		float min = getMinScale();
		float current = getCurrentScale();
		// This matters after a rotation changes the frame's shape, when the old scale may no
		// longer cover it.
		if (current < min) {
			float factor = min / current;
			mMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
		}
		RectF clip = getClipRect();
		RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(img);
		float dx = 0, dy = 0;
		// Once the image is at least as large as the frame, only one branch of each pair can
		// apply: an edge that sits inside the frame is pulled out to the frame edge.
		if (img.left > clip.left) {
			dx = clip.left - img.left;
		} else if (img.right < clip.right) {
			dx = clip.right - img.right;
		}
		if (img.top > clip.top) {
			dy = clip.top - img.top;
		} else if (img.bottom < clip.bottom) {
			dy = clip.bottom - img.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		// The scale detector sees every event first. The drag code below still runs, so a pinch
		// also pans by the movement of the fingers' midpoint.
		mScaleDetector.onTouchEvent(event);
		// 多指时以各手指的中点计算拖动
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// Adding or lifting a finger makes the midpoint jump; resetting the last point here keeps
		// that jump from being applied as a drag.
		if (count != mLastPointerCount) {
			mLastX = x;
			mLastY = y;
			mLastPointerCount = count;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			keepCovered();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so that the next touch down starts from a fresh reference point.
			mLastPointerCount = 0;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 取出裁剪框中的图像。rotate 是视图当前的旋转角度：视图是绕中心旋转显示的，裁剪框不转，
	 * 所以把图片同样旋转后再取框内的像素。
	 */
	public Bitmap clip_toturn(float rotate) {
		int w = getWidth();
		int h = getHeight();
		// The output size matches the unrotated frame from getClipRect, and is at least 1×1 so
		// createBitmap always gets a valid size.
		int clipW = Math.max(1, w - mPadding * 2);
		int clipH = Math.max(1, (int) (clipW * mAspect));
		Bitmap out = Bitmap.createBitmap(clipW, clipH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Opaque black fills any part of the frame that the image does not reach.
		canvas.drawColor(0xFF000000);
		Drawable d = getDrawable();
		if (d != null) {
			// Canvas steps take effect in reverse order: the drawable is mapped by mMatrix,
			// rotated about the view centre, then shifted so the frame's top-left corner lands at
			// (0, 0).
			canvas.translate(-(w - clipW) / 2f, -(h - clipH) / 2f);
			canvas.rotate(rotate, w / 2f, h / 2f);
			canvas.concat(mMatrix);
			d.draw(canvas);
		}
		return out;
	}
}
