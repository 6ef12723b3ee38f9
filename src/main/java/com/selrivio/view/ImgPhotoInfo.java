/*
 * An ImageView that also holds the PhotoInfo it shows, in the public field p, so code holding the
 * view can read the photo back from it.
 */
package com.selrivio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrivio.upload.localphoto.bean.PhotoInfo;

/**
 * 选图时已选图片栏里的一张缩略图，p 是它显示的本地图片。
 */
public class ImgPhotoInfo extends ImageView {

	public PhotoInfo p;

	public ImgPhotoInfo(Context context) {
		super(context);
	}

	public ImgPhotoInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImgPhotoInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
