/*
 * Reuses PullListView with automatic loading at the end turned off and chat wording for the header
 * and footer texts. Loading more then starts only from a footer click or an upward pull past the
 * threshold.
 */
package com.selrivio.zero.pullviewup;

import android.content.Context;
import android.util.AttributeSet;

import com.selrivio.zero.pullview.PullListView;

/**
 * 聊天用的列表：在顶部下拉松手回调 onRefresh()（加载更早的消息）；在底部上拉松手或点击底部回调
 * onLoadMore()。聊天列表平时停在最底部，所以滚到末尾不会自动加载。
 */
public class PullListViewUp extends PullListView {

	public PullListViewUp(Context context) {
		this(context, null);
	}

	public PullListViewUp(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullListViewUp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		autoLoadMore = false;
		headerTexts = new String[] { "下拉加载更多消息", "松开加载更多消息", "正在加载..." };
		footerTexts = new String[] { "上拉刷新", "松开刷新", "正在刷新..." };
	}
}
