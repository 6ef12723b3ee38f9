/*
 * Binds a list of Poster replies in a topic detail screen to recycled row views, and handles taps
 * on those rows and on the popup dialogs it builds. getView fills a cached ViewHolder for each
 * row: avatar, title badge, level, floor and time, content or a warning, a quoted reply, up to six
 * images, rewards, likes and a video card. setImgs and resetSize size each image to the screen
 * width. Taps on the header, video card, reward line and dialog buttons reach onClick, which opens
 * the management dialog or the reward dialog, or forwards the tap to the host activity. Many paths
 * cast the context to PostDetailActivity, OnClickListener or OnLongClickListener, so the host must
 * be all three; the dialog fields are shared state that cancelDialog clears, and the public topic
 * field must be set before binding for the creator checks to match.
 */
package com.selrivio.adapter.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.ixlaza.downloader.ac.VideoWebActivity;
import com.ixlaza.downloader.dialog.GagTopicAlert;
import com.ixlaza.downloader.util.ViewUtils;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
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
 * Adapter that also acts as the click listener for its own row parts and for the buttons inside
 * the dialogs it creates, dispatching on view id in onClick.
 */
public class InvitationDetailItemAdapter extends BaseAdapter implements
        OnClickListener {
    /**
     * Topic the rows belong to; getView compares each poster's publisher_id with its creator_id,
     * and reads its group title for the first row, so callers replace this before the list is
     * shown.
     */
    public  Topic                       topic        = new Topic();
    private BaseActivity mContext;
    private LayoutInflater              mInflater;
    private List<Poster>                mData;
    private int                         mResource;
    /**
     * Each dialog field holds the dialog currently shown for that purpose, or null; cancelDialog
     * cancels and nulls them.
     */
    private Dialog dialogReward;
    private Dialog dialogSet;
    private Dialog alert;
    private boolean isNightMode;

    /**
     * Caches resource strings, the header size and the night-mode flag up front so getView does
     * not look them up on every bind. data is kept by reference, so changes the caller makes to
     * the list show after notifyDataSetChanged.
     */
    public InvitationDetailItemAdapter(BaseActivity context,
            List<Poster> data, int resource) {
        super();
        mContext = context;
        mData = data;
        mResource = resource;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = mContext.getResources();
        textWarn = res.getString(R.string.text_topic_warn);
        // Header size in pixels; getView reloads it if it is still below 1.
        hs = res.getDimensionPixelOffset(R.dimen.img_floor_header_round);

        // The width is only derived once the screen width is known (non-zero); it is the screen
        // width minus four border widths, otherwise the field keeps its default of 400. setImgs
        // later overwrites it.
        if (Si.si().sWidth != 0) {
            fixedImageWidth = Si.si().sWidth
                    - res.getDimensionPixelOffset(R.dimen.normal_dimen_border)
                    * 4;
        }
        // Night mode is read once here, so a change to the preference only applies to adapters
        // built after it.
        SharedPreferences shared = mContext.getSharedPreferences("FieldUser", 0);
        isNightMode = shared.getBoolean("night_mode", false);
        textFloor = context.getResources().getString(R.string.text_floor);
        textFloorDelete = context.getResources().getString(
                R.string.text_floor_delete);
        // textLV is static, so each new adapter overwrites the level prefix shared by all
        // instances.
        textLV = context.getResources().getString(R.string.text_grade_lv);

        // Pixels per density-independent pixel: dpi divided by the 160 baseline (480 dpi gives
        // 3.0); if the dpi is unknown the stored density is used instead.
        if (Si.si().sDpi > 0) {
            scale = Si.si().sDpi / 160.0F;
        } else {
            scale = Si.si().sDensity;
        }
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
        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    private int hs;

    /**
     * Builds the row in a fixed order; every visibility that one poster can change is set again on
     * every bind, because a recycled row still carries the previous poster's state.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (hs < 1) {
            hs = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.img_floor_header_round);
        }
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. The holder then stores
        // every child view, and the image, slot and gif-tag views are also grouped into parallel
        // arrays indexed by slot 0 to 5.
        if (v == null) {
            v = mInflater.inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.imgHeader = (MySimpleDraweeView) v
                    .findViewById(R.id.img_header);
            holder.imgLuzhu = (TextView) v.findViewById(R.id.img_louzhu);
            holder.textUserName = (TextView) v.findViewById(R.id.text_user_name);
            holder.btnLevel = (Button) v.findViewById(R.id.btn_level);
            holder.btn_gm = (Button) v.findViewById(R.id.btn_gm);

            holder.textTime = (TextView) v.findViewById(R.id.text_time);
            
            holder.textContent = (TextView) v.findViewById(R.id.text_content);
            holder.llHeader = (RelativeLayout) v.findViewById(R.id.ll_head);
            holder.textReplayPrevious = (TextView) v
                    .findViewById(R.id.text_replay_previous);
            
            holder.img1 = (MySimpleDraweeView) v.findViewById(R.id.img_1);
            holder.img2 = (MySimpleDraweeView) v.findViewById(R.id.img_2);
            holder.img3 = (MySimpleDraweeView) v.findViewById(R.id.img_3);
            holder.img4 = (MySimpleDraweeView) v.findViewById(R.id.img_4);
            holder.img5 = (MySimpleDraweeView) v.findViewById(R.id.img_5);
            holder.img6 = (MySimpleDraweeView) v.findViewById(R.id.img_6);

            // Image taps and long presses on the content go to the host activity, not to this
            // adapter.
            holder.img1.setOnClickListener((OnClickListener) mContext);
            holder.img2.setOnClickListener((OnClickListener) mContext);
            holder.img3.setOnClickListener((OnClickListener) mContext);
            holder.img4.setOnClickListener((OnClickListener) mContext);
            holder.img5.setOnClickListener((OnClickListener) mContext);
            holder.img6.setOnClickListener((OnClickListener) mContext);
            holder.giftv1 = (TextView) v.findViewById(R.id.tv_gif_1);
            holder.giftv2 = (TextView) v.findViewById(R.id.tv_gif_2);
            holder.giftv3 = (TextView) v.findViewById(R.id.tv_gif_3);
            holder.giftv4 = (TextView) v.findViewById(R.id.tv_gif_4);
            holder.giftv5 = (TextView) v.findViewById(R.id.tv_gif_5);
            holder.giftv6 = (TextView) v.findViewById(R.id.tv_gif_6);
            holder.textGroup = (TextView) v.findViewById(R.id.tv_group_name);
            holder.textContent.setOnLongClickListener((OnLongClickListener) mContext);
            holder.rv1 = v.findViewById(R.id.rv1);
            holder.rv2 = v.findViewById(R.id.rv2);
            holder.rv3 = v.findViewById(R.id.rv3);
            holder.rv4 = v.findViewById(R.id.rv4);
            holder.rv5 = v.findViewById(R.id.rv5);
            holder.rv6 = v.findViewById(R.id.rv6);
            holder.rvs = new View[] { holder.rv1, holder.rv2, holder.rv3,
                    holder.rv4, holder.rv5, holder.rv6 };
            holder.imgs = new MySimpleDraweeView[] { holder.img1, holder.img2,
                    holder.img3, holder.img4, holder.img5, holder.img6 };
            holder.giftags = new TextView[] { holder.giftv1, holder.giftv2,
                    holder.giftv3, holder.giftv4, holder.giftv5, holder.giftv6 };
            holder.textReward = (TextView) v.findViewById(R.id.text_reward);
            holder.btnLikes = (ImageView) v.findViewById(R.id.imgbtn_likes);
            holder.txtLikes = (TextView) v.findViewById(R.id.text_praise);
            holder.llLikes = (LinearLayout) v.findViewById(R.id.ll_likes);
            holder.ivDivider = (ImageView) v.findViewById(R.id.iv_divider);
          
            holder.video = (RelativeLayout) v.findViewById(R.id.video);
            holder.video_title = (TextView) v.findViewById(R.id.video_title);
            holder.video_content = (TextView) v.findViewById(R.id.video_content);
            holder.video_img = (ImageView) v.findViewById(R.id.video_img);
            
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final Poster poster = mData.get(position);

        //初始化视频文件
        try {
        	// The video card shows only when the post has a video with a non-empty url. Any
        	// exception while filling it, such as a null url, hides the card instead of failing
        	// the whole row.
        	if (poster.video_id!=null&&!poster.video_id.video_url.isEmpty()) {
        		holder.video.setVisibility(View.VISIBLE);
        		holder.video.setOnClickListener(this);
        		// The video object rides on the card's tag so that onClick can pass it on to the
        		// video page.
        		holder.video.setTag(poster.video_id);
        		holder.video_title.setText(poster.video_id.display_name);
        		holder.video_content.setText(poster.video_id.summary);
            	ImageDisplayTools.displayImage(poster.video_id.image_url,holder.video_img);
            	holder.video_img.setTag(poster.video_id.image_url);
            	holder.video_img.setOnClickListener((OnClickListener) mContext);
        	}else {
        		holder.video.setVisibility(View.GONE);
        	}		
		} catch (java.lang.Exception e) {
			holder.video.setVisibility(View.GONE);
		}
        
        
        
        // The header tag carries the whole poster, which onClick reads to build the management
        // dialog.
        holder.llHeader.setOnClickListener(this);
        holder.llHeader.setTag(poster);

        holder.btn_gm.setVisibility(View.VISIBLE);
        // Honor codes 1 to 4 each show their own title text on the badge; any other code,
        // including 0, hides the badge.
        if (poster.publisher.honor == 1) {
            holder.btn_gm.setText("船长");
        } else if (poster.publisher.honor == 2) {
            holder.btn_gm.setText("指挥官");
        } else if (poster.publisher.honor == 3) {
            holder.btn_gm.setText("大副");
        } else if (poster.publisher.honor == 4) {
            holder.btn_gm.setText("水手长");
        } else {
            holder.btn_gm.setVisibility(View.GONE);
        }

        holder.imgHeader.setImageURI(Uri.parse(poster.publisher.avatar.url));
        holder.textUserName.setText(poster.getPublisher().getNick());
        // Marks the author of the topic; if creator_id was never set on topic, no row matches.
        if (poster.publisher_id.equals(topic.creator_id)) {
            holder.imgLuzhu.setVisibility(View.VISIBLE);
        } else {
            holder.imgLuzhu.setVisibility(View.GONE);
        }

      
        // Level label is the shared prefix followed by the number, for example prefix plus 7.
        holder.btnLevel.setText(textLV + poster.publisher.grade.level);
        // Background buckets run by level up to 16. A level above 16 uses the level-16 background.
        if (poster.publisher.grade.level <=3) {
        	holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background3);
		}else if (poster.publisher.grade.level <=6) {
			holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background6);
		}else if (poster.publisher.grade.level <=9) {
			holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background9);
		}else if (poster.publisher.grade.level <=12) {
			holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background12);
		}else if (poster.publisher.grade.level <=15) {
			holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background15);
		}else {
			holder.btnLevel.setBackgroundResource(R.drawable.shape_lv_background16);
		}
        String floor = poster.getFloor();
        // The time line is the floor number, the floor suffix, three spaces and the local creation
        // time.
        holder.textTime.setText(floor + textFloor + "   "
                + TimeFormating.getLocalTime(poster.getCreate_time()));
        // The quoted-reply line starts hidden and is shown again only for a reply to an earlier
        // floor.
        holder.textReplayPrevious.setVisibility(View.GONE);
        // Publisher status "2" replaces the content with the warning text and hides all six image
        // slots, so none of the poster's own text or images are shown.
        if (poster.publisher.status.equals("2")) {
            holder.textContent.setText(textWarn);
            holder.textContent.setVisibility(View.VISIBLE);
            holder.textContent.setTag(textWarn);
            for (int i = 0; i < holder.imgs.length; i++) {
                holder.rvs[i].setVisibility(View.GONE);
            }
        } else {
            // For a reply whose quoted post is missing, a placeholder poster holding the
            // deleted-floor text is written into the data item itself, so later binds reuse it.
            if (poster.replied_floor > 0) {
                holder.textReplayPrevious.setVisibility(View.VISIBLE);
                if (poster.replied_post == null) {
                    poster.replied_post = new Poster();
                    poster.replied_post.content = textFloorDelete;
                }
                holder.textReplayPrevious.setText("  回复" + poster.replied_floor
                        + textFloor + "的话题：" + poster.replied_post.content);
            }
            // Empty content hides the text view, leaving only the images or video.
            holder.textContent.setVisibility(poster.getContent().length() == 0 ? View.GONE
                    : View.VISIBLE);
            
            
          
			holder.textContent.setText(poster.getContent());
			
			holder.textContent.setTag(poster.getContent());
			holder.textContent.setOnLongClickListener((OnLongClickListener) mContext);
			
            setImgs(holder, poster.getImages(), position);
        }
        // The reward line is hidden first because setRewards only ever shows it, and only when
        // there are rewards.
        holder.textReward.setVisibility(View.GONE);
        setRewards(holder, poster);

        // Liked posts get the filled icon and an orange count; unliked ones get the plain icon and
        // a grey count.
        if (poster.is_liked) {
            holder.btnLikes.setImageResource(R.drawable.icon_praise_s);
            holder.txtLikes.setTextColor(Color.parseColor("#f7943d"));
        } else {
            holder.btnLikes.setImageResource(R.drawable.icon_praise);
            holder.txtLikes.setTextColor(Color.parseColor("#b4b4b4"));
        }

        holder.llLikes.setOnClickListener((OnClickListener) mContext);
        // The likes area passes the poster to the host activity through its tag.
        holder.llLikes.setTag(poster);

        // A zero count hides the number and leaves only the icon.
        if (poster.stat.like_count == 0) {
            holder.txtLikes.setVisibility(View.GONE);
        } else {
            holder.txtLikes.setVisibility(View.VISIBLE);
            holder.txtLikes.setText(String.valueOf(poster.stat.like_count));
        }

        // On the first row, when the topic's creator wrote it, the likes area is replaced by the
        // group title link.
        if (position == 0 && poster.publisher_id.equals(topic.creator_id)) {
            holder.llLikes.setVisibility(View.GONE);
            holder.textGroup.setVisibility(View.VISIBLE);
            holder.textGroup.setText(topic.group.title);
            holder.textGroup.setOnClickListener((OnClickListener) mContext);
        } else {
            holder.llLikes.setVisibility(View.VISIBLE);
            holder.textGroup.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Writes a summary of who rewarded the post, how many in total and how much, into the reward
     * line. If the reward list is null or empty the line is left as getView set it.
     */
    public void setRewards(ViewHolder holder, Poster poster) {
        // 哪些人打赏了几个香蕉等于多少人打赏了 多少个香蕉...
        if (poster.rewards != null && poster.rewards.rewards != null
                && poster.rewards.rewards.size() > 0) {
            List<Poster.PostReward> rewards = poster.rewards.rewards;
            String str = "";
            // Names are joined with the separator, with none before the first name: A, B gives
            // A、B.
            for (int i = 0; i < rewards.size(); i++) {
                Poster.PostReward reward = rewards.get(i);
                if (str.length() == 0) {
                    str += reward.user.getName();
                } else {
                    str += "、" + reward.user.getName();
                }
            }

            // The total phrase is added only when at least four people rewarded; a total of 5
            // appends text_reward_1, 5 and text_reward_2, while a total of 3 adds nothing here.
            // The amount always follows.
            str += (poster.rewards.total < 4) ? ""
                    : mContext.getString(R.string.text_reward_1)
                            + poster.rewards.total
                            + mContext.getString(R.string.text_reward_2);
            str += "  打赏" + poster.rewards.amount + "个香蕉";

            holder.textReward.setText(str);
            holder.textReward.setVisibility(View.VISIBLE);
            // The tag holds the post id, not the poster, and the tap is handled by this adapter's
            // onClick, where no case matches that id.
            holder.textReward.setTag(poster.id);
            holder.textReward.setOnClickListener(this);
        }
    }

    /**
     * Shows one slot per image, capped at six, sizes each to the full screen width with its height
     * in proportion, and hides the unused slots.
     */
    public void setImgs(ViewHolder holder, List<Image> list, int position) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Images past the sixth are ignored, since there are only six slots.
            if (i > 5) {
                break;
            }

            holder.rvs[i].setVisibility(View.VISIBLE);
            int nWidth = 0;
            int nHeight = 0;
            int addNum = 0;
            MySimpleDraweeView v = holder.imgs[i];
            // Each image view records the row position and its slot number, so the host activity's
            // click handler can tell which picture of which post was tapped. setId replaces the
            // layout id with 0 to 5.
            v.setPosition(position);
            v.setId(i);
            v.index = i;
            Image image = list.get(i);

            // Height from the thumbnail size: with a screen width of 1080 and a 400 by 300
            // thumbnail, the height is 1080 * 300 / 400 = 810. A zero width or height gives a
            // height of 0.
            Image.Size size1 = ThumbsGrope.getURLGif(image);
                nWidth = size1.getWidth();
                nHeight = size1.getHeight();
            // fixedImageWidth is set to the current screen width on every image, so resetSize and
            // later rows use that width and not the one from the constructor.
            fixedImageWidth = ViewUtils.getScreenWidth(mContext);
            if (nWidth != 0 && nHeight != 0) {
                nHeight = fixedImageWidth * size1.getHeight()
                        / size1.getWidth();
            } else {
                nHeight = addNum;
            }
            String url1 = size1.url;
            String url2 = image.url;
            // Null urls become empty strings so that substring and the display call never see
            // null.
            if (url1 == null) {
                url1 = "";
            }
            if (url2 == null) {
                url2 = "";
            }
            // The extension is the text after the last dot; a url with no dot gives the whole
            // string, because lastIndexOf returns -1.
            String ext = url2.substring(url2.lastIndexOf(".") + 1);
            // GIFs keep the url from getURLGif and show the gif tag. Other images switch to the
            // original url and take their height from its pixel size instead.
            if ("gif".equalsIgnoreCase(ext)) {
                holder.giftags[i].setVisibility(View.VISIBLE);
            } else {
                url1 = image.url;
                holder.giftags[i].setVisibility(View.GONE);
                // height from the image's own pixel size
                try {
                    // pixel_size holds width then height as strings. Missing entries, text that is
                    // not a number or a zero width throw, are caught, and leave the
                    // thumbnail-based height in place.
                    int pixelWidth = Integer.parseInt(image.pixel_size.get(0));
                    int pixelHeight = Integer.parseInt(image.pixel_size.get(1));
                    nHeight = fixedImageWidth * pixelHeight / pixelWidth;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            resetSize(v, nHeight);
            v.setVisibility(View.VISIBLE);
            ImageDisplayTools.displayImage(url1, v);
        }
        // Slots from the image count up to six are hidden, for a recycled row that showed more
        // images before.
        if (size < holder.imgs.length) {
            for (int i = size; i < holder.imgs.length; i++) {
                holder.rvs[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the view to the current fixedImageWidth and the given height. If the view has no layout
     * params, the resulting exception is caught and the size is left unchanged.
     */
    public void resetSize(View v, int height) {
        try {
            LayoutParams params = v.getLayoutParams();
            params.width = fixedImageWidth;
            params.height = height;
        v.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float scale;
    /**
     * Default image width used until the constructor or setImgs sets a real one.
     */
    private int fixedImageWidth = 400;
    private String textFloor = "";
    private String textFloorDelete = "";
    private String textWarn = "";
    private static String textLV = "";

  


    /**
     * Dispatches on view id for every view that has this adapter as its listener, both row parts
     * and dialog buttons. Buttons rely on the tag put there when the row or dialog was built.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.video: {
			  // Opens the video page with the video object from the card's tag; it requires the
			  // host to be a PostDetailActivity.
			  Topic.Video video = (com.selrivio.model.topic.Topic.Video) v
	                    .getTag();
			  Bundle bundle = new Bundle();
			  bundle.putSerializable("video", video);
			  ((PostDetailActivity)mContext).goToPage(mContext, VideoWebActivity.class, bundle);
		}
			break;
        // The three reward buttons send amounts of 1, 2 and 5 for the tagged poster's post and
        // topic. The tag check skips the request if the button was not tagged with a Poster.
        case R.id.btn_reward_1:
            cancelDialog();
            if (v.getTag() instanceof Poster) {
                Poster poster = (Poster) v.getTag();
                ManageTopicReq.setCoin(mContext, 1, poster.id, poster.topic_id);
            }
            break;
        case R.id.btn_reward_2:
            cancelDialog();
            if (v.getTag() instanceof Poster) {
                Poster poster = (Poster) v.getTag();
                ManageTopicReq.setCoin(mContext, 2, poster.id, poster.topic_id);
            }
            break;
        case R.id.btn_reward_3:
            cancelDialog();
            if (v.getTag() instanceof Poster) {
                Poster poster = (Poster) v.getTag();
                ManageTopicReq.setCoin(mContext, 5, poster.id, poster.topic_id);
            }
            break;
        case R.id.ll_head:
            // The management dialog opens for any header tap except the current user's own
            // first-floor post. Each button in it is tagged with the poster, or with the publisher
            // for the letter and profile buttons.
            Poster poster = (Poster) v.getTag();
            if (!(IxlazaAPP.user.id.equals(poster.publisher_id) && poster.floor
                    .equals("1"))) {
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_invitation_detail_manange, null);
                alert = new Dialog(mContext, R.style.dialog_77000000);
                alert.setContentView(v);
                View btnReply = v.findViewById(R.id.btn_reply);
                btnReply.setOnClickListener(this);
                btnReply.setTag(poster);
                View btnGiven = v.findViewById(R.id.btn_given);
                btnGiven.setOnClickListener(this);
                btnGiven.setTag(poster);
                View btnLetter = v.findViewById(R.id.btn_letter);
                btnLetter.setOnClickListener(this);
                btnLetter.setTag(poster.publisher);
                View btnLookUp = v.findViewById(R.id.btn_look_up);
                btnLookUp.setOnClickListener(this);
                btnLookUp.setTag(poster.publisher);
                View btnCancle = v.findViewById(R.id.btn_cancle);
                View btnDelete = v.findViewById(R.id.btn_trash);
                View btnGag = v.findViewById(R.id.btn_gag);
                Button btnGm = (Button) v.findViewById(R.id.btn_gm);
                btnGag.setOnClickListener(this);
                btnGm.setOnClickListener(this);
                // Gag is offered only on other users' posts, and only when the viewer's honor
                // outranks the publisher's according to isGag.
                if (!IxlazaAPP.user.id.equals(poster.publisher_id)) {
                    if (isGag(((PostDetailActivity) mContext).honor,
                            poster.publisher.honor)) {
                        btnGag.setVisibility(View.VISIBLE);
                        btnGag.setOnClickListener(this);
                        btnGag.setTag(poster);
                    } else {
                        btnGag.setVisibility(View.GONE);
                    }
                } else {
                    btnGag.setVisibility(View.GONE);
                }
                // Delete is never offered on floor 1. Otherwise it shows when the viewer outranks
                // the publisher per isDelete, or when the post is the viewer's own.
                if (!poster.floor.equals("1")
                        && isDelete(((PostDetailActivity) mContext).honor,
                                poster.publisher.honor)) {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setTag(poster);
                    btnDelete.setOnClickListener(this);
                } else if (!poster.floor.equals("1")
                        && IxlazaAPP.user.id.equals(poster.publisher_id)) {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setTag(poster);
                    btnDelete.setOnClickListener(this);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }

                // The title button reads as appoint when the publisher has no title (honor 0) and
                // as revoke otherwise; onClick uses that text to choose the action.
                if (isGm(((PostDetailActivity) mContext).honor,
                        poster.publisher.honor)) {
                    if (poster.publisher.honor == 0)
                        btnGm.setText("任命头衔");
                    else {
                        btnGm.setText("撤销头衔");
                    }
                    btnGm.setVisibility(View.VISIBLE);
                    btnGm.setOnClickListener(this);
                    btnGm.setTag(poster);
                } else {
                    btnGm.setVisibility(View.GONE);
                }
                btnCancle.setOnClickListener(this);
                // The dialog fills the window with a transparent background and its content
                // anchored to the bottom.
                Window dialogWindow = alert.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
                dialogWindow
                        .setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setAttributes(lp);
                dialogWindow.setGravity(Gravity.BOTTOM);
                alert.show();
            }
            break;
        // Closes any open dialog, then lets the host activity handle the button.
        case R.id.btn_set_post_2:
            cancelDialog();
            ((OnClickListener)mContext).onClick(v);
            break;
        case R.id.btn_reply:
            // alert is the management dialog opened from ll_head; these buttons only exist inside
            // it, so it is set when they fire.
            alert.dismiss();
            ((PostDetailActivity) mContext).onClick(v);
            break;
        case R.id.btn_cancle:
            alert.dismiss();
            break;
        case R.id.btn_given:
            alert.dismiss();
            // The tapped button carries the poster, and showReward copies that tag onto the reward
            // buttons.
            showReward(v);
            break;
        case R.id.btn_letter:
            alert.dismiss();
            // The letter and profile buttons pass the publisher as the user extra of the started
            // screen.
            mContext.startActivity(new Intent(mContext, MyLettersConversations.class).putExtra("user", (User) v.getTag()));
            break;
        case R.id.btn_look_up:
            alert.dismiss();
            mContext.startActivity(new Intent(mContext, OtherIndexCenterActivity.class).putExtra("user", (User) v.getTag()));
            break;
        case R.id.btn_reward:
            cancelDialog();
            showReward(v);
            break;
        case R.id.btn_gag:
            // Gag and trash open the moderation alert with type 1 or 3 for the tagged poster. The
            // viewer's own post in trash goes to the host activity instead.
            cancelDialog();
            if (v.getTag() instanceof Poster) {
                Poster poster2 = (Poster) v.getTag();
                new GagTopicAlert(mContext, 1).show(poster2.publisher_id, "",
                        poster2);
            }
            break;
        case R.id.btn_trash:
            cancelDialog();
            if (v.getTag() instanceof Poster) {
                Poster poster2 = (Poster) v.getTag();
                if (IxlazaAPP.user.id.equals(poster2.publisher_id)) {
                    ((OnClickListener)mContext).onClick(v);
                } else
                    new GagTopicAlert(mContext, 3).show(poster2.publisher_id,
                            "", poster2);
            }
            break;
        case R.id.btn_cancel:
            cancelDialog();
            break;
        case R.id.btn_gm:
            Poster poster3 = (Poster) v.getTag();
            // The label decides the action: the appoint text means appoint, anything else means
            // revoke. The row index comes from indexOf, which is -1 when the poster is no longer
            // in the list.
            boolean isGm = ((Button) v).getText().equals("任命头衔");
            ((PostDetailActivity) mContext).gm(isGm,
                    poster3.publisher_id, this.mData.indexOf(poster3));
            cancelDialog();
            break;

        default:
            break;
        }
    }

    /**
     * Applies an appoint or revoke to the local data: every post by uid gets honor 4 (appointed)
     * or 0 (revoked), so all that user's rows repaint their badges on the refresh.
     */
    public void gm(boolean isGm, String uid) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).publisher_id.equals(uid)) {
                if (isGm) {
                    mData.get(i).publisher.honor = 4;
                } else {
                    mData.get(i).publisher.honor = 0;
                }
            }
        }
        notifyDataSetChanged();
    }

    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(intent);
    }

    /**
     * Cancels and forgets every dialog that is open, so calling it twice, or with no dialog shown,
     * does nothing.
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
     * Opens the post-settings dialog sized to the stored screen width and to the height minus the
     * status bar. Its two buttons inherit the tapped view's tag so that onClick still knows the
     * post.
     */
    public void showSet(View view0) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_set_post, null);
        dialogSet = new Dialog(mContext, R.style.dialog_77000000);
        dialogSet.setContentView(view);
        Window window = dialogSet.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Si.si().sWidth;
        params.height = Si.si().sHeight - Si.si().sBar;
        window.setAttributes(params);
        int[] args = new int[] { R.id.btn_set_post_2, R.id.btn_cancel };
        for (int i = 0; i < args.length; i++) {
            View v = view.findViewById(args[i]);
            v.setTag(view0.getTag());
            v.setOnClickListener(this);
        }
        dialogSet.show();
    }

    /**
     * Opens the reward dialog, sized to the display width and to the height below the visible
     * frame's top, and copies the source view's tag onto its four buttons. The reward cases need
     * that tag to be a Poster before they send anything.
     */
    private void showReward(View view0) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_reward, null);
        dialogReward = new Dialog(mContext, R.style.dialog_77000000);
        dialogReward.setContentView(view);
        Window window = dialogReward.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        Rect outRect = new Rect();
        mContext.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(outRect);
        params.width = dm.widthPixels;
        params.height = dm.heightPixels - outRect.top;
        window.setAttributes(params);
        int[] args = new int[] { R.id.btn_reward_1, R.id.btn_reward_2,
                R.id.btn_reward_3, R.id.btn_cancel, };
        for (int i = 0; i < args.length; i++) {
            View v = view.findViewById(args[i]);
            v.setTag(view0.getTag());
            v.setOnClickListener(this);
        }
        dialogReward.show();
    }

    private Dialog dialogManage;

    /**
     * Child views of one row, stored on the row's tag when it is inflated so recycled rows skip
     * findViewById. rvs, imgs and giftags are parallel by slot.
     */
    static class ViewHolder {
        MySimpleDraweeView img1;
        MySimpleDraweeView img2;
        MySimpleDraweeView img3;
        MySimpleDraweeView img4;
        MySimpleDraweeView img5;
        MySimpleDraweeView img6;
        MySimpleDraweeView imgHeader;
        Button btnLevel;
        Button btn_gm;
        TextView textUserName;
        TextView textTime;
        TextView textContent;
        TextView textReplayPrevious;
        TextView textReward;
        TextView textGroup;
        View rv1;
        View rv2;
        View rv3;
        View rv4;
        View rv5;
        View rv6;
        View[] rvs;
        TextView giftv1;
        TextView giftv2;
        TextView giftv3;
        TextView giftv4;
        TextView giftv5;
        TextView giftv6;
        MySimpleDraweeView[] imgs;
        TextView[] giftags;
        TextView imgLuzhu;
        ImageView btnLikes;
        TextView txtLikes;
        ImageView ivDivider;
        LinearLayout llLikes;
        RelativeLayout llHeader;
        RelativeLayout video;
        TextView video_title;
        TextView video_content;
        ImageView video_img;
       
    }

    private static final String TYPE_TRASH = "trash";

    /**
     * honor1 is the viewer's honor, honor2 the publisher's. True when the publisher has no title
     * and the viewer has any, or when the viewer holds 1 to 3 and the publisher holds 0 or 4. For
     * example viewer 4 and publisher 0 gives true, viewer 2 and publisher 3 gives false.
     */
    private boolean isDelete(int honor1, int honor2) {
        if (honor2 == 0) {
            if (honor1 != 0) {
                return true;
            }
        }
        if (honor1 == 1 || honor1 == 2 || honor1 == 3) {
            if (honor2 == 0 || honor2 == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isDelete: viewer 3 and publisher 4 gives true, viewer 4 and publisher 4 gives
     * false, and a viewer with 0 never gets true.
     */
    private boolean isGag(int honor1, int honor2) {
        if (honor2 == 0) {
            if (honor1 != 0) {
                return true;
            }
        }
        if (honor1 == 1 || honor1 == 2 || honor1 == 3) {
            if (honor2 == 0 || honor2 == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only viewers with honor 1 to 3 may change titles, and only for publishers holding 0 or 4,
     * the two values gm writes.
     */
    private boolean isGm(int honor1, int honor2) {
        if (honor1 == 1 || honor1 == 2 || honor1 == 3) {
            if (honor2 == 4 || honor2 == 0) {
                return true;
            }
        }
        return false;
    }

}
