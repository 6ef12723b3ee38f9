/*
 * Shows one topic with its paged posts and lets the user reply with text and up to six pictures,
 * like, favor, report and moderate it. initTopic resolves the topic id from the launch intent,
 * builds the views and queues item1Refresh, whose get() calls getTopicPosts; getTopicDetail runs
 * 500 ms later and replaces topic. Each page of posts is parsed into newList1, and the listener's
 * update() moves it into list1, the list plAdapter1 displays. Server calls go through mAbHttpUtil,
 * and most success paths run inside a CheckResult.deal callback. Changes are reported to the
 * caller through result codes 300, 302, 304, 305 and 306, and the unsent reply is kept as a
 * per-topic draft between onStop and onStart.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.dialog.GagTopicAlert;
import com.ixlaza.downloader.dialog.MoveTopicAlert;
import com.ixlaza.downloader.po.PostDraftBean;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.adapter.topic.InvitationDetailItemAdapter;
import com.selrivio.cache.CacheTopic;
import com.selrivio.model.Photo;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;
import com.selrivio.view.MySimpleDraweeView;
import com.selrivio.view.scan.ScanImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//主题详情
@SuppressLint({ "Recycle", "HandlerLeak", "InflateParams" }) public class PostDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    // Log tag used by getPoster, onStop and onStart.
    private String TAG = PostDetailActivity.class.getSimpleName();
    /**
     * 下拉刷新容器
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    // Shown only when a posts response has no posts and list1 is also empty; hidden by any
    // response that brings posts.
    private LinearLayout linear_empty;

    // Posts shown in the list. plAdapter1 is built on this same instance, so it is cleared and
    // appended to but never reassigned.
    private ArrayList<Poster> list1 = null;
    // Staging list for one page. Each get() gives it a fresh instance, getTopicPosts appends the
    // parsed page, and update() copies it into list1 and clears it.
    private List<Poster> newList1 = null;
    // The list has exactly one header, view, which holds the topic itself; posts start at adapter
    // position 1 of the ListView.
    private ListView plView1 = null;
    private InvitationDetailItemAdapter plAdapter1 = null;
    // Holds only the id until getTopicDetail parses the full topic and replaces this object, which
    // is also shared with plAdapter1.
    private Topic topic = new Topic();

    // textJump sits in the jump dialog and shows numMaxPost as the highest floor that may be
    // entered.
    private TextView textPraise, textMsg, textJump;

    private ImageButton imgBtnPraise;

    // Topic header inflated in initListView1; setHeaderView looks up its title, goods and delete
    // views inside it.
    View view;

    //屏幕上方浮出部分
    private Button btn_essence, btn_top, btnFavor, btnSeriation, btnReverse, btnHot, btn_recommend_hot, btn_move, btn2Page;
    // editPingLun is the reply box. Its tag, when a String, is the floor being replied to;
    // editJump takes the floor to jump to.
    private EditText editPingLun, editJump;
    // dialog is the top-right menu, alertJump asks for a floor, alertCopy offers copying a post's
    // text and alertPic offers album or camera.
    private Dialog dialog, alertJump, alertCopy, dialogSet, alertPic;
    // lvSelect is the album/camera row, lvImgs holds the six thumbnail slots and lvScroll is the
    // strip that shows them.
    private LinearLayout lvSelect, lvImgs, lvScroll;

    //底部编辑区域
    private View lvPraiseMsg, lvEdit;
    // Covering view shown while the reply editor is open; tapping it closes the editor.
    private Button btnBlack;

    // Decode settings for thumbnails, sized by the large selected-picture dimension; imageUrl is
    // overwritten for each picture before decoding.
    private ImageDownloadItem item;

    private HttpUtil mAbHttpUtil = null;
    //动画数据
    private AnimationSet animScaleOut;
    // Second half of the like animation; animScaleOut ends by starting it through runScaleInAni.
    private AnimationSet animScaleIn;

    // Shared task queue. item1Refresh reloads from the first page and item1More appends the next
    // page.
    private TaskQueue mTaskQueue;
    private TaskItem item1Refresh;
    private TaskItem item1More;

    // isPositiveSequence false adds a descending time sort; isHotTopic adds a like-count sort.
    // onClick never leaves both set at once.
    private boolean isPositiveSequence = true;
    private boolean isHotTopic = false;
    // Counter kept by item1More's get(); the request itself pages by last_sort, not by this
    // number.
    private int currentPage1 = 0;
    // Page size sent as limit. A page with fewer posts than this ends loading more.
    private int pageSize1 = 10;
    private Handler handler = new Handler();
    // Floor to start the next refresh from, taken from the launch extras or the jump dialog. A
    // successful posts response clears it, and "0" is cleared with a hint instead of being sent.
    private String floor = "";
    // False once a page came back short. getReply then appends the new reply locally, since it
    // would belong to the page already shown.
    private boolean hasmore = true;
    private MoveTopicAlert moveTopicAlert;
    private boolean isFromWeb = false;

    // Footer added while a next page loads; loadMoreRoate spins its image and both are removed
    // when the request ends either way.
    private View commtentsFootterView;
    private ImageButton loadmore_image;
    private ObjectAnimator loadMoreRoate;

    // Count from the first visible item to the end of the data; equal to visibleItemCount only
    // when the last item is on screen.
    private int scorllItemCount = 0;
    private int visibleItemCount = 0;

    // allowLoadMore says the server may have more pages, loading blocks a second request while one
    // is running, and canLoadMore is armed by the first idle stop at the bottom.
    private boolean allowLoadMore = true;
    private boolean loading = false;
    private boolean canLoadMore = false;

    // Star in the title bar; kept in the same selected state as btnFavor.
    private ImageView btn_top_collect;
    // Goods block in the header. It is assigned by setHeaderView, so its being non-null marks that
    // the header was built once.
    private RelativeLayout mGoodsRelativeLayout;
    private ImageView mGoodsImageView;
    private TextView mGoodsNameTextView;
    private TextView mGoodsPriceTextView;
    // The six thumbnail slots made in initView, indexed like list.
    private ArrayList<ImgPhotoLarge> listImg;

    // Pictures chosen for the reply. The add, album and camera guards stop at six, matching the
    // six slots in listImg.
    private ArrayList<PhotoInfo> list;
    // Path the camera writes its photo to; kept in the saved state so the result can be shown
    // after the activity is recreated.
    private String ImageName;
    private Button btnCopy;
    // Total posts from the last posts response. It bounds the jump dialog and is raised by a sent
    // reply and lowered by a deleted post.
    private int numMaxPost;
    private Button btnSendSong;
    private TextView textSelectNum;
    // PHOTOHRAPH is the request code for both camera launches and is checked in onActivityResult.
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final int NONE = 0;
    // Request code for the camera permission asked from the album/camera dialog; doNext answers it
    // with openCamera1.
    public static final int CHECK_PERMISSION1 = 1003;
    // When set, getTopicPosts asks only for posts by the topic's creator.
    private boolean isOnlySearchPublisher;
    private Button btnStick;
    // Marks the cancel buttons of the thumbnail slots so onClick can tell them from other MyButton
    // views.
    private static final String TYPE_SELECT = "select";
    // The user's role number from the posts response. setHeaderView grants moderation actions for
    // 1 to 4 and hides top, essence and move for 4.
    public int honor;

    /**
     * 初始化数据
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path before the layout is built, so a photo result that arrives
        // after recreation still finds its file.
        if (savedInstanceState != null) ImageName = savedInstanceState.getString("ImageName");
        setContentView(R.layout.activity_invitation_detail);
        setHiddenActionBar(true);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        // Views and HTTP helper must exist before initTopic, because initTopic builds the list and
        // queues the first posts request.
        mAbHttpUtil = HttpUtil.newIntance();
        //任务队列
        mTaskQueue = TaskQueue.getInstance();
        // Move dialog built once and reused by the move menu item.
        moveTopicAlert = new MoveTopicAlert(this, 1);

        // initTopic also builds all views and queues the first posts refresh, so it must run
        // before the listeners below are attached.
        initTopic();

        findViewById(R.id.btn_return).setOnClickListener(this);
        linear_empty = (LinearLayout) findViewById(R.id.postdetail_empty_view);
        btnBlack = (Button) findViewById(R.id.btn_detail);
        btn_top_collect = (ImageView) findViewById(R.id.btn_top_collect);
        btn_top_collect.setOnClickListener(this);
        btnBlack.setOnClickListener(this);

        // Double tap on the title bar scrolls the list back to the top; see doubleClick.
        findViewById(R.id.rela_title).setOnTouchListener(doubleClick);
        // The load-more footer is inflated once and added or removed around each next-page
        // request.
        commtentsFootterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_footter_lode_more, null);
        loadmore_image = (ImageButton) commtentsFootterView.findViewById(R.id.footter_loadmore_image);
        // Ten full turns per cycle, each cycle lasting 2 s and repeated until cancelled when the
        // request ends.
        loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 360 * 10);
        loadMoreRoate.setStartDelay(100);
        loadMoreRoate.setDuration(2000);
        loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
        loadMoreRoate.setRepeatCount(ValueAnimator.INFINITE);
        //设置下拉刷新相关
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_invitation_detail);
        // A pull runs onRefresh, which reloads the posts and the counters of the topic.
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置下拉刷新高亮颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        //自动下拉刷新动画
        swipeRefreshLayout.post(new Runnable() {
            // Posted to run after layout, so the refresh indicator is drawn for the first load
            // that initTopic has already started.
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // The topic detail request starts 500 ms after the posts refresh that initTopic has
        // already queued. When it returns, the header is built from whatever honor the posts
        // response has set by then; a posts response that comes later builds it again.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                getTopicDetail(topic.id, true);
            }
        }, 500);
    }

    // Picks the topic id from extras for in-app launches or from the id query parameter of a VIEW
    // link, and reads an optional start floor from the extras.
    public void initTopic() {

        Intent intent = getIntent();
        // Any intent without the VIEW action is treated as an in-app launch, whose extras must
        // hold id and may hold floor.
        if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_VIEW)) { //程序自动跳转
            Bundle bundle = getIntent().getExtras();
            floor = bundle.getString("floor");
            topic.id = bundle.getString("id");
        } else { //其他应用跳转
            Uri data = intent.getData();
            try {
                // A null link or a parse failure is caught here; the toast shows the error and
                // topic.id stays unset, which the check below handles.
                topic.id = data.getQueryParameter("id");
                isFromWeb = true;
            } catch (Exception e) {
                showToast(e.getMessage());
                e.printStackTrace();
            }
        }

        //当前已不能获取此数据，则直接退出，并提示
        if (TextUtils.isEmpty(topic.id)) {
            showToast(getResources().getString(R.string.text_topic_not_exsit_info) + "！");
            finish();
        }

        // initView must come before initListView1, because the list's load and reply handlers use
        // the bottom-bar views set here.
        initView();

        initListView1();
    }

    /**
     * 初始化主界面控件
     */
    @SuppressWarnings({ "deprecation", "ResourceType" }) public void initView() {
        //头部
        editPingLun = (EditText) findViewById(R.id.edit_pinglun);//底部联动编辑框
        // The back button was already wired in onCreate; wiring it again sets the same listener.
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_3point_red).setOnClickListener(this);

        //底部区域
        findViewById(R.id.btn_reply_plus).setOnClickListener(this);
        // The send button's text colour follows whether the reply box has text; see the watcher
        // below.
        btnSendSong = (Button) findViewById(R.id.btn_send_song);
        btnSendSong.setOnClickListener(this);
        textPraise = (TextView) findViewById(R.id.text_praise);
        textMsg = (TextView) findViewById(R.id.text_msg);
        imgBtnPraise = (ImageButton) findViewById(R.id.imgbtn_praise);
        findViewById(R.id.line_praise).setOnClickListener(this);
        findViewById(R.id.line_msg).setOnClickListener(this);
        imgBtnPraise.setOnClickListener(this);
        textPraise.setOnClickListener(this);
        lvPraiseMsg = findViewById(R.id.line_praise_msg);
        lvEdit = findViewById(R.id.line_edit);
        textMsg.setOnClickListener(this);
        // Builds the two-step like animation that setPraise starts.
        initializationHeartAnimation();
        //选择图片区域
        findViewById(R.id.line_pic).setOnClickListener(this);
        findViewById(R.id.line_camera).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // Builds the album/camera chooser that btn_add opens.
        setAlertPic();
        lvScroll = (LinearLayout) findViewById(R.id.line_scroll);
        textSelectNum = (TextView) findViewById(R.id.text_select_num);
        // Keeps a selection that already exists; otherwise starts empty.
        if (list == null) list = new ArrayList<PhotoInfo>();
        lvImgs = (LinearLayout) findViewById(R.id.line_imgs);
        item = new ImageDownloadItem();
        // Width and height share the same dimension, so thumbnails are decoded square.
        item.height = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
        item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
        item.type = 0;
        listImg = new ArrayList<ImgPhotoLarge>();
        LayoutInflater inflater = LayoutInflater.from(this);
        View v;
        ImgPhotoLarge imgP;
        // Exactly six slots are created once; setImgs shows the first list.size() of them and
        // hides the rest.
        for (int i = 0; i < 6; i++) {
            v = inflater.inflate(R.layout.view_img_selected_item_large, null);
            imgP = (ImgPhotoLarge) v.findViewById(R.id.img_1);
            imgP.btnCancle = (MyButton) v.findViewById(R.id.btn_cancle);
            // Lets onClick recognise this cancel button as one that removes a picture from the
            // selection.
            imgP.btnCancle.type = TYPE_SELECT;
            imgP.btnBlock = (Button) v.findViewById(R.id.btn_block);
            imgP.rv = (RelativeLayout) v;
            lvImgs.addView(v);
            listImg.add(imgP);
        }

        //屏幕上方浮出三点
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_invitation_more_top, null);
        btnReverse = (Button) view.findViewById(R.id.btn_reverse);
        btnSeriation = (Button) view.findViewById(R.id.btn_seriation);
        btnSeriation.setOnClickListener(this);
        btnFavor = (Button) view.findViewById(R.id.btn_favor);
        view.findViewById(R.id.btn_hot).setOnClickListener(this);
        btnHot = (Button) view.findViewById(R.id.btn_hot);
        view.findViewById(R.id.btn_share).setOnClickListener(this);
        btn2Page = (Button) view.findViewById(R.id.btn_2page);
        btn2Page.setOnClickListener(this);
        btnReverse.setOnClickListener(this);
        btnFavor.setOnClickListener(this);
        view.findViewById(R.id.btn_report).setOnClickListener(this);
        // Menu dialog opened from the three-point button and placed at the top right in onClick.
        dialog = new Dialog(this, R.style.dialog_no_black);
        dialog.setContentView(view);
        btn_top = (Button) view.findViewById(R.id.btn_top);
        btn_top.setOnClickListener(this);
        btn_essence = (Button) view.findViewById(R.id.btn_essence);
        btn_essence.setOnClickListener(this);
        btn_recommend_hot = (Button) view.findViewById(R.id.btn_recommend_hot);
        btn_recommend_hot.setOnClickListener(this);
        btn_move = (Button) view.findViewById(R.id.btn_move);
        btn_move.setOnClickListener(this);
        findViewById(R.id.btn_top_host).setOnClickListener(this);

        lvSelect = (LinearLayout) findViewById(R.id.line_select);
        // Focusing the reply box closes the picture rows so the keyboard and the picture rows
        // never show together.
        editPingLun.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lvSelect.setVisibility(View.GONE);
                    lvScroll.setVisibility(View.GONE);
                }
            }
        });
        editPingLun.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (lvSelect.getVisibility() == View.VISIBLE) lvSelect.setVisibility(View.GONE);
                if (lvScroll.getVisibility() == View.VISIBLE) lvScroll.setVisibility(View.GONE);
            }
        });
        // Only the send button's colour reacts to text: dim when the trimmed text is empty,
        // highlighted otherwise.
        editPingLun.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                if (s.toString().trim().equals("")) {
                    btnSendSong.setTextColor(Color.parseColor("#c6c6c6"));
                } else {
                    btnSendSong.setTextColor(Color.parseColor("#E54F00"));
                }
            }
        });
        // Jump dialog: its confirm and cancel areas are handled in onClick as layout_down and
        // layout_cancle.
        View alertView = LayoutInflater.from(this).inflate(R.layout.view_alert_to_floor, null);
        editJump = (EditText) alertView.findViewById(R.id.edit_jump);
        textJump = (TextView) alertView.findViewById(R.id.text_floor_total);
        alertView.findViewById(R.id.layout_down).setOnClickListener(this);
        alertView.findViewById(R.id.layout_cancle).setOnClickListener(this);
        alertJump = new Dialog(this, R.style.dialog);
        alertJump.setContentView(alertView);

        //复制内容
        View v1 = LayoutInflater.from(this).inflate(R.layout.view_alert_copy, null);
        btnCopy = (Button) v1.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(this);
        alertCopy = new Dialog(this, R.style.dialog);
        alertCopy.setContentView(v1);
    }

    // Builds the header from topic and honor. It runs when the topic detail first arrives and
    // again after each posts response once mGoodsRelativeLayout is set.
    public void setHeaderView() {
        TextView textTitle = (TextView) view.findViewById(R.id.text_title);
        textTitle.setText(topic.title);
        // A topic without a group is treated as missing: the screen is closed before any header
        // view is assigned.
        if (topic.group == null) {
            showToast(getResources().getString(R.string.text_topic_not_exsit_info));
            finish();
            return;
        }

        mGoodsRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_goods);
        mGoodsImageView = (ImageView) view.findViewById(R.id.iv_goods);
        mGoodsNameTextView = (TextView) view.findViewById(R.id.tv_goods_name);
        mGoodsPriceTextView = (TextView) view.findViewById(R.id.tv_goods_price);
        View btnDelete = view.findViewById(R.id.btn_topic_delete);
        btnStick = (Button) view.findViewById(R.id.btn_set_stick_cancel);
        // The creator always gets the delete button, whatever honor says.
        if (IxlazaAPP.user.id.equals(topic.creator.id)) {
            btnDelete.setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_set_delete_topic).setOnClickListener(this);
        }
        // For honors 1 to 3, top is offered unless the creator holds 1 to 3 and is someone else.
        // Example: honor 2, creator honor 3, other user: top, essence, move and the moderator
        // delete are hidden, recommend stays.
        if (honor == 1 || honor == 2 || honor == 3 || honor == 4) {
            if (honor == 4) {
                btn_top.setVisibility(View.GONE);
            } else {
                if (getOther(topic.creator.honor) && !IxlazaAPP.user.id.equals(topic.creator.id)) {
                    btn_top.setVisibility(View.GONE);
                } else {
                    btn_top.setVisibility(View.VISIBLE);
                    // The button's selected state mirrors is_top, and onClick sends the opposite
                    // of that state.
                    btn_top.setSelected(topic.is_top);
                    if (topic.is_top) {
                        btn_top.setText(getString(R.string.dialog_set_post_8));
                    } else {
                        btn_top.setText(getString(R.string.dialog_set_post_4));
                    }
                }
            }
            // Moderators other than 4 may delete topics whose creators hold no honor from 1 to 3.
            if (!getOther(topic.creator.honor) && honor != 4) {
                btnDelete.setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_set_delete_topic).setOnClickListener(this);
            }
            // Essence and move follow the same creator rule as top, and honor 4 never gets them.
            if ((getOther(topic.creator.honor) && !IxlazaAPP.user.id.equals(topic.creator.id)) || honor == 4) {
                btn_essence.setVisibility(View.GONE);
                btn_move.setVisibility(View.GONE);
            } else {
                btn_essence.setVisibility(View.VISIBLE);
                btn_essence.setSelected(topic.is_essence);
                if (topic.is_essence) {
                    btn_essence.setText("撤销精华");
                } else {
                    btn_essence.setText("设置精华");
                }
                btn_move.setVisibility(View.VISIBLE);
            }
            // Recommend to hot is offered to every honor from 1 to 4.
            btn_recommend_hot.setVisibility(View.VISIBLE);//推荐热门
        } else {
            btn_top.setVisibility(View.GONE);
            btn_essence.setVisibility(View.GONE);
            btn_recommend_hot.setVisibility(View.GONE);
            btn_move.setVisibility(View.GONE);
        }
    }

    // Asks for confirmation, then deletes with an empty reason so no reason parameter is sent.
    public void showDeleteDialog() {
        DialogShowUtil.showWrongDialog(this, getString(R.string.topic_delete), getString(R.string.topic_delete_content), getString(R.string.text_cancel), getString(R.string.text_queding), true, new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sDialog) {
                getDeleteTopic(topic.id, "");
                sDialog.dismissWithAnimation();
            }
        });
    }

    // Sends is_top "1" or "0". On success topic.is_top, the button text and v's selected state
    // follow the sent value, and result 306 returns the updated topic.
    public void setStick(String id, final String is_top, final View v) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/topic/edit";
        params.put("id", id);
        params.put("is_top", is_top);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            // Any value other than "0" is handled as setting the topic on top.
                            if (is_top.equals("0")) {
                                topic.is_top = false;
                                btn_top.setText(getString(R.string.dialog_set_post_4));
                                showToast(R.string.dialog_set_post_10);
                                v.setSelected(false);
                            } else {
                                topic.is_top = true;
                                btn_top.setText(getString(R.string.dialog_set_post_8));
                                showToast(getString(R.string.dialog_set_post_7));
                                v.setSelected(true);
                            }

                            // The launch intent is reused as the result, so the caller receives
                            // the topic with its new state.
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("topic", topic);
                            intent.putExtras(bundle);
                            setResult(306, intent);

                        } catch (Exception e) {
                            showToast("json00" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Sends is_essence "1" or "0"; on success result 300 is set, the REFRESH broadcast goes out,
    // and topic, button text and v's selection follow the sent value.
    public void setEssence(String id, final String is_essence, final View v) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/topic/set_essence";
        params.put("id", id);
        params.put("is_essence", is_essence);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            setResult(300);
                            sendBroadcastHome();
                            if (is_essence.equals("0")) {
                                topic.is_essence = false;
                                btn_essence.setText("设置精华");
                                showToast("撤销精华帖成功");
                                v.setSelected(false);
                            } else {
                                topic.is_essence = true;
                                btn_essence.setText("撤销精华");
                                showToast("设置精华帖成功");
                                v.setSelected(true);
                            }
                        } catch (Exception e) {
                            showToast("json00" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Broadcast with action REFRESH, sent after essence, recommend and topic delete succeed.
    private void sendBroadcastHome() {
        Intent intent = new Intent("REFRESH");
        sendBroadcast(intent);
    }

    // Recommends the topic to the hot list with a fixed reward_coins of 5.
    public void recommend(String id) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/recommend/add";
        params.put("object_id", id);
        params.put("reward_coins", 5);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            sendBroadcastHome();
                            showToast("推荐热门成功");
                        } catch (Exception e) {
                            showToast("json00" + e.getMessage());
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Deletes the topic, sending reason only when it is not empty.
    public void getDeleteTopic(String id, String reason) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/topic/delete";
        params.put("id", id);
        if (!reason.isEmpty()) {
            params.put("reason", reason);
        }
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            showToast(R.string.text_sure_delete_topic_success);

                            // Drops any cached copy of this topic's posts so no screen shows the
                            // deleted topic from cache.
                            if (CacheTopic.get(topic.id) != null) {
                                CacheTopic.get(topic.id).clear();
                            }
                            //告诉Activity 帖子已删除
                            Intent intent = getIntent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("topic", topic);
                            intent.putExtras(bundle);
                            // Result 305 with the topic tells the caller that it was deleted; the
                            // broadcasts go out after finish is called.
                            setResult(305, intent);
                            finish();
                            sendBroadcast();
                            sendBroadcastHome();
                        } catch (Exception e) {
                            showToast("json01" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Broadcast with action DELETE_TOPIC_REFRESH, sent only after a topic delete succeeds.
    private void sendBroadcast() {
        Intent intent = new Intent("DELETE_TOPIC_REFRESH");
        sendBroadcast(intent);
    }

    /**
     * 初始化帖子相关
     */

    public void initListView1() {
        // Sets up the list, its header and the two page tasks, then queues the first refresh.
        list1 = new ArrayList<Poster>();
        newList1 = new ArrayList<Poster>();
        plView1 = (ListView) findViewById(R.id.mListView);
        plAdapter1 = new InvitationDetailItemAdapter(this, list1, R.layout.item_invitation_detail);
        // The header is added before setAdapter, which the ListView needs on older Android
        // versions for the header to appear.
        view = LayoutInflater.from(this).inflate(R.layout.item_invitation_detail_first, null);
        plView1.addHeaderView(view);
        plView1.setAdapter(plAdapter1);
        // Load more runs on two idle stops at the bottom with no scroll between: the first arms
        // canLoadMore, the second requests the next page if allowLoadMore permits.
        plView1.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Example: 25 rows, first visible 20, 5 visible gives scorllItemCount 5, equal to
                // visibleItemCount, so the last row is on screen.
                if (scrollState == SCROLL_STATE_IDLE && scorllItemCount == visibleItemCount && !loading) {
                    // The last visible child must end exactly at the list's bottom, so a
                    // half-shown last row does not trigger a load.
                    if (plView1.getBottom() == plView1.getChildAt(visibleItemCount - 1).getBottom()) {
                        if (canLoadMore) {
                            if (allowLoadMore) {
                                loading = true;
                                plView1.addFooterView(commtentsFootterView);
                                // Moving to the end makes the newly added footer and its spinner
                                // visible.
                                plView1.setSelection(plAdapter1.getCount() + 1);
                                loadMoreRoate.start();
                                mTaskQueue.execute(item1More);
                            } else {
                                showToast(R.string.text_no_more);
                            }
                            // Disarmed after each attempt, so another load needs two more stops at
                            // the bottom.
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                    }
                }
            }

            @Override public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                scorllItemCount = (i3 - i);
                visibleItemCount = i2;
                // Any scroll between the two stops cancels the armed load.
                if (canLoadMore) {
                    canLoadMore = false;
                }
            }
        });
        allowLoadMore = true;
        item1Refresh = new TaskItem();
        item1Refresh.listener = new TaskListener() {

            // Replaces the shown posts with the new page; list1 is cleared even when the page
            // brought nothing.
            @Override public void update() {
                try {
                    removeProgressDialog();
                    list1.clear();
                    if (newList1 != null && newList1.size() > 0) {
                        list1.addAll(newList1);
                        plAdapter1.notifyDataSetChanged();
                        newList1.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Resets paging and the staging list, then runs the request on the main thread through
            // handler.
            @Override public void get() {

                try {
                    currentPage1 = 0;
                    newList1 = new ArrayList<Poster>();
                    handler.post(new Runnable() {

                        @Override public void run() {
                            // getTopicPosts is called with isRefresh true, so floor may add
                            // begin_floor and the second post is marked.
                            getTopicPosts(item1Refresh, true);
                        }
                    });

                } catch (Exception e) {
                    showToast("json03" + e.getMessage());
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    loading = false;
                }
            }
        };
        item1More = new TaskItem();
        item1More.listener = new TaskListener() {

            // Appends the staged page after the posts already shown.
            @Override public void update() {
                if (newList1 != null && newList1.size() > 0) {
                    list1.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();
                    newList1.clear();
                }
            }

            @Override public void get() {
                try {
                    // The counter is raised before the request and lowered again if starting it
                    // fails.
                    currentPage1++;
                    newList1 = new ArrayList<Poster>();
                    handler.post(new Runnable() {

                        @Override public void run() {
                            getTopicPosts(item1More, false);
                        }
                    });

                } catch (Exception e) {
                    // Undoes the page step and the footer so a later load can try again.
                    currentPage1--;
                    newList1.clear();
                    showToastInThread("json04" + e.getMessage());
                    e.printStackTrace();
                    loadMoreRoate.cancel();
                    plView1.removeFooterView(commtentsFootterView);
                    loading = false;
                }
            }
        };
        // First load of the posts, started from initTopic.
        mTaskQueue.execute(item1Refresh);
    }

    // Builds the posts URL, runs it, and on success stages the page in newList1 and calls item's
    // update(). Loading state is reset on both success and failure.
    public void getTopicPosts(final TaskItem item, final boolean isRefresh) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/apppage/topic_posts?topic_id=" + topic.id + "&limit=" + pageSize1;
        Log.d("tests", url);
        // A next page is located by the creation time of the last shown post, so with no posts
        // shown there is nothing to page from and the load ends here.
        if (isRefresh == false) {
            if (list1.size() == 0) {
                item.listener.update();
                //上面这行主要是修改UI，不是去取本地数据。
                loadMoreRoate.cancel();
                plView1.removeFooterView(commtentsFootterView);
                loading = false;
                return;
            }
            // Example: last shown post created at T gives "&last_sort=" plus T URL-encoded, asking
            // for posts after it.
            url += "&last_sort=" + URLEncoder.encode(list1.get(list1.size() - 1).getCreate_time());
        } else if (!(floor == null || floor.equals(""))) {
            if ("0".equals(floor)) {
                floor = "";
                showToast(R.string.text_topic_title_format_hint1);
            } else {
                url += "&begin_floor=" + floor;
            }
        }

        // Filters and sorts are added after paging; onClick never sets isHotTopic with a
        // descending order, so at most one sort is sent.
        if (isOnlySearchPublisher) url += "&published_by=" + topic.creator_id;
        if (!isPositiveSequence) url += "&sort=pub_time_desc";
        if (isHotTopic) url += "&sort=stat.like_count_desc";
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<ArrayList<Poster>>() {
                            }.getType();
                            JSONObject jobj = new JSONObject(json);
                            // Total count of posts, used by the jump dialog and adjusted locally
                            // after replies and deletions.
                            numMaxPost = jobj.getInt("total");
                            // honor arrives with the posts, not with the topic. setHeaderView
                            // reads it; a header the topic detail response has already built is
                            // built again here with it.
                            honor = jobj.getInt("honor");
                            if (mGoodsRelativeLayout != null) setHeaderView();
                            ArrayList<Poster> list = gson.fromJson(jobj.getString("posts"), type1);
                            // Nothing in this page and nothing shown yet: result 300 is set and
                            // the empty view appears.
                            if (list.size() == 0 && list1.size() == 0) {
                                setResult(300);
                                linear_empty.setVisibility(View.VISIBLE);
                            } else {
                                linear_empty.setVisibility(View.GONE);
                                if (isRefresh) {
                                    // On a refresh the second post of the page, when present, is
                                    // marked isTagNormal for the adapter.
                                    if (list.size() > 1) {
                                        linear_empty.setVisibility(View.GONE);
                                        Poster temp = list.get(1);
                                        temp.isTagNormal = true;
                                        list.set(1, temp);
                                    }
                                }
                                // Example: limit 10 and 7 posts returned ends loading more;
                                // exactly 10 allows another attempt.
                                if (list.size() < pageSize1) {
                                    hasmore = false;
                                    allowLoadMore = false;
                                } else {
                                    hasmore = true;
                                    allowLoadMore = true;
                                }
                                newList1.addAll(list);
                                // The start floor is used once, so later refreshes start from the
                                // top.
                                floor = "";
                                item.listener.update();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loadMoreRoate.cancel();
                            plView1.removeFooterView(commtentsFootterView);
                            swipeRefreshLayout.setRefreshing(false);
                            loading = false;
                        }

                    }
                });

            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
                loadMoreRoate.cancel();
                plView1.removeFooterView(commtentsFootterView);
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
            }
        });

    }

    // Sends the reply. json is the upload response when pictures were uploaded, or empty for text
    // only.
    public void getReply(String json) {
        params = new HashMap<String, Object>();
        String strReplyText = editPingLun.getText().toString().trim();
        try {
            // Joins the uploaded file ids with commas. Example: ids "a" and "b" give "a,b" after
            // the last comma is cut.
            if (!json.equals("")) {
                JSONObject jobj3 = new JSONObject(json);
                JSONArray array = jobj3.getJSONArray("files");
                String ids = "";
                JSONObject obj = null;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    ids += obj.getString("id") + ",";
                }
                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                params.put("image_ids", ids);
            }
        } catch (Exception e) {
            if (YlStrUtil.getLength(strReplyText) < 1) {
                showToast(getResources().getString(R.string.text_topic_reply_content_format_hint_1));
                removeProgressDialog();
                return;
            }
            e.printStackTrace();
        }

        String url = IxlazaCst.HOST + "/post/reply";
        params.put("topic_id", topic.id);
        params.put("content", strReplyText);
        // A String tag is the floor set by the reply button; it is sent once and then cleared.
        Object obj2 = editPingLun.getTag();
        if (obj2 instanceof String) {
            params.put("replied_floor", (String) obj2);
            editPingLun.setTag(null);
        }
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            JSONObject jobj3 = new JSONObject(json);
                            showToast(getString(R.string.text_operation_1));

                            // Empties the picture selection, so the draft saved in onStop keeps no
                            // pictures after a sent reply.
                            list.clear();
                            if (CacheTopic.get(topic.id) != null) {
                                CacheTopic.get(topic.id).clear();
                            }

                            // Only when all pages are loaded is the new post added locally, given
                            // the current user and the topic's group.
                            if (!hasmore) {
                                Gson gson = new Gson();
                                Type type1 = new TypeToken<Poster>() {
                                }.getType();
                                Poster poster = gson.fromJson(jobj3.getString("post"), type1);
                                poster.publisher = IxlazaAPP.user;
                                poster.group = topic.group;
                                list1.add(poster);
                                numMaxPost = numMaxPost + 1;
                                textJump.setText("" + numMaxPost);
                                plAdapter1.notifyDataSetChanged();
                            }
                            editPingLun.setText("");
                            // The bottom count shows comments plus posts; result 302 returns the
                            // updated topic.
                            topic.stat.comment_count++;
                            textMsg.setText("" + (topic.stat.comment_count + topic.stat.post_count));
                            lvScroll.setVisibility(View.GONE);
                            setResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                Log.i("TAG", e.getMessage());
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Favors the topic at a floor. floor comes from v's Poster tag when present, else from the
    // argument; the URL depends on whether the topic is already favored.
    public void setFavor(final String floor, final View v) {
        params = new HashMap<String, Object>();
        params.put("topic_id", topic.id);
        if (v != null && v.getTag() instanceof Poster) {
            Poster poster = (Poster) v.getTag();
            params.put("floor", poster.floor);
        } else {
            params.put("floor", floor);
        }
        String url1 = IxlazaCst.HOST + "/topic/favor";
        String url;
        // Already favored: with no view, or with a selected view, the favor is removed; an
        // unselected view moves the favored floor instead.
        if (topic.is_favored) {
            if (v == null) {
                url = IxlazaCst.HOST + "/topic/unfavor";
                params.put("topic_ids", topic.id);
            } else {
                if (!v.isSelected()) {
                    url = IxlazaCst.HOST + "/topic/edit_favor_floor";
                } else {
                    url = IxlazaCst.HOST + "/topic/unfavor";
                    params.put("topic_ids", topic.id);
                }
            }
        } else url = url1;

        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            // Without a view the favor simply flips. Setting it records floor "1"
                            // and returns result 304 with the topic.
                            if (v == null) {
                                boolean state = !topic.is_favored;
                                topic.is_favored = state;
                                btnFavor.setSelected(state);
                                btn_top_collect.setSelected(state);
                                if (state) {
                                    showToast(getString(R.string.text_favor_1));
                                    topic.favor_floor = "1";
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("topic", topic);
                                    intent.putExtras(bundle);
                                    setResult(304, intent);
                                } else {
                                    showToast(getString(R.string.text_favor_2));
                                }
                                plAdapter1.notifyDataSetChanged();
                            } else {
                                // Example: favored and v selected gives false (removed); favored
                                // and v not selected gives true (moved); not favored gives true.
                                boolean state = topic.is_favored ? !v.isSelected() : true;
                                btnFavor.setSelected(state);
                                btn_top_collect.setSelected(state);
                                topic.is_favored = state;
                                if (state) {
                                    showToast(getString(R.string.text_favor_1));
                                    Poster poster = (Poster) v.getTag();
                                    // Records the floor of the post whose view was tapped as the
                                    // favored floor.
                                    topic.favor_floor = poster.floor;
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("topic", topic);
                                    intent.putExtras(bundle);
                                    setResult(304, intent);
                                } else {
                                    showToast(getString(R.string.text_favor_2));
                                }
                                plAdapter1.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            showToast("json07" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Uploads the selected pictures as one multipart request, then sends the reply. It runs off
    // the main thread, so every UI step is posted through handler.
    @SuppressWarnings("resource") private void httpUpload() {
        DefaultHttpClient httpClient = null;
        try {
            ArrayList<File> listSecFile;
            try {
                // Compresses the pictures first; running out of memory ends the send with a hint
                // and no upload.
                listSecFile = YlImageUtil.compressImg(list);
            } catch (OutOfMemoryError OOM) {
                handler.post(new Runnable() {

                    @Override public void run() {
                        removeProgressDialog();
                        showToast(getResources().getString(R.string.text_topic_content_pic_to_big_hint));
                    }
                });
                OOM.printStackTrace();
                return;
            }
            httpClient = new DefaultHttpClient();
            // Shares the app's cookie store, so the upload carries the same session cookies as
            // other requests.
            if (IxlazaAPP.cstore != null) {
                httpClient.setCookieStore(IxlazaAPP.cstore);
            }
            String url = IxlazaCst.HOSTFILEUP + "/storage/upload";
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("charset", HTTP.UTF_8);
            MultipartEntity reqEntity = new MultipartEntity();
            StringBody watermask = new StringBody("false");
            // Asks the storage service for no watermark.
            reqEntity.addPart("is_watermark", watermask);

            IxlazaAPP app = (IxlazaAPP) getApplication();
            app.getUA();
            httpPost.addHeader("User-Agent", app.getUA());
            for (int i = 0; i < listSecFile.size(); i++) {
                String picPath = listSecFile.get(i).getAbsolutePath();
                String filename = picPath.substring(picPath.lastIndexOf("/") + 1);
                // The content type comes from the extension. Example: "a.gif" and "a.GIF" give
                // gif, "a.png" gives png, "a.PNG" and others give jpeg.
                String fileTypes = filename.substring(filename.lastIndexOf(".") + 1);
                String fileType = "image/jpeg";
                if (fileTypes.equals("png")) {
                    fileType = "image/png";
                }
                if (fileTypes.equalsIgnoreCase("gif")) {
                    fileType = "image/gif";
                }

                InputStreamBody image = new InputStreamBody(new FileInputStream(picPath), fileType, filename);
                // Every picture is added under the same part name "file".
                reqEntity.addPart("file", image);
            }
            httpPost.setEntity(reqEntity);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // Only status 200 with code 0 goes on to getReply on the main thread; anything else
            // ends with the upload-failed hint.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                final String jsonStr = EntityUtils.toString(httpResponse.getEntity());
                final JSONObject jobj2 = new JSONObject(jsonStr);
                if (jobj2.getInt("code") == 0) {
                    handler.post(new Runnable() {

                        @Override public void run() {
                            getReply(jsonStr);
                        }
                    });

                } else {
                    handler.post(new Runnable() {

                        @Override public void run() {
                            removeProgressDialog();
                            String s = getResources().getString(R.string.text_topic_content_pic_upfalse_hint) + "！";
                            showToast(s);
                        }
                    });
                }
            } else {
                handler.post(new Runnable() {

                    @Override public void run() {
                        removeProgressDialog();
                        String s = getResources().getString(R.string.text_topic_content_pic_upfalse_hint) + "！";
                        showToast(s);
                    }
                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override public void run() {
                    String s = getResources().getString(R.string.text_topic_content_pic_upfalse_hint);
                    showToast(s);
                    removeProgressDialog();
                }
            });
            e.printStackTrace();
        } finally {
            // Closes the client's connections whether the upload worked, failed or threw.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    // Deletes one post. On success it drops the cached topic, removes the post from list1 and
    // lowers the shown counts and numMaxPost by one.
    public void getDelete(final Poster p) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/post/delete";
        params.put("id", p.getId());
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            if (CacheTopic.get(p.topic_id) != null) {
                                CacheTopic.get(p.topic_id).clear();
                            }
                            showToast(getString(R.string.text_operation_2));
                            list1.remove(p);
                            plAdapter1.notifyDataSetChanged();
                            removeProgressDialog();
                            // The shown count is read back from the text view and lowered, so it
                            // must hold a plain number.
                            textMsg.setText("" + (Integer.parseInt(textMsg.getText().toString()) - 1));
                            topic.stat.comment_count--;
                            numMaxPost = numMaxPost - 1;
                            textJump.setText("" + numMaxPost);
                            // Result 302 returns the topic with its lowered comment count.
                            setResult();
                        } catch (Exception e) {
                            showToast("json08" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Loads the topic. With isInit it fills the bottom bar and builds the header; otherwise it
    // only updates the counters.
    public void getTopicDetail(final String id, final boolean isInit) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/topic/info?id=" + id;
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            // Writes the raw response to a file with writeFileSdcard before
                            // parsing it.
                            writeFileSdcard("postXJBL.txt", json);
                            Gson gson = new Gson();
                            Type type = new TypeToken<Topic>() {
                            }.getType();
                            JSONObject jobj3 = new JSONObject(json);
                            Topic temp = gson.fromJson(jobj3.getString("topic"), type);
                            // A null parse keeps the old topic; otherwise the new object replaces
                            // it here and in the adapter.
                            if (temp != null) {
                                topic = temp;
                                if (plAdapter1 != null) plAdapter1.topic = topic;
                            }
                            if (isInit) {
                                // Like count, combined comment and post count, like state and
                                // favor state are all taken from the freshly parsed topic.
                                textPraise.setText("" + topic.stat.like_count);
                                textMsg.setText("" + (topic.stat.comment_count + topic.stat.post_count));
                                //点赞状态
                                if (topic.is_liked) {
                                    imgBtnPraise.setImageResource(R.drawable.icon_praise_big_s);
                                    textPraise.setTextColor(Color.parseColor("#f7943d"));
                                } else {
                                    textPraise.setTextColor(Color.parseColor("#b4b4b4"));
                                    imgBtnPraise.setImageResource(R.drawable.icon_praise_big);
                                }
                                try {
                                    boolean isFavor = topic.is_favored;
                                    btnFavor.setSelected(isFavor);
                                    btn_top_collect.setSelected(isFavor);
                                } catch (Exception e) {
                                    showToast("json09" + e.getMessage());
                                    e.printStackTrace();
                                }

                                // Built here with whatever honor the posts response has set by
                                // now.
                                setHeaderView();
                                plAdapter1.topic = topic;
                                plAdapter1.notifyDataSetChanged();
                                // Topics without goods hide the goods block in the header.
                                if (topic.good == null) {
                                    mGoodsRelativeLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Pull-to-refresh path: only the counters change; views not found
                                // are skipped.
                                handler.post(new Runnable() {

                                    @Override public void run() {
                                        if (topic == null) return;
                                        TextView textPostNum = (TextView) findViewById(R.id.text_msg_num);
                                        TextView text_msg = (TextView) findViewById(R.id.text_msg);

                                        String smsg = "" + (topic.stat.comment_count + topic.stat.post_count);
                                        if (textPostNum != null) textPostNum.setText(smsg);
                                        if (text_msg != null) text_msg.setText(smsg);
                                        if (textPraise != null) textPraise.setText("" + topic.stat.like_count);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // Any failure while applying the topic closes the screen, and
                            // CheckResult.doErr is set to null.
                            showToast(getResources().getString(R.string.text_topic_not_exsit_info) + "！" + e.getMessage());
                            finish();
                            CheckResult.doErr = null;
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();

            }
        });
    }

    // Handles clicks from the screen, the menu, the dialogs and the list rows by view id. After
    // the switch, picture views and thumbnail cancel buttons are handled by type.
    @SuppressLint("NewApi") @Override public void onClick(View v) {
        int rid = v.getId();
        IxlazaAPP app = (IxlazaAPP) getApplication();
        switch (rid) {
        case R.id.btn_return:
            finish();
            break;
        case R.id.btn_3point_red:
            // The menu dialog is placed at the top right, 18 px from each edge.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            lp.x = 18;
            lp.y = 18;
            window.setAttributes(lp);
            dialog.show();
            break;
        // Toggles creator-only mode with its icon and reloads the posts.
        case R.id.btn_top_host:
            if (v.isSelected()) {
                isOnlySearchPublisher = false;
                ((ImageView) v).setImageResource(R.drawable.icon_host);
                v.setSelected(false);
            } else {
                ((ImageView) v).setImageResource(R.drawable.icon_host_s);
                isOnlySearchPublisher = true;
                v.setSelected(true);
            }
            refreshPosts();
            break;
        case R.id.btn_top_collect:
            setFavor("1", null);
            break;
        // size greater than 5 means six pictures are already chosen.
        case R.id.btn_add:
            if (list.size() > 5) {
                showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
            } else {
                alertPic.show();
            }
            break;
        // Tapping the cover closes the editor and picture rows and brings back the like/comment
        // bar.
        case R.id.btn_detail:
            IxlazaAPP.hideSoft(PostDetailActivity.this);
            lvEdit.setVisibility(View.GONE);
            btnBlack.setVisibility(View.GONE);
            if (lvSelect.getVisibility() == View.VISIBLE) lvSelect.setVisibility(View.GONE);
            if (lvScroll.getVisibility() == View.VISIBLE) lvScroll.setVisibility(View.GONE);
            lvPraiseMsg.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_set_delete_topic:
            String uid = IxlazaAPP.user.id;
            // The creator gets the delete confirmation; a moderator gets GagTopicAlert in mode 2
            // for this topic.
            if (uid.equals(topic.creator.id)) {
                showDeleteDialog();
            } else {
                new GagTopicAlert(PostDetailActivity.this, 2).show("", topic.id, null);
            }
            break;

        case R.id.line_pic:
            // With pictures already chosen the strip replaces the album/camera row.
            if (list.size() > 0) {
                lvSelect.setVisibility(View.GONE);
                lvScroll.setVisibility(View.VISIBLE);
            }
            if (list.size() > 5) {
                showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
            } else {
                Intent intent = new Intent(PostDetailActivity.this, SelectPhotoActivity.class);
                Bundle bundle = new Bundle();
                // The picker receives the current selection; its answer comes back as request 100.
                bundle.putSerializable("photos", list);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
            break;
        case R.id.line_camera:
            if (list.size() > 5) {
                showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                lvSelect.setVisibility(View.GONE);
                lvScroll.setVisibility(View.VISIBLE);
            } else {
                // The camera opens only with the camera permission; otherwise it is requested and
                // doNext opens the camera when granted.
                boolean requestPermission = PermissionUtil.checkPermission(this, Manifest.permission.CAMERA);
                if (!requestPermission) {
                    PermissionUtil.requestPermission(this, new String[] { Manifest.permission.CAMERA }, CHECK_PERMISSION);
                } else {
                    openCamera();
                }
            }
            break;
        case R.id.btn_favor:
            dialog.cancel();
            setFavor("1", null);
            break;
        case R.id.btn_hot:
            dialog.cancel();
            // Hot sort toggles, and the time order returns to ascending so the two sorts never
            // combine.
            isHotTopic = !isHotTopic;
            btnHot.setSelected(isHotTopic);
            isPositiveSequence = true;
            btnReverse.setVisibility(View.VISIBLE);
            btnSeriation.setVisibility(View.GONE);
            refreshPosts();
            break;
        case R.id.btn_seriation:
            dialog.cancel();
            // Leaves hot sort and flips the time order; the reverse button takes the place of this
            // one.
            isHotTopic = false;
            btnHot.setSelected(isHotTopic);
            isPositiveSequence = !isPositiveSequence;
            btnReverse.setVisibility(View.VISIBLE);
            btnSeriation.setVisibility(View.GONE);
            refreshPosts();
            break;
        case R.id.btn_reverse:
            dialog.cancel();
            // Leaves hot sort and flips the time order; the seriation button takes the place of
            // this one.
            isHotTopic = false;
            btnHot.setSelected(isHotTopic);
            isPositiveSequence = !isPositiveSequence;
            btnSeriation.setVisibility(View.VISIBLE);
            btnReverse.setVisibility(View.GONE);
            refreshPosts();
            break;
        case R.id.line_msg:
        case R.id.text_msg:
            try {
                // Opens the reply editor with the keyboard and hides the goods block.
                mGoodsRelativeLayout.setVisibility(View.GONE);
                lvPraiseMsg.setVisibility(View.GONE);
                lvEdit.setVisibility(View.VISIBLE);
                btnBlack.setVisibility(View.VISIBLE);
                editPingLun.requestFocus();
                IxlazaAPP.switchSoft(PostDetailActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;
        case R.id.btn_2page: {
            dialog.cancel();
            // Shows the current total before the user enters a floor.
            textJump.setText("" + numMaxPost);
            editJump.setText("");
            alertJump.show();
            // The keyboard is asked for 300 ms later, once the dialog window can take input.
            handler.postDelayed(new Runnable() {

                @Override public void run() {
                    InputMethodManager m = (InputMethodManager) editJump.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.showSoftInput(editJump, 0);
                }
            }, 300);
            break;
        }

        case R.id.line_praise:
        case R.id.imgbtn_praise:
        case R.id.text_praise:
            // Toggles the like at once; the request follows in setPraiseTopic.
            setPraise();
            break;

        case R.id.btn_top: {
            dialog.cancel();
            // The button's selected state mirrors the topic's state, so the inverse is sent.
            boolean is_top = !v.isSelected();
            setStick(topic.id, is_top ? "1" : "0", v);
            break;
        }
        case R.id.btn_set_stick_cancel: {
            // Header button for the same top toggle, without closing the menu.
            boolean is_top1 = !v.isSelected();
            setStick(topic.id, is_top1 ? "1" : "0", v);
            break;
        }
        case R.id.btn_essence: {
            dialog.cancel();
            // Sends the inverse of the button's selected state.
            boolean essence = !v.isSelected();
            setEssence(topic.id, essence ? "1" : "0", v);
            break;
        }
        case R.id.video_img: {
            // The tag holds the URLs to show; the viewer opens in "voidImg" mode.
            Intent intent2 = new Intent(this, ScanImageActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "voidImg");
            bundle1.putSerializable("urls", (Serializable) v.getTag());
            intent2.putExtras(bundle1);
            startActivity(intent2);
            break;
        }
        case R.id.btn_recommend_hot: {
            dialog.cancel();
            recommend(topic.id);
            break;
        }
        case R.id.btn_move: {
            dialog.cancel();
            moveTopicAlert.show(topic.id);
            break;
        }
        case R.id.btn_reply: {
            // Opens the editor to reply to a post: prefills "@nick ", puts its floor in the tag
            // for getReply and places the cursor at the end.
            lvPraiseMsg.setVisibility(View.GONE);
            lvEdit.setVisibility(View.VISIBLE);
            btnBlack.setVisibility(View.VISIBLE);
            Poster poster = (Poster) v.getTag();
            editPingLun.setText("@" + poster.publisher.nick + " ");
            editPingLun.setTag(poster.floor);
            editPingLun.setSelection(editPingLun.getText().toString().length());
            editPingLun.requestFocus();
            IxlazaAPP.switchSoft(PostDetailActivity.this);
            break;
        }
        case R.id.btn_reply_plus:
            // Hides the keyboard and shows the album/camera row in place of the strip.
            IxlazaAPP.hideSoft(PostDetailActivity.this);
            lvSelect.setVisibility(View.VISIBLE);
            lvScroll.setVisibility(View.GONE);
            break;
        case R.id.tv_group_name:
            // Opens the forum of the topic's group.
            Intent intent = new Intent(PostDetailActivity.this, ForumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", topic.group);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case R.id.btn_send_song://编辑区域，发送
            // The editor is closed before validating, so the bar returns even when the send is
            // refused.
            IxlazaAPP.hideSoft(PostDetailActivity.this);
            lvEdit.setVisibility(View.GONE);
            btnBlack.setVisibility(View.GONE);
            if (lvSelect.getVisibility() == View.VISIBLE) lvSelect.setVisibility(View.GONE);
            if (lvScroll.getVisibility() == View.VISIBLE) lvScroll.setVisibility(View.GONE);
            lvPraiseMsg.setVisibility(View.VISIBLE);
            showProgressDialog();
            String strReplyText = editPingLun.getText().toString().trim();
            int lengObj = YlStrUtil.getLength(strReplyText);
            // Replies longer than 1000 units by YlStrUtil.getLength are refused.
            if (lengObj > 1000) {
                showToast(getResources().getString(R.string.text_topic_reply_content_format_hint_2));
                removeProgressDialog();
                return;
            }
            // Sends with text or pictures. With pictures httpUpload runs on the new thread; text
            // alone goes to getReply on the main thread.
            if ((strReplyText != null && YlStrUtil.getLength(strReplyText) >= 1) || (list != null && list.size() > 0)) {
                new Thread(new Runnable() {

                    @Override public void run() {
                        if (list != null && list.size() > 0) {
                            httpUpload();
                        } else {
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    Log.i("TAG", "getReply");
                                    getReply("");
                                }
                            });
                        }
                    }
                }).start();
                break;
            }
            // Neither text nor pictures: the progress dialog is removed and nothing is sent.
            showToast("请输入内容");
            removeProgressDialog();
            return;
        case R.id.layout_down:
            // The entry becomes the start floor for a refresh. Example: total 50 and entry 60 or
            // -60 is refused; "abc" fails to parse and shows a hint.
            floor = editJump.getText().toString().trim();
            try {
                if (Math.abs(Integer.parseInt(floor)) > numMaxPost) {
                    String outOfRangeString = getString(R.string.text_jump_5);
                    floor = "";

                    showToast(outOfRangeString);

                    alertJump.cancel();
                    break;
                }
            } catch (Exception e) {
                showToast("请输入要跳转的楼层");
                e.printStackTrace();
                break;
            }
            alertJump.cancel();
            // Called directly rather than through the queue, so currentPage1 and newList1 keep
            // their values.
            getTopicPosts(item1Refresh, true);
            break;
        case R.id.layout_cancle:
            alertJump.cancel();
            break;
        case R.id.btn_copy:
            // Copies the text that onLongClick stored in this button's tag.
            alertCopy.cancel();
            if (Build.VERSION.SDK_INT < 11) {
                return;
            }
            try {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText((String) v.getTag());
            } catch (NumberFormatException e) {
                showToast(e.getMessage());
                e.printStackTrace();
            }
            break;
        case R.id.btn_report:
            // Sends the report, then closes the menu.
            reportTopic();
            dialog.cancel();
            break;
        case R.id.btn_set_post_2:
        case R.id.btn_trash: {
            // Delete buttons carry the Poster in their tag; others are ignored.
            Object obj = v.getTag();
            if (obj instanceof Poster) {
                showDeletePoster((Poster) obj);
            }
        }
        break;
        case R.id.ll_likes:
            // The likes area carries the Poster whose like state is toggled.
            setLikes((Poster) v.getTag());
            break;
        case R.id.btn_block: {

            // Opens BlockActivity on the tapped thumbnail's picture; a 402 result with request 401
            // swaps in the returned picture.
            Object obj = v.getTag();
            PhotoInfo p = null;
            if (obj instanceof ImgPhotoLarge) {
                ImgPhotoLarge img = (ImgPhotoLarge) obj;
                p = img.p;
                Intent intent1 = new Intent(this, BlockActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("photoInfo", p);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, 401);
            }
        }

        break;
        default:
            break;
        }
        // Any post picture opens the viewer over every image of the shown posts, starting at the
        // flat index from getIndex.
        if (v instanceof MySimpleDraweeView) {
            MySimpleDraweeView simpDraw = (MySimpleDraweeView) v;
            Intent intent5 = new Intent(this, ScanImageActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "post");
            bundle2.putSerializable("photos", getPoster());

            bundle2.putInt("index", getIndex(simpDraw));
            intent5.putExtras(bundle2);
            startActivity(intent5);
        }
        // A cancel button hides its slot and drops the picture. Example: four chosen, one removed
        // gives 3 chosen and 3 more allowed.
        if (v instanceof MyButton) {
            MyButton btnCache = (MyButton) v;
            if (btnCache.type.equals(TYPE_SELECT)) {
                ((RelativeLayout) v.getParent().getParent()).setVisibility(View.GONE);
                ImgPhotoLarge img = (ImgPhotoLarge) btnCache.param1;
                list.remove(img.p);
                int num = list.size();
                textSelectNum.setText("已选择" + num + "张，还可添加" + (6 - num) + "张");
            }
        }
    }

    private void openCamera() {
        // The photo file is named after the current time in milliseconds inside the cache path and
        // saved in ImageName for the result.
        ImageName = getCachePath(this) + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(ImageName);
        // Up to API 23 a file Uri is passed; newer versions need a FileProvider content Uri, since
        // passing a file Uri to another app fails there.
        if (Build.VERSION.SDK_INT <= 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        } else {
            Uri outUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }
        startActivityForResult(intent, PHOTOHRAPH);
    }

    // Same as openCamera, for the album/camera dialog; it also closes that dialog.
    private void openCamera1() {
        ImageName = getCachePath(this) + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(ImageName);
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        } else {
            Uri outUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        }
        startActivityForResult(intent, PHOTOHRAPH);
        alertPic.cancel();
    }

    // Flattens the images of the shown posts in list order; getIndex counts in the same order, so
    // both must walk list1 alike.
    private ArrayList<Photo> getPoster() {
        ArrayList<Photo> photos = new ArrayList<Photo>();
        for (Poster poster : list1) {
            for (int j = 0; j < poster.images.size(); j++) {
                Photo photo = new Photo();
                photo.image = poster.images.get(j);
                photos.add(photo);
            }
        }
        Log.e(TAG, "共有张" + photos.size() + "图片");
        return photos;
    }

    // Asks for confirmation, then deletes the post through getDelete.
    public void showDeletePoster(final Poster poster) {
        DialogShowUtil.showWrongDialog(this, getString(R.string.floor_deltete), getString(R.string.floor_delete_content), getString(R.string.text_cancel), getString(R.string.text_queding), true, new SweetAlertDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertDialog sDialog) {
                getDelete(poster);
                sDialog.dismissWithAnimation();
            }
        });
    }

    // Flips the like at once and then sends it. Unliking lowers the count but never below 0;
    // liking raises it and starts the animation.
    public void setPraise() {
        if (topic == null) return;
        if (topic.is_liked) {
            topic.is_liked = false;
            // In night mode the icon is left unchanged.
            if (!IxlazaCst.isNightMode) imgBtnPraise.setImageResource(R.drawable.icon_praise_big);
            textPraise.setTextColor(Color.parseColor("#b4b4b4"));
            int temp = topic.stat.like_count - 1;
            topic.stat.like_count = temp < 0 ? 0 : temp;
            textPraise.setText("" + topic.stat.like_count);
            // Called after is_liked is flipped, so setPraiseTopic picks like or unlike from the
            // new state.
            setPraiseTopic(topic);
        } else {
            topic.is_liked = true;
            topic.stat.like_count++;
            textPraise.setText("" + topic.stat.like_count);
            animScaleOut.setDuration(300);
            imgBtnPraise.startAnimation(animScaleOut);
            textPraise.setTextColor(Color.parseColor("#f7943d"));
            setPraiseTopic(topic);
        }
        // Result 302 returns the topic with its new like state.
        setResult();
    }

    // Result 302 with the current topic, used after likes, replies and post deletions.
    private void setResult() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topic);
        intent.putExtras(bundle);
        setResult(302, intent);
    }

    public void initializationHeartAnimation() {
        // Scales the like button from 1 to 1.5 about its centre; at the end runScaleInAni swaps in
        // the liked icon and scales back from 1.5 to 1.
        animScaleOut = new AnimationSet(true);
        ScaleAnimation scaleOut = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);// 0.5f, 0.5f for the center
        animScaleOut.addAnimation(scaleOut);
        animScaleOut.setAnimationListener(new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                runScaleInAni();
            }
        });

        animScaleIn = new AnimationSet(true);
        ScaleAnimation scaleIn = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);// 0.5f, 0.5f for the center
        animScaleIn.addAnimation(scaleIn);
        animScaleIn.setAnimationListener(new Animation.AnimationListener() {

            @Override public void onAnimationStart(Animation animation) {
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationEnd(Animation animation) {
                reFavorBtnScale();
            }
        });
    }

    // Sets the liked icon and colour at the largest scale, then starts the shrink.
    public void runScaleInAni() {
        if (!IxlazaCst.isNightMode) imgBtnPraise.setImageResource(R.drawable.icon_praise_big_s);
        textPraise.setTextColor(Color.parseColor("#f7943d"));
        reFavorBtnScale();
        animScaleIn.setDuration(300);
        imgBtnPraise.startAnimation(animScaleIn);
    }

    // Puts the button's scale back to 1 after the animations; before API 11 these setters don't
    // exist.
    @SuppressLint("NewApi") public void reFavorBtnScale() {
        try {
            if (Build.VERSION.SDK_INT < 11) return;
            imgBtnPraise.setScaleX(1f);
            imgBtnPraise.setScaleY(1f);
        } catch (Throwable ex) {
            showToast(ex.getMessage());
            ex.printStackTrace();
        }
    }

    // Sends like or unlike from t.is_liked. On failure only t.is_liked is reset to false; the
    // count and icon shown are left as setPraise set them.
    public void setPraiseTopic(final Topic t) {
        params = new HashMap<String, Object>();
        String url = "";
        if (t.is_liked) {
            url = IxlazaCst.HOST + "/topic/like";
        } else {
            url = IxlazaCst.HOST + "/topic/unlike";
        }
        params.put("topic_id", t.id);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                t.is_liked = false;
                removeProgressDialog();
            }
        });
    }

    // Toggles the like of one post; the URL follows the post's state before the change.
    public void setLikes(final Poster p) {
        params = new HashMap<String, Object>();
        String url = "";
        if (p.is_liked) {
            url = IxlazaCst.HOST + "/post/unlike_post";
        } else {
            url = IxlazaCst.HOST + "/post/like_post";
        }
        params.put("post_id", p.id);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                removeProgressDialog();
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            // Every shown post with the same id is flipped and its count moved by
                            // one, then the list is redrawn.
                            if (p.is_liked) {
                                for (int i = 0; i < list1.size(); i++) {
                                    if (list1.get(i).id.equals(p.id)) {
                                        Poster temp = list1.get(i);
                                        temp.is_liked = false;
                                        temp.stat.like_count--;
                                        list1.set(i, temp);
                                    }
                                }
                                plAdapter1.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < list1.size(); i++) {
                                    if (list1.get(i).id.equals(p.id)) {
                                        Poster temp = list1.get(i);
                                        temp.is_liked = true;
                                        temp.stat.like_count++;
                                        list1.set(i, temp);
                                    }
                                }
                                plAdapter1.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            showToast(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    // Reports the topic and shows the message from the server's response.
    public void reportTopic() {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/report/report";
        params.put("object_type", "topic");
        params.put("object_id", topic.id);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                ImbarJsonResp resp;
                try {
                    resp = Json.StringToObj(ret, ImbarJsonResp.class);
                    showToast(resp.getInfo());
                } catch (Exception e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    /**
     * 获得当前点的图片距离第一条数据的图片的位置
     * @param simpDraw 当前的图片
     * @return 图片在所有帖子图片中的序号
     */
    public int getIndex(MySimpleDraweeView simpDraw) {
        //获得一行中的index，和第几行位置
        int sonPosition = simpDraw.index;
        // Example: post 0 with 3 images, post 1 with 2; the image at index 1 in row 2 gives 3 + 2
        // + 1 = 6.
        int hangPosition = simpDraw.position;
        int leng = 0;
        for (int i = 0; i < hangPosition; i++) {
            leng += list1.get(i).images.size();
        }
        return leng + sonPosition;
    }

    // True only for URLs ending in lowercase ".jpg" or ".png", and always false before API 11.
    public boolean isImage(String url) {
        if (Build.VERSION.SDK_INT < 11) return false;
        if (url == null) return false;
        return url.endsWith(".jpg") || url.endsWith(".png");
    }

    // Adds one picture, taken from the camera, and redraws every slot. Slots exist only for six,
    // so callers must keep list below six first.
    public void setImgs(PhotoInfo photoInfo) {
        lvScroll.setVisibility(View.VISIBLE);
        lvSelect.setVisibility(View.GONE);
        list.add(photoInfo);
        PhotoInfo temPhoto;
        ImgPhotoLarge temImg;
        for (int i = 0; i < list.size(); i++) {
            temPhoto = list.get(i);
            temImg = listImg.get(i);
            temImg.p = temPhoto;
            temImg.rv.setVisibility(View.VISIBLE);
            temImg.btnCancle.setOnClickListener(this);
            // The cancel button finds its slot through param1, and the block button through its
            // tag.
            temImg.btnCancle.param1 = temImg;
            temImg.btnBlock.setOnClickListener(this);
            temImg.btnBlock.setTag(temImg);
            item.imageUrl = temPhoto.getPath_absolute();
            // Decoded at the size set in item; a failed decode leaves the slot's old image.
            Bitmap image = YlFileUtil.getBitmapFromSD(new File(temPhoto.getPath_absolute()), item);
            if (image != null) temImg.setImageBitmap(image);
        }
        // Slots beyond the selection are hidden.
        for (int i1 = list.size(); i1 < 6; i1++) {
            listImg.get(i1).rv.setVisibility(View.GONE);
        }
        int num = list.size();
        textSelectNum.setText("已选择" + num + "张，还可添加" + (6 - num) + "张");
    }

    /**
     * 选择图片区域
     */
    public void setImgs(List<PhotoInfo> listSec) {
        // Entries whose files no longer exist are dropped first. If none remain, the strip is
        // hidden and the current selection is emptied.
        Iterator<PhotoInfo> iterator = listSec.iterator();
        // listSec is changed in place by this removal.
        while (iterator.hasNext()) {
            if (!new File(iterator.next().getPath_absolute()).exists()) {
                iterator.remove();
            }
        }

        if (listSec.size() > 0) {
            lvScroll.setVisibility(View.VISIBLE);
            lvSelect.setVisibility(View.GONE);
            PhotoInfo temPhoto;
            ImgPhotoLarge temImg;
            // The picker's list replaces the selection rather than being added to it.
            list.clear();
            list.addAll(listSec);
            for (int i = 0; i < list.size(); i++) {
                temPhoto = list.get(i);
                Log.d("test", "aaaa");
                temImg = listImg.get(i);
                temImg.p = temPhoto;
                temImg.rv.setVisibility(View.VISIBLE);
                temImg.btnCancle.setOnClickListener(this);
                temImg.btnCancle.param1 = temImg;
                temImg.btnBlock.setOnClickListener(this);
                temImg.btnBlock.setTag(temImg);
                item.imageUrl = temPhoto.getPath_absolute();
                Bitmap image = YlFileUtil.getBitmapFromSD(new File(temPhoto.getPath_absolute()), item);
                if (image != null) {
                    temImg.setImageBitmap(image);
                }
            }
            // Hides the slots that the new, possibly smaller, selection no longer uses.
            for (int i1 = list.size(); i1 < 6; i1++) {
                Log.d("test", "bbbb");
                listImg.get(i1).rv.setVisibility(View.GONE);
            }
            int num = list.size();
            textSelectNum.setText("已选择" + num + "张，还可添加" + (6 - num) + "张");
        } else {
            list.clear();
            lvScroll.setVisibility(View.GONE);
        }
    }

    // Keeps the camera path across recreation; onCreate reads it back.
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ImageName", ImageName);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result of any request changes nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Handled before the null check on data, since a camera given EXTRA_OUTPUT may return no
        // data; the photo is read from ImageName.
        if (requestCode == PHOTOHRAPH) {
            PhotoInfo temPhoto1 = new PhotoInfo();
            temPhoto1.path_absolute = ImageName;
            setImgs(temPhoto1);
        }

        if (data == null) {
            return;
        }

        if (requestCode == 100) {
            // Only result 30 carries a "listSec" list from the picker. An empty list empties the
            // current selection.
            if (resultCode == 30) {
                // The picker's list arrives as a serialized ArrayList under "listSec".
                @SuppressWarnings("unchecked") ArrayList<PhotoInfo> listSec = (ArrayList<PhotoInfo>) data.getExtras().getSerializable("listSec");
                if (listSec == null) {
                    return;
                }
                setImgs(listSec);
            }
        }
        // The block screen returns an edited picture whose oldPath names the one it replaces.
        if (requestCode == 401 && resultCode == 402) {
            if (data != null) {
                try {
                    PhotoInfo photoInfo = (PhotoInfo) data.getExtras().getSerializable("photoInfo");
                    for (int i = 0; i < listImg.size(); i++) {
                        ImgPhotoLarge img1 = listImg.get(i);
                        // Each slot showing the old path gets the new picture and its redrawn
                        // image.
                        if (img1.p != null && img1.p.path_absolute.equals(photoInfo.oldPath)) {
                            img1.p = photoInfo;
                            img1.rv.setVisibility(View.VISIBLE);
                            img1.btnCancle.setOnClickListener(this);
                            img1.btnCancle.param1 = img1;
                            item.imageUrl = photoInfo.getPath_absolute();
                            Bitmap image = YlFileUtil.getBitmapFromSD(new File(img1.p.getPath_absolute()), item);
                            if (image != null) {
                                img1.setImageBitmap(image);
                            }
                        }
                    }

                    // The selection entries are updated in place, so the upload sends the edited
                    // file.
                    for (int i = 0; i < list.size(); i++) {
                        PhotoInfo photoInfo1 = list.get(i);
                        if (photoInfo1.path_absolute.equals(photoInfo.oldPath)) {
                            photoInfo1.oldPath = photoInfo.oldPath;
                            photoInfo1.path_absolute = photoInfo.path_absolute;
                        }
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 只是做判断，为了用户的体验度
     */
    @SuppressWarnings("deprecation") @Override public void onBackPressed() {
        try {
            // A first back press closes the picture rows instead of leaving.
            if (lvSelect.getVisibility() == View.VISIBLE || lvScroll.getVisibility() == View.VISIBLE) {
                lvScroll.setVisibility(View.GONE);
                lvSelect.setVisibility(View.GONE);
            } else {
                // With IxlazaAPP.main null the screen is finished directly; otherwise default back
                // handling applies.
                if (IxlazaAPP.main == null) {
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            showToast(e.getMessage());
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    // Builds the album/camera chooser: row 0 opens the picker with request 100, row 1 opens the
    // camera after the permission check.
    public void setAlertPic() {
        String[] stringItem = new String[] { getResources().getString(R.string.text_xiangce), getResources().getString(R.string.text_paizhao) };
        alertPic = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.text_caozuo)).setSingleChoiceItems(stringItem, 0, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    Intent intent = new Intent(PostDetailActivity.this, SelectPhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", list);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                    alertPic.cancel();
                    break;
                case 1: {
                    boolean requestPermission = PermissionUtil.checkPermission(PostDetailActivity.this, Manifest.permission.CAMERA);
                    if (!requestPermission) {
                        // This request code makes doNext call openCamera1, which also closes this
                        // chooser.
                        PermissionUtil.requestPermission(PostDetailActivity.this, new String[] { Manifest.permission.CAMERA }, CHECK_PERMISSION1);
                    } else {
                        openCamera1();
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }).create();
    }

    // Reloads from the first page and scrolls to the top; used after filter and sort changes.
    public void refreshPosts() {
        mTaskQueue.execute(item1Refresh);
        plView1.setSelection(0);
    }

    private View.OnTouchListener doubleClick = new View.OnTouchListener() {
        // Counts touch-downs: a second one within 1000 ms scrolls the list to the top. Example:
        // downs at 0 and 600 ms scroll; at 0 and 1500 ms nothing happens and the count restarts.
        int count = 0;
        long firClick = 0;
        long secClick = 0;
        int sdkVersion = 0;

        @SuppressWarnings("deprecation") @Override public boolean onTouch(View view, MotionEvent motionEvent) {
            // The SDK version is read once, on the first touch.
            if (sdkVersion == 0) {
                sdkVersion = IxlazaAPP.getSDKVersion();
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 1000) {
                        //双击事件
                        if (plView1 != null && sdkVersion >= 11) plView1.smoothScrollToPosition(0);

                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                } else {
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
            }
            // Touches on the title are always consumed.
            return true;
        }
    };

    // Long press on a post's text offers copying it; the text is carried from the view's tag to
    // btnCopy's tag.
    @Override public boolean onLongClick(View v) {
        if (v.getId() == R.id.text_content) {
            try {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion > 10) {
                    btnCopy.setTag(v.getTag());
                    alertCopy.show();
                }
            } catch (NumberFormatException e) {
                showToast(e.getMessage());
                e.printStackTrace();
            }
        }

        // Returns false, so the long press is not marked as handled.
        return false;
    }

    // Pull-to-refresh reloads the posts and, without rebuilding the header, the topic counters.
    @Override public void onRefresh() {
        mTaskQueue.execute(item1Refresh);
        if (topic != null) {
            getTopicDetail(topic.id, false);
        }
    }

    // Saves the unsent reply as a draft in the comment_history map under this topic's id, stored
    // as JSON.
    @Override protected void onStop() {
        super.onStop();
        String content = editPingLun.getText().toString().trim();
        IxlazaAPP rap = (IxlazaAPP) getApplication();
        String str = rap.getVal("FieldUser", "comment_history");
        Log.e(TAG, "str::::" + str);
        Map<String, Object> map = null;
        // An empty value or "{}" starts a new map; otherwise the stored JSON is parsed.
        if (str == null || str.length() == 0 || "{}".equals(str)) {
            map = new HashMap<String, Object>();
        } else {
            map = Json.StringToObj(str, HashMap.class);
        }
        //删除草稿
        if (content.isEmpty() && (list == null || list.size() <= 0)) {
            // Empty text and no pictures drop this topic's draft.
            map.remove(topic.id);
        } else {//保存草的稿
            PostDraftBean bean = new PostDraftBean();
            bean.setContent(content);
            bean.setUrl(list);
            map.put(topic.id, bean);
        }
        rap.setVal("FieldUser", "comment_history", Json.ObjToString(map));
    }

    // Restores this topic's draft into the editor, opening it, unless pictures are already
    // selected.
    @Override protected void onStart() {
        super.onStart();
        IxlazaAPP rap = (IxlazaAPP) getApplication();
        String str = rap.getVal("FieldUser", "comment_history");
        Log.e(TAG, "str::::" + str);
        Map<String, Object> map = null;
        if (str == null || str.length() == 0 || "{}".equals(str)) {
            map = new HashMap<String, Object>();
        } else {
            map = Json.StringToObj(str, HashMap.class);
        }
        // A selection already present, e.g. after returning from the picker or camera, is kept
        // rather than overwritten by the draft.
        if (list != null && list.size() > 0) return;
        if (map != null && map.size() > 0 && map.get(topic.id) != null) {
            // The stored entry is turned back into a string and parsed as PostDraftBean.
            PostDraftBean bean = Json.StringToObj(map.get(topic.id).toString(), PostDraftBean.class);
            if (bean != null) {
                editPingLun.setText(bean.getContent());
                lvPraiseMsg.setVisibility(View.GONE);
                lvEdit.setVisibility(View.VISIBLE);
                // Draft pictures pass through setImgs, which drops those whose files are gone.
                if (bean.getUrl() != null && bean.getUrl().size() > 0) {
                    setImgs(bean.getUrl());
                }
            }
        }
    }

    // Sets a user's role with select 4, or unsets it, and lets the adapter update that user's
    // posts.
    public void gm(final boolean isSet, final String id, final int honor) {
        params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/user/honor";
        params.put("id", id);
        if (isSet) {
            params.put("select", 4);
        } else {
            params.put("unset", true);
        }
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override public void ReqYes(Object requestAction, String ret) {
                CheckResult.deal(ret, PostDetailActivity.this, new DoResult() {

                    @Override public void deal(String json) {
                        try {
                            if (isSet) {
                                showToast("任命水手长成功");
                            } else {
                                showToast("撤销水手长成功");
                            }
                            plAdapter1.gm(isSet, id);
                        } catch (Exception e) {
                            showToast(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override public void ReqNo(Object requestAction, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to doNext, which reopens the matching camera path.
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Request code CHECK_PERMISSION comes from the camera row and reopens openCamera. CHECK_PERMISSION1
        // comes from the picture dialog and reopens openCamera1.
        if (requestCode == CHECK_PERMISSION) {
            // Only the first result is checked, since each request asks for the camera permission
            // alone.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("请授予访问相机权限");
            }
        } else if (requestCode == CHECK_PERMISSION1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera1();
            } else {
                showToast("请授予访问相机权限");
            }
        }

    }

    //此帖子是否是课长或者水手长的帖子
    private boolean getOther(int mHonor) {
        // True for honors 1 to 3; setHeaderView uses it to withhold top, essence, move and
        // moderator delete on topics by such creators.
        switch (mHonor) {
        case 1:
        case 2:
        case 3:
            return true;
        default:
            return false;
        }
    }

}
