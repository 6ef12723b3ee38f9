/*
 * A File pointing at the same path as the wrapped file, with a content type attached for use in
 * upload parameters.
 */
package com.ixlaza.downloader.po;

import java.io.File;

/**
 * 待上传的文件及其内容类型。本身是 File，上传参数里按文件处理。
 */
public class FileWrapper extends File {

	public File file;
	public String contentType;

	public FileWrapper(File file, String contentType) {
		// Uses the wrapped file's path, so this object and the file field name the same file on
		// disk.
		super(file.getPath());
		this.file = file;
		this.contentType = contentType;
	}
}
