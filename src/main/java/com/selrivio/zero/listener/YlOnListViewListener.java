package com.selrivio.zero.listener;

/**
 * 下拉刷新 / 加载更多列表的回调。
 */
public interface YlOnListViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
