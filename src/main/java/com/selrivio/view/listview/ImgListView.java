/*
 * Gives PullListView's pull-down header a picture whose resting height is the list width times
 * 0.625. The constructors install a grey placeholder, and setNewImage swaps in a bitmap with the
 * same ratio.
 */
package com.selrivio.view.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.selrivio.zero.pullview.PullListView;

/**
 * 个人主页列表：第 0 项是背景图（高度为宽度的 0.625 倍），在顶部下拉时背景图被拉长，松手刷新。
 * 刷新、加载更多的规则与 PullListView 相同。
 */
public class ImgListView extends PullListView {

	/** 背景图高宽比 */
	private static final float IMAGE_RATIO = 0.625f;

	public ImgListView(Context context) {
		this(context, null);
	}

	public ImgListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ImgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing null still sets the ratio, so the header already has its image-sized height
		// before any bitmap arrives.
		setHeaderImage(null, IMAGE_RATIO);
	}

	/** 设置或替换顶部背景图 */
	public void setNewImage(Bitmap bitmap) {
		setHeaderImage(bitmap, IMAGE_RATIO);
	}

	/** 列表回调（与 zero 包的 YlOnListViewListener 相同） */
	public interface YlOnListViewListener extends com.selrivio.zero.listener.YlOnListViewListener {
	}
}
