/*
 * Fills a list of Message rows: each row shows the sender's avatar, nickname, level badge and
 * time, then a title and an optional content line built from the message's subtype and the context
 * objects it carries. getView reuses rows through a ViewHolder stored as the row's tag. It also
 * stores the Message on the row's content view, so onClick can open PostDetailActivity for the
 * subtypes that lead to a post. The delete button opens a confirm dialog, and confirming runs
 * collapse on that row. When the animation ends, deleteCell drops the message from the shared
 * list, refreshes the list and passes the id to fpn.deleteMessage; the row is flagged needInflate
 * so getView inflates a new view instead of rebinding it. containType tells callers whether a
 * subtype is one that getView renders.
 */
package com.selrivio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.fragment.FragmentPageNews;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.Goods;
import com.selrivio.model.Work;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.Comment;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.model.user.User;
import com.selrivio.po.FeedBack;
import com.selrivio.po.Message;
import com.selrivio.util.YlAppData;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现系统消息展示列表适配器<br>
 * 
 */
public class MyMsgAdapter extends BaseAdapter implements View.OnClickListener {

    private static String TAG = "InvitationItemAdapter";

    /**
     * The caller's list itself, not a copy: deleteCell removes entries from it directly, so
     * whoever owns the list sees every confirmed deletion.
     */
    private List<Message> mData;

    private LayoutInflater mInflater;

    /**
     * Also cast to View.OnClickListener in setViewHolder for the header area, so the Activity
     * passed in must implement that interface or the first inflated row throws ClassCastException.
     */
    private Activity mContext;

    private static final boolean D = YlAppData.DEBUG;

    /**
     * Compared against TYPE_MESSAGE and TYPE_NOTIFICATION in getView; any other value neither
     * loads the avatar nor hides the header.
     */
    private int type = 0;// 类型 1消息 0通知

    /**
     * Layout id inflated for every row; it must contain every view id that setViewHolder looks up,
     * since those results are used without null checks.
     */
    private int mResource;

    private int width;

    private int height;

    /**
     * Server subtype codes shared by getView's switch, onClick and containType; a code outside
     * this set is ignored by both getView's switch and onClick.
     */
    public static final int SUBTYPE_10 = 10;// 评论
    public static final int SUBTYPE_11 = 11;// 回复
    public static final int SUBTYPE_30 = 30;// 注意的角色更新
    public static final int SUBTYPE_40 = 40;// 点赞帖子
    public static final int SUBTYPE_41 = 41;// 更新
    public static final int SUBTYPE_43 = 43; // 喜欢
    public static final int SUBTYPE_50 = 50;// 用户反馈回复
    public static final int SUBTYPE_60 = 60;// 积分等级变更
    public static final int SUBTYPE_61 = 61;// 禁言
    public static final int SUBTYPE_70 = 70;// 涂图不合格
    public static final int SUBTYPE_80 = 80; // 系统催更通知
    public static final int SUBTYPE_81 = 81; // 用户送花
    public static final int SUBTYPE_82 = 82; // 有人购买并评价情纪念纪念品 获得打赏
    public static final int SUBTYPE_83 = 83; // 有人为某件纪念品编写体验报告 获得打赏
    public static final int SUBTYPE_84 = 84; // 获得平台打赏
    public static final int SUBTYPE_91 = 91;// 加精贴子通知

    public static int TYPE_MESSAGE = 1;

    public static int TYPE_NOTIFICATION = 0;

    private ImageDownloader mWorkCoverDownloader = null;

    /**
     * Loads avatars at 100 by 100, with default_head as both the error and no-image drawable; set
     * up once in the constructor and shared by all rows.
     */
    private ImageDownloader mAbImageDownloader = null;

    /**
     * Pixel size from img_floor_header_round, passed as both corner arguments whenever an avatar
     * is displayed.
     */
    private int radious = 0;

    /**
     * Static, so each constructor call overwrites these four strings for all instances; paseNick
     * joins names with strDun, wraps the count in strDeng and strRen, and ends with strZan.
     */
    public static String strDeng = "";

