/*
 * Pairs a bitmap with a rotation and reports width, height and a drawing matrix as they look after
 * that rotation. ImageViewTouch uses these values to fit and centre a rotated image.
 */
package com.selrivio.view.scan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片及其旋转角度（90 的倍数）；宽高按旋转后的方向给出。
 */
public class RotateBitmap {

	private Bitmap mBitmap;
	private int mRotation;

	public RotateBitmap(Bitmap bitmap) {
		this(bitmap, 0);
	}

	public RotateBitmap(Bitmap bitmap, int rotation) {
		mBitmap = bitmap;
		// Only reduced modulo 360, so negative angles stay negative; −90 still counts as a quarter
		// turn in isOrientationChanged.
		mRotation = rotation % 360;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** 先把图片中心移到原点，旋转后再移回，使旋转后的图片左上角在原点 */
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		if (mBitmap != null && mRotation != 0) {
			int cx = mBitmap.getWidth() / 2;
			int cy = mBitmap.getHeight() / 2;
			matrix.preTranslate(-cx, -cy);
			matrix.postRotate(mRotation);
			// The rotated image's centre is placed at half of the swapped width and height, so its
			// top-left lands at the origin.
			matrix.postTranslate(getWidth() / 2, getHeight() / 2);
		}
		return matrix;
	}

	private boolean isOrientationChanged() {
		// 90 or 270 gives an odd quotient and swaps width and height; 0 and 180 do not.
		return (mRotation / 90) % 2 != 0;
	}

	public int getWidth() {
		if (mBitmap == null) {
			return 0;
		}
		return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	public int getHeight() {
		if (mBitmap == null) {
			return 0;
		}
		return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
	}
}
