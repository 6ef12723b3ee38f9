/*
 * Fills a list whose rows each show up to three works, read from a per-row map keyed "w1" to "w3",
 * with cover, issue number and a star-rating image. The constructor sizes each cell into three
 * columns with a height about 1.29 times the width. getView inflates and sizes new rows, then
 * setWork binds each cell and getStarRate turns the work's avg_score string into a half-star
 * drawable. The app channel changes the output: on "lite" covers are replaced by a fixed drawable,
 * issue numbers are hidden and the first row shows a notice line.
 */
package com.selrivio.adapter.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.selrivio.global.Si;
import com.selrivio.model.Work;
import com.selrivio.model.star.Star;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.util.YlAppData;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品图片Adapter
 * 
 */
public class BinfoProductAdapter extends BaseAdapter implements View.OnClickListener {
	private static String TAG = "InvitationItemAdapter";
	private static final boolean D = YlAppData.DEBUG;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageDownloader imgLoader = null;
	/**
	 * One entry per row; each map holds up to three works under keys "w1" to "w3".
	 */
	private List<HashMap<String,Work>> mData;
	private int mResource, width, height;
	public Star star;

	public BinfoProductAdapter(Context context, List<HashMap<String,Work>> data,int resource, Star s) {
		mContext = context;
		mData = data;
		mResource = resource;
		star=s;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageDownloader(mContext);
		Resources r = mContext.getResources();
		// Three columns: e.g. sWidth 1080, margin_left 30 and margin_img 6 give (1080-60)/3 = 340,
		// then 340-12 = 328.
		width = (Si.si().sWidth - r.getDimensionPixelOffset(R.dimen.beauty_info_product_margin_left) * 2) / 3;
		width -= r.getDimensionPixelOffset(R.dimen.beauty_info_product_margin_img) * 2;
		// Height is width scaled by 1.29327 and truncated; width 328 gives (int)424.19 = 424.
		height = (int) (width * 1.29327);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.image_error);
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
	static class ViewHolder {
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img_star_1;
		ImageView img_star_2;
		ImageView img_star_3;
		ImageView loading1;
		ImageView loading2;
		ImageView loading3;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView textLite;
		TextView text_star_1;
		TextView text_star_2;
		TextView text_star_3;
		LinearLayout lv1;
		LinearLayout lv2;
		LinearLayout lv3;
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

		// Width and height are recomputed together so the cell keeps its ratio if the
		// constructor's width came out below 1.
		if (width < 1) {
			Resources r = mContext.getResources();
			width = (Si.si().sWidth - r.getDimensionPixelOffset(R.dimen.beauty_info_product_margin_left) * 2) / 3;
			width -= r.getDimensionPixelOffset(R.dimen.beauty_info_product_margin_img) * 2;
			height = (int) (width * 1.29327);
		}
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.textLite= (TextView) convertView.findViewById(R.id.text_lite);
			// The notice text is built once per inflated row; whether it shows is decided on every
			// bind below.
			String star_1=mContext.getResources().getString(R.string.text_nowork_1);
			String star_2=mContext.getResources().getString(R.string.text_nowork_2);
			String star_3=mContext.getResources().getString(R.string.text_nowork_3);
			holder.textLite.setText(conbineStarDesc(star_1,star_2,star_3));
			holder.img1 = (ImageView) convertView.findViewById(R.id.img_1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img_2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img_3);
			holder.img_star_1 = (ImageView) convertView.findViewById(R.id.img_stars_1);
			holder.img_star_2 = (ImageView) convertView.findViewById(R.id.img_stars_2);
			holder.img_star_3 = (ImageView) convertView.findViewById(R.id.img_stars_3);
			holder.text_star_1 = (TextView) convertView.findViewById(R.id.text_stars_1);
			holder.text_star_2 = (TextView) convertView.findViewById(R.id.text_stars_2);
			holder.text_star_3 = (TextView) convertView.findViewById(R.id.text_stars_3);
			holder.loading1 = (ImageView) convertView.findViewById(R.id.img_loading1);
			holder.loading2 = (ImageView) convertView.findViewById(R.id.img_loading2);
			holder.loading3 = (ImageView) convertView.findViewById(R.id.img_loading3);
			holder.text1 = (TextView) convertView.findViewById(R.id.text_1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text_2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text_3);
			holder.lv1 = (LinearLayout) convertView.findViewById(R.id.line1);
			holder.lv2 = (LinearLayout) convertView.findViewById(R.id.line2);
			holder.lv3 = (LinearLayout) convertView.findViewById(R.id.line3);
			// 重設大小
			resetSize(holder.img1, width, height);
			resetSize(holder.img2, width, height);
			resetSize(holder.img3, width, height);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mContext must be an Activity whose application is IxlazaAPP; otherwise these casts throw
		// ClassCastException.
		IxlazaAPP mAPP = (IxlazaAPP) ((Activity) mContext).getApplicationContext();
		// Only row 0 on the lite channel shows the notice, and every other bind sets GONE
		// explicitly so a recycled row does not carry it over.
		if (position == 0 && mAPP.getChannel().equals("lite")) {
			holder.textLite.setVisibility(View.VISIBLE);
		}else{
			holder.textLite.setVisibility(View.GONE);
		}
		
