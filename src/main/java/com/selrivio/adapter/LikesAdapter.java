/*
 * Shows users as rows with an avatar, a display name, an intro and a follow button. The row body
 * and the button both forward taps to the hosting context, which must implement
 * View.OnClickListener, with the row's User as tag. Avatars load through one ImageDownloader
 * configured in the constructor with a square size read from resources.
 */
package com.selrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.model.user.User;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.List;

public class LikesAdapter extends BaseAdapter {
    private static final boolean D = false;
    private Context mContext;
    private int width;
    private LayoutInflater mInflater;
    private List<User> mData;
    private int mResource;
    private ImageDownloader imgLoader1 = null;
    public boolean isHookVisible = false;
    private String strFans1 = "";
    private String strAtt = "";
    private String strAttCancle = "";

    public LikesAdapter(Context context, List<User> data, int resource) {
        mContext = context;
        mData = data;
        mResource = resource;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        width = mContext.getResources().getDimensionPixelOffset(
                R.dimen.img_group_header_normal);

        // Uses the default head image both when an avatar fails to load and when there is none.
        imgLoader1 = new ImageDownloader(mContext);
        imgLoader1.setWidth(width);
        imgLoader1.setHeight(width);
        imgLoader1.setType(0);
        imgLoader1.setLoadingImage(R.drawable.image_loading);
        imgLoader1.setErrorImage(R.drawable.default_head);
        imgLoader1.setNoImage(R.drawable.default_head);
        strFans1 = context.getString(R.string.fans_10);
        strAtt = context.getString(R.string.text_attention);
        strAttCancle = context.getString(R.string.fans_3);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent,
                    false);
            holder = new ViewHolder();
            holder.imgHeader = (ImageView) convertView
                    .findViewById(R.id.img_header);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.sign = (TextView) convertView.findViewById(R.id.sign);
            holder.btn = (Button) convertView
                    .findViewById(R.id.btn);
            holder.loading = convertView.findViewById(R.id.loading1);
            holder.lineContent = convertView.findViewById(R.id.line_content);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final User user = mData.get(position);
        // The button is made visible on every bind so a recycled row always shows it.
        holder.btn.setVisibility(View.VISIBLE);
        holder.lineContent.setOnClickListener((View.OnClickListener) mContext);
        holder.lineContent.setTag(user);
        // Loads the avatar into a square of the configured width while the loading view stands in.
        imgLoader1.display(holder.imgHeader, user.avatar.url, width, width,
                0, 2, holder.loading);
        // An empty nick falls back to the username, and an empty intro falls back to a fixed
        // string. Both fields must be non-null for these checks.
        holder.name.setText(user.nick.equals("") ? user.username : user.nick);
        holder.sign.setText(user.intro.equals("") ? strFans1 : user.intro);

        holder.btn.setOnClickListener((View.OnClickListener) mContext);
        holder.btn.setTag(user);

        // The button text shows the cancel label for users already followed and the follow label
        // otherwise.
        if (user.is_following) {
            holder.btn.setText(strAttCancle);
        } else {
            holder.btn.setText(strAtt);
        }

        return convertView;

    }

    static class ViewHolder {
        ImageView imgHeader;
        View loading, lineContent;
        TextView name, sign;
        Button btn;
    }

}
