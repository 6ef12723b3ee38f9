/*
 * Displays images from URLs in ImageView widgets. Each display call builds an ImageDownloadItem
 * and looks it up in ImageCache under a key made from the URL and the item. On a hit, the bitmap
 * is shown at once. On a miss, a loading image is shown and the item, with a listener, goes to the
 * shared ImageDownloadPool. Each URL is also stored as the view's tag, so a callback can drop a
 * bitmap that arrives after the view has been reused for another URL. The loading, error and type
 * settings are instance state that each later display call reads, so set them before calling
 * display.
 */
package com.selrivio.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ixlaza.downloader.R;
import com.selrivio.util.YlAppData;
import com.selrivio.util.YlStrUtil;

import java.io.IOException;
import java.io.InputStream;

public class ImageDownloader {

	private static String TAG = "ImgDownloader";
	private static final boolean D = YlAppData.DEBUG;
	private Context context = null;
	/**
	 * Only the five-argument display copies this into the item; the other overloads take the type
	 * as a parameter.
	 */
	private int type = 2;// 图片类型 默认值为2
	/**
	 * Zero means no loading image: the resource overload of setBitmap returns early for ids of
	 * zero or below.
	 */
	private int loadingImage;// 加载中显示的图片
	private int errorImage = R.drawable.image_error;
	private View loadingView;
	/**
	 * The pool comes from getInstance, so every downloader instance queues into the same pool.
	 */
	private ImageDownloadPool mAbImageDownloadPool = null;
	/**
	 * When set, it decides whether a download is queued at all; see downLoad.
	 */
	private OnScrollLis scrollListener;//滑动listview时判断 使用 获取listview滑动状态

	/**
	 * 圆角角度 默认10
	 */
	public int radian = 10;

	public ImageDownloader(Context shotCutContext) {
		this.context = shotCutContext;
		mAbImageDownloadPool = ImageDownloadPool.getInstance();
	}

	/**
	 * 加载图片
	 * 
	 * @param img
	 * @param url
	 *            加载图片url
	 * @param width
	 *            高质量大小
	 * @param height
	 * @param type
	 *            图片类型 默认 2
	 * @param typeCut
	 *            裁剪类型
	 * @param lv
	 * @param imgWidth 图片显示宽度 单位:像素 px 非0时按此宽度缩放
	 */
	public void display(ImageView img, String url, int width, int height,
			int type, int typeCut, View lv, int imgWidth) {
		// A non-zero imgWidth makes setBitmap scale the result to that display width.
		ImageDownloadItem item = new ImageDownloadItem();
		item.img = img;
		item.width = width;
		item.height = height;
		item.typeCut = typeCut;
		item.type = type;
		item.imageUrl = url;
		item.lv = lv;
		item.imgWidth = imgWidth;
		// The tag must be set before display runs, because both the cache-hit path and the
		// callback compare it with the item's URL.
		img.setTag(url);
		this.display(item);
	}

	/**
	 * 加载图片
	 * 
	 * @param img
	 * @param url
	 *            加载图片url
	 * @param width
	 *            高质量大小
	 * @param height
	 * @param type
	 *            图片类型 默认 2
	 * @param typeCut
	 *            裁剪类型
	 * @param lv
	 */
	public void display(ImageView img, String url, int width, int height,
			int type, int typeCut, View lv) {
		ImageDownloadItem item = new ImageDownloadItem();
		item.img = img;
		item.width = width;
		item.height = height;
		item.typeCut = typeCut;
		item.type = type;
		item.imageUrl = url;
		item.lv = lv;
		img.setTag(url);
		this.display(item);
	}

	/**
	 * Hides the placeholder view, reveals the image, and starts the item's animation only on the
	 * download path, since the cache path passes false.
	 */
	private void setBitmap(final ImageDownloadItem di, Bitmap map,
			boolean hasAnim) {

		if (di.lv != null) {
			di.lv.setVisibility(View.INVISIBLE);
		}
		di.img.setVisibility(View.VISIBLE);
		if (hasAnim && di.anim != null) {
			di.img.startAnimation(di.anim);
		}
		di.img.setImageBitmap(map);
		if (di.imgWidth == 0 || map == null) {
			return;
		}
		if (map.getWidth() != 0) {
			Matrix matrix = new Matrix();
			// Uniform scale from the bitmap width to the target width, applied to both axes. For
			// example, imgWidth 300 on a 600-pixel-wide bitmap gives 0.5.
			float scale = di.imgWidth / ((float) map.getWidth());
			matrix.postScale(scale, scale); // canvas实际设置的大小
			di.img.setImageMatrix(matrix);
		}
		else {
			Log.e("bitmap.width", map.getWidth() + "," + "--");
		}
	}

