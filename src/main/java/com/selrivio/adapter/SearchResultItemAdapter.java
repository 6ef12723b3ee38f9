/*
 * Binds a list of Face results to rows showing a rank label, the star's first name, a joined tag
 * string and an avatar, loading images through one shared downloader. getView caches child views
 * in a ViewHolder stored as the row's tag. The file also holds a PagerAdapter that pages a fixed
 * list of prebuilt views, using each view itself as its page key.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BeautyInfo;
import com.selrivio.model.star.Face;
import com.selrivio.util.YlAppData;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class SearchResultItemAdapter extends BaseAdapter
{
	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	private Context mContext;
	private List<Face> mData;
	private LayoutInflater mInflater;
	private int mResource;
	private ImageDownloader imgLoader = null;
	private int wWidth = 0;

	public SearchResultItemAdapter(Context context, List<Face> data, int resource)
	{
		super();
		mContext = context;
		mData = data;
		mResource = resource;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header dimension, in pixels, is used as both sides of the square avatar request in
		// getView.
		wWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.img_group_header_normal);
		imgLoader = new ImageDownloader(mContext);
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.bg_user_no_116);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// If the dimension resolved to zero at construction, it is looked up again before each
		// bind rather than passing a zero size to the downloader.
		if (wWidth < 1)
			wWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.img_group_header_normal);

		ViewHolder holder = null;
		if (convertView == null)
		{
			// Inflated with no parent, so the layout params of the row's root element are not
			// applied.
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.textNo = (TextView) convertView.findViewById(R.id.text_no);
			holder.textName = (TextView) convertView.findViewById(R.id.text_name);
			holder.textTag = (TextView) convertView.findViewById(R.id.text_tag);
			holder.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		Face item = mData.get(position);
		// The label is two more than the zero-based position: position 0 shows "NO.2" and position
		// 3 shows "NO.5".
		holder.textNo.setText("NO." + (position + 2));
		// Name, tags and avatar are set only when a star is attached. The star's avatar is then
		// dereferenced directly, so such a star needs one.
		if (item.star != null)
		{
			holder.textName.setText(YlStrUtil.getFirstName(item.star.getNames()));
			holder.textTag.setText(BeautyInfo.paseList(item.star.getTags()));
			// The avatar is requested as a wWidth by wWidth square.
			imgLoader.display(holder.imgHeader, item.star.avatar.getUrl(), wWidth, wWidth, 2);
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView textNo, textName, textTag;
		ImageView imgHeader;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to the enclosing adapter. Its
	 * pages are the views in the given list, in order.
	 */
	public class MyViewPagerAdapter extends PagerAdapter
	{

		private List<View> gLists;

		public MyViewPagerAdapter(List<View> glist)
		{
			gLists = glist;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the same view that instantiateItem added for this position, so the list must
			// still hold it there.
			container.removeView(gLists.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page view is inserted at child index 0 and returned as its own key, which
			// isViewFromObject then matches by identity.
			container.addView(gLists.get(position), 0);
			return gLists.get(position);
		}

		@Override
		public int getCount()
		{
			return gLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}
}