    public static String strRen = "";

    public static String strZan = "";

    public static String strDun = "";

    /**
     * Receives the message id once a row's collapse animation ends, so it must be non-null before
     * any delete is confirmed.
     */
    private FragmentPageNews fpn;

    /**
     * 构造函数，初始化必要参数
     * 
     * @param context
     *            上下文
     * @param objects
     *            数据
     * @param resource
     *            数据布局
     */
    public MyMsgAdapter(Activity context, List<Message> objects,
            int resource, int type, FragmentPageNews fpn) {
        mContext = context;
        mData = objects;
        mResource = resource;
        this.type = type;
        this.fpn = fpn;
        radious = mContext.getResources().getDimensionPixelOffset(
                R.dimen.img_floor_header_round);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mAbImageDownloader = new ImageDownloader(mContext);
        mAbImageDownloader.setWidth(100);
        mAbImageDownloader.setHeight(100);
        mAbImageDownloader.setType(0);// 设置图片显示类型
        mAbImageDownloader.setLoadingImage(R.drawable.image_loading);
        mAbImageDownloader.setErrorImage(R.drawable.default_head);
        mAbImageDownloader.setNoImage(R.drawable.default_head);

        Resources res = context.getResources();
        // 宽度计算
        width = Si.si().sWidth;
        width -= 2 * res.getDimensionPixelOffset(R.dimen.beauty_info_group_margin_left);
        width /= 3; // 一行3个，间隙
        width -= 2 * res.getDimensionPixelOffset(R.dimen.beauty_info_group_margin_img);

        height = (int) (width * 1.29327);

        mWorkCoverDownloader = new ImageDownloader(context);
        mWorkCoverDownloader.setType(0);
        mWorkCoverDownloader.setLoadingImage(R.drawable.image_loading);
        mWorkCoverDownloader.setErrorImage(R.drawable.image_error);
        mWorkCoverDownloader.setNoImage(R.drawable.image_error);

        // Loaded before any row is drawn; paseNick reads them for every SUBTYPE_40 row.
        strDeng = context.getString(R.string.text_praise_num_1);
        strRen = context.getString(R.string.text_praise_num_2);
        strZan = context.getString(R.string.text_praise_num_3);
        strDun = context.getString(R.string.text_praise_num_4);

    }

