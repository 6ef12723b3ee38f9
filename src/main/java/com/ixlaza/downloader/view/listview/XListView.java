/*
 * A PullListView subclass that only adds constructors and a differently named method for
 * registering the refresh and load-more listener.
 */
package com.ixlaza.downloader.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.selrivio.zero.pullview.PullListView;

/**
 * 下拉刷新列表（私信对话），规则与 PullListView 相同：顶部下拉松手回调 onRefresh()，
 * 可加载时滚到末尾回调 onLoadMore()。
 */
public class XListView extends PullListView {

	public XListView(Context context) {
		// Chains to the three-argument constructor with the platform list view style as the
		// default, so every constructor ends at the same super call.
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Forwards to setAbOnListViewListener; IXListViewListener adds nothing beyond
	 * YlOnListViewListener.
	 */
	public void setXListViewListener(IXListViewListener listener) {
		setAbOnListViewListener(listener);
	}

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener extends com.selrivio.zero.listener.YlOnListViewListener {
	}
}
