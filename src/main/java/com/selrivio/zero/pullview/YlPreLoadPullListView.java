/*
 * Behaves like PullListView but sets preloadCount to 3, so onScroll starts loading more once the
 * visible range comes within three positions of the total count.
 */
package com.selrivio.zero.pullview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 预加载的下拉刷新列表：离末尾还剩 PRELOAD_COUNT 项数据时就开始加载更多，用户滚到底部前数据已在路上。
 * 其余行为与 PullListView 相同。
 */
public class YlPreLoadPullListView extends PullListView {

	/** 还剩几项时开始加载更多 */
	private static final int PRELOAD_COUNT = 3;

	public YlPreLoadPullListView(Context context) {
		this(context, null);
	}

	public YlPreLoadPullListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public YlPreLoadPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		preloadCount = PRELOAD_COUNT;
	}
}
