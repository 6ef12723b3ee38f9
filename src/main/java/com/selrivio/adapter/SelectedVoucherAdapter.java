/*
 * Lists coupons as checkable rows showing name, validity period and a two-decimal amount,
 * inflating one fixed layout. Localized labels are read once in the constructor, and
 * notifyDataSetChanged(List) swaps in a new list before refreshing. Each row's CheckBox forwards
 * clicks to the hosting Context, cast to ActivityCouponUseable, passing the coupon, its position
 * and the box. The shown check state comes from each Coupon's isSelected flag and is redrawn on
 * every bind.
 */
package com.selrivio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.activity.ActivityCouponUseable;
import com.selrivio.model.Coupon;

import java.text.DecimalFormat;
import java.util.List;

public class SelectedVoucherAdapter extends BaseAdapter {


    private Context mContext;
    private List<Coupon> mData;
    private LayoutInflater mInflater;
    private String strExpired = "";
    private String strTimeString = "";
    private String strMoney = "";
    private int type;
    private boolean isFromOrder;


    public SelectedVoucherAdapter(Context context, List<Coupon> data, int what , boolean _isFromOrder) {
        super();
        this.mContext = context;
        this.mData = data;
        type = what;
        isFromOrder = _isFromOrder;
        mInflater = LayoutInflater.from(mContext);
        Resources resources = mContext.getResources();
        strExpired = resources.getString(R.string.mall_coupon_title_6);
        strMoney = resources.getString(R.string.mark_money);
        strTimeString = resources.getString(R.string.mall_coupon_title_7);

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list reference, not its contents, then asks attached views to rebind.
     * Later getCount and getView calls read the new list.
     */
    public void notifyDataSetChanged(List<Coupon> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            // The layout is fixed here rather than passed in, and attachToRoot is false so the
            // list adds the row itself.
            convertView = mInflater.inflate(R.layout.selected_voucher_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.describe = (TextView) convertView.findViewById(R.id.describe);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.item_check = (CheckBox) convertView.findViewById(R.id.item_check);
            holder.lv_parent = (RelativeLayout) convertView.findViewById(R.id.lv_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Coupon c = mData.get(position);
        holder.title.setText(c.name);
        setContent( holder,    c);
        final int _po = position;
        final CheckBox cb = holder.item_check;
        // A new listener replaces the old one on every bind, so a recycled box reports the coupon
        // it now shows.
        setOnCheckd(  cb ,   c,  _po);

        // Without data, the money view is emptied, so a recycled row shows no other coupon's amount.
        if(c.data!=null)
            holder.money.setText(paseFloat2(c.data.value));
        else
            holder.money.setText("");
        return convertView;
    }

    /**
     * Click events are forwarded, not check changes. CheckBox toggles its own state before calling
     * the click listener, so the activity sees the box already flipped.
     */
    private void setOnCheckd(final CheckBox cb,final Coupon c, final int position ){

        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityCouponUseable)mContext).setOnCheckd(c,  position , cb );
            }
        });
    }



    @SuppressLint("NewApi")
    private void setContent(ViewHolder holder, Coupon c) {

        // The colour is set again on every bind, so each row uses the period colour whatever view
        // it reuses.
        holder.time.setTextColor(mContext.getResources()
                .getColor(R.color.use_period));


        // Both ends pass through pT, which keeps the text before the first space, so a value like
        // "day time" becomes "day".
        holder.time.setText(strTimeString + pT(c.valid_begin_time) + "至"
                + pT(c.valid_end_time));

        // Set from the model on each bind, so a recycled box shows this coupon's state rather than
        // the previous one's.
        holder.item_check.setChecked(c.isSelected);
    }

    /**
     * Precondition: time is non-null and contains a space. Otherwise indexOf returns -1 and
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    private static String pT( String time){
        return time.substring( 0 ,time.indexOf(" "));
    }





    static class ViewHolder {
        TextView title, money, describe, time;
        RelativeLayout lv_parent;
        CheckBox item_check;
    }

    /**
     * "#.00" always gives two decimals but no integer digit below 1: 12.3 gives "12.30" and 0.5
     * gives ".50". A result starting with "." gets a "0" prepended, so 0 gives "0.00".
     */
    public String paseFloat2(float f) {
        // Rounding uses DecimalFormat's default HALF_EVEN mode, so 0.125 gives ".12" before the
        // "0" prefix is added.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");  //构造方法的字符格式这里如果小数不足2位,会以0补足.
        // The pattern has no grouping separator, so large values stay unbroken, e.g. 1234.5 gives
        // "1234.50".
        String p = decimalFormat.format(f);//format 返回的是字符串
        if (p.startsWith("."))
            p = "0" + p;
        return p;
    }

}
