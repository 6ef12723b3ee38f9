/*
 * Sums the sizes of all files under the download folder by walking it recursively, and formats the
 * total as KB, MB or GB with two decimals.
 */
package com.ixlaza.downloader.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小：统计下载目录 IxlazaDownload（与 BaseActivity 相同，没有外部存储时在缓存目录下）。
 */
public class CacheClearTool {

	public static String getTotalCacheSize(Context context) throws Exception {
		File root = Environment.getExternalStorageDirectory();
		if (root == null || !root.exists()) {
			root = context.getCacheDir();
		}
		return getFormatSize(getFolderSize(new File(root, "IxlazaDownload")));
	}

	/**
	 * A missing file counts as 0, and a folder that can't be listed adds nothing.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 例如 0 得到 "0KB"，1536 得到 "1.50KB"，3145728 得到 "3.00MB"。
	 */
	static String getFormatSize(long size) {
		double kb = size / 1024.0;
		if (kb < 1) {
			return "0KB";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			// Rounding can carry up: 1048575 bytes is 1023.999 KB, below 1 MB, and prints as
			// 1024.00KB.
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
