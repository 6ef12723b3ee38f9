/*
 * Builds Universal Image Loader display options that cache images in memory and on disk and decode
 * to RGB_565. There are variants with a placeholder image, with no placeholder, and with rounded
 * corners, and each call builds a new options object.
 */
package com.ixlaza.downloader.util.image;

import android.graphics.Bitmap;

import com.ixlaza.downloader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载的显示参数：内存和磁盘缓存，RGB_565。
 */
public class ImageBaseOption {

	/** 圆角半径（像素） */
	private static final int ROUND_PX = 10;

	/** 加载中、地址为空和加载失败时显示 image_loading */
	public static DisplayImageOptions getDisplayImageOptions() {
		return getLoadingOpByResId(R.drawable.image_loading);
	}

	/** 加载中、地址为空和加载失败时显示 resId */
	public static DisplayImageOptions getLoadingOpByResId(int resId) {
		// RGB_565 takes two bytes per pixel instead of four but has no alpha channel, so
		// transparent areas of images are not kept.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.build();
	}

	/** 不显示占位图 */
	public static DisplayImageOptions getDisplayImageOptionsNoLoadImage() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 不显示占位图，圆角显示 */
	public static DisplayImageOptions getDisplayImageOptionsNoLoadImageRound() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(ROUND_PX))
				.build();
	}
}
