/*
 * Runs image loads on three daemon threads. Each load checks ImageCache, reads a local path or
 * fetches the URL into a temporary file, decodes it through YlFileUtil with the item's size and
 * shape, and posts the bitmap to the main thread. The pool and its main-thread handler belong to
 * one lazily created singleton. The listener is read only when the result is delivered, so it can
 * be cleared or replaced while the load is pending.
 */
package com.selrivio.util.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.selrivio.util.YlFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片下载线程池：在后台线程取图（本地路径直接读，网络地址先下载），按 item 的宽高和类型解码
 * 并放进 ImageCache，然后在主线程回调 item.listener.update(bitmap, item.imageUrl)。
 */
public class ImageDownloadPool {

	private static final int THREADS = 3;
	private static final int TIMEOUT = 15 * 1000;

	private static ImageDownloadPool instance;

	private final ExecutorService executor;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageDownloadPool() {
		executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ImageDownloadPool");
				// Daemon threads do not keep the process alive on their own.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ImageDownloadPool getInstance() {
		if (instance == null) {
			instance = new ImageDownloadPool();
		}
		return instance;
	}

	public void download(final ImageDownloadItem item) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; a null result from any failure is still delivered.
				final Bitmap bitmap = load(item);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read on the main thread at delivery time, not when the
						// load was queued.
						if (item.listener != null) {
							item.listener.update(bitmap, item.imageUrl);
						}
					}
				});
			}
		});
	}

	private Bitmap load(ImageDownloadItem item) {
		String url = item.imageUrl;
		if (url == null) {
			return null;
		}
		// 排队期间可能已被别的请求解码进缓存
		Bitmap bitmap = ImageCache.getBitmapFromCache(ImageCache.getCacheKey(url, item));
		if (bitmap != null) {
			return bitmap;
		}
		if (url.startsWith("/")) {
			return YlFileUtil.getBitmapFromSD(new File(url), item);
		}
		if (url.startsWith("file://")) {
			return YlFileUtil.getBitmapFromSD(new File(url.substring("file://".length())), item);
		}
		File tmp = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The download goes to a file first, so decode can make its bounds pass and its
			// sampled pass over the same bytes.
			tmp = File.createTempFile("img", ".tmp");
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				is.close();
				os.close();
			}
			// Decoding caches the result under item.imageUrl, so the next request for this URL and
			// shape hits the cache check above.
			return YlFileUtil.getBitmapFromSD(tmp, item);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (tmp != null) {
				// The temporary file is deleted on every path, including after a successful
				// decode, because the decoded bitmap no longer needs it.
				tmp.delete();
			}
		}
	}
}
