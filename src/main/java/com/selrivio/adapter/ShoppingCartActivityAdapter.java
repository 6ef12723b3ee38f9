/*
 * Renders shopping cart entries as rows with a product image, name, chosen style, quantity, line
 * total and a selection box. Every row control routes its events to the hosting BaseActivity,
 * which must implement View.OnClickListener and CompoundButton.OnCheckedChangeListener. Each
 * control carries a tag that tells the activity which cart entry, position or good the event
 * belongs to. The image size is derived from screen density held in the Si singleton and read once
 * in the constructor.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.global.Si;
import com.selrivio.model.ShoppingCart;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class ShoppingCartActivityAdapter extends BaseAdapter
{
	private BaseActivity mContext;
	private List<ShoppingCart> mData;
	private LayoutInflater mInflater;
	private ImageDownloader imgLoader = null;
	private boolean isNightMode;
	private int imgWidth;
	public String MARK_MONEY = "";
	private float scale;

	public ShoppingCartActivityAdapter(BaseActivity context,
			List<ShoppingCart> data)
	{
		super();
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageDownloader(mContext);
		imgWidth = mContext.getResources().getDimensionPixelOffset(
				R.dimen.img_group_header_normal);
		imgLoader.setType(0);
		// The night mode flag is read once from the "FieldUser" preferences, opened in private
		// mode 0, so later changes reach only adapters built afterwards.
		SharedPreferences sp = mContext.getSharedPreferences("FieldUser", 0);
		isNightMode = sp.getBoolean("night_mode", false);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.bg_user_no_squre_116);
		// Gives pixels per dp: a positive sDpi is divided by the 160 baseline, e.g. 480 gives 3.0;
		// otherwise the stored density factor is used as is.
		if (Si.si().sDpi > 0)
			scale = Si.si().sDpi / 160.0F;
		else
			scale = Si.si().sDensity;
		MARK_MONEY = mContext.getString(R.string.mark_money);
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
		// A fresh holder is built on every call. On the recycled path it is replaced by the one
		// stored in the view's tag.
		ViewHolder3 holder = new ViewHolder3();
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_shopping_cart, parent,
					false);
			holder.imgLeft = (ImageView) convertView
					.findViewById(R.id.image_left);
			holder.textLeft = (TextView) convertView
					.findViewById(R.id.text_left);
			holder.priceLeft = (TextView) convertView
					.findViewById(R.id.left_price);
			holder.btnAdd = (ImageButton) convertView.findViewById(R.id.btn_add);
			// Click listeners are attached only on inflation. The per-bind tags below tell the
			// shared listener which entry each click is for.
			holder.btnAdd.setOnClickListener((View.OnClickListener) mContext);
			holder.txtNum = (TextView) convertView.findViewById(R.id.txt_goods_num);
			holder.btnRemove = (ImageButton) convertView.findViewById(R.id.btn_remove);
			holder.checkItem = (CheckBox) convertView.findViewById(R.id.item_check);
			holder.btnRemove.setOnClickListener((View.OnClickListener) mContext);
			holder.textStyle = (TextView) convertView.findViewById(R.id.style_name);

			holder.rl = (RelativeLayout) convertView.findViewById(R.id.content_left);
			holder.rl.setOnClickListener((View.OnClickListener) mContext);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder3) convertView.getTag();
		}
		ShoppingCart item = mData.get(position);
		// The add and remove buttons carry the ShoppingCart entry itself.
		holder.btnAdd.setTag(item);
		holder.btnRemove.setTag( item);


		// The listener is cleared before setChecked, so restoring the model's state on a recycled
		// box does not fire the activity's handler. It is reattached once the box shows this row's
		// state.
		holder.checkItem.setOnCheckedChangeListener(null);
		holder.checkItem.setChecked(item.isChecked);
		// The position is stored as a String tag, so the handler has to parse it back into a
		// number.
		holder.checkItem.setTag(String.valueOf(position));
		holder.checkItem.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) mContext);

		// The style whose style_index matches the entry's is shown. If several match, the last one
		// wins.
		for (int i = 0; i < item.good.styles.size(); i++)
			if (item.good.styles.get(i).style_index == item.style_index)
				holder.textStyle.setText(item.good.styles.get(i).name);


		// A good without images gets the error image. Adding 0.5 before the int cast rounds the
		// 80 dp size to the nearest pixel.
		imgLoader.display(holder.imgLeft, item.good.images.isEmpty() ? "" : item.good.images.get(0)
				.getUrl(), (int) (scale * 80 + 0.5f), (int) (scale * 80 + 0.5f),
				0);
		holder.txtNum.setText(String.valueOf(item.num));
		holder.textLeft.setText(item.good.name);
		// The line total is the unit style price times the quantity, e.g. 12.5 times 3 gives 37.5,
		// before moneyFormatChange formats it.
		holder.priceLeft.setText(MARK_MONEY + mContext.moneyFormatChange(item.style_price * item.num));

		// The content area is tagged with the Goods rather than the cart entry, unlike the two
		// buttons.
		holder.rl.setTag(item.good);
		return convertView;
	}

	static class ViewHolder3
	{
		ImageView imgLeft;
		TextView textLeft;
		TextView priceLeft;
		TextView txtNum,textStyle;
		ImageButton btnAdd,btnRemove;
		CheckBox checkItem;
		RelativeLayout rl;
	}

}
