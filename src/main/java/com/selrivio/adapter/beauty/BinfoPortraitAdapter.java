/*
 * Fills a list whose rows each show up to four photo thumbnails, read from a per-row map keyed
 * "p1" to "p4". The constructor computes one square cell size, and getView inflates and sizes new
 * rows, loads each thumbnail through ImageDownloader and stamps each Photo with the flat index
 * position*4+slot. The same Photo becomes the tag of its clickable container, so onClick reads
 * that index back and opens ScanImageActivity at it with the whole listPhoto list. In this class
 * index is written only in getView, so a row must be bound before its cells are clicked.
 */
package com.selrivio.adapter.beauty;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlaza.downloader.R;
import com.selrivio.global.Si;
import com.selrivio.model.Photo;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.view.scan.ScanImageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 圖說Adapter
 * 
 */
public class BinfoPortraitAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * One entry per row; each map holds up to four photos under keys "p1" to "p4", and a missing
	 * key yields a null Photo for that cell.
	 */
	private List<Map<String, Photo>> mData;
	private String[] mFrom;
	/**
	 * Passed whole to the viewer on click; the index written in getView lines up with this list
	 * only when the rows hold its photos four at a time, in order.
	 */
	private ArrayList<Photo> listPhoto;
	private int[] mTo;
	private ImageDownloader imgLoader = null;
	private int mResource,width;

	public BinfoPortraitAdapter(Context context, List<Map<String, Photo>> data,
			int resource,ArrayList<Photo> listPhoto) {
		mContext = context;
		mData = data;
		mResource = resource;
		this.listPhoto=listPhoto;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageDownloader(mContext);
		Resources r = mContext.getResources();
		// Cell size is sWidth minus the left margin on both sides, split into four columns, minus
		// the image margin on both sides; e.g. sWidth 1080, margin_left 20 and margin_img 5 give
		// (1080-40)/4 = 260, then 260-10 = 250.
		width = (Si.si().sWidth - r.getDimensionPixelOffset(R.dimen.beauty_info_group_margin_left) * 2) / 4;
		width -= r.getDimensionPixelOffset(R.dimen.beauty_info_group_margin_img) * 2;
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.image_no_gray_158);
	}

	/**
	 * android 返回此可點選的數量
	 * 
	 * @return
	 */
	public int getCount() {
		return mData.size();
	}

	/**
	 * 返回指定位置mData項目
	 * 
	 * @param position
	 * @return
	 */
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * 返回指定位置的項目的Id
	 * 
	 * @param position
	 * @return
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 產生Item，以ViewHolder重用指定佈局的View
	 * 
	 * @param position
	 *            指定項目
	 * @param convertView
	 *            可重用的舊View
	 * @param parent
	 *            父viewGroup
	 * @return 返回一個產生的項目的View
	 */
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		
		// Recomputes the cell size with the constructor's formula whenever it came out below 1,
		// before any new row is sized with it.
		if(width<1){
			Resources r = mContext.getResources();
			width = (Si.si().sWidth - r.getDimensionPixelOffset(R.dimen.beauty_info_group_margin_left) * 2) / 4;
			width -= r.getDimensionPixelOffset(R.dimen.beauty_info_group_margin_img) * 2;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();

			holder.img1= (ImageView) convertView.findViewById(R.id.img_1);
			holder.img2= (ImageView) convertView.findViewById(R.id.img_2);
			holder.img3= (ImageView) convertView.findViewById(R.id.img_3);
			holder.img4= (ImageView) convertView.findViewById(R.id.img_4);
			holder.loading1= (ImageView) convertView.findViewById(R.id.img_loading1);
			holder.loading2= (ImageView) convertView.findViewById(R.id.img_loading2);
			holder.loading3= (ImageView) convertView.findViewById(R.id.img_loading3);
			holder.loading4= (ImageView) convertView.findViewById(R.id.img_loading4);
			holder.rv1=convertView.findViewById(R.id.rv1);	
			holder.rv2=convertView.findViewById(R.id.rv2);	
			holder.rv3=convertView.findViewById(R.id.rv3);	
			holder.rv4=convertView.findViewById(R.id.rv4);	
			// All four containers share this adapter as listener; which photo was clicked travels
			// in the container's tag, set on every bind below.
			holder.rv1.setOnClickListener(this);
			holder.rv2.setOnClickListener(this);
			holder.rv3.setOnClickListener(this);
			holder.rv4.setOnClickListener(this);
			//重設大小
			resetSize(holder.img1, width, width);
			resetSize(holder.img2, width, width);
			resetSize(holder.img3, width, width);
			resetSize(holder.img4, width, width);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Photo> photoParam = (Map<String, Photo>) mData.get(position);

		final Photo p1 = (Photo) photoParam.get("p1");
		final Photo p2 = (Photo) photoParam.get("p2");
		final Photo p3= (Photo) photoParam.get("p3");
		final Photo p4= (Photo) photoParam.get("p4");
		// Tags are reassigned on every bind, null included, so a recycled row never opens the
		// photo of its previous position.
		holder.rv1.setTag(p1);
		holder.rv2.setTag(p2);
		holder.rv3.setTag(p3);
		holder.rv4.setTag(p4);
		
		if(p1!=null){
			String uri=ThumbsGrope.getURL(width,width, p1.image);
			// Flat index of slot 1; for row 2 the four slots get 8, 9, 10 and 11.
			p1.index = position*4;
			imgLoader.display(holder.img1,uri,width,width,0,0,holder.loading1);
		}
		// Slots 2 to 4 show an image only when the Photo and its image url exist; otherwise the
		// image goes INVISIBLE so the row keeps its layout, yet a present Photo still gets its
		// index so a click opens the viewer at the right place.
		if(p2!=null&&p2.image.url!=null){
			holder.img2.setVisibility(View.VISIBLE);
			p2.index = position*4+1;
			String uri=ThumbsGrope.getURL(width,width, p2.image);
			imgLoader.display(holder.img2,uri,width,width,0,0,holder.loading2);
		}else{
			if(p2!=null) p2.index = position*4+1;
			holder.img2.setVisibility(View.INVISIBLE);
		}
		if(p3!=null&&p3.image.url!=null){
			holder.img3.setVisibility(View.VISIBLE);
			p3.index = position*4+2;
			String uri=ThumbsGrope.getURL(width,width, p3.image);
			imgLoader.display(holder.img3,uri,width,width,0,0,holder.loading3);
		}else{
			if(p3!=null) p3.index = position*4+2;
			holder.img3.setVisibility(View.INVISIBLE);
		}
		if(p4!=null&&p4.image.url!=null){
			holder.img4.setVisibility(View.VISIBLE);
			p4.index = position*4+3;
			String uri=ThumbsGrope.getURL(width,width, p4.image);
			imgLoader.display(holder.img4,uri,width,width,0,0,holder.loading4);
		}else{
			if(p4!=null) p4.index = position*4+3;
			holder.img4.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img1 ;
		ImageView img2;
		ImageView img3;
		ImageView img4 ;
		ImageView loading1 ;
		ImageView loading2;
		ImageView loading3;
		ImageView loading4 ;
		View rv1;
		View rv2;
		View rv3;
		View rv4;
	}
	/**
	 * Overwrites the view's layout params with a fixed size; any exception, such as a
	 * NullPointerException from missing params, is printed and the size left unchanged.
	 */
	public void resetSize(ImageView v,int width,int height){
		try {
			ViewGroup.LayoutParams p = v.getLayoutParams();
			p.width = width;
			p.height = height;
			v.setLayoutParams(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv1:
		case R.id.rv2:
		case R.id.rv3:
		case R.id.rv4:{
			Intent intent = new Intent(mContext, ScanImageActivity.class);
			Bundle bundle = new Bundle();
			Photo p=(Photo) v.getTag();
			// A container whose tag is null starts nothing.
			if(p!=null){
				bundle.putInt("index", p.index);
				bundle.putString("type", "photoInfo");
				bundle.putSerializable("photos", listPhoto);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
			break;
		}
		}
	}
}
