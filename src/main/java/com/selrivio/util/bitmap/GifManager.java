/*
 * Process-wide registry mapping a file name to a downloaded GIF file. The lazily created singleton
 * and its concurrent map are shared by all threads. Lookups drop entries whose file no longer
 * exists.
 */
package com.selrivio.util.bitmap;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录已下载到本地的 GIF 文件（按文件名），供工作线程查找，线程安全。
 */
public class GifManager {

	private static GifManager instance;

	private final ConcurrentHashMap<String, File> files = new ConcurrentHashMap<String, File>();

	private GifManager() {
	}

	public static synchronized GifManager getInstance() {
		if (instance == null) {
			instance = new GifManager();
		}
		return instance;
	}

	/**
	 * 已记录且文件还在时返回该文件，否则返回 null。
	 */
	public File isFileExist(String fileName) {
		File file = files.get(fileName);
		if (file != null && !file.exists()) {
			files.remove(fileName);
			return null;
		}
		return file;
	}

	public void addFile(File file) {
		// Keyed by name only, so a later file with the same name in another folder replaces the
		// earlier entry.
		files.put(file.getName(), file);
	}
}
