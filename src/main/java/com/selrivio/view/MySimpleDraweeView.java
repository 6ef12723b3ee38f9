/*
 * A SimpleDraweeView with two public int fields for the image's place in a list. Both start at
 * zero; setPosition sets only position, while index is assigned directly.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 帖子里的图片：index 是图片在本行中的序号，position 是所在行。
 */
public class MySimpleDraweeView extends SimpleDraweeView {

	public int index;
	public int position;

	public MySimpleDraweeView(Context context) {
		super(context);
	}

	public MySimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
