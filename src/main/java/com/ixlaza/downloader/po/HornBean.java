/*
 * Wraps one response as a code, a message and a nested Horn record, all serializable. Horn and its
 * Images class are inner rather than static, so each instance holds a hidden reference to its
 * enclosing object, and serializing it writes that object too.
 */
package com.ixlaza.downloader.po;

import java.io.Serializable;
import java.util.List;

public class HornBean implements Serializable{

	private int code;
	private Horn horn;
	private String message;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Horn getHorn() {
		return horn;
	}
	public void setHorn(Horn horn) {
		this.horn = horn;
	}

	public class Horn implements Serializable{
		public String address;
		public String create_time;
		public List<String> image_ids;
		public class Images implements Serializable{
			public String create_time;
			public String filename;
			public String id;
			public String mime;
			public String path;
			public List<Integer> pixel_size;
			public int place;
			public long size;
			public int status;
			public String uploader_id;
			public String url;
		}
		/**
		 * A single Images object, held beside the image_ids list.
		 */
		public Images images;
		public int status;
		public String title;
		public String _id;
	}

}
