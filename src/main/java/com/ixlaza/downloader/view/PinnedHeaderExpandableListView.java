/*
 * ExpandableListView that draws one extra header view over its children for the group of the first
 * visible row. On each layout and each scroll event it asks the adapter's HeaderAdapter methods
 * whether the header shows, what it contains and how far up it is pushed, and dispatchDraw then
 * draws it last. Touches on the header are consumed and a tap toggles the group. The list keeps
 * itself as its own scroll listener and forwards events to any listener set from outside.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 组标题吸顶的 ExpandableListView：滚动时当前组的标题固定在顶部，下一组标题到达时被顶上去。
 * 固定标题的内容和状态由实现了 HeaderAdapter 的适配器提供；点击固定标题展开或收起该组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** 标题不显示 */
	public static final int PINNED_HEADER_GONE = 0;
	/** 标题固定在顶部 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** 标题正被下一组顶上去 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * 适配器提供固定标题：状态（0 不显示，1 显示，2 被顶起）、内容，以及每组的点击状态（1 展开）。
	 */
	public interface HeaderAdapter {
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private HeaderAdapter mAdapter;
	private OnScrollListener mOuterScrollListener;
	private float mDownX, mDownY;

	public PinnedHeaderExpandableListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering through super bypasses the overridden setOnScrollListener, so the list stays
		// its own scroll listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	/** 设置固定在顶部的组标题视图 */
	public void setHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// measureChild needs layout parameters, so a header without them gets full width and
			// wrapped height.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement HeaderAdapter leaves this null, and the header is
		// then never shown.
		mAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is only stored; onScroll and onScrollStateChanged pass events on to it,
		// with onScroll updating the header first.
		mOuterScrollListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** 按第一个可见项更新固定标题的内容、位置和是否显示 */
	private void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			mHeaderVisible = false;
			return;
		}
		long packed = getExpandableListPosition(position);
		int groupPos = getPackedPositionGroup(packed);
		int childPos = getPackedPositionChild(packed);
		// A negative group means the flat position is not a group or child row, such as a list
		// header view, so nothing is pinned.
		if (groupPos < 0) {
			mHeaderVisible = false;
			return;
		}
		int state = mAdapter.getHeaderState(groupPos, childPos);
		switch (state) {
		case PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configureHeader(mHeaderView, groupPos, childPos, 255);
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int bottom = first != null ? first.getBottom() : mHeaderHeight;
			// The header slides up by the amount the first child's bottom falls short of the
			// header height: with a height of 60 and a bottom of 20, y = -40 and alpha = 255 * 20
			// / 60 = 85.
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			int alpha = mHeaderHeight > 0 ? 255 * (mHeaderHeight + y) / mHeaderHeight : 255;
			mAdapter.configureHeader(mHeaderView, groupPos, childPos, alpha);
			// Layout runs only when the top changes, which avoids a relayout on every scroll
			// event.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		default:
			mHeaderVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// Drawn after the children so that it covers the rows beneath it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && mHeaderView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// getBottom() includes any push-up offset. Consuming the down event stops the list
				// from starting its own press or scroll beneath the header.
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderView.getBottom()) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = ev.getX();
				float y = ev.getY();
				// A tap counts only if the finger moved less than a third of the header height on
				// both axes, which is 20 px for a 60 px header.
				float slop = mHeaderHeight / 3f;
				if (mDownX <= mHeaderWidth && mDownY <= mHeaderView.getBottom()
						&& Math.abs(x - mDownX) < slop && Math.abs(y - mDownY) < slop) {
					toggleHeaderGroup();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 点击固定标题：展开的组收起，收起的组展开 */
	private void toggleHeaderGroup() {
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int groupPos = getPackedPositionGroup(packed);
		if (groupPos < 0 || mAdapter == null) {
			return;
		}
		// The adapter's click status, where 1 means expanded, decides the action instead of the
		// list's own expansion state, so the two must be kept in step.
		if (mAdapter.getGroupClickStatus(groupPos) == 1) {
			collapseGroup(groupPos);
			mAdapter.setGroupClickStatus(groupPos, 0);
		} else {
			expandGroup(groupPos);
			mAdapter.setGroupClickStatus(groupPos, 1);
		}
		// Moves the toggled group to the top of the list.
		setSelectedGroup(groupPos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		invalidate();
		if (mOuterScrollListener != null) {
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
