/*
 * Static in-memory LRU of decoded bitmaps shared by all loaders, sized in bytes to one eighth of
 * the heap limit. Keys come from getCacheKey, and cached bitmaps are shared by every caller that
 * looks them up.
 */
package com.selrivio.util.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（按字节数计的 LRU，占最大内存的 1/8）
 */
public class ImageCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Measuring entries in bytes makes the capacity a byte budget; a 256 MB heap limit
			// gives 32 MB.
			return bitmap.getByteCount();
		}
	};

	/**
	 * 同一地址按不同宽高、类型、裁剪方式解出的图各占一个键。
	 */
	public static String getCacheKey(String url, ImageDownloadItem item) {
		// Example: a.jpg at 100x100, type 0, cut 2 gives a.jpg#W100#H100#T0#C2.
		return url + "#W" + item.width + "#H" + item.height + "#T" + item.type + "#C" + item.typeCut;
	}

	/**
	 * 没有或已被回收时返回 null。
	 */
	public static Bitmap getBitmapFromCache(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = cache.get(key);
		// Entries recycled elsewhere are dropped on lookup instead of being returned.
		if (bitmap != null && bitmap.isRecycled()) {
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * 清空缓存（不回收图片，界面上可能还在用）。
	 */
	public static void removeAllBitmapFromCache() {
		cache.evictAll();
	}
}
