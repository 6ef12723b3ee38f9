/*
 * Keeps one static map, shared by all callers, from integer id to thumbnail path. Entries stay
 * until clear() is called.
 */
package com.selrivio.upload.localphoto.util;

import android.annotation.SuppressLint;

import java.util.HashMap;

/**
 * 
 * 按 id 缓存缩略图路径
 *
 */
public class ThumbnailsUtil {
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> hash = new HashMap<Integer, String>();

	// 判断存不存在这个key
	public static String MapgetHashValue(int key,String defValue) {
		// Falls back to defValue only for an absent key. For example, an unknown id 7 gives
		// defValue, but a key stored with a null value returns null.
		if (hash != null) {
			if (hash.containsKey(key)){
				return hash.get(key);
			}
		}
		return defValue;
	}
	
	/**
	 * A duplicate key replaces the earlier path.
	 */
	public static void put(Integer key,String value){
		hash.put(key, value);
	}

	public static void clear( ){
		hash.clear();
	}
}
