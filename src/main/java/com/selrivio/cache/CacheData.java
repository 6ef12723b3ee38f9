/*
 * Holds one cached poster list together with its numMaxPost count, as stored by CacheTopic.
 */
package com.selrivio.cache;

import com.selrivio.model.topic.Poster;

import java.util.ArrayList;

class CacheData {
	ArrayList<Poster> list;
	int numMaxPost;

	public CacheData(ArrayList<Poster> list, int numMaxPost) {
		super();
		this.list = list;
		this.numMaxPost = numMaxPost;
	}

	
}
