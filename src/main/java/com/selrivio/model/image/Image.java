/*
 * Serializable image model with a URL, a thumbnail list and the original size. Its nested Size
 * describes one thumbnail and can derive its width and height from a "WxH" string when they were
 * never set.
 */
package com.selrivio.model.image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url = "";
	/**
	 * 缩略图列表
	 */
	public List<Size> thumbs = new ArrayList<Size>();
	/**
	 * 原图尺寸：[宽, 高]
	 */
	public List<String> pixel_size = new ArrayList<String>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 缩略图，pixel_size 为 "宽x高"
	 */
	public static class Size implements Serializable {
		private static final long serialVersionUID = 1L;

		public String url = "";
		public String pixel_size = "";
		private int width;
		private int height;

		public int getWidth() {
			// A stored width of 0 counts as unset, so the value is parsed from pixel_size instead;
			// "320x240" gives 320.
			if (width == 0) {
				return pixelPart(0);
			}
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			if (height == 0) {
				// Same fallback as getWidth, using the second part: "320x240" gives 240.
				return pixelPart(1);
			}
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		// 从 "宽x高" 中取出宽(0)或高(1)，取不到时为 0
		private int pixelPart(int i) {
			if (pixel_size == null) {
				return 0;
			}
			// Splits on lowercase x only, and exactly two parts are required, so "320X240" and
			// "320x240x1" both give 0.
			String[] parts = pixel_size.split("x");
			if (parts.length != 2) {
				return 0;
			}
			try {
				return Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
