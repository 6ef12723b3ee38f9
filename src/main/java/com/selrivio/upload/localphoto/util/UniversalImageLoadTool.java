/*
 * Thin static wrapper over the Universal Image Loader singleton. Both disPlay overloads build the
 * same options through getOptions and differ only in adding a rounded displayer. The loader must
 * already be initialized, which checkImageLoader reports. pause and resume act on the shared
 * loader, so they affect every request in the app.
 */
package com.selrivio.upload.localphoto.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载（Universal Image Loader）的简单封装。
 */
public class UniversalImageLoadTool {

	/** 图片加载框架是否已初始化 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}

	/** 显示图片；加载中、地址为空、加载失败时都显示 defaultPic */
	public static void disPlay(String uri, ImageView imageView, int defaultPic) {
		ImageLoader.getInstance().displayImage(uri, imageView, getOptions(defaultPic).build());
	}

	/** 显示圆角图片（roundPixels 为圆角半径，足够大时即圆形）；加载中、地址为空、加载失败时都显示 defaultPic */
	public static void disPlay(String uri, ImageView imageView, int defaultPic, int roundPixels) {
		DisplayImageOptions.Builder builder = getOptions(defaultPic);
		// A radius of 0 or less keeps the default displayer, so the image is shown unrounded.
		if (roundPixels > 0) {
			builder.displayer(new RoundedBitmapDisplayer(roundPixels));
		}
		ImageLoader.getInstance().displayImage(uri, imageView, builder.build());
	}

	/** 暂停加载（列表快速滚动时） */
	public static void pause() {
		ImageLoader.getInstance().pause();
	}

	/** 恢复加载 */
	public static void resume() {
		ImageLoader.getInstance().resume();
	}

	private static DisplayImageOptions.Builder getOptions(int defaultPic) {
		// One placeholder serves for loading, empty URI and failure. Images are cached in memory
		// and on disk, and EXIF orientation is applied. RGB_565 uses 2 bytes per pixel instead of
		// 4 and has no alpha channel, so transparent areas are not kept.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultPic)
				.showImageForEmptyUri(defaultPic)
				.showImageOnFail(defaultPic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
