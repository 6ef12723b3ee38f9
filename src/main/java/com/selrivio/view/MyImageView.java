/*
 * An ImageView with one public Object field, param1, for data tied to the image; it stays null
 * until assigned, and the view itself never reads it.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带附加数据的图片：param1 保存图片对应的对象（如轮播图的 Recommend 或 Image）。
 */
public class MyImageView extends ImageView {

	public Object param1;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
