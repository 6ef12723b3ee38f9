/*
 * Gathers storage and identity helpers: a device id kept in SharedPreferences, the remote size of
 * a download from an HTTP request, local free space and the download folder. The callback variant
 * of getFileSize runs the blocking request on a new thread and posts the result back to the main
 * thread.
 */
package com.ixlaza.downloader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.thread.FileLenghtCallback;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 存储卡、下载文件大小和设备标识。
 */
public class SdCardTools {

	private static final String KEY_DEVICE_ID = "custom_device_id";

	/**
	 * 本机的设备标识：第一次生成一个 UUID 存在 FieldConfig 里，以后一直使用它。
	 * context 为 null 时使用 Application；两者都没有时返回 ""。
	 */
	public static String getCustomDeviceId(Context context) {
		if (context == null) {
			context = IxlazaAPP.getApp();
		}
		if (context == null) {
			return "";
		}
		SharedPreferences sp = context.getSharedPreferences(IxlazaAPP.FIELD_CONFIG, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_DEVICE_ID, "");
		// The generated id is saved with commit(), a synchronous write, so the same value is
		// returned on later calls.
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * 远程文件的大小（响应头 Content-Length，字节）。需在子线程调用；取不到时返回 0。
	 */
	public static long getFileSize(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setRequestProperty("Accept-Encoding", "identity");
			// Any 2xx status is accepted; getContentLengthLong gives -1 when the length is
			// unknown, which max turns into 0.
			if (conn.getResponseCode() / 100 == 2) {
				return Math.max(conn.getContentLengthLong(), 0);
			}
		} catch (Exception e) {
			LogUtils.e("SdCardTools", "获取文件大小失败: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return 0;
	}

	/** 本地文件的大小（字节），文件不存在时为 0 */
	public static long getFileSize(File file) {
		return file != null && file.exists() ? file.length() : 0;
	}

	/**
	 * 在子线程获取远程文件大小，然后在主线程调用 callback.callback(大小)。
	 */
	public static void getFileSize(final String url, final FileLenghtCallback callback, Context context) {
		// The Handler is bound to the main looper, so the callback runs on the UI thread whichever
		// thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long size = getFileSize(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(size);
					}
				});
			}
		}).start();
	}

	/**
	 * 下载目录所在的存储还能放下 size 字节时为 true。
	 */
	public static boolean checkSDAvailable(Context context, long size) {
		// Uses the same fallback to the cache directory as the size count in CacheClearTool.
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null || !dir.exists()) {
			dir = context.getCacheDir();
		}
		return dir.getUsableSpace() >= size;
	}

	/**
	 * 更新安装包的存放目录（即 BaseActivity 的下载目录），不存在时创建。
	 */
	public static File getImbaDir(BaseActivity baseActivity) {
		File dir = baseActivity.mFile;
		// Falls back to the default IxlazaDownload folder on external storage when the activity
		// has no folder set.
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "IxlazaDownload");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
