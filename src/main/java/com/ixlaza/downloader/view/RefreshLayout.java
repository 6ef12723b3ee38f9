/*
 * Extends SwipeRefreshLayout with a load-more footer inflated from a layout and a touch slop taken
 * from the system configuration. getListView keeps the first child when it is a ListView. Touch
 * events reach the parent refresh handling unchanged, and canLoadMore reports whether more items
 * may be loaded.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.ixlaza.downloader.R;

public class RefreshLayout extends SwipeRefreshLayout {
	private int mYDown;
	private int mLastY;
	private boolean isLoading = false;
	private int mTouchSlop;
	private ListView mListView;
	private View mListViewFooter;
	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The footer is inflated with no parent, so it is not attached to any view here.
		mListViewFooter = LayoutInflater.from(context).inflate(R.layout.item_footter_lode_more, null, false);
	}

	public RefreshLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Only the first child is checked, so a ListView at any other position is not found and
	 * mListView keeps its earlier value.
	 */
	private void getListView(){
		int childs = getChildCount();
		if (childs > 0) {
			View childView = getChildAt(0);
			if (childView instanceof ListView) {
				mListView = (ListView) childView;
				Log.d("View", "### 找到listview");
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ev.getX();
			ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			ev.getX();
			ev.getY();
			break;
		}
		// Every event is handed to SwipeRefreshLayout, so the pull-to-refresh behaviour is
		// unaffected by this override.
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Nothing in this class changes the flag, so it stays true.
	 */
	private boolean canLoadMore=true;


	public boolean getCanLoadMore(){
		return canLoadMore;
	}
}
