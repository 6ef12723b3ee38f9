package com.selrivio.util.bitmap;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 一次图片加载的参数与结果
 */
public class ImageDownloadItem {

	/** 显示图片的控件 */
	public ImageView img;
	/** 加载中显示的控件 */
	public View lv;
	/** 图片地址（网络地址或本地路径） */
	public String imageUrl;
	/** 解码大小 */
	public int width;
	public int height;
	/** 图片类型：0 裁剪成 width x height，1 按比例缩放到 width x height 内，2 只降采样（默认） */
	public int type = 2;
	/** 裁剪类型：0 不处理，1 圆角，2 圆形 */
	public int typeCut;
	/** 显示宽度（px），非 0 时按此宽度缩放 */
	public int imgWidth;
	/** 圆角半径 */
	public int radian = 10;
	public Bitmap bitmap;
	public ImageDownloadListener listener;
	public Animation anim;
}
