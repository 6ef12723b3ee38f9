package com.selrivio.util.bitmap;

import android.graphics.Bitmap;

/**
 * 图片加载完成回调，在主线程调用；bitmap 为 null 表示加载失败。
 */
public interface ImageDownloadListener {

	public void update(Bitmap bitmap, String url);
}
