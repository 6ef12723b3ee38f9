/*
 * Decodes, shapes and saves images for the loader and UI code. decode picks a power-of-two sample
 * size from the file's bounds. getBitmapFromSD then crops or scales, rounds, and caches the result
 * under the key ImageDownloadPool looks up, recycling each intermediate bitmap through replace.
 * saveImg copies an image from the GIF registry, a local path or the network into the public
 * Pictures folder and reports through a Handler; it blocks, so it runs on a worker thread.
 */
package com.selrivio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.selrivio.util.bitmap.GifManager;
import com.selrivio.util.bitmap.ImageCache;
import com.selrivio.util.bitmap.ImageDownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具类
 */
public class YlFileUtil {

	/**
	 * Connect and read timeouts for saveImg downloads, in milliseconds (15 s each).
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 按 item 的宽高和类型从文件解码，结果以 ImageCache.getCacheKey(item.imageUrl, item) 放进缓存。
	 * type：0 居中裁剪成正好 width x height，1 按原比例缩放到放得进 width x height，其他（默认 2）
	 * 只按宽高降采样。typeCut：1 圆角（半径 radian），2 圆形。失败返回 null。
	 */
	public static Bitmap getBitmapFromSD(File file, ImageDownloadItem item) {
		try {
			if (file == null || !file.exists()) {
				return null;
			}
			// Decoding near the item size first keeps the pixel count close to the target before
			// the exact crop or scale below.
			Bitmap bm = decode(file.getPath(), item.width, item.height, Bitmap.Config.ARGB_8888);
			if (bm == null) {
				return null;
			}
			// A width or height of 0 means sampling only; type 2, the default, also skips shaping.
			if (item.width > 0 && item.height > 0) {
				if (item.type == 0) {
					bm = replace(bm, YlImageUtil.cutImg(bm, item.width, item.height));
				} else if (item.type == 1) {
					bm = replace(bm, YlImageUtil.scaleImg(bm, item.width, item.height));
				}
			}
			// Rounding runs after the crop or scale, so the corner radius is in final pixels.
			if (item.typeCut == 1) {
				bm = replace(bm, roundImg(bm, item.radian));
			} else if (item.typeCut == 2) {
				bm = replace(bm, roundImg(bm, -1));
			}
			// The key is built from item.imageUrl, not from file, so a network image decoded from
			// a temporary file is cached under its URL.
			ImageCache.addBitmapToCache(ImageCache.getCacheKey(item.imageUrl, item), bm);
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 降采样解码，结果不会比 maxW x maxH 大太多（不到两倍）。某一边不大于 1 时那一边不限制。
	 */
	public static Bitmap getBitmapFromSD(String path, int maxW, int maxH) {
		return decode(path, maxW, maxH, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 同上，按给定的像素格式解码。可能抛出 OutOfMemoryError。
	 */
	public static Bitmap getBitmapFromSD(String path, int w, int h, Bitmap.Config config) {
		return decode(path, w, h, config);
	}

	/**
	 * 在工作线程调用：下载图片（或取 GIF 缓存、本地文件）存到系统相册目录并通知媒体库，
	 * 结果通过 handler 提示。url 为空时提示保存失败。
	 */
	public static void saveImg(String url, final Context context, Handler handler) {
		boolean saved = false;
		try {
			if (!YlStrUtil.isEmpty(url)) {
				// The name is the text after the last slash, with any query removed: a/b/c.PNG?x=1
				// gives c.PNG and extension .png. A name with no dot gets .jpg.
				String name = url.substring(url.lastIndexOf("/") + 1);
				if (name.indexOf("?") >= 0) {
					name = name.substring(0, name.indexOf("?"));
				}
				String ext = name.lastIndexOf(".") < 0 ? ".jpg" : name.substring(name.lastIndexOf(".")).toLowerCase();
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A millisecond timestamp name makes each save a new file instead of overwriting
				// an earlier one.
				File out = new File(dir, System.currentTimeMillis() + ext);
				File local = GifManager.getInstance().isFileExist(name);
				if (local == null && url.startsWith("/")) {
					local = new File(url);
				} else if (local == null && url.startsWith("file://")) {
					local = new File(url.substring("file://".length()));
				}
				InputStream is;
				HttpURLConnection conn = null;
				if (local != null) {
					is = new FileInputStream(local);
				} else {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// A non-200 status becomes an exception, which leads to the failure toast.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					is = conn.getInputStream();
				}
				try {
					// copy closes both streams itself. This finally still disconnects, and it
					// closes is for the case where opening the output file throws before copy
					// runs.
					copy(is, new FileOutputStream(out));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					is.close();
				}
				// Scanning registers the new file with the media store, so gallery apps list it.
				MediaScannerConnection.scanFile(context, new String[] { out.getPath() }, null, null);
				saved = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String msg = saved ? "图片已保存到相册" : "图片保存失败";
		// Toast needs a thread with a Looper, so it is posted through handler. An empty url or a
		// failure at any step above shows the failure text.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void copy(InputStream is, OutputStream os) throws Exception {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.flush();
		} finally {
			is.close();
			os.close();
		}
	}

	/**
	 * inSampleSize 取 2 的幂，使解出的图两边仍不小于限制（不大于 1 的一边不限制）。
	 */
	private static Bitmap decode(String path, int maxW, int maxH, Bitmap.Config config) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, and leaves
		// them non-positive when the file cannot be decoded.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while halving once more still leaves each limited side at or above
		// its limit. Example: 4000x3000 with limits 1280 and 1: 4000/2 = 2000 ≥ 1280, so sample
		// becomes 2; 4000/4 = 1000 < 1280 stops the loop, and the decode is 2000x1500. Both limits
		// ≤ 1 skip the loop and decode at full size.
		while ((maxW > 1 || maxH > 1)
				&& (maxW <= 1 || opts.outWidth / (sample * 2) >= maxW)
				&& (maxH <= 1 || opts.outHeight / (sample * 2) >= maxH)) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 换成新图时回收旧图。
	 */
	private static Bitmap replace(Bitmap old, Bitmap now) {
		// If the step returned the same bitmap or null, the old one is kept and not recycled, so a
		// failed step never loses the image.
		if (old != now && now != null) {
			old.recycle();
			return now;
		}
		return old;
	}

	/**
	 * radian &lt; 0 时裁成圆形（取中间的正方形），否则画成半径 radian 的圆角。
	 */
	private static Bitmap roundImg(Bitmap bm, int radian) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		Rect src = new Rect(0, 0, w, h);
		if (radian < 0) {
			int side = Math.min(w, h);
			// Circle mode takes the centred square: 300x200 gives side 200, source rect 50,0 to
			// 250,200, and radius 100.
			src = new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
			w = side;
			h = side;
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, w, h);
		float r = radian < 0 ? w / 2f : radian;
		// The rounded rect is drawn first as a mask; SRC_IN then keeps bitmap pixels only where
		// the mask is opaque, leaving transparent corners in the ARGB_8888 output.
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, src, rect, paint);
		return out;
	}
}
