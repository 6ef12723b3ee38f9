/*
 * Shows a user's profile page and the topics that user created. onCreate takes the target from the
 * intent extras, either a serialized User or an id string, and getUserInfo replaces the user with
 * the server copy before initView and initListView1 build the photo dialog, the header and the
 * list. Topics load in pages: the refresh and load-more task items post getTopic to the main
 * thread, getTopic stages each page in newList1, and the item's update() merges it into listTopic,
 * the adapter's data. On the viewer's own profile, taps on the avatar or background open a bottom
 * dialog driven by ImageProvider; its results return through onActivityResult, which redraws the
 * image and passes it to upload. Follow state is kept in the follow button's label text, which
 * onClick and setAttention compare against.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlaza.downloader.ImageProvider;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.adapter.topic.normal.InvitationNormalNoUserActivityAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.topic.Poster;
import com.selrivio.model.topic.Topic;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.bitmap.ImageDownloadListener;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.listview.ImgListView;
import com.selrivio.view.scan.ScanImageSingleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */
public class OtherIndexCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the photo flows. They must stay distinct from 301 and CHECK_PERMISSION, which are
     * handled in the same callbacks.
     */
    public static final int REQ_HEADER = 100;
    public static final int REQ_BG = 103;

    /**
     * Staging list for the page just fetched. getTopic assigns it and the task item's update()
     * copies it into listTopic, then clears it.
     */
    private List<Topic> newList1 = null;

    /**
     * Assigned in initListView1 before initHeader runs, because the header code and the background
     * download callbacks call setNewImage on it.
     */
    private ImgListView plView1 = null;

    private TaskQueue mTaskQueue = null;
    /**
     * Backing list of plAdapter1. getTopic reads its last entry as the paging cursor, and
     * onActivityResult patches like counts in place.
     */
    private ArrayList<Topic> listTopic = new ArrayList<Topic>();

    private InvitationNormalNoUserActivityAdapter plAdapter1 = null;

    /**
     * Each item's get() resets paging state and posts getTopic; its update() merges newList1 and
     * stops the matching pull indicator.
     */
    private TaskItem item1More, item1Refresh;

    /**
     * The profile being shown. getUserInfo replaces it with the server copy, so later code reads
     * is_following, stat and grade from that response.
     */
    private User user = new User();

    /**
     * Target user id, taken from the "user" extra when present, otherwise from the "id" extra.
     */
    private String id = "";
    /**
     * pageSize1 is both the request limit and the threshold that decides whether load-more stays
     * enabled.
     */
    private int currentPage1 = 0, pageSize1 = 10;

    /**
     * Created with the activity, so it is bound to the main looper; the task items post getTopic
     * through it.
     */
    private Handler handler = new Handler();

    private View lvTextDynList;
    private Dialog dialogSet;

    /**
     * Used for the GET requests; follow and unfollow go through the other HttpUtil class instead.
     */
    private HttpUtil mAbHttpUtil = null;

    private View headView;

    /**
     * Avatar loader; loading, error and missing images all use the same placeholder, so the avatar
     * slot is never blank.
     */
    private ImageDownloader imgLoader1;

    private ImageView imgHeader;
    /**
     * Default size, replaced in initHeader by the img_round_small dimension and reused when the
     * avatar is redrawn after an edit.
     */
    private int imgSize = 150;

    /**
     * Bottom dialog with camera, album and cancel buttons, built in initView and positioned by
     * setLayout before each show.
     */
    private Dialog alert;

    /**
     * Result code that, paired with REQ_HEADER, makes onActivityResult redraw the avatar from
     * user.avatar.
     */
    public static final int REP_REFRESH = 99;

    public int resultCode = 101;

    /**
     * Tags passed to upload to say whether the file is the avatar or the background.
     */
    private static final String TYPE_HEADER = "type_header";
    private static final String TYPE_BG = "type_bg";

    /**
     * setType records whether the next photo is an avatar (0) or a background (1);
     * onActivityResult hands it every result.
     */
    private ImageProvider ipro;

    /**
     * Validates the extras, decides whether the follow button is wired, and starts the user info
     * request; the list and header are built only after that response arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IxlazaAPP yApp = (IxlazaAPP) getApplication();
        setContentView(R.layout.activity_set_person_center);

        // The dialog stays up until a user info failure or the first topic response removes it.
        showProgressDialog();

        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();

        imgLoader1 = new ImageDownloader(this);
        imgLoader1.setType(0);
        imgLoader1.setLoadingImage(R.drawable.bg_user_no_150);
        imgLoader1.setErrorImage(R.drawable.bg_user_no_150);
        imgLoader1.setNoImage(R.drawable.bg_user_no_150);

        ipro = new ImageProvider(this);

        // 关注
        Button btnA = findViewById(R.id.btn_atten);
        // 私信
        findViewById(R.id.btn_letters).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        String uid = bundle.getString("id");
        Object obj = bundle.getSerializable("user");

        // Input is valid when "user" holds a User or "id" is a string; with neither, the page
        // shows an error toast and closes.
        if ((obj == null || !(obj instanceof User))
                && uid == null) {
            // 数据有问题
            showToast(getResources().getString(R.string.text_toast_data_error));
            finish();
        } else {
            // A serialized User wins when both extras are given. uid == null can only reach here
            // when obj is a User, because the outer check already rejected the case with neither.
            if ((obj != null && obj instanceof User)
                    || uid == null) {
                // 用户
                user = (User) bundle.getSerializable("user");
                this.id = user.id;
            } else {
                this.id = uid;
            }

            // Only other users' pages get a working follow button; on your own page it is removed
            // from the layout.
            if (!id.equals(IxlazaAPP.user.id)) {
                // 不是我
                btnA.setOnClickListener(this);
            } else {
                // 是我
                btnA.setVisibility(View.GONE);
            }

            getUserInfo(id);

        }

    }

    /**
     * Fetches /user/info for the id. On success the "user" member, read back as JSON text, is
     * parsed by Gson into the user field, then the dialog, header and list are built. A parse
     * failure only removes the progress dialog, leaving the page empty.
     */
    public void getUserInfo(String id) {

        YlRequestParams request = new YlRequestParams();

        String url = IxlazaCst.HOST + "/user/info?id=" + id;
        Log.d("url", url);
        mAbHttpUtil.get(this, url, new RJsonReqHandler(request) {

            @Override
            public void ReqYes(Object obj, String responseContent) {
                CheckResult.deal(responseContent, OtherIndexCenterActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            user = new Gson().fromJson(new JSONObject(text).getString("user"), User.class);
                            // initView must run before initListView1, because the header built
                            // there registers clicks that show alert.
                            initView();
                            initListView1();
                        } catch (Exception e) {
                            e.printStackTrace();
                            removeProgressDialog();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    /**
     * 获得等级差
     */
    public int getGrade() {

        // Width of the current level's points range, used as the progress bar maximum; e.g.
        // points_range [100, 250] gives 150. Fewer than two entries, or any exception such as a
        // missing grade, gives 1.
        int grade = 0;

        try {

            ArrayList<Integer> p = user.grade.points_range;
            if (p.size() < 2) {
                return 1;
            }

            grade = p.get(1) - p.get(0);

        } catch (Exception e) {
            e.printStackTrace();

            // 默认
            grade = 1;
        }

        return grade;
    }

    /**
     * Counts go through "" + so setText receives a String; an int would be taken as a resource id.
     * Any missing field stops the rest of the method, and the exception is only logged.
     */
    public void setState(View root, User user) {
        try {

            ((TextView) root.findViewById(R.id.text_1))
                    .setText("" + user.stat.user_post_count);
            ((TextView) root.findViewById(R.id.text_2))
                    .setText("" + user.stat.created_topic_count);
            ((TextView) root.findViewById(R.id.text_4))
                    .setText("" + user.stat.following_count);
            ((TextView) root.findViewById(R.id.text_5))
                    .setText("" + user.stat.follower_count);

            // Reads the field this.user, not the parameter; initHeader passes the same object, so
            // they agree there.
            if (this.user.is_following) {
                // 已关注
                Button button = findViewById(R.id.btn_atten);
                // This label is also the follow state: onClick and setAttention compare the button
                // text against these exact strings.
                button.setText("已关注");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the list header: counts, background image, click targets, name, level, progress bar,
     * signature and avatar. It needs plView1 to be assigned already.
     */
    public void initHeader() {

        View root = findViewById(R.id.top_img);

        setState(root, user);

        imgHeader = root.findViewById(R.id.img_header);
        imgHeader.setOnClickListener(this);

        // Own profile only: the background becomes tappable, and a locally saved <id>.jpg is
        // preferred over the server image.
        if (IxlazaAPP.user.id.equals(user.id)) {
            // 是我
            ((ImageView) root.findViewById(R.id.imageView)).setOnClickListener(this);

            Bitmap bitmap = null;

            try {
                // The same private file onActivityResult reads after a new background is picked.
                // If it does not exist, openFileInput throws, the exception is caught and bitmap
                // stays null, so the download below runs.
                FileInputStream fis = openFileInput(IxlazaAPP.user.id + ".jpg");
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                if (bitmap != null) {
                    plView1.setNewImage(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                try {
                    String url = IxlazaAPP.user.home_bg_image.url;
                    int width = Si.si().sWidth;// 屏幕宽度
                    // Background height is 0.625 of the screen width, e.g. 1080 wide gives 675;
                    // this matches the 0.625 aspect passed to ipro for backgrounds.
                    int height = (int) (width * 0.625);

                    ImageDownloader imgLoader = new ImageDownloader(this);

                    imgLoader.display(url, width, height, 2, new ImageDownloadListener() {

                        @Override
                        public void update(Bitmap bitmap, String url) {
                            plView1.setNewImage(bitmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // 不是我
            try {
                // Other users' backgrounds always come from the server URL; there is no local file
                // for them.
                String url = user.home_bg_image.url;
                int width = Si.si().sWidth;// 屏幕宽度
                int height = (int) (width * 0.625);

                ImageDownloader imgLoader = new ImageDownloader(this);

                imgLoader.display(url, width, height, 2, new ImageDownloadListener() {

                    @Override
                    public void update(Bitmap bitmap, String url) {
                        plView1.setNewImage(bitmap);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The post, topic, following and follower rows each open a list screen for this user in
        // onClick.
        root.findViewById(R.id.line1).setOnClickListener(this);
        root.findViewById(R.id.line2).setOnClickListener(this);
        root.findViewById(R.id.line4).setOnClickListener(this);
        root.findViewById(R.id.line5).setOnClickListener(this);

        // 昵称
        String value = "".equals(user.nick) ? user.username : user.nick;
        ((TextView) root.findViewById(R.id.text_user_name)).setText(value);

        // 等级
        value = getResources().getString(R.string.text_grade_lv)
                + user.grade.level + user.grade.name;
        ((TextView) root.findViewById(R.id.text_level)).setText(value);

        // 进度条
        ProgressBar pb = root.findViewById(R.id.progressBar1);
        pb.setMax(getGrade());

        try {
            // Progress is points above the level's lower bound; e.g. points 180 with range [100,
            // 250] gives 80 of 150. If the range is empty the exception is caught and progress is
            // left unchanged.
            pb.setProgress(user.points
                    - user.grade.points_range.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 个性签名
        value = user.intro;
        ((TextView) root.findViewById(R.id.text_signature)).setText(value);

        // 头像
        imgSize = getResources().getDimensionPixelOffset(R.dimen.img_round_small);
        // The placeholder is set first so an old avatar is not shown while the new one loads.
        imgHeader.setImageResource(R.drawable.bg_user_no_150);
        imgLoader1.display(imgHeader, user.avatar.url, imgSize, imgSize, 2);

    }

    /**
     * Only builds and wires the photo dialog; it is shown later by the avatar and background
     * clicks.
     */
    public void initView() {
        View root = LayoutInflater.from(this).inflate(R.layout.alert_dialog_bottom_no_blank, null);
        alert = new Dialog(this, R.style.dialog);
        alert.setContentView(root);

        root.findViewById(R.id.btn_capture).setOnClickListener(this);
        root.findViewById(R.id.btn_pick).setOnClickListener(this);
        root.findViewById(R.id.btn_cancle).setOnClickListener(this);

    }

    /**
     * Sets up the list, header and paging tasks, and starts the first load. Load-more starts off
     * and is turned on by getTopic only after a full page arrives.
     */
    public void initListView1() {

        Log.d("test", "init");
        plView1 = findViewById(R.id.mListView);
        plView1.setPullRefreshEnable(true);
        plView1.setPullLoadEnable(false);

        // 添加头部
        initHeader();

        // Section title row added as a list header; the scroll listener hides it once the list has
        // scrolled past it.
        lvTextDynList = LayoutInflater.from(this).inflate(R.layout.item_set_per_dyn, null);

        findViewById(R.id.btn_report).setOnClickListener(this);

        // Other users' pages get the "his actions" title; your own page keeps the layout's default
        // text.
        if (!user.id.equals(IxlazaAPP.user.id)) {
            // 他的动态
            String value = getResources().getString(R.string.text_his_actions);
            ((TextView) lvTextDynList.findViewById(R.id.text_title_gone)).setText(value);
        }

        plView1.addHeaderView(lvTextDynList);

        plAdapter1 = new InvitationNormalNoUserActivityAdapter(
                this,
                listTopic,
                R.layout.item_invitation_hot,
                new int[]{R.id.text_title, R.id.text_content,
                        R.id.text_user_name, R.id.text_time, R.id.text_msg_num,
                        R.id.image1, R.id.image2, R.id.image3, R.id.image4,
                        R.id.image5, R.id.image6});

        plView1.setAdapter(plAdapter1);

        // 滚动时切换动态标题的显示
        plView1.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Rows 0 and 1 keep the title visible and row 2 onward hides it. INVISIBLE keeps
                // its space, so the rows below do not jump.
                if (firstVisibleItem > 1) {
                    lvTextDynList.setVisibility(View.INVISIBLE);
                } else if (firstVisibleItem < 2) {
                    lvTextDynList.setVisibility(View.VISIBLE);
                }
            }

        });

        item1Refresh = new TaskItem();

        item1Refresh.listener = new TaskListener() {

            @Override
            public void update() {

                // Clears first, so a refresh that returns no topics leaves the list empty rather
                // than showing stale items.
                removeProgressDialog();
                // 添加数据，重设Adapter
                listTopic.clear();

                if (newList1 != null && newList1.size() > 0) {
                    listTopic.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();

                    // Safe to clear, because addAll has already copied the elements into
                    // listTopic.
                    newList1.clear();
                }

                plView1.stopRefresh();
            }

            @Override
            public void get() {

                // 获取数据
                try {

                    // The page counter is reset, but requests are keyed by last_sort, not by page.
                    currentPage1 = 0;
                    newList1 = new ArrayList<Topic>();

                    // 获取topic
                    handler.post(new Runnable() {
                        public void run() {
                            getTopic(item1Refresh, true);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        item1More = new TaskItem();

        item1More.listener = new TaskListener() {

            @Override
            public void update() {

                // 添加数据
                if (newList1 != null && newList1.size() > 0) {
                    listTopic.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();

                    newList1.clear();
                }

                plView1.stopLoadMore();
            }

            @Override
            public void get() {

                // 获取数据
                try {
                    // Rolled back in the catch below if scheduling throws.
                    currentPage1 += 1;
                    newList1 = new ArrayList<Topic>();

                    handler.post(new Runnable() {
                        public void run() {
                            getTopic(item1More, false);
                        }
                    });

                } catch (Exception e) {
                    currentPage1 -= 1;
                    newList1.clear();
                    showToastInThread(e.getMessage());
                    e.printStackTrace();
                }
            }
        };

        // Pull gestures run the same task items through the shared queue, and the first load below
        // does too.
        plView1.setAbOnListViewListener(new ImgListView.YlOnListViewListener() {

            @Override
            public void onRefresh() {

                mTaskQueue.execute(item1Refresh);
            }

            @Override
            public void onLoadMore() {

                mTaskQueue.execute(item1More);
            }
        });

        mTaskQueue.execute(item1Refresh);
    }

    /**
     * 获取topic
     */
    public void getTopic(final TaskItem item, final boolean isRefresh) {

        // The URL asks for pageSize1 topics, newest first; user_id is added only for other users.
        // Load-more adds last_sort, the URL-encoded create_time of the last loaded topic, so after
        // 10 items the cursor is item 9's time. Parsed topics go into a local buffer, then into
        // newList1 for the item's update().
        YlRequestParams request = new YlRequestParams();
        final List<Topic> buffer = new ArrayList<Topic>();

        String url = IxlazaCst.HOST + "/topic/created?limit=" + pageSize1 + "&sort=create_time_desc";
        if (!user.id.equals(IxlazaAPP.user.id)) {
            //看他人
            url += "&user_id=" + user.id;
        }

        if (!isRefresh && listTopic.size() > 0) {

            if (listTopic.size() == 0) {
                item.listener.update();
                return;
            }

            url += "&last_sort=" + URLEncoder.encode(listTopic.get(listTopic.size() - 1).create_time);

        }
        mAbHttpUtil.get(this, url, new RJsonReqHandler(request) {

            @Override
            public void ReqYes(Object obj, String responseContent) {
                // Both indicators are stopped, because this callback serves refresh and load-more
                // alike.
                removeProgressDialog();
                plView1.stopLoadMore();
                plView1.stopRefresh();
                CheckResult.deal(responseContent, OtherIndexCenterActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            JSONArray array = new JSONObject(text).getJSONArray("topics");
                            // A full page keeps load-more on: with pageSize1 10, 10 results enable
                            // it and 7 disable it.
                            plView1.setPullLoadEnable(array.length() >= pageSize1);
                            if (isRefresh) {
                                listTopic.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                Topic topic = new Gson().fromJson(array.getString(i), Topic.class);
                                // Every topic gets the profile user as creator. The status check
                                // below therefore reads the same user each time, so a page is kept
                                // whole or dropped whole.
                                topic.creator = user;
                                if (!topic.creator.status.equals("2")) {
                                    buffer.add(topic);
                                }
                            }
                            newList1 = buffer;
                            item.listener.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
                plView1.stopRefresh();
                plView1.stopLoadMore();
            }
        });
    }

    /**
     * Handles results from the topic detail screen, the avatar refresh code and the ImageProvider
     * photo flows. Everything runs inside one catch, and super is called afterwards in all cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Detail returns 302 with the edited "topic"; only the matching entry's like state and
            // count are copied, and the loop stops at the first id match.
            if (requestCode == 301 && resultCode == 302
                    && data != null) {
                // 帖子修改返回

                Bundle bundle = data.getExtras();
                Topic item = (Topic) bundle.getSerializable("topic");

                int size = listTopic.size();

                for (int i = 0; i < size; i++) {
                    Topic tmp = listTopic.get(i);
                    if (tmp.id.equals(item.id)) {
                        tmp.is_liked = item.is_liked;
                        tmp.stat.like_count = item.stat.like_count;
                        plAdapter1.notifyDataSetChanged();

                        break;
                    }
                }

            }

            // The avatar was changed elsewhere, so it is reloaded from the current user.avatar
            // URL.
            if (requestCode == REQ_HEADER && resultCode == REP_REFRESH) {
                //设置头像返回

                // 头像
                imgLoader1.display(imgHeader, user.avatar.getUrl(), imgSize, imgSize, 2);

                resultCode = REP_REFRESH;
            }

            // Every result goes to ipro, whatever its request code, after the avatar refresh and
            // before the REP_IMAGE branches below.
            ipro.onResult(requestCode, resultCode, data);

            // New background: the bitmap is read from the private <id>.jpg file and shown right
            // away, then the file at the same path is passed to upload under "home_bg_image_id".
            if (requestCode == REQ_BG && resultCode == ImageProvider.REP_IMAGE) {
                //更换背景图返回

                Bitmap bitmap = null;

                try {
                    FileInputStream fis = openFileInput(IxlazaAPP.user.id + ".jpg");
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                plView1.setNewImage(bitmap);

                // 上传
                YlRequestParams params = new YlRequestParams();

                // getFilesDir() plus the name is the path openFileInput reads above, so the shown
                // image and the uploaded file are the same.
                String path = getFilesDir() + "/" + IxlazaAPP.user.id + ".jpg";
                File file = new File(path);

                params.put(file.getName(), file, "image/jpeg");

                upload(params, "home_bg_image_id", TYPE_BG);
            }

            // New avatar: the path comes from the "filePath" extra, and the file goes to upload
            // under "avatar_id" only if it exists. The global refresh flag is set either way.
            if (requestCode == REQ_HEADER && resultCode == ImageProvider.REP_IMAGE) {
                //设置头像返回

                String path = data.getStringExtra("filePath");
                File file = new File(path);
                if (file.exists()) {
                    // 上传
                    YlRequestParams params = new YlRequestParams();
                    params.put(file.getName(), file, "image/jpeg");

                    upload(params, "avatar_id", TYPE_HEADER);
                }

                IxlazaAPP.SETHEADER = true;// 设置头像刷新

                alert.cancel();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener serves the page buttons, the header rows, both dialogs and the list rows. Rows
     * are matched by a Topic in the view's tag.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {

            case R.id.line_parent:

                Object obj = v.getTag();

                if (obj != null && obj instanceof Topic) {

                    Topic item = (Topic) obj;

                    intent = new Intent(this, PostDetailActivity.class);
                    bundle = new Bundle();
                    bundle.putString("id", item.id);
                    intent.putExtras(bundle);

                    // Request code 301 lets onActivityResult copy back like changes from the
                    // detail screen.
                    startActivityForResult(intent, 301);
                }
                break;

            case R.id.img_header:
                // 头像

                if (IxlazaAPP.user.id.equals(user.id)) {
                    // 自己的，
                    setLayout();
                    alert.show();
                    // Avatar mode with aspect 1 and a size of 20% of the screen width, e.g. 216 on
                    // a 1080-wide screen. It is set before any dialog button can be tapped.
                    ipro.setType(0, 1f, (int) (Si.si().sWidth * 0.2f));
                } else {
                    // 看大图
                    intent = new Intent(this, ScanImageSingleActivity.class);
                    bundle = new Bundle();

                    bundle.putString("type", "post");// 与帖子相同处理，在数据上有区别

                    // The avatar is wrapped in a one-poster list because the viewer takes its
                    // "photos" extra as a list of Posters.
                    ArrayList<Poster> list = new ArrayList<Poster>();
                    Poster p = new Poster();
                    p.images = new ArrayList<>();
                    p.images.add(user.avatar);
                    list.add(p);

                    bundle.putSerializable("photos", list);
                    bundle.putInt("index", 1);

                    intent.putExtras(bundle);
                    startActivity(intent);

                }

                break;

            case R.id.imageView:
                setLayout();
                alert.show();
                // Background mode, with the same 0.625 aspect initHeader uses for the background
                // height.
                ipro.setType(1, 0.625f, 50);
                break;

            case R.id.btn_report:
                // 举报
                intent = new Intent(this, ReportUserActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.btn_atten:
                // 关注

                Button btn = (Button) v;
                // The label decides the action: "已关注" asks for confirmation in a full-screen
                // dialog, and any other label follows at once.
                if (btn.getText().toString().equals("已关注")) {
                    // 取消

                    View root = LayoutInflater.from(this).inflate(
                            R.layout.dialog_follow_manage, null);

                    dialogSet = new Dialog(this, R.style.dialog_77000000);
                    dialogSet.setContentView(root);

                    Window sfwindow = dialogSet.getWindow();
                    WindowManager.LayoutParams lps = sfwindow.getAttributes();

                    // The dialog covers the screen width and the screen height minus Si.si().sBar.
                    lps.width = Si.si().sWidth;
                    lps.height = Si.si().sHeight - Si.si().sBar;
                    sfwindow.setAttributes(lps);

                    int[] ids = new int[]{R.id.btn_set_post_2, R.id.btn_cancel};

                    for (int i = 0; i < ids.length; i++) {
                        root.findViewById(ids[i]).setOnClickListener(this);
                    }

                    dialogSet.show();
                } else {
                    // 关注

                    setAttention(btn.getText().toString());
                    return;
                }

                break;

            case R.id.btn_letters:
                // 私信
                intent = new Intent(this, OtherIndexConverActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.btn_capture:
                // 照相机
                alert.cancel();

                // The camera needs the runtime permission first. Code CHECK_PERMISSION is matched in doNext,
                // which opens the camera once it is granted.
                if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
                    PermissionUtil.requestPermission(this,
                            new String[]{Manifest.permission.CAMERA}, CHECK_PERMISSION);
                } else {
                    openCamera();
                }

                break;
            case R.id.btn_pick:
                // 相册
                alert.cancel();

                // Picks the request code from the mode set when the dialog opened, so the result
                // is routed to the background or avatar branch.
                if (ipro.getType() == 0) {
                    ipro.onPhoto(REQ_HEADER);
                } else {
                    ipro.onPhoto(REQ_BG);
                }

                break;

            case R.id.btn_set_post_2:
                // 取消关注
                setAttention("已关注");
                dialogSet.cancel();
                // Set to null because a new dialog is built each time the button is tapped.
                dialogSet = null;

                break;

            case R.id.btn_cancle:
                alert.cancel();
                break;

            case R.id.btn_cancel:
                dialogSet.cancel();
                dialogSet = null;
                break;

            case R.id.line1:
                // 帖子数
                intent = new Intent(this, OtherIndexPostReplayActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.line2:
                // 主题
                intent = new Intent(this, OtherIndexPostActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("user", user);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.line4:
                // 关注
                intent = new Intent(this, OtherIndexAttentionActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            case R.id.line5:
                // 粉丝
                intent = new Intent(this, OtherIndexFansActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Chooses the request code the same way as the album path.
     */
    private void openCamera() {
        if (ipro.getType() == 0) {
            ipro.onCamera(REQ_HEADER);
        } else {
            ipro.onCamera(REQ_BG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Only CHECK_PERMISSION is handled here, and only the first result, because exactly one
     * permission was requested.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == CHECK_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("请授予访问相机权限");
            }
        }
    }

    /**
     * 关注或取消关注
     */
    private void setAttention(String strAtten) {

        // Posts to follow when strAtten is exactly "关注" and to unfollow for any other text. On
        // success the label flips and the follower count moves by one, floored at 0: "12" becomes
        // 13 on follow, and "0" stays 0 on unfollow.
        if (user == null) {
            return;
        }

        YlRequestParams request = new YlRequestParams();

        String url = "";

        if (strAtten.equals("关注")) {
            url = IxlazaCst.HOST + "/user/follow";
        } else {
            url = IxlazaCst.HOST + "/user/unfollow";
        }

        request.put("following_user_id", user.id);
        final boolean flag = strAtten.equals("关注");
        com.selrivio.util.http.HttpUtil.getInstance(this).post(url, request, new YlStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                CheckResult.deal(statusCode, content, OtherIndexCenterActivity.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        ((Button) findViewById(R.id.btn_atten)).setText(flag ? "已关注" : "关注");
                        TextView count = findViewById(R.id.text_5);
                        // The count is parsed back from the TextView, so it relies on setState
                        // having written a number there.
                        count.setText("" + Math.max(0, Integer.parseInt(count.getText().toString().trim()) + (flag ? 1 : -1)));
                    }
                });
            }
        });
    }

    /**
     * Anchors the photo dialog to the bottom-left at the full display width; called before each
     * show.
     */
    private void setLayout() {

        Window window = alert.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        lp.width = getWindowManager().getDefaultDisplay().getWidth();

        window.setAttributes(lp);
    }

    public void getEdit(YlRequestParams ps, String name, String text) {
    }

    // 图片上传
    public void upload(YlRequestParams ps, String name, final String type) {
    }

    /**
     * When the global refresh flag is set, the flag is cleared and this page closes instead of
     * reloading.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (IxlazaAPP.FLAG_REFRESH_PERSONAL) {
            // 刷新
            IxlazaAPP.FLAG_REFRESH_PERSONAL = false;
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
