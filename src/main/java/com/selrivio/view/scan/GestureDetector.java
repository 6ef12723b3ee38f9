/*
 * Wraps the platform gesture detector with the same listener, and after the platform detector has
 * seen each ACTION_UP it also calls the listener's onUp.
 */
package com.selrivio.view.scan;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 单指手势（滚动、单击、双击、长按），另外在手指抬起时回调 onUp。基于系统的 GestureDetector。
 */
public class GestureDetector {

	public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
		/** 手指抬起 */
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	private final android.view.GestureDetector mDetector;
	private final SimpleOnGestureListener mListener;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mDetector = new android.view.GestureDetector(context, listener);
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// onUp runs after the platform detector, so a tap reported for this same up event
			// arrives first; onUp's result is OR-ed into the return value.
			handled |= mListener.onUp(event);
		}
		return handled;
	}
}
