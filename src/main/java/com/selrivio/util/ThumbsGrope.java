/*
 * Picks an entry from an Image's thumbs list to suit a target size. getURL(int,int,Image)
 * delegates to getPicUrl and falls back to the image's own url. getPicUrl stores the chosen
 * thumb's dimensions in static fields, which the singleton's getWidth and getHeight read back.
 * Those getters therefore reflect the latest getPicUrl choice across all callers.
 */
package com.selrivio.util;

import android.util.Log;

import com.selrivio.model.image.Image;
import com.selrivio.model.image.Image.Size;

import java.util.List;

public class ThumbsGrope {

	private static final String SEPARATOR = "x";
	private static int thumbWidth;

	private static int thumbHeight;

	private static ThumbsGrope thumbsGroup = null;

	private ThumbsGrope() {
	}

	/**
	 * Created lazily on the first call and reused afterwards.
	 */
	public static ThumbsGrope thumbsGrope() {
		if (thumbsGroup == null) {
			thumbsGroup = new ThumbsGrope();
			return thumbsGroup;
		} else {
			return thumbsGroup;
		}
	}

	public static String getURL(int width, int height, Image img) {
		String url = "";
		if (img == null) {
			return url;
		}
		// getPicUrl yields "" when no thumb qualifies or on error, so the image's own url is used
		// instead, or "" if that is null.
		url = getPicUrl(width, height,img.thumbs);
		if (url==null||url.equals("")) {
			if (img.url==null) {
				url = "";
			}else {
				url = img.url;
			}
		}
		return url;
	}

	/**
	 * Returns the thumb whose width is closest to the target. The strict comparison keeps the
	 * first of equally close entries: widths 300 and 500 with target 400 both differ by 100, so
	 * 300 wins. Without thumbs, the Size is built from url and the first two pixel_size entries.
	 */
	public static Size getURL(int width, Image img) {
		Size tmpSize = new Size();
		try {
			if (img==null) {
				Log.e("getURL", "img is null !");
				return tmpSize;
			}
			List<Size> sizeList = img.thumbs;
			if (sizeList == null || sizeList.size() == 0) {
				tmpSize.url = img.url;
				tmpSize.setWidth(Integer.parseInt(img.pixel_size.get(0)));
				tmpSize.setHeight(Integer.parseInt(img.pixel_size.get(1)));
			} else {
				int dis = Integer.MAX_VALUE;
				for (int i = 0; i < sizeList.size(); i++) {
					int mDis = Math.abs(sizeList.get(i).getWidth() - width);
					if (mDis < dis) {
						dis = mDis;
						tmpSize = sizeList.get(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpSize;
	}

	/**
	 * Keeps the last thumb whose integer width/height quotient is 2, e.g. 600x250 gives 2. With no
	 * such entry, an empty Size is returned.
	 */
	public static Size getURLGif(Image img) {
		Size tmpSize = new Size();
		try {
			if (img==null) {
				Log.e("getURL", "img is null !");
				return tmpSize;
			}
			List<Size> sizeList = img.thumbs;
			if (sizeList == null || sizeList.size() == 0) {
				tmpSize.url = img.url;
				tmpSize.setWidth(Integer.parseInt(img.pixel_size.get(0)));
				tmpSize.setHeight(Integer.parseInt(img.pixel_size.get(1)));
			}else {
				for (int i = 0; i < sizeList.size(); i++) {
						int ii = sizeList.get(i).getWidth()/sizeList.get(i).getHeight();
						if (ii ==2) {
							tmpSize = sizeList.get(i);
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpSize;
	}
	
	public static String getPicUrl(int screenWidth, int screenHeight,
			List<Size> sizeList) {
		String url = "";
		try {
			float f;
			float screenRatio;
			if (screenWidth <= screenHeight) {
				f = screenWidth;
				screenRatio = screenHeight;
			} else {
				f = screenHeight;
				screenRatio = screenWidth;
			}
			// screenRatio is the short side over the long side, within (0,1]. For example,
			// 1080x1920 gives 0.5625.
			screenRatio = f / screenRatio;

			String widthS = null;
			String heightS = null;
			float gap = 9999;
			int choiceIndex = -1;
			for (int i = 0; i < sizeList.size(); i++) {
				String ulrSize = sizeList.get(i).pixel_size;
				if (ulrSize.contains(SEPARATOR)) {
					widthS = ulrSize.split(SEPARATOR)[0];
					heightS = ulrSize.split(SEPARATOR)[1];
				}
				int downWidth = Integer.parseInt(widthS);
				int downHeight = Integer.parseInt(heightS);
				float mDifferenceWidth = (downWidth <= screenWidth ? screenWidth
						- downWidth : downWidth - screenWidth);
				float mDifferenceHeight = (downHeight <= screenHeight ? screenHeight
						- downHeight
						: downHeight - screenHeight);
				// A thumb within 2 pixels in both dimensions is returned at once, ending the
				// search.
				if (mDifferenceWidth <= 2 && mDifferenceHeight <= 2) {
					// 适配
					thumbWidth = downWidth;
					thumbHeight = downHeight;
					url = sizeList.get(i).url;
					if (url==null) {
						return "";
					}else {
						return url;
					}
				} else {
					// 最小差值
					float downMax;
					if (downWidth <= downHeight) {
						f = downWidth;
						downMax = downHeight;
					} else {
						f = downHeight;
						downMax = downWidth;
					}
					float downRatio = f / downMax;

					if (screenRatio <= downRatio) {
						downRatio = downRatio - screenRatio;
					} else {
						downRatio = screenRatio - downRatio;
					}
					float downGap = downWidth + downHeight;
					// Otherwise a thumb must cover the screen and differ in ratio by at most 0.3.
					// The smallest width+height wins, with ties going to the later entry. For
					// example, screen 720x1280 with thumbs 800x1400 (sum 2200) and 1080x1920 (sum
					// 3000) selects 800x1400.
					if (downGap <= gap && downRatio <= 0.3
							&& (downWidth >= screenWidth && downHeight >= screenHeight)) {
						gap = downGap;
						choiceIndex = i;
						// 记录下载图片尺寸
						thumbWidth = downWidth;
						thumbHeight = downHeight;
					}
				}
			}
			if (choiceIndex != -1) {
				url = sizeList.get(choiceIndex).url;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Both getters return 0 until getPicUrl has chosen a thumb.
	 */
	public int getWidth() {
		return thumbWidth;
	}

	public int getHeight() {
		return thumbHeight;
	}
}