    public int getCount() {
        // Logs under the literal tag "TAG" on each call; the returned size is live and drops by
        // one after each confirmed delete.
        Log.i("TAG", "items.size-->" + mData.size());
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when a message above is deleted.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row; needInflate marks a
     * view whose height and visibility were changed by collapse.
     */
    private class ViewHolder {
        ImageView imgHeader; // 头像

        TextView textUserName; // 用户昵称或者用户名

        TextView textTime; // 发帖时间

        TextView title;

        TextView content;

        View viewHeader;

        TextView level;

        View lineContent;

        ImageView deleteMsg;

        boolean needInflate;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // 防止错乱
        if (convertView == null) {

            convertView = this.mInflater.inflate(mResource, parent, false);
            setViewHolder(convertView);
        } else {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // A collapsed view is GONE with a shrunken height, so rebinding it would leave an
            // invisible row; a fresh view is inflated instead and the old one is dropped.
            if (holder.needInflate) {
                convertView = this.mInflater.inflate(mResource, parent, false);
                setViewHolder(convertView);
            }
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // 评论和回复评论头像
        final Message item = mData.get(position);
        // The Message is kept on the content view so onClick and deleteCell read the item this
        // view shows now, not one captured by position earlier.
        holder.lineContent.setTag(item);

        // Reset before the switch because most subtypes hide the content; a recycled row would
        // otherwise keep it hidden for subtypes that show it, such as 10, 41 and 50.
        holder.content.setVisibility(View.VISIBLE);
        final View rowView = convertView;
        // Rebinds the delete button's listener on every call, replacing the adapter-wide one from
        // setViewHolder, so the dialog targets this row and this message.
        deleteMessage(holder.deleteMsg, item, position, rowView);
        // Even positions get item_bg_one and odd ones white, e.g. positions 0 and 2 tinted, 1 and
        // 3 white; after a delete, every row below swaps colour on refresh.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(mContext
                    .getResources()
                    .getColor(
                            R.color.item_bg_one));
        } else {
            convertView.setBackgroundColor(mContext
                    .getResources()
                    .getColor(
                            R.color.white));
        }

        // A missing sender is replaced by an empty User, so the avatar, nickname and level reads
        // below do not dereference null.
        User u = item.sender;
        if (null == u) {
            u = new User();
        }

        // Stays empty when the sender has no avatar object, and the empty string is what the
        // downloader receives.
        String avatar = "";
        if (u.avatar != null) {
            avatar = u.avatar.url;
        }

        // Notifications hide the header view, while the nickname, time and level texts below are
        // still set either way.
        if (type == TYPE_MESSAGE) {
            // 设置用户头像
            mAbImageDownloader.display(holder.imgHeader, avatar, radious,
                    radious, 2);
        } else if (type == TYPE_NOTIFICATION) {
            holder.viewHeader.setVisibility(View.GONE);
        }
        // 设置用户昵称
        holder.textUserName.setText(u.nick);
        // 发帖时间

        holder.textTime.setText(TimeFormating.getLocalTime(item.create_time));

        // The raw sender, which may be null, is what the Activity's header click listener gets,
        // not the empty fallback User.
        holder.viewHeader.setTag(item.sender);

        // Example: level 5 makes the badge read LV5, and the chain below picks
        // shape_lv_background6.
        String grade = "LV" + u.grade.level;
        holder.level.setText(grade);
        // Level buckets map 1-3, 4-6, 7-9, 10-12, 13-15 and 16 to their own backgrounds. Levels
        // above 16 get the level-16 background.
        if (u.grade.level <= 3) {
            holder.level.setBackgroundResource(R.drawable.shape_lv_background3);
        } else if (u.grade.level <= 6) {
            holder.level.setBackgroundResource(R.drawable.shape_lv_background6);
        } else if (u.grade.level <= 9) {
            holder.level.setBackgroundResource(R.drawable.shape_lv_background9);
        } else if (u.grade.level <= 12) {
            holder.level
                    .setBackgroundResource(R.drawable.shape_lv_background12);
        } else if (u.grade.level <= 15) {
            holder.level
                    .setBackgroundResource(R.drawable.shape_lv_background15);
        } else {
            holder.level
                    .setBackgroundResource(R.drawable.shape_lv_background16);
        }

        // item.context is read without a check, so every Message must carry one; each missing part
        // below becomes an empty object so the switch can read its fields.
        Topic t = item.context.topic;
        if (t == null) {
            t = new Topic();
        }

        Poster p = item.context.post;
        if (p == null) {
            p = new Poster();
        }

        Comment pc = item.context.post_comment;
        if (pc == null) {
            pc = new Comment();
        }

        Comment ppc = item.context.parent_post_comment;
        if (ppc == null) {
            ppc = new Comment();
        }

        Star s = item.context.star;
        if (s == null) {
            s = new Star();
        }

        Work w = item.context.work;
        if (w == null) {
            w = new Work();
        }

        FeedBack fb = item.context.feedback;
        if (fb == null) {
            fb = new FeedBack();
        }

        User.Grade g = item.context.grade;
        if (g == null) {
            g = new User().grade;
        }

        Goods goods = item.context.good;// 纪念品
        if (goods == null) {
            goods = new Goods();
        }
        // 评论和回复评论
        switch (item.subtype) {
            // An empty topic id shows text_msg_2 alone; a topic with empty post content shows
            // text_msg_1 and leaves the case early; otherwise the post text is the content and the
            // title is text_reply_my_topic plus the topic title.
            case SUBTYPE_10:
                if (t.id.equals("")) {// 为空隐藏条目
                    holder.title.setText(mContext.getString(R.string.text_msg_2));
                    holder.content.setVisibility(View.GONE);
                } else {
                    if (p.content.isEmpty()) {
                        holder.title.setText(mContext.getString(R.string.text_msg_1));
                        holder.content.setVisibility(View.GONE);
                        break;
                    }
                    holder.content.setText(p.content);
                    holder.title.setText(mContext.getResources()
                            .getString(R.string.text_reply_my_topic)
                            + t.title);
                }
                break;
            // The reply text is set but then hidden, so only the title shows: the post content, or
            // text_msg_1 when the post id is empty.
            case SUBTYPE_11:
                // 回复评论
                holder.content.setText(pc.content);
                holder.content.setVisibility(View.GONE);

                if (p.id.equals("")) {// 为空隐藏条目
                    holder.title.setText(mContext.getResources().getString(
                            R.string.text_msg_1));
                } else {
                    holder.title.setText(p.content);
                }
                break;
            // Content is the star's first name, coloured by conbineStarDesc, between two resource
            // strings; the title is the work's issue number, two spaces, then its title.
            case SUBTYPE_30:
                holder.content.setText(conbineStarDesc(
                        R.string.text_your_focused_star_1,
                        YlStrUtil.getFirstName(s.names),
                        R.string.text_your_focused_star_2_work
                        ));
                holder.content.setVisibility(View.VISIBLE);
                holder.title.setText(w.issue_no + "  " + w.title);

                if (w.cover != null && !w.cover.url.equals("")) {
                }
                break;
            case SUBTYPE_40:
                // 帖子点赞有一个或多个人点赞 多人：(张三、张三、张三等23人点赞了)
                String str = paseNick(item.context);
                if (t.id.equals("")) {// 为空隐藏条目
                    holder.title.setText(mContext.getResources().getString(
                            R.string.text_msg_2));
                    holder.content.setVisibility(View.GONE);
                } else {
                    holder.title.setText(str + "“" + t.title + "”。");
                    holder.content.setVisibility(View.GONE);
                }
                break;
            // Shows text_topic_excit as content under the topic title, or text_msg_2 alone when
            // the topic id is empty.
            case SUBTYPE_41:
                if (t.id.equals("")) {// 为空隐藏条目
                    holder.title.setText(mContext.getString(R.string.text_msg_2));
                    holder.content.setVisibility(View.GONE);
                } else {
                    holder.content.setText(mContext
                            .getString(R.string.text_topic_excit));
                    holder.title.setText(t.title);
                }
                break;
            // The title wraps item.context.title between dialog_set_post_11 and
            // dialog_set_post_12; none of the fallback objects above are used here.
            case SUBTYPE_43:
                // 有人添加了你的帖子到喜欢列表中
                holder.title.setText(mContext.getResources().getString(R.string.dialog_set_post_11)+item.context.title+mContext.getResources().getString(R.string.dialog_set_post_12));
                holder.content.setVisibility(View.GONE);
                break;
            // Content shows the feedback reply; String.format fills text_feedback_desc with the
            // original feedback text and then its local creation time, so the resource consumes
            // two arguments in that order.
            case SUBTYPE_50:
                // 用户反馈回复
                holder.content.setText(fb.reply);
                String str50 = String.format(mContext.getResources().getString(
                        R.string.text_feedback_desc), fb.content,
                        TimeFormating.getLocalTime(fb.create_time));
                holder.title.setText(str50);
                break;
            case SUBTYPE_60:
                // 积分等级变更
                String gStr = g.level + "(" + g.name + ")";
                String str60 = String.format(mContext.getResources().getString(
                        R.string.text_user_lv_up), gStr);
                holder.title.setText(str60);
                holder.content.setVisibility(View.GONE);
                break;
            // Title is text_forbid_1, the day count from the context, then text_forbid_2.
            case SUBTYPE_61:
                holder.title.setText(mContext.getString(R.string.text_forbid_1)
                        + item.context.days
                        + mContext.getString(R.string.text_forbid_2));
                holder.content.setVisibility(View.GONE);
                break;
            case SUBTYPE_70:
                holder.title.setText(mContext
                        .getResources()
                        .getString(
                                R.string.text_pic_deleted));
                holder.content.setVisibility(View.GONE);
                break;
            case SUBTYPE_80:
                // 系统催更通知
                holder.content.setVisibility(View.GONE);
                // Title is text_notification_2, the topic title, text_notification_3, the context
                // amount and text_notification_7, in that order.
                holder.title.setText(mContext
                        .getString(
                                R.string.text_notification_2)
                        + (t == null ? "" : t.title)
                        + mContext.getString(R.string.text_notification_3)
                        + item.context.amount
                        + mContext.getString(R.string.text_notification_7));
                break;
            case SUBTYPE_81:
                // 用户送花
                holder.content.setVisibility(View.GONE);
                // The username is used only when the nickname is empty; any non-empty nickname,
                // even spaces, wins.
                String userName = u.nick.length() > 0 ? u.nick : u.username;
                holder.title.setText(userName
                        + mContext
                                .getString(
                                        R.string.text_notification_5)
                        + item.context.amount
                        + mContext.getString(R.string.text_notification_6));
                break;
            // This case and the next two build fixed Chinese text around the goods name and
            // context amount, not string resources, so changing resources does not affect them.
            case SUBTYPE_82:
                // 有人购买纪念品并评论
                holder.content.setVisibility(View.GONE);
                holder.title.setText("你购买并评价商品\"" + goods.name + "\"获得" + item.context.amount + "根香蕉赏金。");
                break;
            case SUBTYPE_83:
                // 有人为某件纪念品编写体验报告
                holder.content.setVisibility(View.GONE);
                holder.title.setText("你为商品\"" + goods.name + "\"编写商品体验报告获得" + item.context.amount + "根香蕉赏金。");
                break;
            case SUBTYPE_84:
                // 获得平台打赏
                holder.content.setVisibility(View.GONE);
                holder.title.setText("恭喜你获得了" + item.context.amount + "个云购香蕉打赏。");
                break;
            case SUBTYPE_91:
                // 贴子加精
                holder.title.setText(mContext.getResources().getString(R.string.dialog_set_post_13)+item.context.content+mContext.getResources().getString(R.string.dialog_set_post_12));
                holder.content.setVisibility(View.GONE);
                break;
            // Other subtypes set no title or content here; containType returns false for exactly
            // these codes.
            default:

        }

        return convertView;
    }

