/*
 * RelativeLayout that records the point and time of each touch-down while enabled. In
 * dispatchDraw, after the children, it draws a growing, fading circle from that point and keeps
 * requesting animation frames until DURATION has passed.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 带点击水波纹的布局：按下时从触点画一个逐渐扩大并变淡的圆，点击事件照常交给 OnClickListener。
 */
public class LayoutRipple extends RelativeLayout {

	/** 水波纹持续时间（毫秒） */
	private static final long DURATION = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX, mY;
	private long mStartTime = -1;

	public LayoutRipple(Context context) {
		this(context, null);
	}

	public LayoutRipple(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LayoutRipple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(0x33000000);
		setWillNotDraw(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
			mX = event.getX();
			mY = event.getY();
			mStartTime = System.currentTimeMillis();
			invalidate();
		}
		// Returning the superclass result leaves pressed state and click handling unchanged.
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStartTime < 0) {
			return;
		}
		float fraction = (System.currentTimeMillis() - mStartTime) / (float) DURATION;
		if (fraction >= 1f) {
			// Resetting to -1 stops the frame requests.
			mStartTime = -1;
			return;
		}
		// The radius grows towards the distance of the farthest corner: in a 200 by 100 view with
		// a touch at (50, 20), that is hypot(150, 80) = 170.
		float maxRadius = (float) Math.hypot(Math.max(mX, getWidth() - mX), Math.max(mY, getHeight() - mY));
		mPaint.setAlpha((int) (0x33 * (1f - fraction)));
		canvas.drawCircle(mX, mY, maxRadius * fraction, mPaint);
		postInvalidateOnAnimation();
	}
}
