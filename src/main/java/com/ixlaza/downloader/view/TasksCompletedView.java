/*
 * Draws a full background ring, a progress arc and the percentage text, centred in a square sized
 * by the view's shorter side. setProgress clamps the value and requests a redraw.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度圆环：灰色底环上按进度（0~100）画一段彩色圆弧，中间显示百分比。
 */
public class TasksCompletedView extends View {

	private int mProgress = 0;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TasksCompletedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(3 * density);
		mRingPaint.setColor(0x66FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(3 * density);
		mProgressPaint.setColor(0xFF2196F3);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * density);
		mTextPaint.setColor(0xFFFFFFFF);
	}

	/** 设置进度百分比，超出 0~100 的值按边界处理 */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		// Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = mRingPaint.getStrokeWidth();
		// Subtracting the stroke width keeps both halves of the stroke inside the view; padding is
		// not taken into account.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mOval.set(left, top, left + size, top + size);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		// The arc starts at the top (-90 degrees) and runs clockwise; progress 25 gives a sweep of
		// 360 * 25 / 100 = 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mProgressPaint);
		// Half of ascent plus descent shifts the baseline so the text sits vertically centred.
		float textY = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mProgress + "%", getWidth() / 2f, textY, mTextPaint);
	}
}
