/*
 * Hashes a file's bytes with MessageDigest MD5, reading in 8 KB chunks so the file is never held
 * in memory whole, and hex-encodes the 16-byte digest.
 */
package com.ixlaza.downloader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件 MD5 校验。
 */
public class MD5Tools {

	/**
	 * 返回文件内容的 MD5（32 位小写十六进制）；读取失败时返回 ""。
	 */
	public static String MD5(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xff turns a negative byte into 0-255, so byte -1 prints as ff and
				// each byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
