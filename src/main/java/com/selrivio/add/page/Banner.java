/*
 * Runs a looping carousel of four banner images. init finds the pager inside the given layout,
 * sizes it to screen width times ratio, inflates four page views and installs an adapter that maps
 * every pager position onto them by modulo. loadImg then fills those pages with posters from a
 * Recommend list through an ImageDownloader, so it must follow init, which creates the loader and
 * the page views. onPageSelected keeps the indicator bar and getIndex in step with the visible
 * image.
 */
package com.selrivio.add.page;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.global.Si;
import com.selrivio.model.topic.Recommend;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.view.ChildViewPager;
import com.selrivio.view.MyImageView;
import com.selrivio.view.SecStatesBar;

import java.util.List;

public class Banner implements ViewPager.OnPageChangeListener {

	private SecStatesBar ssb;
	private ChildViewPager viewPager;
	private View[] mViews;
	private Context context;
	private float ratio;
	private ImageDownloader imgLoader = null;
	/**
	 * Page count fixed at four; the arrays below, the id table in init and the four indicator dots
	 * all rely on this size.
	 */
	private int Max = 4;
	/**
	 * Filled by init: index i holds the image view and the loading placeholder of page i, which
	 * loadImg hands to the loader together.
	 */
	private MyImageView[] imgArr = new MyImageView[Max];
	private View[] loadArr = new View[Max];
	/**
	 * Stored as position modulo Max, so it stays in 0..3.
	 */
	private int selectedPage = 0;

	/**
	 * Only stores the arguments; no view is touched until init runs.
	 */
	public Banner(Context context, float ratio) {
		super();
		this.context = context;
		this.ratio = ratio;
	}

	public int getIndex() {
		return selectedPage;
	}

	/**
	 * Uses at most the first Max entries; a shorter list leaves the remaining pages as they were.
	 * Height follows the pager's formula, e.g. width 1080 with ratio 0.5 asks for a 1080x540
	 * thumbnail.
	 */
	public void loadImg(List<Recommend> recoms) {
		int width = Si.si().sWidth;
		int height = (int) (width * ratio);
		for (int i = 0; i < recoms.size() && i != Max; i++) {
			Recommend reco = recoms.get(i);
			// A null entry is replaced only for building the URL; param1 below still receives the
			// list element itself.
			if (reco == null) {
				reco = new Recommend();
			}
			String url = ThumbsGrope.getURL(width, height,
					reco.object.poster);

			MyImageView imgView = imgArr[i];
			imgView.param1 = recoms.get(i);
			View loadView = loadArr[i];
			// The page's loading view goes along with the image view, so the loader works on the
			// placeholder of the same page.
			imgLoader.display(imgView, url, width, height, 2, 0, loadView);
		}
	}

	/**
	 * Takes effect only after init has set viewPager; called earlier, the listener is dropped.
	 */
	public void setOnTouchListener(ChildViewPager.OnSingleTouchListener singleTouchListener) {
		if (viewPager != null) {
			viewPager.setOnSingleTouchListener(singleTouchListener);
		}
	}

	protected void init(Context context, View view) {
		viewPager = (ChildViewPager) view.findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(context);
		imgLoader = new ImageDownloader(context);
		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		int width = Si.si().sWidth;
		int height = (int) (width * ratio);
		// Same width times ratio as in loadImg, so the requested thumbnails match the pager's box.
		lp.height = height;
		viewPager.setLayoutParams(lp);
		mViews = new View[Max];
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.image_error);
		// Every inflated page gets the same id from the shared layout; reassigning gives the four
		// image views distinct ids.
		int[] ids = { R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4 };
		for (int i = 0; i < mViews.length; i++) {
			// Inflated without a parent; the adapter attaches each page to the pager when it is
			// instantiated.
			View viewI = inflater.inflate(R.layout.img_viewpager, null);
			MyImageView imageView = (MyImageView) viewI
					.findViewById(R.id.img_res);
			imageView.setId(ids[i]);
			View viewLoad = viewI.findViewById(R.id.img_loading);
			imgArr[i] = imageView;
			loadArr[i] = viewLoad;

			mViews[i] = viewI;
		}
		ImageView imgP1 = (ImageView) view.findViewById(R.id.img_point1);
		ImageView imgP2 = (ImageView) view.findViewById(R.id.img_point2);
		ImageView imgP3 = (ImageView) view.findViewById(R.id.img_point3);
		ImageView imgP4 = (ImageView) view.findViewById(R.id.img_point4);
		ImageView[] imgPoints = { imgP1, imgP2, imgP3, imgP4 };
		TextView txtDes = (TextView) view.findViewById(R.id.text_info);
		// The indicator bar gets the info text and the four dots; onPageSelected tells it which
		// one to mark.
		ssb = new SecStatesBar(txtDes, imgPoints);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			PointF downP = new PointF();
			PointF currentP = new PointF();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_UP) {
					// keep parent views from intercepting the pager's swipes
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					if (downP.x == currentP.x && downP.y == currentP.y) {
						return false;
					}
				}
				// Always returns false, so the pager still receives every event and performs the
				// swipe itself.
				return false;
			}
		});
		// start far from position 0 so the endless pager can also scroll backwards
		viewPager.setCurrentItem(400);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 401 gives 401 % 4 = 1, the second image; the start position 400 gives
		// 0, the first.
		ssb.setSelected(position % Max);
		selectedPage = position % Max;
	}

	/**
	 * Positions p and p + 4 share one view object, so only four views ever exist, however far the
	 * user scrolls.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// effectively endless; pages wrap around mViews
			return Integer.MAX_VALUE;
		}

		/**
		 * Removes whichever of the four views the position maps to.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container)
					.removeView(mViews[position % mViews.length]);

		}

		/**
		 * Adds the mapped view at child index 0 and returns the view itself as the page key, which
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container)
					.addView(mViews[position % mViews.length], 0);

			MyImageView imgV = (MyImageView) container
					.findViewById(R.id.img_res);

			return mViews[position % mViews.length];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Scroller that runs every scroll for mDuration milliseconds, 200 unless setmDuration changes
	 * it, ignoring any duration the caller asks for.
	 */
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 200;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// ignore the given duration and use the fixed one
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		/**
		 * The four-argument form is forced to mDuration as well instead of Scroller's default
		 * length.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}

	}
}
