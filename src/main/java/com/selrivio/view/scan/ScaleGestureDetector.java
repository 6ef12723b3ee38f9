/*
 * Adapts the platform scale gesture detector to a listener whose onScale also gets the gesture's
 * focus point. Each platform callback is passed on with this wrapper as the detector, so listeners
 * can call getScaleFactor and isInProgress on it. Touch events must be fed in through onTouchEvent
 * for any callback to fire.
 */
package com.selrivio.view.scan;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指缩放手势：onScale 同时给出两指的中点。基于系统的 ScaleGestureDetector。
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		/** 缩放中；midX、midY 是两指的中点 */
		boolean onScale(ScaleGestureDetector detector, float midX, float midY);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector, float midX, float midY) {
			// Returning false tells the platform detector the event was not consumed, so its scale
			// factor keeps building on the earlier span.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the platform detector go on with the gesture; false would make
			// it ignore the rest of it.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector detector) {
						// The platform detector's focus point is passed as the midpoint.
						return listener.onScale(ScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector detector) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/** 本次回调相对上一次的缩放比例 */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}
}
