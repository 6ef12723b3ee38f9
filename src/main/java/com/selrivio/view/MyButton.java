/*
 * A Button with two public fields, param1 and type, that hold data set by the caller; both stay
 * null until assigned, and the button itself never reads them.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带附加数据的按钮：param1 保存按钮所属的对象（如图片格 ImgPhotoLarge），type 标明按钮用途。
 */
public class MyButton extends Button {

	public Object param1;
	public String type;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
