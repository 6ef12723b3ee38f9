/*
 * Initializes the shared ImageLoader singleton when UniversalImageLoadTool.checkImageLoader()
 * returns false, and does nothing otherwise. The configuration keeps files in an unlimited disk
 * cache under the app's IxlazaCst.CACHE_PATH directory, names each cached file by the MD5 of its
 * URI, and serves the newest queued request first.
 */
package com.selrivio.upload.localphoto.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixlaza.downloader.IxlazaCst;

import java.io.File;

/**
 * Sets up the global ImageLoader once, caching image files under IxlazaCst.CACHE_PATH.
 */
public class CheckImageLoaderConfiguration {
	//图片缓存时间15天
	private static final long discCacheLimitTime  = 60 * 60 * 24 * 15;
	
	//检查图片加载框架
	public static void checkImageLoaderConfiguration(Context context){
		//检查加载框架是否初始化
		if(!UniversalImageLoadTool.checkImageLoader()){
			// StorageUtils.getOwnCacheDirectory resolves CACHE_PATH against the app's storage. The
			// disk cache below writes there with no size cap.
			File cacheDir = StorageUtils.getOwnCacheDirectory(context, IxlazaCst.CACHE_PATH);
			// The configuration applies only once build() is passed to init(), and it then holds
			// for every later ImageLoader.getInstance() caller in the process.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY)//线程优先级
			.denyCacheImageMultipleSizesInMemory() //相同的URI图片当做一个
			.discCacheFileNameGenerator(new Md5FileNameGenerator()) //将保存的时候的URI名称用MD5加密
			.discCache(new UnlimitedDiskCache(cacheDir))//自定义缓存路径
			.tasksProcessingOrder(QueueProcessingType.LIFO)//后进先出
			.build(); 
			//设置ImageLoade的配置
			ImageLoader.getInstance().init(configuration);
		}
    }
}