		Map<String,Work> workParam = mData.get(position);
		//第一个work
		final Work w1 = workParam.get("w1");
		// setWork leaves the views untouched for a null work, so the visibility calls at the end
		// are what hide empty cells.
		setWork(w1,holder.lv1,holder.img1,holder.text1,holder.loading1);
		//第二個work
		final Work w2 = workParam.get("w2");
		setWork(w2,holder.lv2,holder.img2,holder.text2,holder.loading2);
		//第三個work
		final Work w3 = workParam.get("w3");
		setWork(w3,holder.lv3,holder.img3,holder.text3,holder.loading3);
		//星级显示
		if(w1!=null){
			getStarRate(w1.stat.avg_score, holder.img_star_1,holder.text_star_1);
		}
		if(w2!=null){
			getStarRate(w2.stat.avg_score, holder.img_star_2,holder.text_star_2);
		}
		if(w3!=null){
			getStarRate(w3.stat.avg_score, holder.img_star_3,holder.text_star_3);
		}
		// lv2 and lv3 go INVISIBLE rather than GONE so the three columns keep their widths; lv1
		// stays as it is.
		holder.lv2.setVisibility(w2 == null ? View.INVISIBLE : View.VISIBLE);
		holder.lv3.setVisibility(w3 == null ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
	/**
	 * Joins the three strings and colours only the middle one with red_main between its start and
	 * end offsets; e.g. "ab", "cde", "f" colours offsets 2 to 5. An empty middle string gets no
	 * span.
	 */
	private SpannableString conbineStarDesc(String string_1,
			String string_2, String string_3) {
		Resources res= mContext.getResources();
		SpannableString desc=new SpannableString(string_1+string_2+string_3);
		int desc_start= string_1.length();
		int desc_end= desc_start+string_2.length();
		if(string_2.length()>0)
		desc.setSpan(new ForegroundColorSpan(res.getColor(R.color.red_main)),desc_start,desc_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return desc;
	}

	/**
	 * For a non-null work, sets the issue_no text, tags the container with the work and registers
	 * this adapter as its listener. On the lite channel the cover becomes bg_cover_lite and the
	 * text is hidden; otherwise the cover is loaded from the ThumbsGrope URL at width by height,
	 * or a placeholder is shown when cover is null or its url is empty. A null work changes
	 * nothing.
	 */
	public void setWork(Work w, LinearLayout lv,ImageView img, TextView text,ImageView loading){
		if (w != null) {
			text.setText(w.issue_no);
			lv.setTag(w);
			lv.setOnClickListener(this);
			IxlazaAPP mAPP = (IxlazaAPP) ((Activity) mContext).getApplication();
			if (mAPP.getChannel().equals("lite")) {
				img.setImageResource(R.drawable.bg_cover_lite);
				text.setVisibility(View.GONE);
			}else{
				if(w.cover!=null&&!w.cover.url.equals("")){
					String uri = ThumbsGrope.getURL(width, height, w.cover);
					imgLoader.display(img, uri, width, height, 0, 1, loading);
				}else
					img.setImageResource(R.drawable.image_no_vedio_info_small);
			}
		}
	}
	/**
	 * Same fixed sizing as in the photo adapter: existing layout params are overwritten, and any
	 * exception is printed with the size left unchanged.
	 */
	public void resetSize(ImageView v, int width, int height) {
		try {
			ViewGroup.LayoutParams p = v.getLayoutParams();
			p.width = width;
			p.height = height;
			v.setLayoutParams(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rounds up to the next half star: the first threshold the rate is at or below picks the
	 * drawable, e.g. 3.2 gives small3_5 and exactly 3.0 gives small3_0. Zero, negative values,
	 * values above 5.0 and NaN (which fails every comparison) hide the image and show the text
	 * view instead.
	 */
	public void getStarRate(String s1,ImageView img,TextView tv) {
		float rate = Float.parseFloat(s1);
		if (rate<=0) {
			img.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}else if (rate <= 0.5) {
			img.setImageResource(R.drawable.small0_5);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 1.0) {
			img.setImageResource(R.drawable.small1_0);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 1.5) {
			img.setImageResource(R.drawable.small1_5);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 2.0) {
			img.setImageResource(R.drawable.small2_0);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 2.5) {
			img.setImageResource(R.drawable.small2_5);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 3.0) {
			img.setImageResource(R.drawable.small3_0);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 3.5) {
			img.setImageResource(R.drawable.small3_5);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 4.0) {
			img.setImageResource(R.drawable.small4_0);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 4.5) {
			img.setImageResource(R.drawable.small4_5);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		} else if (rate <= 5.0) {
			img.setImageResource(R.drawable.small5_0);
			img.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}else{
			img.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receives clicks from the containers registered in setWork; the cases match their ids line1
	 * to line3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line3:
		case R.id.line2:
		case R.id.line1:
			
		}
	}
}
