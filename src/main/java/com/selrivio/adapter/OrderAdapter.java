/*
 * Fills a list of ShoppingCart rows, each showing the image, name and colour of the chosen style,
 * the quantity, and a line total formatted by the BaseActivity. getView finds that style through
 * getStyle, which matches the cart's style_index against the goods' styles and falls back to the
 * first one. Rows are reused through a ViewHolder kept as the view's tag.
 */
package com.selrivio.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.Style;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.util.YlAppData;

import java.util.List;

/**
 * 订单列表选择适配器<br>
 * 
 */
public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

    private static String TAG = "InvitationItemAdapter";

    /**
     * The caller's list, read on every getView; changes to it show after notifyDataSetChanged.
     */
    private List<ShoppingCart> mData;

    private LayoutInflater mInflater;

    /**
     * A BaseActivity rather than a plain Context because getView calls its moneyFormatChange for
     * totals.
     */
    private BaseActivity mContext;

    private static final boolean D = YlAppData.DEBUG;

    public static int TYPE_MESSAGE = 1;

    public static int TYPE_NOTIFICATION = 0;

    private int bgLoading = R.drawable.image_loading;

    private boolean isNightMode = false;

    private String strColor = "";

    private String strTimeString = "";

    private String strMoney = "";

    /**
     * 构造函数，初始化必要参数
     * 
     * @param context
     *            上下文
     * @param objects
     *            数据
     */
    public OrderAdapter(BaseActivity context, List<ShoppingCart> objects) {
        mContext = context;
        mData = objects;
        mInflater = LayoutInflater.from(context);
        Resources res = context.getResources();

        isNightMode = this.mContext.getSharedPreferences("FieldUser",
                0).getBoolean("night_mode",
                false);
        if (isNightMode) {
            bgLoading = R.drawable.image_loading;
        } else {
            bgLoading = R.drawable.image_loading;
        }

        // Prefix for the style name and the money mark for the total, read once here instead of
        // per row.
        strColor = res.getString(R.string.mall_order_title_14);
        strMoney = res.getString(R.string.mark_money);
        // 数据时间
        strTimeString = res.getString(R.string.mall_coupon_title_7);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views found once per inflated row; the tag keeps them with the recycled view.
     */
    static class ViewHolder {
        ImageView imgSmallDesc;// 小图片

        TextView textTitle;// 商品名称

        TextView textColor;// 颜色

        TextView textNum;// 数量,

        TextView textAmount;// 总价

        View lvParrent;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // 防止错乱
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_pre_order, parent,
                    false);
            holder = new ViewHolder();

            holder.textTitle = (TextView) convertView
                    .findViewById(R.id.text_title);
            holder.textColor = (TextView) convertView
                    .findViewById(R.id.text_color);
            holder.textNum = (TextView) convertView.findViewById(R.id.text_num);
            holder.textAmount = (TextView) convertView
                    .findViewById(R.id.text_amount);
            holder.imgSmallDesc = (ImageView) convertView
                    .findViewById(R.id.img_small_desc);
            holder.lvParrent = convertView.findViewById(R.id.lv_parent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any failure, such as a missing good or an empty styles list, is
        // printed. The row's fields are then cleared so a recycled row shows nothing stale.
        try {

            ShoppingCart cart = mData.get(position);
            // Index of the cart's chosen style, or 0 when none matches; with no styles at all,
            // get(0) throws and the catch below clears the row.
            int index = getStyle(cart);
            Style style = cart.good.styles.get(index);

            // A style without images shows the loading drawable instead of calling the loader.
            if (style.images.isEmpty()) {
                holder.imgSmallDesc.setImageResource(bgLoading);
            } else {
                UniversalImageLoadTool.disPlay(style.images.get(0).url,
                        holder.imgSmallDesc, bgLoading);
            }
            holder.textTitle.setText(cart.good.name);
            holder.textColor.setText(strColor + style.name);
            // Shown as x followed by the count, e.g. x2.
            holder.textNum.setText("x" + cart.num);
            // The total is the unit price times the count, e.g. 25 and 3 give 75, formatted by the
            // activity and placed after strMoney.
            holder.textAmount.setText(strMoney + mContext.moneyFormatChange(style.price * cart.num));

        } catch (Exception e) {
            e.printStackTrace();
            holder.imgSmallDesc.setImageResource(bgLoading);
            holder.textTitle.setText("");
            holder.textColor.setText("");
            holder.textNum.setText("");
            holder.textAmount.setText("");
        }

        return convertView;
    }

    /**
     * 获得对应下标
     * 
     * @param cart
     * @return
     */
    private int getStyle(ShoppingCart cart) {
        // Linear search: with style_index values 3, 5 and 8 and a cart style_index of 5 it returns
        // 1; no match returns 0, the first style.
        List<Style> ss = cart.good.styles;
        for (int i = 0; i < ss.size(); i++) {
            if (ss.get(i).style_index == cart.style_index) {
                return i;
            }
        }
        return 0;
    }

    public void onClick(View v) {
        try {
            v.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
