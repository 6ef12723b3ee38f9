/*
 * A ViewPager that keeps its parent from intercepting touches and reports taps to a listener. It
 * records the press point on down, tracks the latest point on every event, and on release compares
 * the two; a short release is consumed as a single touch, anything else goes to normal paging.
 */
package com.selrivio.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SquareChildViewPager extends ViewPager {

	PointF downP = new PointF();
	PointF curP = new PointF();
	Context mContext = null;
	OnSingleTouchListener onSingleTouchListener;

	public SquareChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SquareChildViewPager(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Updated on every event so that at ACTION_UP it holds the release point.
		curP.x = event.getX();
		curP.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downP.x = event.getX();
			downP.y = event.getY();
			// Asked on both down and move so an enclosing parent cannot take over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// a release within 10px of the press on both axes counts as a tap
			float dx = Math.abs(downP.x - curP.x);
			float dy = Math.abs(downP.y - curP.y);

			// E.g. press at (100,50), release at (106,58): dx 6, dy 8, so it is a tap and the UP
			// event is not passed to ViewPager.
			if (dx <= 10 && dy <= 10) {
				onSingleTouch();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void onSingleTouch() {
		// Any exception from the listener is caught and printed, so it does not leave
		// onTouchEvent.
		try {
			if (onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnSingleTouchListener(
			OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {

		public void onSingleTouch();
	}

}
