/*
 * Indeterminate spinner: a self-reposting runnable advances the arc's start angle and length every
 * frame and invalidates, and onDraw draws the arc inside a square centred within the padding.
 * startAnimation starts the loop. The runnable ends the loop when the view is not visible or has
 * no window, and detaching removes the pending frame.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形加载进度（不确定进度）：startAnimation() 后一段圆弧绕中心旋转，直到视图隐藏或移出窗口。
 */
public class CircularProgressView extends View {

	/** 每帧间隔（毫秒） */
	private static final long FRAME_DELAY = 16;
	/** 每帧旋转角度 */
	private static final float STEP_DEGREES = 6f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mStartAngle = -90f;
	private float mSweepAngle = 90f;
	private boolean mAnimating = false;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			if (!mAnimating) {
				return;
			}
			if (getVisibility() != VISIBLE || getWindowToken() == null) {
				// 不可见时停止，避免空转
				mAnimating = false;
				return;
			}
			// Six degrees every 16 ms makes a full turn in 60 frames, about 960 ms. Java's % keeps
			// the sign, so starting from -90 the angle runs -84, -78 and so on inside (-360, 360),
			// which drawArc and sin both accept.
			mStartAngle = (mStartAngle + STEP_DEGREES) % 360f;
			// 弧长在 30°~270° 之间往返变化
			mSweepAngle = 150f + 120f * (float) Math.sin(Math.toRadians(mStartAngle * 2));
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(0xFF2196F3);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/** 开始旋转动画 */
	public void startAnimation() {
		// Removing the pending frame first keeps a second call from running two loops at once,
		// which would double the speed.
		removeCallbacks(mFrame);
		mAnimating = true;
		post(mFrame);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Reposts only while mAnimating is still true; once a frame has found the view hidden and
		// cleared the flag, startAnimation must be called again.
		if (visibility == VISIBLE && mAnimating) {
			removeCallbacks(mFrame);
			post(mFrame);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// mAnimating stays true here, so a later setVisibility(VISIBLE) resumes the loop.
		removeCallbacks(mFrame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mPaint.getStrokeWidth();
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
		if (size <= 0) {
			return;
		}
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		mBounds.set(left, top, left + size, top + size);
		canvas.drawArc(mBounds, mStartAngle, mSweepAngle, false, mPaint);
	}
}
