/*
 * Extends the support ViewPager so that its page-change listener learns both the newly selected
 * page and the one selected before it. A single internal listener, added in the constructor,
 * passes every callback to the one listener set with setOnPageChangeListener; setting another one
 * replaces it.
 */
package com.selrivio.view.scan;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 大图浏览用的 ViewPager：页面切换回调 onPageSelected 同时给出新页和上一页的位置，
 * 以便把上一页的缩放复位。onTouchEvent 由页面的触摸监听按需转发进来。
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	/** 页面切换回调；onPageSelected 的第二个参数是切换前的页 */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position, int prePosition);

		void onPageScrollStateChanged(int state);
	}

	private OnPageChangeListener mListener;
	/**
	 * Starts at 0 and is updated on every selection, even with no listener set, so the previous
	 * page is still correct after a listener is attached later.
	 */
	private int mLastSelected = 0;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The old value is read before it is overwritten, and that old value becomes
				// prePosition.
				int pre = mLastSelected;
				mLastSelected = position;
				if (mListener != null) {
					mListener.onPageSelected(position, pre);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}
}
