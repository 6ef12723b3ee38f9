/*
 * Draws the crop overlay: four mask rectangles around a centred frame, then a white stroked
 * outline on the frame. The frame's size uses the same width-minus-padding and width-times-scale
 * formula as ClipImageView, so the two views line up only when they share size and arguments.
 */
package com.selrivio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：视图中央留出一个宽为（视图宽 - 2 × padding）、高为宽 × scale 的透明框，框外盖上半透明黑色，框画白边。
 * 与 ClipImageView 的 setScale 取相同的参数，两者大小位置一致。
 */
public class ClipView extends View {

	private float mScale = 1.0f;
	private int mPadding = 0;
	private final Paint mMaskPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaskPaint.setColor(0xAA000000);
		mFramePaint.setColor(0xFFFFFFFF);
		mFramePaint.setStyle(Paint.Style.STROKE);
		// Two density-independent pixels, so the border looks equally thick on any screen.
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** 裁剪框高宽比和左右留边（像素） */
	public void setScale(float scale, int padding) {
		mScale = scale;
		mPadding = padding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A padding above half the width leaves a zero-width frame, so only the mask is drawn.
		float clipW = Math.max(0, w - mPadding * 2);
		float clipH = clipW * mScale;
		float left = (w - clipW) / 2f;
		float top = (h - clipH) / 2f;
		float right = left + clipW;
		float bottom = top + clipH;
		// The top and bottom strips span the full width, while the side strips cover only the
		// frame's height, so no area is masked twice.
		canvas.drawRect(0, 0, w, top, mMaskPaint);
		canvas.drawRect(0, bottom, w, h, mMaskPaint);
		canvas.drawRect(0, top, left, bottom, mMaskPaint);
		canvas.drawRect(right, top, w, bottom, mMaskPaint);
		canvas.drawRect(left, top, right, bottom, mFramePaint);
	}
}
