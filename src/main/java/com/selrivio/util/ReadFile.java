/*
 * Loads text into a String, either from an Android asset or from a file path. Neither method
 * throws: on failure each prints the stack trace and returns an empty string.
 */
package com.selrivio.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class ReadFile {
	/**
	 * 读取asset文件夹下的文件
	 */
	public static String assetsRead(Context context,String fileName){
		String result = "";
		try {
			InputStream is = context.getResources().getAssets().open(fileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			// The asset bytes are decoded as UTF-8. If opening or reading fails, the initial empty
			// result is returned.
			result = EncodingUtils.getString(buffer, "utf-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 以行为单位读取文件，常用于读面向行的格式化文件
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static String readFileByLines(String fileName) {
		File file = new File(fileName);
		BufferedReader reader = null;
		try {
			StringBuilder builder = new StringBuilder();
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				// readLine strips line terminators, so lines are joined with no separator. For
				// example, "a\nb" yields "ab".
				builder.append(tempString);
			}
			reader.close();
			return builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return "";
	}
}
