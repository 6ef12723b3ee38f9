/*
 * Prepares images for upload and display. compressImg shrinks each chosen photo to at most 1280 px
 * on the long side, using YlFileUtil decoding and scaleImg, then re-encodes it into a temporary
 * file. cutImg and the scaleImg overloads do the crop and fit arithmetic that YlFileUtil also uses
 * when shaping cached bitmaps. The other helpers read image bounds, free bitmaps, and fetch an
 * image over HTTP with the app's shared cookies.
 */
package com.selrivio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlaza.downloader.IxlazaAPP;
import com.selrivio.upload.localphoto.bean.PhotoInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片处理工具类
 */
public class YlImageUtil {

	/** 上传前压缩：长边不超过此值 */
	private static final int UPLOAD_SIZE = 1280;

	/**
	 * 上传前逐张压缩，返回的文件与 list 一一对应、顺序相同。jpg 等重新压成 JPEG，png 仍存 png，
	 * gif 原样上传（保留动画）；解不出的图片也原样上传。调用方按扩展名定 MIME 类型。
	 * 可能抛出 OutOfMemoryError，由调用方处理。
	 */
	public static ArrayList<File> compressImg(ArrayList<PhotoInfo> list) {
		ArrayList<File> files = new ArrayList<File>();
		for (PhotoInfo p : list) {
			File src = new File(p.getPath_absolute());
			String name = src.getName();
			// The extension is the text after the last dot, lowercased. A file with no dot gets an
			// empty extension and is re-encoded as JPEG.
			String ext = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf(".") + 1).toLowerCase();
			if (ext.equals("gif")) {
				files.add(src);
				continue;
			}
			// 按长边降采样，再缩到长边不超过 UPLOAD_SIZE
			BitmapFactory.Options opts = getImgSize(src.getPath());
			// Only the long side gets a limit, since a limit of 1 leaves the other side unlimited
			// in decode. Unreadable files report negative bounds, decode returns null, and the
			// original file is uploaded.
			boolean wide = opts.outWidth >= opts.outHeight;
			Bitmap bm = YlFileUtil.getBitmapFromSD(src.getPath(), wide ? UPLOAD_SIZE : 1, wide ? 1 : UPLOAD_SIZE);
			if (bm == null) {
				files.add(src);
				continue;
			}
			// Sampling can leave up to twice the limit, so an exact scale follows. Example:
			// 4000x3000 decodes at 2000x1500, then min(1280/2000, 1280/1500) = 0.64 gives
			// 1280x960.
			if (Math.max(bm.getWidth(), bm.getHeight()) > UPLOAD_SIZE) {
				Bitmap scaled = scaleImg(bm, UPLOAD_SIZE, UPLOAD_SIZE);
				if (scaled != bm) {
					bm.recycle();
					bm = scaled;
				}
			}
			boolean png = ext.equals("png");
			FileOutputStream out = null;
			try {
				File dst = File.createTempFile("upload", png ? ".png" : ".jpg");
				out = new FileOutputStream(dst);
				// Quality 85 applies to JPEG; PNG is lossless and ignores it.
				bm.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, out);
				out.flush();
				files.add(dst);
			} catch (Exception e) {
				e.printStackTrace();
				// On a write failure the original file is added instead, keeping one entry per
				// input.
				files.add(src);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
				// The bitmap is not returned, so it is recycled in finally on every path.
				bm.recycle();
			}
		}
		return files;
	}

	/**
	 * 居中裁剪并缩放到正好 w x h。
	 */
	public static Bitmap cutImg(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw == w && bh == h) {
			return bitmap;
		}
		// 取能盖满 w x h 的缩放比，按此比例从中间截出对应大小的一块
		float scale = Math.max((float) w / bw, (float) h / bh);
		int cw = Math.min(bw, Math.round(w / scale));
		int ch = Math.min(bh, Math.round(h / scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bw - cw) / 2, (bh - ch) / 2, cw, ch);
		Bitmap result = Bitmap.createScaledBitmap(cropped, w, h, true);
		// createBitmap and createScaledBitmap may return their input unchanged, so the crop is
		// recycled only when it is neither the source nor the result.
		if (cropped != bitmap && cropped != result) {
			cropped.recycle();
		}
		return result;
	}

	/**
	 * 带 IxlazaAPP.cstore 的 cookie 下载图片，在调用方的线程里阻塞执行；出错返回 null。
	 */
	public static Bitmap getBitmapWithCookie(String url) {
		InputStream is = null;
		DefaultHttpClient client = null;
		try {
			// A new client is made per call, so its connection manager is shut down in finally to
			// release its connections.
			client = new DefaultHttpClient();
			if (IxlazaAPP.cstore != null) {
				// The app's cookie store sends the same cookies as the app's other HTTP requests.
				client.setCookieStore(IxlazaAPP.cstore);
			}
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			is = response.getEntity().getContent();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 只读图片尺寸（outWidth / outHeight），不解码像素。
	 */
	public static BitmapFactory.Options getImgSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts;
	}

	/**
	 * 回收图片（非空且未回收时）。
	 */
	public static void releaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 读文件并按原比例缩放到放得进 w x h；读不出返回 null。
	 */
	public static Bitmap scaleImg(File file, int w, int h) {
		Bitmap bm = YlFileUtil.getBitmapFromSD(file.getPath(), w, h);
		Bitmap result = scaleImg(bm, w, h);
		// The sampled decode is recycled only when scaling produced a new bitmap.
		if (bm != null && bm != result) {
			bm.recycle();
		}
		return result;
	}

	/**
	 * 按原比例缩放到放得进 w x h。某一边不大于 1 时那一边不限制，两边都不限制时原样返回。
	 */
	public static Bitmap scaleImg(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		// A side ≤ 1 gets Float.MAX_VALUE, so the other ratio wins in min. Example: 2000x1500 with
		// w 1280 and h 1 gives 0.64 and 1280x960. Smaller images are enlarged too: 640x480 with w
		// 1280 scales by 2.
		float sx = w > 1 ? (float) w / bitmap.getWidth() : Float.MAX_VALUE;
		float sy = h > 1 ? (float) h / bitmap.getHeight() : Float.MAX_VALUE;
		float scale = Math.min(sx, sy);
		if (scale == Float.MAX_VALUE || scale == 1f) {
			return bitmap;
		}
		// Math.max keeps each side at least 1 px for extreme aspect ratios.
		int dw = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int dh = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, dw, dh, true);
	}
}