	/**
	 * Shows a drawable resource, such as the loading or error image, either on the placeholder
	 * view or on the main image.
	 */
	private void setBitmap(ImageDownloadItem di, int id) {
		if (id <= 0) {
			return;
		}
		try {
			// The placeholder gets the resource only when it is an ImageView and a loading image
			// has been set. Otherwise it is hidden and the resource goes on the main image.
			if (di.lv != null && di.lv instanceof ImageView && loadingImage > 0) {
				di.lv.setVisibility(View.VISIBLE);
				((ImageView) di.lv).setImageResource(id);
			} else {
				if (di.lv != null) {
					di.lv.setVisibility(View.INVISIBLE);
				}
				di.img.setVisibility(View.VISIBLE);
				di.img.setImageResource(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void display(final ImageDownloadItem di) {
		// The image stays hidden until one of the setBitmap calls makes it visible.
		di.img.setVisibility(View.INVISIBLE);
		if (YlStrUtil.isEmpty(di.imageUrl)) {
			setBitmap(di, errorImage);
			return;
		}
		String ca = ImageCache.getCacheKey(di.imageUrl, di);
		di.bitmap = ImageCache.getBitmapFromCache(ca);
		if (D)
			Log.d(TAG, "缓存中获取的" + ca + ":" + di.bitmap);
		if (di.bitmap == null) {
			setBitmap(di, loadingImage);
			// 回调
			di.listener = new ImageDownloadListener() {

				@Override
				public void update(Bitmap map,String mUrl) {
					if (map != null) {
						Object objTag = di.img.getTag();
						// A different non-null tag means the view now shows another URL, so this
						// late result is discarded. A null tag is not treated as stale.
						if (objTag != null && !objTag.equals(di.imageUrl)) {
							if (D)
								Log.i("图片过期", di.img.getTag().toString() + ", "
										+ di.imageUrl);
							return;
						}
						ImageDownloader.this.setBitmap(di, map, true);
					} else {
						// A null bitmap means the download failed, so the error image is shown
						// without a tag check.
						ImageDownloader.this.setBitmap(di, errorImage);
					}
				}
			};
			downLoad(di);
		} else {
			Object objTag = di.img.getTag();
			if (objTag != null && !objTag.equals(di.imageUrl)) {
				if (D)
					Log.i("图片过期", di.img.getTag().toString() + ", "
							+ di.imageUrl);
				return;
			}
			setBitmap(di, di.bitmap, false);
			// Clears the item's reference once the bitmap is on screen.
			di.bitmap = null;
		}
	}

	/**
	 * 请求下载器
	 * 
	 * @param item
	 */
	public void downLoad(ImageDownloadItem item) {
		if (scrollListener != null) {
			// When a scroll listener is set, only the idle and touch-scroll states queue the
			// download. In any other state, such as a fling, the item is never queued, its
			// listener never fires, and the view keeps its loading state.
			if (scrollListener.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					|| scrollListener.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				mAbImageDownloadPool.download(item);
			}
		} else {
			mAbImageDownloadPool.download(item);
		}
	}

	/**
	 * 
	 * @param imageView
	 * @param urlRequest
	 * @param width
	 *            显示出来的图片的宽度
	 * @param height
	 *            显示出来的图片的高度
	 * @param typeCut
	 *            裁剪类型
	 */
	public void display(final ImageView imageView, final String urlRequest,
			final int width, final int height, final int typeCut) {
		// This overload uses the shared loadingView instead of the item's own placeholder, and the
		// instance fields radian and type.
		if (YlStrUtil.isEmpty(urlRequest)) {
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setImageResource(errorImage);
			return;
		}

		ImageDownloadItem di = new ImageDownloadItem();
		di.radian = this.radian;
		di.width = width;
		di.height = height;
		di.typeCut = typeCut;
		di.type = type;
		di.imageUrl = urlRequest;
		di.img = imageView;
		String ca = ImageCache.getCacheKey(di.imageUrl, di);
		di.bitmap = ImageCache.getBitmapFromCache(ca);
		if (D)
			Log.d(TAG, "缓存中获取的" + ca + ":" + di.bitmap);
		if (urlRequest != null) {
			imageView.setTag(urlRequest);
		}
		if (di.bitmap == null) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
			} else {
				di.img.setVisibility(View.VISIBLE);
				di.img.setImageResource(loadingImage);
			}
			// 回调
			di.listener = new ImageDownloadListener() {

				@Override
				public void update(Bitmap bitmap, String mUrl) {
					// The shared loading view is hidden before the stale check, so a stale result
					// still reveals the view.
					if (loadingView != null) {
						loadingView.setVisibility(View.INVISIBLE);
						imageView.setVisibility(View.VISIBLE);
					}
					if (bitmap != null) {

						if (!imageView.getTag().equals(urlRequest)) {
							Log.d("test", imageView.getTag().toString() + ", "
									+ urlRequest);
							return;
						}
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(errorImage);
					}
				}
			};
			downLoad(di);
		} else {
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}

			imageView.setImageBitmap(di.bitmap);
			di.bitmap = null;
		}
	}

	/**
	 * The caller's listener receives the download result unchanged, so any stale check is the
	 * caller's job. On a miss with no loading view, no loading image is set.
	 */
	public void display(final ImageView imageView, final String urlRequest,
			final int width, final int height, final int type,
			final ImageDownloadListener listener) {
		if (YlStrUtil.isEmpty(urlRequest)) {
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setImageResource(errorImage);
			return;
		}
		ImageDownloadItem di = new ImageDownloadItem();
		di.width = width;
		di.height = height;
		di.type = type;
		di.imageUrl = urlRequest;
		String ca = ImageCache.getCacheKey(di.imageUrl, di);
		di.bitmap = ImageCache.getBitmapFromCache(ca);
		di.img = imageView;
		if (D)
			Log.d(TAG, "缓存中获取的" + ca + ":" + di.bitmap);
		if (di.bitmap == null) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
			} else {
				di.img.setVisibility(View.VISIBLE);
			}
			// 回调
			di.listener = listener;
			downLoad(di);
		} else {
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}

