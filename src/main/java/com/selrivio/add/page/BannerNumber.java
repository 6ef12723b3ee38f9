/*
 * Runs a banner pager whose page count comes from the constructor. init sizes the pager to screen
 * width times ratio, inflates one view per page and forwards taps on any page to the stored
 * single-touch listener; below four pages the pager is finite, from four on it loops by modulo.
 * loadImage fills the pages through UniversalImageLoadTool with the app's night-mode flag. The dot
 * row is hidden for a single page, otherwise a SecStatesBar2 drives it from onPageSelected.
 */
package com.selrivio.add.page;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.selrivio.global.Si;
import com.selrivio.model.image.Image;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.view.ChildViewPager;
import com.selrivio.view.MyImageView;
import com.selrivio.view.SecStatesBar2;

import java.util.List;

public class BannerNumber implements ViewPager.OnPageChangeListener {

	private SecStatesBar2 ssb;
	private ChildViewPager viewPager;
	private View[] mViews;
	private Context context;
	private float ratio;
	/**
	 * Sizes mViews and imgArr in init and decides between a finite and a looping pager.
	 */
	private int Max;
	private MyImageView[] imgArr;
	private int selectedPage = 0;
	private LinearLayout llPoint;

	/**
	 * Read at tap time, so setOnTouchListener may be called before or after init.
	 */
	ChildViewPager.OnSingleTouchListener listener;

	public BannerNumber(Context context, float ratio, int max) {
		super();
		this.context = context;
		this.ratio = ratio;
		this.Max = max;
	}

	public int getIndex() {
		return selectedPage;
	}

	/**
	 * Loads at most Max images, in list order, and logs each URL at error level.
	 */
	public void loadImage(List<Image> imgList) {
		for (int i = 0; i < imgList.size() && i != Max; i++) {
			Image ima = imgList.get(i);
			MyImageView imgView = imgArr[i];
			imgView.param1 = imgList.get(i);
			Log.e("url_banner", ima.getUrl());
			UniversalImageLoadTool.disPlay(ima.getUrl(), imgView,
					IxlazaAPP.getIsNightColor());
		}
	}

	public void setOnTouchListener(ChildViewPager.OnSingleTouchListener singleTouchListener) {
		this.listener = singleTouchListener;
	}

	public void init(Context context, View view) {
		viewPager = (ChildViewPager) view.findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(context);
		llPoint = (LinearLayout) view.findViewById(R.id.ll_point);

		ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
		int width = Si.si().sWidth;
		int height = (int) (width * ratio);
		lp.height = height;
		viewPager.setLayoutParams(lp);
		mViews = new View[Max];
		imgArr = new MyImageView[Max];
		for (int i = 0; i < mViews.length; i++) {
			View viewI = inflater.inflate(R.layout.img_viewpager_sample, null);
			MyImageView imageView = (MyImageView) viewI
					.findViewById(R.id.img_res);
			imgArr[i] = imageView;
			mViews[i] = viewI;
			// Each page forwards its clicks to whatever listener is stored when the click happens.
			mViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onSingleTouch();
				}
			});
		}
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		// with fewer than 4 pages the pager is finite, otherwise it loops endlessly
		if (Max < 4) {
			viewPager.setCurrentItem(0);
		} else {
			// 400 - 400 % Max is a multiple of Max, so the banner starts on the first image for
			// any page count.
			viewPager.setCurrentItem(400 - 400 % Max);
		}
		// With one page no indicator is built, ssb stays null, onPageSelected does nothing and
		// getIndex stays 0.
		if (Max == 1) {
			llPoint.setVisibility(View.GONE);
		} else {
			llPoint.setVisibility(View.VISIBLE);
			ImageView imgP1 = (ImageView) view.findViewById(R.id.img_point1);
			ImageView imgP2 = (ImageView) view.findViewById(R.id.img_point2);
			ImageView imgP3 = (ImageView) view.findViewById(R.id.img_point3);
			ImageView imgP4 = (ImageView) view.findViewById(R.id.img_point4);
			// All four dot views are looked up whatever Max is; SecStatesBar2 receives Max
			// alongside them.
			ImageView[] imgPoints = { imgP1, imgP2, imgP3, imgP4 };
			ssb = new SecStatesBar2(imgPoints, Max);
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// selectedPage is only updated while an indicator exists, i.e. when Max is not 1.
		if (ssb != null) {
			ssb.setSelected(position % Max);
			selectedPage = position % Max;
		}
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Example: Max 3 gives exactly three pages with no wrap; Max 5 gives an endless pager
			// whose positions wrap modulo 5.
			return Max < 4 ? Max : Integer.MAX_VALUE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container)
					.removeView(mViews[position % mViews.length]);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// An exception from addView is printed and swallowed; the view is still returned as
			// the page key.
			try {
				((ViewPager) container).addView(mViews[position
						% mViews.length], 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mViews[position % mViews.length];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Scroller that runs every scroll for mDuration milliseconds, 200 by default, whatever
	 * duration the caller passes.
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
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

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
