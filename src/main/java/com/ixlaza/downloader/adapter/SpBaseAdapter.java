/*
 * An abstract base for lists that share one row layout. It keeps the items in a list and inflates
 * rows with a Holder cached in each row's tag. getView first runs getConvertView, which sets the
 * shared holder field to this row's Holder, then calls the subclass's bindData, which fills that
 * holder. Subclasses depend on this order.
 */
package com.ixlaza.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SpBaseAdapter<T> extends BaseAdapter {
    /**
     * Points at the Holder of the row most recently passed through getConvertView; it is only
     * valid for the bindData call in the same getView.
     */
    public Holder holder;
    protected Context baseActivity;
    /**
     * Starts empty, so the list shows zero rows until setItems is called.
     */
    private List<T> items = new ArrayList<T>(0);
    protected LayoutInflater inflater;

    public SpBaseAdapter(Context activity) {
        this.baseActivity = activity;
        inflater = LayoutInflater.from(this.baseActivity);
    }

    public abstract void bindData(int index, View convertView, T data);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = this.getConvertView(position, convertView, parent);
        bindData(position, convertView, getItem(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int examId) {
        // The row id is simply the position.
        return examId;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Stores the list reference and does not call notifyDataSetChanged, so the caller must trigger
     * the refresh.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Inflates the row and looks up its children only when there is no view to reuse; otherwise it
     * takes the Holder back from the tag.
     */
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(baseActivity).inflate(R.layout.item, null);
            holder = new Holder();
            holder.item_layout_linear = (LinearLayout) convertView.findViewById(R.id.layout_item_linear);
            holder.item_notice_txt = (TextView) convertView.findViewById(R.id.item_notice_txt);
            holder.item_txt_likenum = (TextView) convertView.findViewById(R.id.txt_item_likenum);
            holder.item_txt_looknum = (TextView) convertView.findViewById(R.id.txt_item_looknum);
            holder.item_txt_time = (TextView) convertView.findViewById(R.id.txt_item_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        return convertView;
    }

    class Holder {
        public LinearLayout item_layout_linear;  //资讯版本
        public TextView item_notice_txt;  //资源标题
        public TextView item_txt_likenum;  //人气数量
        public TextView item_txt_looknum;  //观看数量
        public TextView item_txt_time; //发布的时间
    }
}
