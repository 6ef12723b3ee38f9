/*
 * Caches poster lists with their numMaxPost counts in a static map keyed by id; set stores
 * entries, and the three readers return null or 0 when nothing is stored.
 */
package com.selrivio.cache;

import com.selrivio.model.topic.Poster;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheTopic {
	private static HashMap<String, CacheData> cache = new HashMap<String, CacheData>();

	public static ArrayList<Poster> get(String id) {
		if (id == null)
			return null;
		// Only the readers enforce the limit: once more than 200 ids are stored, the whole map is
		// emptied before the lookup, so that call misses.
		if (cache.size() > 200)
			cache.clear();
		CacheData cacheData = cache.get(id);
		if (cacheData == null)
			return null;
		return cacheData.list;
	}
public static int getTotal(String id) {
	if (id == null)
		return 0;
	if (cache.size() > 200)
		cache.clear();
	CacheData cacheData = cache.get(id);
	if (cacheData == null)
		return 0;
	return cacheData.numMaxPost;
}
	public static int getNumMax(String id) {
		if (id == null)
			return 0;
		if (cache.size() > 200)
			cache.clear();
		CacheData cacheData = cache.get(id);
		if (cacheData == null)
			return 0;
		return cacheData.numMaxPost;
	}

	public static void set(String id, ArrayList<Poster> list, int numMaxPost) {
		// Copies the list so later changes to the caller's list leave the cached entry unchanged.
		ArrayList<Poster> listNew = new ArrayList<Poster>();
		listNew.addAll(list);
		CacheData cacheData = new CacheData(listNew, numMaxPost);
		cache.put(id, cacheData);
	}
}
