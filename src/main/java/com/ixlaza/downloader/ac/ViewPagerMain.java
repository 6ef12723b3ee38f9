/*
 * Drives an image gallery ViewPager over a list of GameDetailImgBean. init builds four page views,
 * which the adapter reuses by position modulo four, then installs the adapter and this listener
 * and jumps to the starting index. Each page loads its image through Universal Image Loader from
 * IxlazaCst.WEB_URL plus the item's relative path. On success the bitmap goes to the layout's
 * imgZoom, followed by a call to its init. The tNum label shows a one-based "current/total"
 * counter.
 */
package com.ixlaza.downloader.ac;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.po.GameDetailImgBean;
import com.selrivio.view.MyFrameLayout;

import java.util.List;

class ViewPagerMain implements ViewPager.OnPageChangeListener {

	private LayoutInflater inf;
	private ViewPager viewPager;
	/**
	 * Pages share these four views by position modulo 4, e.g. position 5 uses mViews[1]; this
	 * relies on the pager never having two pages with the same remainder attached at once.
	 */
	private MyFrameLayout[] mViews;
	private ImageLoader imgLoader = null;
	private List<GameDetailImgBean> list;
	TextView tNum;

	/**
	 * index should be a valid position in list; the same rvTitle is given to all four page views.
	 */
	protected void init( Activity ac, int index,
			ViewPager viewPager, List<GameDetailImgBean> list,
			TextView tNum, RelativeLayout rvTitle) {
		this.list = list;
		this.tNum = tNum;
		this.viewPager = viewPager;

		inf = LayoutInflater.from(ac);
		imgLoader = ImageLoader.getInstance();

		// 四个页面视图循环复用
		MyFrameLayout view1 = (MyFrameLayout) inf.inflate(
				R.layout.view_viewpager_img, null);
		view1.imgView = (ImageView) view1.findViewById(R.id.imageView);
		view1.rvTitle=rvTitle;
		MyFrameLayout view2 = (MyFrameLayout) inf.inflate(
				R.layout.view_viewpager_img, null);
		view2.imgView = (ImageView) view2.findViewById(R.id.imageView);
		view2.rvTitle=rvTitle;
		MyFrameLayout view3 = (MyFrameLayout) inf.inflate(
				R.layout.view_viewpager_img, null);
		view3.imgView = (ImageView) view3.findViewById(R.id.imageView);
		view3.rvTitle=rvTitle;
		MyFrameLayout view4 = (MyFrameLayout) inf.inflate(
				R.layout.view_viewpager_img, null);
		view4.imgView = (ImageView) view4.findViewById(R.id.imageView);
		view4.rvTitle=rvTitle;
		mViews = new MyFrameLayout[] { view1, view2, view3, view4 };

		this.viewPager.setAdapter(new MyAdapter());
		this.viewPager.setOnPageChangeListener(this);
		// Called after the adapter is set so the pager can move to index.
		this.viewPager.setCurrentItem(index);
	}

	public class MyAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// The page count follows list.size(), while only four views exist for all pages.
			return list.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews[position % mViews.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Picks the recycled view for this slot and reloads it with this position's image,
			// replacing any earlier picture.
			MyFrameLayout iv = mViews[position % mViews.length];

			((ViewPager) container).addView(iv, 0);
			// Image URLs are relative and prefixed with IxlazaCst.WEB_URL.
			setImg(iv, IxlazaCst.WEB_URL
					+ list.get(position).getImg_url());

			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public void setImg(final MyFrameLayout layout, String url) {
		imgLoader.displayImage(url, layout.imgView, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				// A null bitmap skips the imgZoom setup, leaving the page as the loader left it.
				if (bitmap == null) {
					return;
				}

				layout.imgZoom.bitmap = bitmap;
				layout.imgZoom.init();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Reads the pager's current item, not the index argument, and adds one: the third of eight
		// images shows "3/8".
		tNum.setText(viewPager.getCurrentItem() + 1 + "/" + list.size());

	}

}
