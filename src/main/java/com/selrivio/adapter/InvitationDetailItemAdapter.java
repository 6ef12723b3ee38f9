/*
 * Binds a list of Poster floors of one topic to list rows and handles the taps that open per-floor
 * action and reward dialogs. getView fills a recycled ViewHolder with the publisher header, level
 * badge, floor and time line, quoted reply, up to six images through setImgs and a reward line
 * through setRewards. Image, likes, group and long-press events go to the hosting activity, which
 * must implement View.OnClickListener and View.OnLongClickListener. Header taps and dialog buttons
 * come back to this adapter's onClick, which keeps the open dialogs in fields that cancelDialog
 * closes and clears.
 */
package com.selrivio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.OtherIndexCenterActivity;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.util.ViewUtils;
import com.selrivio.activity.MyLettersConversations;
import com.selrivio.add.topic.ManageTopicReq;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.model.user.User;
import com.selrivio.util.ThumbsGrope;
import com.selrivio.view.MySimpleDraweeView;

import java.util.List;

/**
 * Serves as click listener only for the views it wires to itself: row headers, reward lines and
 * the buttons of the dialogs it builds.
 */
public class InvitationDetailItemAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TYPE_TRASH = "trash";
    /**
     * Read on every bind: its creator_id marks the author's rows, and its group title replaces the
     * likes area on the first row. It should hold the current topic before rows are drawn.
     */
    public Topic topic = new Topic();
    private BaseActivity mContext;
    private int headerRadius;
    private float scale;
    private LayoutInflater mInflater;
    private List<Poster> mData;
    private int mResource;
    /**
     * Pixel width given to every post image. It starts at 400, may be narrowed in the constructor,
     * and is overwritten with the current screen width on each setImgs call, so resetSize always
     * uses the latest value.
     */
    private int fixedImageWidth = 400;
    private boolean isNightMode;
    /**
     * Suffix appended after floor numbers in the time line and the reply quote.
     */
    private String textFloor = "";
    /**
     * Content used for a placeholder when a post replies to a floor whose post is missing.
     */
    private String textFloorDelete = "";
    private Dialog dialogManage;
    private Dialog dialogReward;
    /**
     * Shown in place of the content of posts whose publisher status is "2".
     */
    private String textWarn = "";
    /**
     * Static, so all adapter instances share it, and each construction reloads it.
     */
    private static String textLV = "";
    private Dialog dialogSet;
    /**
     * Header action menu. The reply, letter, look-up and cancle cases of onClick dismiss it
     * directly.
     */
    private Dialog alert;

    /**
     * Caches strings and dimensions from the activity's resources and reads the night_mode flag
     * from the FieldUser preferences. The context must also implement both listener interfaces,
     * because getView casts it to each.
     */
    public InvitationDetailItemAdapter(BaseActivity context, List<Poster> data, int resource) {
        mContext = context;
        mData = data;
        mResource = resource;
        mInflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = mContext.getResources();
        textWarn = resources.getString(R.string.text_topic_warn);
        headerRadius = resources
                .getDimensionPixelOffset(R.dimen.img_floor_header_round);
        // With a known screen width, images span the screen minus four border margins. For
        // example, a 1080 px screen with a 12 px border gives 1080 − 48 = 1032 px. A zero width
        // keeps the 400 px default.
        if (Si.si().sWidth != 0) {
            fixedImageWidth = Si.si().sWidth
                    - resources.getDimensionPixelOffset(R.dimen.normal_dimen_border) * 4;
        }

        isNightMode = mContext.getSharedPreferences("FieldUser", 0).getBoolean(
                "night_mode", false);
        textFloor = context.getResources().getString(R.string.text_floor);
        textFloorDelete = context.getResources().getString(R.string.text_floor_delete);
        textLV = context.getResources().getString(R.string.text_grade_lv);
        // Pixels per density-independent pixel. For example, 480 dpi gives 3.0; without a dpi, the
        // stored density is used unchanged.
        if (Si.si().sDpi > 0) {
            scale = Si.si().sDpi / 160.0f;
        } else {
            scale = Si.si().sDensity;
        }


    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes to it appear after the adapter is notified.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID follows the slot rather than the post when items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reloads the radius if it was read as below 1.
        if (headerRadius < 1) {
            headerRadius = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.img_floor_header_round);
        }
        // Inflates and looks up views only when there is no recycled row; the holder is stored as
        // the row's tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.imgHeader = (MySimpleDraweeView) convertView
                    .findViewById(R.id.img_header);
            holder.imgLuzhu = (TextView) convertView.findViewById(R.id.img_louzhu);
            holder.textUserName = (TextView) convertView
                    .findViewById(R.id.text_user_name);
            holder.btnLevel = (Button) convertView.findViewById(R.id.btn_level);
            holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            holder.textContent = (TextView) convertView
                    .findViewById(R.id.text_content);

            holder.llHeader = (RelativeLayout) convertView.findViewById(R.id.ll_head);
            holder.textReplayPrevious = (TextView) convertView
                    .findViewById(R.id.text_replay_previous);
            holder.img1 = (MySimpleDraweeView) convertView.findViewById(R.id.img_1);
            holder.img2 = (MySimpleDraweeView) convertView.findViewById(R.id.img_2);
            holder.img3 = (MySimpleDraweeView) convertView.findViewById(R.id.img_3);
            holder.img4 = (MySimpleDraweeView) convertView.findViewById(R.id.img_4);
            holder.img5 = (MySimpleDraweeView) convertView.findViewById(R.id.img_5);
            holder.img6 = (MySimpleDraweeView) convertView.findViewById(R.id.img_6);

            // Image taps go to the activity. setImgs stamps each image with its row position and
            // slot index so the handler can tell which picture was tapped.
            holder.img1.setOnClickListener((View.OnClickListener) mContext);
            holder.img2.setOnClickListener((View.OnClickListener) mContext);
            holder.img3.setOnClickListener((View.OnClickListener) mContext);
            holder.img4.setOnClickListener((View.OnClickListener) mContext);
            holder.img5.setOnClickListener((View.OnClickListener) mContext);
            holder.img6.setOnClickListener((View.OnClickListener) mContext);

            holder.giftv1 = (TextView) convertView.findViewById(R.id.tv_gif_1);
            holder.giftv2 = (TextView) convertView.findViewById(R.id.tv_gif_2);
            holder.giftv3 = (TextView) convertView.findViewById(R.id.tv_gif_3);
            holder.giftv4 = (TextView) convertView.findViewById(R.id.tv_gif_4);
            holder.giftv5 = (TextView) convertView.findViewById(R.id.tv_gif_5);
            holder.giftv6 = (TextView) convertView.findViewById(R.id.tv_gif_6);
            holder.textGroup = (TextView) convertView.findViewById(R.id.tv_group_name);

            // The long-press handler can read the tag set on textContent below, which holds either
            // the post content or the warning text.
            holder.textContent
                    .setOnLongClickListener((View.OnLongClickListener) mContext);

            holder.rv1 = convertView.findViewById(R.id.rv1);
            holder.rv2 = convertView.findViewById(R.id.rv2);
            holder.rv3 = convertView.findViewById(R.id.rv3);
            holder.rv4 = convertView.findViewById(R.id.rv4);
            holder.rv5 = convertView.findViewById(R.id.rv5);
            holder.rv6 = convertView.findViewById(R.id.rv6);

            // Parallel arrays index the six slots: slot i uses rvs[i] as its container, imgs[i] as
            // its picture and giftags[i] as its GIF marker.
            holder.rvs = new View[]{holder.rv1, holder.rv2, holder.rv3, holder.rv4,
                    holder.rv5, holder.rv6};
            holder.imgs = new MySimpleDraweeView[]{holder.img1, holder.img2,
                    holder.img3, holder.img4, holder.img5, holder.img6};
            holder.giftags = new TextView[]{holder.giftv1, holder.giftv2,
                    holder.giftv3, holder.giftv4, holder.giftv5, holder.giftv6};

            holder.textReward = (TextView) convertView.findViewById(R.id.text_reward);
            holder.btnLikes = (ImageView) convertView.findViewById(R.id.imgbtn_likes);
            holder.txtLikes = (TextView) convertView.findViewById(R.id.text_praise);
            holder.llLikes = (LinearLayout) convertView.findViewById(R.id.ll_likes);
            holder.ivDivider = (ImageView) convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Poster p = mData.get(position);
        holder.llHeader.setOnClickListener(this);
        // The Poster tag is what onClick's ll_head case reads to build the menu.
        holder.llHeader.setTag(p);
        holder.imgHeader.setImageURI(Uri.parse(p.publisher.avatar.url));
        holder.textUserName.setText(p.getPublisher().getNick());
        // Shows the author marker only on floors posted by the topic creator. A topic without a
        // creator_id marks no rows.
        if (p.publisher_id.equals(topic.creator_id)) {
            holder.imgLuzhu.setVisibility(View.VISIBLE);
        } else {
            holder.imgLuzhu.setVisibility(View.GONE);
        }
        holder.btnLevel.setText(textLV + p.publisher.grade.level);
        // Background bands cover three levels each (1–3, 4–6 … 13–15), and levels from 16 up share one.
        if (p.publisher.grade.level <= 3) {
            holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background3);
        } else if (p.publisher.grade.level <= 6) {
            holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background6);
        } else if (p.publisher.grade.level <= 9) {
            holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background9);
        } else if (p.publisher.grade.level <= 12) {
            holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background12);
        } else if (p.publisher.grade.level <= 15) {
            holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background15);
        } else {
            holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background16);
        }

        // The floor number and the local creation time form the time line, separated by three
        // spaces.
        String floor = p.getFloor();


        holder.textTime.setText(floor + textFloor + "   " + TimeFormating.getLocalTime(p.getCreate_time()));


        // The reply quote starts hidden and is shown only for a post that replies to an earlier
        // floor.
        holder.textReplayPrevious.setVisibility(View.GONE);
        // For a publisher with status "2", all six image slots are hidden and the warning text
        // stands in for both the content and its tag.
        if (p.publisher.status.equals("2")) {
            for (int i = 0; i < holder.imgs.length; i++) {
                holder.rvs[i].setVisibility(View.GONE);
            }
            holder.textContent.setVisibility(View.VISIBLE);
            holder.textContent.setText(textWarn);
            holder.textContent.setTag(textWarn);
        } else {
            if (p.replied_floor > 0) {
                holder.textReplayPrevious.setVisibility(View.VISIBLE);
                // A missing replied post is replaced by a placeholder whose content is
                // textFloorDelete. The placeholder is stored on the Poster itself, so later binds
                // of the row reuse it.
                if (p.replied_post == null) {
                    p.replied_post = new Poster();
                    p.replied_post.content = textFloorDelete;
                }
                holder.textReplayPrevious.setText("  回复" + p.replied_floor
                        + textFloor + "的话题：" + p.replied_post.content);
            }
            // Empty content hides the text view but still sets its text and tag, so a recycled row
            // keeps no old content.
            boolean isHide = p.getContent().length() == 0;
            holder.textContent.setVisibility(isHide ? View.GONE : View.VISIBLE);
            holder.textContent.setText(p.getContent());
            holder.textContent.setTag(p.getContent());
            setImgs(holder, p.getImages(), position);
        }

        // The reward line is hidden first; setRewards shows it again only when the post has at
        // least one reward.
        holder.textReward.setVisibility(View.GONE);
        setRewards(holder, p);

        // set likes
        if (p.is_liked) {
            holder.btnLikes.setImageResource(R.drawable.icon_praise_s);
            holder.txtLikes.setTextColor(Color.parseColor("#f7943d"));
        } else {
            holder.btnLikes.setImageResource(R.drawable.icon_praise);
            holder.txtLikes.setTextColor(Color.parseColor("#b4b4b4"));
        }

        holder.llLikes.setOnClickListener((View.OnClickListener) mContext);
        holder.llLikes.setTag(p);
        // A zero like count hides the number and leaves only the icon.
        if (p.stat.like_count == 0) {
            holder.txtLikes.setVisibility(View.GONE);
        } else {
            holder.txtLikes.setVisibility(View.VISIBLE);
            holder.txtLikes.setText(String.valueOf(p.stat.like_count));
        }
        // On the first row, when it belongs to the topic creator, the likes area gives way to the
        // group title, and taps on the title go to the activity. All other rows show likes.
        if (position==0&&p.publisher_id.equals(topic.creator_id)) {
            holder.llLikes.setVisibility(View.GONE);
            holder.textGroup.setVisibility(View.VISIBLE);
            holder.textGroup.setText(topic.group.title);
            holder.textGroup.setOnClickListener((View.OnClickListener) mContext);
        } else {
            holder.llLikes.setVisibility(View.VISIBLE);
            holder.textGroup.setVisibility(View.GONE);
        }


        return convertView;

    }

    /**
     * Joins reward givers' names with a separator and then adds a count phrase and an amount
     * phrase. For example, givers A and B with total 2 give "A、B" with no count phrase, followed
     * by the fixed amount text around the amount. The line is tagged with the post id.
     */
    public void setRewards(ViewHolder holder, Poster p) {
        if (p.rewards != null && p.rewards.rewards != null && p.rewards.rewards.size() > 0) {
            List<Poster.PostReward> list = p.rewards.rewards;
            String names = "";
            for (int i = 0; i < list.size(); i++) {
                Poster.PostReward reward = list.get(i);

                if (names.length() == 0) {
                    names += reward.user.getName();
                } else {
                    names += "、" + reward.user.getName();
                }
            }
            // The count phrase appears only when total is 4 or more.
            names += p.rewards.total < 4 ? "" : mContext.getString(R.string.text_reward_1) + p.rewards.total + mContext.getString(R.string.text_reward_2);
            names += "  打赏" + p.rewards.amount + "个香蕉";
            holder.textReward.setText(names);
            holder.textReward.setVisibility(View.VISIBLE);
            holder.textReward.setTag(p.id);
            holder.textReward.setOnClickListener(this);
        }
    }

    /**
     * Shows one slot per image, up to six, and hides the rest. Each picture gets fixedImageWidth
     * and a height that keeps its aspect ratio.
     */
    public void setImgs(ViewHolder holder, List<Image> list, int position) {
        int j = list.size();
        for (int i = 0; i < j; i++) {
            // Only six slots exist. Returning here also skips the hiding loop, which has nothing
            // left to hide because all six slots are in use.
            if (i > 5) {
                return;
            }
            holder.rvs[i].setVisibility(View.VISIBLE);
            MySimpleDraweeView img = holder.imgs[i];
            // Row position, view id and index identify the slot for the activity's click handler.
            img.setPosition(position);
            img.setId(i);
            img.index = i;
            Image m = list.get(i);
            // The returned Size gives the first height estimate, and its url is used for GIFs.
            Image.Size size = ThumbsGrope.getURLGif(m);
            int width = size.getWidth();
            int height = size.getHeight();
            fixedImageWidth = ViewUtils.getScreenWidth(mContext);
            int imgH = 0;
            // Scales the height to the fixed width. For example, a 1080 px width and a 600×400
            // image give 1080·400/600 = 720. A zero side leaves the height at 0.
            if (!(width == 0 || height == 0)) {
                imgH = fixedImageWidth * size.getHeight() / size.getWidth();
            }
            Uri uri;
            String sizeUrl = size.url;
            String imgUrl = m.url;
            // Null URLs become empty so the substring below has a string to work on. An empty or
            // dotless URL takes the whole string as its extension, because lastIndexOf returns -1
            // and the substring starts at 0.
            if(sizeUrl==null){
                sizeUrl="";
            }
            if(imgUrl==null){
                imgUrl="";
            }

            // A GIF loads from the Size URL and shows its marker. Other images load the full URL
            // and take their height from pixel_size; a parse failure or a zero width is caught and
            // keeps the earlier height.
            if ("gif".equalsIgnoreCase(imgUrl.substring(imgUrl.lastIndexOf(".") + 1))) {
                holder.giftags[i].setVisibility(View.VISIBLE);
                uri = Uri.parse(sizeUrl);
            } else {
                uri = Uri.parse(imgUrl);
                holder.giftags[i].setVisibility(View.GONE);
                try {
                    int w = Integer.parseInt(m.pixel_size.get(0));
                    int h = Integer.parseInt(m.pixel_size.get(1));
                    imgH = fixedImageWidth * h / w;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            resetSize(img, imgH);

            img.setVisibility(View.VISIBLE);
            img.setImageURI(uri);

        }
        // Hides the slots past the last image, for example slots 3 to 5 when a post has three
        // images.
        for (int i = j; i < holder.imgs.length; i++) {
            holder.rvs[i].setVisibility(View.GONE);
        }
    }

    /**
     * Applies fixedImageWidth and the given height to the view's existing layout params. A view
     * without params throws, and the error is only printed.
     */
    public void resetSize(View img, int imgH) {
        try {
            ViewGroup.LayoutParams lp = img.getLayoutParams();
            lp.width = fixedImageWidth;
            lp.height = imgH;
            img.setLayoutParams(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id. The reward, trash and set cases expect the Poster tag that showReward
     * and showSet copy from the view that opened them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three reward buttons send amounts 1, 2 and 5 for the tagged post and its topic
            // after closing all dialogs.
            case R.id.btn_reward_1:
                cancelDialog();
                if (v.getTag() instanceof Poster) {
                    Poster mPoster = (Poster) v.getTag();
                    ManageTopicReq.setCoin(mContext, 1, mPoster.id, mPoster.topic_id);
                }
                break;
            case R.id.btn_reward_2:
                cancelDialog();
                if (v.getTag() instanceof Poster) {
                    Poster mPoster = (Poster) v.getTag();
                    ManageTopicReq.setCoin(mContext, 2, mPoster.id, mPoster.topic_id);
                }
                break;
            case R.id.btn_reward_3:
                cancelDialog();
                if (v.getTag() instanceof Poster) {
                    Poster mPoster = (Poster) v.getTag();
                    ManageTopicReq.setCoin(mContext, 5, mPoster.id, mPoster.topic_id);
                }
                break;
            case R.id.ll_head:
                Poster post = (Poster) v.getTag();
                // no menu for the author's own first floor
                if (!IxlazaAPP.user.id.equals(post.publisher_id)||!post.floor.equals("1")){
                    // IxlazaAPP.user must be non-null here.
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.dialog_invitation_detail_manange, null);

                    // Builds the dialog anew on each header tap and keeps it in alert so the menu
                    // buttons can dismiss it.
                    alert = new Dialog(mContext, R.style.dialog_77000000);
                    alert.setContentView(view);

                    View setReplyV = view.findViewById(R.id.btn_given);
                    View setLetterV = view.findViewById(R.id.btn_letter);
                    View setReplyVV = view.findViewById(R.id.btn_reply);
                    View setLookV = view.findViewById(R.id.btn_look_up);
                    View setCancleV = view.findViewById(R.id.btn_cancle);
                    View setTrashV = view.findViewById(R.id.btn_trash);

                    // On the user's own post past floor 1, the menu offers only trash and cancel,
                    // with the other buttons and dividers hidden. For other users' posts, reward
                    // and reply carry the Poster, while letter and look-up carry the publisher,
                    // which the letter and look-up cases cast to User.
                    if (!post.floor.equals("1") && IxlazaAPP.user.id.equals(post.publisher_id)) {
                        setTrashV.setVisibility(View.VISIBLE);
                        setTrashV.setTag(post);
                        setTrashV.setOnClickListener(this);
                        view.findViewById(R.id.divider_1).setVisibility(View.GONE);
                        view.findViewById(R.id.divider_2).setVisibility(View.GONE);
                        view.findViewById(R.id.divider_3).setVisibility(View.GONE);
                        setReplyV.setVisibility(View.GONE);
                        setLetterV.setVisibility(View.GONE);
                        setReplyVV.setVisibility(View.GONE);
                        setLookV.setVisibility(View.GONE);
                    } else {
                        setReplyV.setTag(post);
                        setLetterV.setTag(post.publisher);
                        setReplyVV.setTag(post);
                        setLookV.setTag(post.publisher);

                        setReplyV.setOnClickListener(this);
                        setLetterV.setOnClickListener(this);
                        setReplyVV.setOnClickListener(this);
                        setLookV.setOnClickListener(this);
                    }
                    setCancleV.setOnClickListener(this);

                    // Makes the window full-screen with a transparent background and bottom
                    // gravity, so the menu sits at the screen's bottom edge.
                    Window window = alert.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setAttributes(wl);
                    window.setGravity(Gravity.BOTTOM);
                    alert.show();
                }
                break;
            // Needs the context to be a PostDetailActivity, which receives the same tagged view.
            case R.id.btn_reply:
                alert.dismiss();
                ((PostDetailActivity) mContext).onClick(v);
                break;
            case R.id.btn_letter:
                alert.dismiss();
                mContext.startActivity(new Intent(mContext, MyLettersConversations.class).putExtra("user", (User) v.getTag()));
                break;
            case R.id.btn_look_up:
                alert.dismiss();
                mContext.startActivity(new Intent(mContext, OtherIndexCenterActivity.class).putExtra("user", (User) v.getTag()));
                break;
            // Closes the menu and opens the reward dialog; the tagged Poster passes on to the
            // reward buttons.
            case R.id.btn_given:
                alert.dismiss();

                showReward(v);
                break;
            // Trash and set-post taps close every dialog and forward the tagged view to the
            // activity.
            case R.id.btn_trash:
                cancelDialog();
                ((View.OnClickListener) mContext).onClick(v);
                break;
            case R.id.btn_set_post_2:
                cancelDialog();
                ((View.OnClickListener) mContext).onClick(v);
                break;
            case R.id.btn_reward:
                cancelDialog();
                showReward(v);
                break;
            // btn_cancel belongs to the reward and set dialogs and closes all dialogs; btn_cancle
            // below belongs to the header menu and dismisses only it.
            case R.id.btn_cancel:
                cancelDialog();
                break;
            case R.id.btn_cancle:
                alert.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Cancels each open dialog and nulls its field, so a second call does nothing.
     */
    public void cancelDialog() {
        if (dialogManage != null) {
            dialogManage.cancel();
            dialogManage = null;
        }
        if (dialogReward != null) {
            dialogReward.cancel();
            dialogReward = null;
        }
        if (dialogSet != null) {
            dialogSet.cancel();
            dialogSet = null;
        }
        if (alert != null) {
            alert.cancel();
            alert = null;
        }
    }

    /**
     * Builds the post-settings dialog sized from the shared screen info (full width, height minus
     * the status bar) and copies v's tag onto both buttons.
     */
    public void showSet(View v) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_set_post, null);
        dialogSet = new Dialog(mContext, R.style.dialog_77000000);
        dialogSet.setContentView(view);

        Window window = dialogSet.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = Si.si().sWidth;
        wl.height = Si.si().sHeight - Si.si().sBar;
        window.setAttributes(wl);
        int ids[] = {R.id.btn_set_post_2, R.id.btn_cancel};
        for (int i = 0; i < ids.length; i++) {
            View moreV = view.findViewById(ids[i]);
            moreV.setTag(v.getTag());
            moreV.setOnClickListener(this);
        }

        dialogSet.show();
    }

    /**
     * Sizes the reward window to the display width and to the display height minus the top of the
     * visible frame. For example, 2340 − 63 gives 2277. Every button gets v's tag so the reward
     * cases know which post to credit.
     */
    private void showReward(View v) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_reward, null);
        dialogReward = new Dialog(mContext, R.style.dialog_77000000);
        dialogReward.setContentView(view);

        Window window = dialogReward.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        Rect outRect = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        wl.width = metrics.widthPixels;
        wl.height = metrics.heightPixels - outRect.top;

        window.setAttributes(wl);
        int ids[] = {R.id.btn_reward_1, R.id.btn_reward_2,
                R.id.btn_reward_3, R.id.btn_cancel};
        for (int i = 0; i < ids.length; i++) {
            View moreV = view.findViewById(ids[i]);
            moreV.setTag(v.getTag());
            moreV.setOnClickListener(this);
        }

        dialogReward.show();
    }

    /**
     * Holds the views of one inflated row, stored as that row's tag.
     */
    static class ViewHolder {
        View[] rvs;
        TextView txtLikes;
        ImageView btnLikes, ivDivider;
        LinearLayout llLikes;
        RelativeLayout llHeader;
        MySimpleDraweeView imgHeader, img1, img2, img3, img4, img5, img6;
        MySimpleDraweeView[] imgs;
        TextView textTime, textReplayPrevious, textReward;
        TextView textUserName, textGroup;
        TextView giftv1, giftv2, giftv3, giftv4, giftv5, giftv6;
        TextView[] giftags;
        TextView textContent, imgLuzhu;
        Button btnLevel;
        View rv1, rv2, rv3, rv4, rv5, rv6;
    }
}
