/*
 * Fills search-result rows from listData, one Topic per row, with title, content, latest post
 * time, counters, the group logo and up to three square thumbnails. Rows are recycled through a
 * ViewHolder kept in each row's tag. A row click goes to the context, which must implement
 * View.OnClickListener. The context reads the tapped Topic from the row's tag.
 */
package com.ixlaza.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.ThumbsGrope;

import java.util.List;

public class SearchCommunityAdapater extends BaseAdapter {

    private Context context;
    /**
     * Public and not copied, so the caller's list and this adapter share the same data.
     */
    public List<Topic> listData;
    private int thumbWidth, thumbHeight;

    public SearchCommunityAdapater(Context context, List<Topic> listData) {
        this.context = context;
        this.listData = listData;
        // Three equal columns from the screen width minus a border on each side. A width of 720
        // with a border of 12 gives (720 - 24) / 3 = 232 pixels, and the height is set to match.
        thumbWidth = (Si.si().sWidth - this.context.getResources().getDimensionPixelOffset(R.dimen.normal_dimen_border) * 2) / 3;
        thumbHeight = thumbWidth;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no position is ever requested from it.
        if (listData != null && listData.size() > 0) {
            return listData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Only new rows are inflated and looked up; recycled rows reuse the holder saved in their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setData(position, holder, listData.get(position));

        return convertView;
    }

    private void setData(final int position, ViewHolder holder, Topic t) {

        holder.text_title.setText(t.title);
        holder.text_content.setText(t.content);
        holder.text_time.setText(TimeFormating.getLocalTime(t.latest_post_time));
        holder.text_views_num.setText(String.valueOf(t.stat.view_count));
        // Comments and posts are added into one message count; 3 comments and 2 posts show "5".
        holder.text_msg_num.setText(String.valueOf(t.stat.comment_count + t.stat.post_count));
        holder.text_praise.setText("" + t.stat.like_count);
        // Casts the context on every bind; a context that is not a click listener throws
        // ClassCastException. The tag set next tells the listener which topic was tapped.
        holder.line_parent.setOnClickListener((View.OnClickListener) context);
        holder.line_parent.setTag(t);
        ImageDisplayTools.displayImage(t.group.getLogo().getUrl(), holder.group_ic);
        setImages(holder, t.images);

    }

    private void setImages(ViewHolder holder, List<Image> images) {

        if (images != null && images.size() > 0) {
            holder.ll_image.setVisibility(View.VISIBLE);

            // Caps the case at three, so a topic with five images takes case 3 and shows the first
            // three.
            switch (Math.min(images.size(), 3)) {
                case 1:
                    holder.image1.setVisibility(View.VISIBLE);
                    // Unused slots are made INVISIBLE, not GONE, so they keep their space and the
                    // thumbnails stay aligned in columns.
                    holder.image2.setVisibility(View.INVISIBLE);
                    holder.image3.setVisibility(View.INVISIBLE);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)), holder.image1);
                    break;
                case 2:
                    holder.image1.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.INVISIBLE);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)), holder.image1);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(1)), holder.image2);
                    break;
                case 3:
                    holder.image1.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.VISIBLE);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)), holder.image1);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(1)), holder.image2);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(2)), holder.image3);
                    break;
            }
        } else {
            // With no images, the whole strip is removed from the layout.
            holder.ll_image.setVisibility(View.GONE);
        }

    }

    private class ViewHolder {

        private TextView text_title;
        private TextView text_content;
        private SimpleDraweeView image1;
        private SimpleDraweeView image2;
        private SimpleDraweeView image3;
        private TextView text_time;
        private TextView text_views_num;
        private TextView text_msg_num;
        private TextView text_praise;
        private LinearLayout ll_image;
        private View line_parent;
        private CircleImageView group_ic;

        public ViewHolder(View view) {
            text_title = (TextView) view.findViewById(R.id.text_title);
            text_content = (TextView) view.findViewById(R.id.text_content);
            image1 = (SimpleDraweeView) view.findViewById(R.id.image1);
            image2 = (SimpleDraweeView) view.findViewById(R.id.image2);
            image3 = (SimpleDraweeView) view.findViewById(R.id.image3);
            text_time = (TextView) view.findViewById(R.id.text_time);
            text_views_num = (TextView) view.findViewById(R.id.text_views_num);
            text_msg_num = (TextView) view.findViewById(R.id.text_msg_num);
            text_praise = (TextView) view.findViewById(R.id.text_praise);
            ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
            line_parent = view.findViewById(R.id.line_parent);
            group_ic = (CircleImageView) view.findViewById(R.id.group_ic);
        }
    }
}