    /**
     * 删除一条信息
     * 
     * @param imgDel
     * @param message
     * @param position
     * @param rowView
     */
    private void deleteMessage(ImageView imgDel, final Message message,
            final int position, final View rowView) {
        // The click only asks for confirmation; nothing is removed until the dialog's confirm
        // callback runs.
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mContext.getString(R.string.delete_msg);
                String content = mContext.getString(R.string.delete_msg_content);
                showDialog(title, content, position, message, rowView);
            }
        });
    }

    /**
     * 弹出警告框
     * 
     * @param title
     * @param tip
     * @param position
     * @param message
     * @param rowView
     */
    private void showDialog(final String title, final String tip,
            final int position, final Message message, final View rowView) {
        // Shows the confirm dialog with the text_cancel and text_queding labels; the callback
        // given here dismisses it and starts the row collapse.
        DialogShowUtil.showWrongDialog(mContext, title, tip,
                mContext.getString(R.string.text_cancel),
                mContext.getString(R.string.text_queding), true,
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                        // The row collapses first. Only when the animation ends is the message
                        // removed from the local list, notifyDataSetChanged called and the server
                        // asked to delete it, so the list redraws after the row has shrunk and the
                        // answer finds the message gone from the list.
                        deleteCell(rowView, position);

                    }
                });

    }

    /**
     * 删除单元格
     * 
     * @param rowView
     * @param position
     */
    private void deleteCell(final View rowView, int position) {
        // Reads the message back from the row's tag rather than using the position argument, so
        // the item removed is the one this view shows when deletion is confirmed.
        final Message msg = (Message) ((ViewHolder) rowView.getTag()).lineContent.getTag();
        // 删除动画结束后标记重新加载
        Animation.AnimationListener collapselistener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                final ViewHolder holder = (ViewHolder) rowView.getTag();
                // Stops getView from rebinding this collapsed view if the list hands it back as
                // convertView.
                holder.needInflate = true;
                // remove(Object) drops the first element equal to msg, so the deletion does not
                // depend on positions that may have shifted since the row was bound.
                mData.remove(msg);// 先删除本地缓存
                notifyDataSetChanged();
                // 删除服务器数据
                StringBuffer id = new StringBuffer().append(msg.getId());
                fpn.deleteMessage(id);
            }
        };
        collapse(rowView, collapselistener);

    }

    /**
     * 收缩动画
     * 
     * @param rowView
     * @param animationListener
     */
    private void collapse(final View rowView, final Animation.AnimationListener animationListener) {
        // Measured before any change; each frame sets the height to initialHeight minus that
        // fraction of it, e.g. 200 px at 0.25 gives 150 and at 0.5 gives 100.
        final int initialHeight = rowView.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the row is hidden rather than given zero height.
                if (interpolatedTime == 1) {
                    rowView.setVisibility(View.GONE);
                } else {
                    // Writes into the row's existing layout params, so the row must already have
                    // them, as any view attached to the list does.
                    rowView.getLayoutParams().height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    rowView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Reports that the animation changes the view's bounds, matching the height
                // changes made each frame.
                return true;
            }
        };

        if (animationListener != null) {
            anim.setAnimationListener(animationListener);
        }
        // 300 ms, so the list update and the server delete in onAnimationEnd wait that long after
        // confirmation.
        anim.setDuration(300);
        rowView.startAnimation(anim);
    }

    /**
     * 解析 点赞多个人
     * 
     * @param context
     * @return
     */
    public String paseNick(Message.Context context) {
        String nick = "";
        // With no context or user list the result is empty, without strZan; an empty user list
        // gives strZan alone.
        if (context == null || context.users == null) {
            return nick;
        }
        ArrayList<User> user = context.users;
        StringBuilder sb = new StringBuilder();
        // At most three names are written: strDun follows the first and second name only when
        // another user comes after, and the loop breaks after index 2, so two users B and C give
        // B, strDun, C.
        for (int i = 0; i < user.size(); i++) {
            User u = user.get(i);
            if (u.nick.equals("")) {
                sb.append(u.username);
            } else {
                sb.append(u.nick);
            }
            if (i < 2) {
                if (i + 1 < user.size()) {
                    sb.append(strDun);
                }
            }
            if (i > 1) {
                break;
            }
        }

        // The count comes from user_count, not the list size, so the two may differ; e.g. four
        // listed users and user_count 12 give three names, strDeng, 12, strRen.
        if (user.size() > 3) {
            sb.append(strDeng);
            sb.append(context.user_count);
            sb.append(strRen);
        }
        sb.append(strZan);
        return sb.toString();
    }

    /**
     * 关注角色描述拼装
     * 
     * @param prefixId
     *            第一段描述
     * @param topic
     *            角色name
     * @param suffixId
     *            第二段描述信息
     * @return
     */
    private SpannableString conbineStarDesc(int prefixId, String topic,
            int suffixId) {

        Resources res = mContext.getResources();
        String prefix = res.getString(prefixId);
        String suffix = res.getString(suffixId);

        SpannableString desc = new SpannableString(prefix + topic + suffix);

        // The span covers only the name: with a prefix of length 4 and a name of length 3 it runs
        // from 4 to 7, exclusive at both edges so text inserted next to it stays uncoloured.
        int start = prefix.length();
        int len = topic.length();
        // An empty name gets no span, since it would cover no characters.
        if (len > 0) {
            desc.setSpan(
                    new ForegroundColorSpan(res.getColor(R.color.red_main)),
                    start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
        }

        return desc;
    }

    public void onClick(View v) {
        try {
            // Only line_content is handled; the delete button also starts with this listener until
            // getView replaces it, and any other id does nothing.
            switch (v.getId()) {
                case R.id.line_content:
                    Message item = (Message) v.getTag();
                    Intent intent = new Intent(mContext, PostDetailActivity.class);
                    Bundle bd = new Bundle();
                    // There are no empty-object fallbacks here as in getView, so a null topic or
                    // post throws, the outer catch prints it and nothing opens.
                    switch (item.subtype) {
                        case SUBTYPE_10:// 系统消息：评论
                            // Opens only when the post has content, matching getView, which shows
                            // text_msg_1 for a post with no content.
                            if (!item.context.post.content.isEmpty()) {
                                bd.putSerializable("id", item.context.topic.id);
                                // If storing the floor throws, the screen still opens with the
                                // topic id alone.
                                try {
                                    bd.putSerializable("floor", item.context.post.floor);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                intent.putExtras(bd);
                                mContext.startActivity(intent);
                            }
                            break;
                        // Subtypes 11 and 81 take the topic id from the post; 10, 41, 80 and 91
                        // take it from the topic.
                        case SUBTYPE_11:// 系统消息：回复评论
                            bd.putSerializable("id", item.context.post.topic_id);

                            try {
                                bd.putSerializable("floor", item.context.post.floor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            intent.putExtras(bd);
                            mContext.startActivity(intent);
                            break;
                        case SUBTYPE_41:// 热门更新
                            bd.putSerializable("id", item.context.topic.id);
                            intent.putExtras(bd);
                            mContext.startActivity(intent);
                            break;
                        case SUBTYPE_91:// 贴子增精
                            bd.putSerializable("id", item.context.topic.id);
                            intent.putExtras(bd);
                            mContext.startActivity(intent);
                            break;
                        case SUBTYPE_80:// 系统催更
                            bd.putSerializable("id", item.context.topic.id);
                            intent.putExtras(bd);
                            mContext.startActivity(intent);
                            break;
                        case SUBTYPE_81:// 用户送花
                            bd.putSerializable("id", item.context.post.topic_id);
                            // Unlike cases 10 and 11, the floor is not in its own try here, so a
                            // failure reaches the outer catch and no screen opens.
                            bd.putSerializable("floor", item.context.post.floor);
                            intent.putExtras(bd);
                            mContext.startActivity(intent);
                            break;
                        // Other subtypes, such as 30, 40 or 50, open nothing.
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the content view to this adapter and the header to the Activity, then stores the
     * holder as the view's tag, which getView and deleteCell read back.
     */
    private ViewHolder setViewHolder(View item) {
        ViewHolder holder = new ViewHolder();
        holder.imgHeader = (ImageView) item.findViewById(R.id.img_header);
        holder.textUserName = (TextView) item.findViewById(R.id.text_user_name);
        holder.textTime = (TextView) item.findViewById(R.id.text_time);
        holder.title = (TextView) item.findViewById(R.id.text_title);
        holder.content = (TextView) item.findViewById(R.id.text_content);
        holder.level = (TextView) item.findViewById(R.id.tv_level);
        holder.lineContent = item.findViewById(R.id.line_content);
        holder.lineContent.setOnClickListener(this);
        holder.viewHeader = item.findViewById(R.id.line_header);
        holder.viewHeader.setOnClickListener((View.OnClickListener) mContext);
        holder.deleteMsg = (ImageView) item.findViewById(R.id.btn_del_long);
        holder.deleteMsg.setOnClickListener(this);
        holder.needInflate = false;
        item.setTag(holder);
        return holder;
    }

    /**
     * True for exactly the sixteen subtypes getView's switch renders, and false for any other
     * value, including zero and negatives.
     */
    public static boolean containType(int type) {
        boolean flag = false;
        switch (type) {
            case SUBTYPE_10:
            case SUBTYPE_11:
            case SUBTYPE_30:
            case SUBTYPE_40:
            case SUBTYPE_41:
            case SUBTYPE_43:
            case SUBTYPE_50:
            case SUBTYPE_60:
            case SUBTYPE_61:
            case SUBTYPE_70:
            case SUBTYPE_80:
            case SUBTYPE_81:
            case SUBTYPE_82:
            case SUBTYPE_83:
            case SUBTYPE_84:
            case SUBTYPE_91:
                flag = true;
                break;

            default:
                flag = false;
                break;
        }
        return flag;
    }
}
