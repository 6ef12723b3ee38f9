/*
 * Binds UserCloud purchase records to recycled rows that show the buyer's avatar, name, local buy
 * time and copy count. A ViewHolder kept as the row's tag holds the looked-up views. Clicks on the
 * avatar go to the Context, which must implement View.OnClickListener and reads the buyer from the
 * avatar's tag.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.model.UserCloud;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YunGouRecordAdapter extends BaseAdapter {

	private List<UserCloud> data;
	private Context context;

	public YunGouRecordAdapter(List<UserCloud> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters of the XML root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_yungou_record, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);
			holder.imgHeader.setOnClickListener((OnClickListener) context);
			holder.tuname = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
			holder.textCount = (TextView) convertView.findViewById(R.id.tv_count);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any failure while binding, such as a null user or a buy_time shorter than 23 characters,
		// is only printed. The row is cleared first, so fields not reached stay empty.
		holder.imgHeader.setTag(null);
		holder.imgHeader.setImageResource(R.drawable.default_head);
		holder.tuname.setText("");
		holder.textTime.setText("");
		holder.textCount.setText("");
		try {
			UserCloud ouc = data.get(position);
			String url = ouc.user.avatar.url;

			// The avatar tag carries the user for the click handler, and it stays null when
			// binding fails before this point.
			holder.imgHeader.setTag(ouc.user);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			//调用Calendar类的对象，得到当前系统的时区和夏令时差值（以毫秒为单位）
			Calendar cal = Calendar.getInstance();
			int zoneoffset = cal.get(Calendar.ZONE_OFFSET);
			int dstoffset = cal.get(Calendar.DST_OFFSET);
			//调用Date类将UTC时间转换成本地对应的时间
			String timeStr = ouc.buy_time.substring(0, 23); //UTC时间
			Date d = new Date();
			try {
				d.setTime(sdf.parse(timeStr).getTime() + (zoneoffset + dstoffset));
			} catch (ParseException e) {
				// A parse failure leaves d at the current time, so the row shows the present time
				// as its buy time.
				e.printStackTrace();
			}
			
			// Joining [0,10) and [11,23) around a space rebuilds the full 23-character formatted
			// time.
			holder.textTime.setText("云购时间：" +sdf.format(d).substring(0, 10) + " " + sdf.format(d).substring(11, 23));
			UniversalImageLoadTool.disPlay(url, holder.imgHeader, R.drawable.default_head, 720 / 2);
			// A missing or empty nick falls back to the username.
			holder.tuname.setText(ouc.user.nick == null || ouc.user.nick.length() < 1 ? ouc.user.username : ouc.user.nick);
			holder.textCount.setText(String.valueOf(ouc.buy_copies));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tuname;
		ImageView imgHeader;
		ImageView imgScore;
		TextView textTime;
		TextView textCount;
		View parrentView;
	}

}
