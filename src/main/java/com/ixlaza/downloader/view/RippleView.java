/*
 * Clickable RelativeLayout that remembers where the last touch went down. On each click it grows a
 * circle from that point over DURATION, then clears it and calls OnRippleCompleteListener. The
 * click listener itself runs at once in performClick, while the completion callback follows
 * DURATION later through a posted runnable.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 水波纹按钮布局：点击后从触点扩散一个圆，扩散结束时回调 OnRippleCompleteListener.onComplete。
 */
public class RippleView extends RelativeLayout {

	/** 水波纹持续时间（毫秒） */
	private static final long DURATION = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mX, mY;
	private long mStartTime = -1;
	private OnRippleCompleteListener onCompletionListener;

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mStartTime = -1;
			invalidate();
			if (onCompletionListener != null) {
				onCompletionListener.onComplete(RippleView.this);
			}
		}
	};

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(0x33FFFFFF);
		setWillNotDraw(false);
		// Makes the view clickable even without a listener, so touches end in performClick.
		setClickable(true);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onCompletionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mX = event.getX();
			mY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// The click listener runs even for clicks that arrive during a ripple; only the new ripple
		// and its completion callback are skipped. Clicks that do not come from touch reuse the
		// last touch-down point, which starts at (0, 0).
		boolean handled = super.performClick();
		if (mStartTime < 0) {
			// 一次扩散结束前的重复点击不再触发
			mStartTime = System.currentTimeMillis();
			invalidate();
			postDelayed(mComplete, DURATION);
		}
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStartTime < 0) {
			return;
		}
		// Capped at 1 so the full circle stays on screen until mComplete clears it.
		float fraction = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) DURATION);
		float maxRadius = (float) Math.hypot(Math.max(mX, getWidth() - mX), Math.max(mY, getHeight() - mY));
		canvas.drawCircle(mX, mY, maxRadius * fraction, mPaint);
		if (fraction < 1f) {
			postInvalidateOnAnimation();
		}
	}

	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}
}