			// On a cache hit the bitmap is set directly and the caller's listener is not called.
			imageView.setImageBitmap(di.bitmap);
		}
	}

	/**
	 * No view is involved: a cache hit calls the listener at once on the calling thread, and a
	 * miss calls it later through the pool.
	 */
	public void display(final String urlRequest, final int width,
			final int height, final int type, final ImageDownloadListener listener) {
		if (YlStrUtil.isEmpty(urlRequest)) {
			return;
		}
		ImageDownloadItem di = new ImageDownloadItem();
		di.width = width;
		di.height = height;
		di.type = type;
		di.imageUrl = urlRequest;
		String ca = ImageCache.getCacheKey(di.imageUrl, di);
		di.bitmap = ImageCache.getBitmapFromCache(ca);
		if (D)
			Log.d(TAG, "缓存中获取的" + ca + ":" + di.bitmap);
		if (di.bitmap == null) {
			// 回调
			di.listener = listener;
			downLoad(di);
		} else {
			listener.update(di.bitmap,urlRequest);
		}
	}

	/**
	 * 设置加载图片
	 * 
	 * @param resid
	 */
	public void setLoadingImage(int resid) {
		this.loadingImage = resid;
	}

	public void setAnimation(boolean anim) {
	}

	public void setHeight(int reqHeight) {

	}

	public void setWidth(int reqWidth) {

	}

	public Bitmap getBitmapFromRes(int res) {
		// Resource ids below 1 are treated as absent.
		if (res < 1)
			return null;
		InputStream imageStream = null;
		Bitmap bitmap = null;
		try {
			imageStream = context.getResources().openRawResource(res);

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel and has no alpha. For example, a 100×100 image needs
			// about 20 KB instead of 40 KB with ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;

			bitmap = BitmapFactory.decodeStream(imageStream, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally so it is released on both the success path and the
			// failure path.
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	public void setNoImage(int noPictureRID) {

	}

	public void setLoadingView(View view) {
		this.loadingView = view;
	}

	public View getLoadingView() {
		return this.loadingView;
	}

	/**
	 * 设置加载出错的图片
	 * 
	 * @param errorImage
	 */
	public void setErrorImage(int errorImage) {
		this.errorImage = errorImage;
	}

	/**
	 * 设置图片类型
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setScrollListener(OnScrollLis l) {
		scrollListener = l;
	}

	/**
	 * getScrollState must return one of the AbsListView.OnScrollListener SCROLL_STATE constants
	 * that downLoad compares against.
	 */
	public interface OnScrollLis {
		public int getScrollState();
	}
}
