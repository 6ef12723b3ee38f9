/*
 * Shows an image URL in an ImageView through the shared ImageLoader. Each helper picks a different
 * ImageBaseOption preset: the default, a caller-chosen placeholder resource, no loading image, or
 * rounded with no loading image. ImageLoader must be initialised with a configuration before any
 * of these run.
 */
package com.ixlaza.downloader.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixlaza.downloader.R;

public class ImageDisplayTools {

    

	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisk(true)
	.showImageOnLoading(R.drawable.image_loading)
	.build();
	
  	public static void displayImage(String url, ImageView imageView) {
  		ImageLoader.getInstance().displayImage(url, imageView, ImageBaseOption.getDisplayImageOptions());
	}

  	/**
  	 * defaultPhoto is a drawable resource id that ImageBaseOption turns into the loading image.
  	 */
  	public static void displayImage(String url, ImageView imageView, int defaultPhoto) {
  		ImageLoader.getInstance().displayImage(url, imageView, ImageBaseOption.getLoadingOpByResId(defaultPhoto));
	}
  	
  public static void displayImageNoLoadImage(String url, ImageView imageView){
	  ImageLoader.getInstance().displayImage(url, imageView, ImageBaseOption.getDisplayImageOptionsNoLoadImage());
  }
  
  public static void displayRoundImageNoLoadImage(String url, ImageView imageView){
	  ImageLoader.getInstance().displayImage(url, imageView, ImageBaseOption.getDisplayImageOptionsNoLoadImageRound());
  }
  
  
	
}
