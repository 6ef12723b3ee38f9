/*
 * An ImageView with public references to its PhotoInfo, its delete button, its block button and
 * its cell layout, so code can reach a cell's other widgets and data from this one view; all stay
 * null until assigned.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrivio.upload.localphoto.bean.PhotoInfo;

/**
 * 发帖、举报等页面里的一个图片格：p 是格里的本地图片，btnCancle 删除按钮，btnBlock 打码按钮，
 * rv 整个图片格的布局（由页面赋值后控制显示/隐藏）。
 */
public class ImgPhotoLarge extends ImageView {

	public PhotoInfo p;
	public MyButton btnCancle;
	public Button btnBlock;
	public RelativeLayout rv;

	public ImgPhotoLarge(Context context) {
		super(context);
	}

	public ImgPhotoLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImgPhotoLarge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
