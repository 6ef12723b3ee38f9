/*
 * Reads a channel id stored as a text entry inside the app's own installed APK, which is opened as
 * an ordinary zip file through ApplicationInfo.sourceDir.
 */
package com.ixlaza.downloader.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道标记：打包时写在 APK 的 META-INF/9d0b011a75f9 条目里，内容为渠道游戏的 id。
 */
public class SDKMark {

	public static final String MARK_ENTRY = "META-INF/9d0b011a75f9";
	/** 没有渠道标记（与 GuideActivity.NO_CHANNEL 相同） */
	public static final String NO_MARK = "-1";

	/**
	 * 读取本应用 APK 中的渠道标记；APK 没有该条目、内容为空或读取失败时返回 "-1"。
	 */
	public static String getMark(Context context) {
		try {
			String mark = ZipContraFile(context.getApplicationInfo().sourceDir, MARK_ENTRY);
			// A missing entry comes back as "" and any read error as an exception; both end in
			// NO_MARK, as does whitespace-only content.
			if (mark != null && mark.trim().length() > 0) {
				return mark.trim();
			}
		} catch (Exception e) {
			LogUtils.d("SDKMark", "没有渠道标记: " + e.getMessage());
		}
		return NO_MARK;
	}

	/**
	 * 返回 zip 文件中 entryName 条目的文本内容（UTF-8，去掉首尾空白）；没有该条目时返回 ""。
	 */
	public static String ZipContraFile(String zipPath, String entryName) throws Exception {
		ZipFile zip = new ZipFile(zipPath);
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				return "";
			}
			InputStream in = zip.getInputStream(entry);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// 1 KB reads still decodes correctly.
			return new String(out.toByteArray(), "UTF-8").trim();
		} finally {
			zip.close();
		}
	}
}
