/*
 * Clips the image to a rounded rectangle covering the whole view before ImageView draws it; the
 * corner radius is a tenth of the width, so a view 200 px wide gets 20 px corners.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形图片：图片按圆角矩形裁剪后显示（圆角为宽度的十分之一）。
 */
public class RecImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RecImageView(Context context) {
		super(context);
	}

	public RecImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() <= 0 || getHeight() <= 0) {
			super.onDraw(canvas);
			return;
		}
		float radius = getWidth() / 10f;
		// The clip uses the full bounds and ignores padding; saving and restoring the canvas
		// confines it to this draw.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
