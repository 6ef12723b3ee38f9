/*
 * Renders a user's saved topics as list rows and lets the user remove them. getView recycles rows
 * through ViewHolder, fills each row through setData and setImages, and then binds the delete icon
 * to the current Favor. A delete first asks for confirmation in a dialog and plays an explosion on
 * the row. After ExplosionAnimator.DEFAULT_DURATION it removes the Favor from listData, refreshes
 * the list and passes favor.topic_id to the fragment's deleteCollect. The list given to the
 * constructor is kept by reference and is removed from in place, so the caller's list shrinks too.
 */
package com.ixlaza.downloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.TopicCollectFragment;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;
import com.ixlaza.downloader.view.explosion.ExplosionAnimator;
import com.ixlaza.downloader.view.explosion.ExplosionField;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Favor;
import com.selrivio.util.ThumbsGrope;

import java.util.List;

public class TopicCollectAdapater extends BaseAdapter {
    /**
     * getCount treats null as an empty list, but getItem and getView read the list without a null
     * check.
     */
    public List<Favor> listData;
    private Context context;
    private int thumbWidth;
    private int thumbHeight;
    private ExplosionField mExplosionField;
    private TopicCollectFragment topicCollectFragment;

    public TopicCollectAdapater(Context context, List<Favor> listData, TopicCollectFragment topicCollectFragment) {
        this.context = context;
        this.listData = listData;
        this.topicCollectFragment = topicCollectFragment;
        // Three square thumbnails share sWidth minus twice the border dimension, using integer
        // division. For example, with sWidth 1080 and a 30 px border, each side is (1080 - 60) / 3
        // = 340 px.
        thumbWidth = (Si.si().sWidth - 2 * context.getResources().getDimensionPixelOffset(R.dimen.normal_dimen_border)) / 3;
        thumbHeight = thumbWidth;
        // The cast requires the adapter to be built with an Activity context; any other Context
        // throws ClassCastException here.
        mExplosionField = ExplosionField.attach2Window((Activity) context);
    }

    @Override
    public int getCount() {
        return (listData != null && listData.size() > 0) ? listData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it refers to a different item once an earlier row is
        // deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.topic_collect_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Favor favor = listData.get(position);
        setData(position, holder, favor);
        // The delete listener is bound again on every call, so a recycled row always deletes the
        // Favor it currently shows rather than the one it was first built for.
        deleteCollect(convertView, favor, holder.delete_icon, position);
        return convertView;
    }

