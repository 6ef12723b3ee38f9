/*
 * Lays out goods two per list row, as a left cell and an optional right cell, each with image,
 * name, price and monthly sales. The row count is half the data rounded up, and row position p
 * shows items 2p and 2p+1. Images load through ImageDisplayTools into SimpleDraweeViews. Both
 * cells send clicks to the hosting BaseActivity as a View.OnClickListener, each cell tagged with
 * its Goods.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.global.Si;
import com.selrivio.model.Goods;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class ShoppingCatogoryAdapter extends BaseAdapter {
    int i;
    private BaseActivity mContext;
    private List<Goods> mData;
    private LayoutInflater mInflater;
    private int mResource;
    private ImageDownloader imgLoader = null;
    private int imgWidth;
    /**
     * Static, so each construction overwrites the one value shared by all instances.
     */
    public static String MARK_MONEY = "";
    private float scale;

    public ShoppingCatogoryAdapter(BaseActivity context, List<Goods> data,
            int resource) {
        super();
        mContext = context;
        mData = data;
        mResource = resource;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = new ImageDownloader(mContext);
        imgWidth = mContext.getResources().getDimensionPixelOffset(
                R.dimen.img_group_header_normal);
        imgLoader.setType(0);
        imgLoader.setLoadingImage(R.drawable.image_loading);
        imgLoader.setErrorImage(R.drawable.image_error);
        imgLoader.setNoImage(R.drawable.bg_user_no_squre_116);
        MARK_MONEY = mContext.getString(R.string.mark_money);
        // Pixels per dp: a positive sDpi divided by 160, e.g. 320 gives 2.0, or else the stored
        // density factor.
        if (Si.si().sDpi > 0)
            scale = Si.si().sDpi / 160.0F;
        else
            scale = Si.si().sDensity;
    }

    @Override
    public int getCount() {
        // Each row holds two goods: 5 items give ceil(2.5) = 3 rows, 4 items give 2, and an empty
        // list gives 0.
        return (int) Math.ceil((double) mData.size() / 2);
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout comes from the constructor and must contain both cells with the ids
            // looked up below.
            convertView = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.imgLeft = (SimpleDraweeView) convertView
                    .findViewById(R.id.image_left);
            holder.textLeft = (TextView) convertView
                    .findViewById(R.id.text_left);
            holder.imgRight = (SimpleDraweeView) convertView
                    .findViewById(R.id.image_right);
            holder.textRight = (TextView) convertView
                    .findViewById(R.id.text_right);

            holder.rl = (RelativeLayout) convertView
                    .findViewById(R.id.content_left);
            // Listeners are set once on inflation, and the per-bind tags identify which good a
            // click is for.
            holder.rl.setOnClickListener((View.OnClickListener) mContext);
            holder.leftPrice = (TextView) convertView
                    .findViewById(R.id.price_left);
            holder.leftSales = (TextView) convertView
                    .findViewById(R.id.sales_left);

            holder.rr = (RelativeLayout) convertView
                    .findViewById(R.id.content_right);
            holder.rr.setOnClickListener((View.OnClickListener) mContext);
            holder.rightPrice = (TextView) convertView
                    .findViewById(R.id.price_right);
            holder.rightSales = (TextView) convertView
                    .findViewById(R.id.sales_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row position p starts its pair at index 2p. The left item exists for every counted row
        // because getCount rounds up.
        Goods itemLeft = mData.get(position*2);

        // Shows the first image, so each good must have at least one.
        ImageDisplayTools.displayImage(itemLeft.images.get(0).getUrl(),
                holder.imgLeft);

        holder.textLeft.setText(itemLeft.name);
        holder.leftPrice.setText(MARK_MONEY
                + mContext.moneyFormatChange(itemLeft.price));
        // Counts longer than four digits are shown in units of ten thousand with one truncated
        // decimal: "123456" becomes "12" + "." + '3' + "万", i.e. "12.3万", "129999" gives "12.9万",
        // and "12345" gives "1.2万". Shorter strings are shown as they are.
        if (itemLeft.month_sales.length() > 4)
            holder.leftSales
                    .setText("销量  "
                            + itemLeft.month_sales.substring(0,
                                    itemLeft.month_sales.length() - 4)
                            + "."
                            + itemLeft.month_sales.charAt(itemLeft.month_sales
                                    .length() - 4) + "万");
        else
            holder.leftSales.setText("销量  " + itemLeft.month_sales);
        // The left cell's tag lets the activity's click handler find the good.
        holder.rl.setTag(itemLeft);

        // Index 2p+1 exists only when the list has at least 2p+2 items. With 5 items, row 2 has no
        // right cell.
        if ((position*2 + 1) < mData.size()) {
            holder.rr.setVisibility(View.VISIBLE);
            Goods itemRight = mData.get(position*2 + 1);
            holder.textRight.setText(itemRight.name);
            holder.rightPrice.setText(MARK_MONEY
                    + mContext.moneyFormatChange(itemRight.price));

            ImageDisplayTools.displayImage(
                    itemRight.images.get(0).getUrl(), holder.imgRight);

            if (itemRight.month_sales.length() > 4)
                holder.rightSales.setText("销量  "
                        + itemRight.month_sales.substring(0,
                                itemRight.month_sales.length() - 4)
                        + "."
                        + itemRight.month_sales.charAt(itemRight.month_sales
                                .length() - 4) + "万");
            else
                holder.rightSales.setText("销量  " + itemRight.month_sales);

            // The right cell is tagged with its own good, separate from the left one.
            holder.rr.setTag(itemRight);

            // Clickability is restored because an earlier bind of this recycled view may have
            // turned it off.
            holder.rr.setClickable(true);
        } else {
            // INVISIBLE keeps the cell's space, so the left cell's layout is unchanged. Its fields
            // are cleared so the hidden cell holds no values from an earlier row.
            holder.rr.setVisibility(View.INVISIBLE);
            holder.textRight.setText("");
            holder.rightPrice.setText("");
            holder.rightSales.setText("");
            // A transparent colour resource replaces whatever image the recycled cell showed.
            holder.imgRight.setImageResource(R.color.transparent);
            holder.rr.setClickable(false);
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView imgLeft, imgRight;
        TextView textLeft, textRight;
        RelativeLayout rl, rr;
        TextView leftPrice, leftSales;
        TextView rightPrice, rightSales;
    }

}