    /**
     * Fills every field of a row on each call, because a recycled row still holds the previous
     * item's values.
     */
    private void setData(int position, ViewHolder holder, Favor favor) {
        /**
         * 标题
         */
        holder.text_title.setText(favor.topic.title);
        /**
         * 发布追加内容
         */
        holder.text_content.setText(favor.topic.content);
        holder.text_time.setText(TimeFormating.getLocalTime(favor.topic.latest_post_time));
        holder.text_views_num.setText(String.valueOf(favor.topic.stat.view_count));
        // The message count shown is post_count plus comment_count; for example, 4 posts and 6
        // comments display as 10.
        holder.text_msg_num.setText(String.valueOf(favor.topic.stat.post_count + favor.topic.stat.comment_count));
        holder.text_praise.setText(favor.topic.stat.like_count + "");
        // The fragment handles the tap. The topic stored in the tag tells it which row was tapped.
        holder.line_parent.setOnClickListener(topicCollectFragment);
        holder.line_parent.setTag(favor.topic);
        // No null check is made on group or its logo, so a favourite whose topic lacks either
        // throws here.
        ImageDisplayTools.displayImage(favor.topic.group.getLogo().getUrl(), holder.group_ic);
        // setImages must run before the video block, because a topic with a video then hides the
        // image strip that setImages may have just made visible.
        setImages(holder, favor.topic.images);

        // Any exception while filling the video part hides the video box instead of failing the
        // whole row. For example, a video_id whose video_url is null throws on isEmpty and lands
        // in the catch.
        try {
            if (favor.topic.video_id != null && !favor.topic.video_id.video_url.isEmpty()) {
                holder.video.setVisibility(View.VISIBLE);
                holder.video_title.setText(favor.topic.video_id.display_name);
                holder.video_content.setText(favor.topic.video_id.summary);
                ImageDisplayTools.displayImage(favor.topic.video_id.image_url, holder.video_img);
                holder.ll_image.setVisibility(View.GONE);
            } else {
                // Without a video, ll_image keeps whatever visibility setImages gave it.
                holder.video.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.video.setVisibility(View.GONE);
        }

    }

    /**
     * 设置话题默认图片
     */
    private void setImages(ViewHolder holder, List<Image> images) {

        // Counts of one to three fill that many slots; larger counts show the first three images.
        if (images != null && images.size() > 0) {
            // A row that had no images earlier may have ll_image set to GONE, so the strip is made
            // visible again before the slots are filled.
            holder.ll_image.setVisibility(View.VISIBLE);
            switch (images.size()) {
                case 1:
                    holder.image1.setVisibility(View.VISIBLE);
                    // Empty slots are INVISIBLE rather than GONE, so they keep their space and the
                    // shown thumbnails stay at their thirds of the row.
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
                // Case 3 falls into default, so five images fill the same three slots with images
                // 0, 1 and 2.
                default:
                    holder.image1.setVisibility(View.VISIBLE);
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.VISIBLE);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(0)), holder.image1);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(1)), holder.image2);
                    ImageDisplayTools.displayImage(ThumbsGrope.getURL(thumbWidth, thumbHeight, images.get(2)), holder.image3);
                    break;
            }
        } else {
            holder.ll_image.setVisibility(View.GONE);
        }
    }

    /**
     * The final parameters are captured by the click listener, which passes them on to showDialog
     * when the icon is tapped.
     */
    private void deleteCollect(final View v, final Favor favor, final ImageView iv, final int postion) {

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                String title = context.getString(R.string.dialog_title_collect);
                String content = context.getString(R.string.dialog_content_collect);
                showDialog(title, content, v, favor, iv, postion);
            }
        });

    }

    /**
     * Only the confirm callback is supplied; cancelling just closes the dialog and leaves the list
     * unchanged.
     */
    private void showDialog(String title, String content, final View v, final Favor favor, final ImageView iv, final int postion) {
        DialogShowUtil.showWrongDialog(context, title, content, context.getString(R.string.text_cancel), context.getString(R.string.text_queding),
                true, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        // 爆炸动画结束后移除该条收藏
                        mExplosionField.explode(v);
                        // The removal waits for the explosion's default duration, so the row stays
                        // in place while the animation plays.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scale and alpha are reset to 1 because this row view is recycled
                                // for other items after notifyDataSetChanged and would otherwise
                                // keep whatever values the explosion left.
                                v.setScaleX(1f);
                                v.setScaleY(1f);
                                v.setAlpha(1f);
                                // Removal is by object rather than by the captured position, so it
                                // still finds the right entry if the list has shifted since the
                                // row was bound.
                                listData.remove(favor);
                                notifyDataSetChanged();
                                // The list is updated locally first and the fragment is told
                                // afterwards, so the row disappears whatever the fragment then
                                // does.
                                topicCollectFragment.deleteCollect(favor.topic_id);
                            }
                        }, ExplosionAnimator.DEFAULT_DURATION);
                    }
                });

    }

    /**
     * Caches a row's child views once per inflated row; its fields are read directly by setData
     * and setImages.
     */
    private class ViewHolder {
        private TextView text_title;
        private TextView text_content;
        private CircleImageView group_ic;
        private SimpleDraweeView image1;
        private SimpleDraweeView image2;
        private SimpleDraweeView image3;
        private TextView text_time;
        private TextView text_views_num;
        private TextView text_msg_num;
        private TextView text_praise;
        private LinearLayout ll_image;
        private ImageView delete_icon;
        private View line_parent;

        private RelativeLayout video;
        private TextView video_title;
        private TextView video_content;
        private ImageView video_img;

        public ViewHolder(View convertView) {
            this.text_title = (TextView) convertView.findViewById(R.id.text_title);
            this.text_content = (TextView) convertView.findViewById(R.id.text_content);
            this.image1 = (SimpleDraweeView) convertView.findViewById(R.id.image1);
            this.image2 = (SimpleDraweeView) convertView.findViewById(R.id.image2);
            this.image3 = (SimpleDraweeView) convertView.findViewById(R.id.image3);
            this.text_time = (TextView) convertView.findViewById(R.id.text_time);
            this.text_views_num = (TextView) convertView.findViewById(R.id.text_views_num);
            this.text_msg_num = (TextView) convertView.findViewById(R.id.text_msg_num);
            this.text_praise = (TextView) convertView.findViewById(R.id.text_praise);
            this.ll_image = (LinearLayout) convertView.findViewById(R.id.ll_image);
            this.line_parent = convertView.findViewById(R.id.line_parent);
            this.group_ic = (CircleImageView) convertView.findViewById(R.id.group_ic);
            this.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
            this.video = (RelativeLayout) convertView.findViewById(R.id.video);
            this.video_title = (TextView) convertView.findViewById(R.id.video_title);
            this.video_content = (TextView) convertView.findViewById(R.id.video_content);
            this.video_img = (ImageView) convertView.findViewById(R.id.video_img);
        }
    }

}
