/*
 * Shows a user's profile page: a header with counters, grade progress, background and avatar,
 * above a paged list of topics that user created. onCreate takes the user id or a User from the
 * intent extras and calls getUserInfo. Only after that request succeeds do initView and
 * initListView1 build the image-source dialog, the header and the list, and queue the first
 * refresh. Refresh and load-more run as TaskQueue items whose get() posts getTopic to the handler;
 * getTopic fills the newList1 buffer, and the item's update() moves it into listTopic for the
 * adapter. On the viewer's own profile, tapping the avatar or background opens the picker dialog,
 * and the ImageProvider type set by that tap picks the request code handled in onActivityResult.
 */
package com.selrivio.activity;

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
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.ImageProvider;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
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
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.listview.ImgListView;
import com.selrivio.view.scan.ScanImageSingleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick dispatches on view id for header views, both dialogs' buttons, the follow button and
 * the letters button, so every listener registration in this class passes this.
 */
public class SetPersonCenter extends BaseActivity implements View.OnClickListener {
    /**
     * Result code compared with REQ_HEADER in onActivityResult to reload the avatar from
     * user.avatar.
     */
    public static final int REP_REFRESH = 99;
    /**
     * Request codes handed to ImageProvider.onPhoto and onCamera, so a returned image can be told
     * apart as avatar (100) or background (103).
     */
    public static final int REQ_HEADER = 100;
    public static final int REQ_BG = 103;
    private View lvTextDynList;
    /**
     * Null until initListView1 runs after the user info arrives; initHeader and the background
     * download callbacks call setNewImage on it.
     */
    private ImgListView plView1 = null;
    /**
     * Buffer for one page of topics: recreated in each task's get(), filled in getTopic, then
     * drained into listTopic and cleared by the task's update().
     */
    private List<Topic> newList1 = null;
    private TaskQueue mTaskQueue = null;
    /**
     * Backing list shared with plAdapter1; its last element's create_time is the cursor for the
     * next page.
     */
    private ArrayList<Topic> listTopic = new ArrayList<Topic>();
    private InvitationNormalNoUserActivityAdapter plAdapter1 = null;
    /**
     * Two reusable tasks for the pull gestures: item1Refresh reloads from the start, item1More
     * appends the next page.
     */
    private TaskItem item1Refresh, item1More;
    /**
     * Starts as an empty User, may be replaced by the intent's User in onCreate, and is always
     * replaced by the server copy once getUserInfo succeeds.
     */
    private User user = new User();
    private String id = "";
    /**
     * Reset to 0 on refresh, incremented on load-more and decremented again if posting the request
     * throws.
     */
    private int currentPage1 = 0;
    /**
     * Sent as the request limit and used to detect the last page: a response with fewer than 10
     * topics turns pull-to-load off.
     */
    private int pageSize1 = 10;
    private static final String TYPE_BG = "type_bg";
    private static final String TYPE_HEADER = "type_header";
    /**
     * Created with no Looper argument during activity construction, so it posts to the main
     * thread's queue; both tasks use it to start getTopic there.
     */
    private Handler handler = new Handler();
    private HttpUtil mAbHttpUtil = null;
    private Dialog alert;
    private Dialog dialogSet;
    private View headView;
    private ImageView imgHeader;
    private ImageDownloader imgLoader1;
    /**
     * Replaced in initHeader by the img_round_small dimension; also reused when the avatar is
     * reloaded in onActivityResult.
     */
    private int imgSize = 150;
    public int resultCode = 101;
    private ImageProvider ipro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxlazaAPP application = (IxlazaAPP) getApplication();
        setContentView(R.layout.activity_set_person_center);
        // Stays up until the first refresh's update() runs or a request fails, both of which call
        // removeProgressDialog.
        showProgressDialog();
        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();
        // 个人头像
        imgLoader1 = new ImageDownloader(this);
        imgLoader1.setType(0);
        imgLoader1.setLoadingImage(R.drawable.bg_user_no_150);
        imgLoader1.setErrorImage(R.drawable.bg_user_no_150);
        imgLoader1.setNoImage(R.drawable.bg_user_no_150);

        ipro = new ImageProvider(this);
        Button btn_atten = (Button) findViewById(R.id.btn_atten);
        View btnLetters = findViewById(R.id.btn_letters);
        btnLetters.setOnClickListener(this);

        // The intent must carry extras with an "id" string, a Serializable User under "user", or
        // both.
        Bundle b = this.getIntent().getExtras();
        String uid = b.getString("id");
        Serializable user_obj = b.getSerializable("user");
        // Three outcomes: no usable User and no id toasts and closes; a User extra wins whenever
        // present, even alongside an id; otherwise the id string is used. For extras holding only
        // id "42", id becomes "42" and user stays empty until the info request returns.
        if ((user_obj == null || !(user_obj instanceof User)) && uid == null) {
            showToast(getResources().getString(R.string.text_toast_data_error));
            finish();
            return;
        } else if ((user_obj != null && user_obj instanceof User) || uid == null) {
            user = (User) b.getSerializable("user");
            id = user.id;
        } else {
            id = uid;
        }
        // The follow button is hidden on the viewer's own profile, found by comparing with the
        // logged-in IxlazaAPP.user.id.
        if (!id.equals(IxlazaAPP.user.id)) {
            btn_atten.setOnClickListener(this);
        } else {
            btn_atten.setVisibility(View.GONE);
        }
        // Everything visible beyond the progress dialog is built in this request's success
        // callback.
        getUserInfo(id);
    }

    /**
     * Gives the width of the current grade's point range, used as the progress bar maximum. For
     * points_range [100, 300] it returns 200; a range with fewer than two entries, or any
     * exception such as a missing grade, yields 1.
     */
    public int getGrade() {
        try {
            ArrayList<Integer> list = user.grade.points_range;
            if (list.size() < 2) {
                return 1;
            }
            return list.get(1) - list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Fills the four counters from user.stat; the "" prefix turns the ints into strings, since
     * setText(int) would treat them as resource ids. The followed state is read from the field
     * this.user, not the parameter. An exception, for example a missing stat, is logged and leaves
     * the remaining views unchanged.
     */
    public void setState(View inflate, User user) {
        try {
            ((TextView) inflate.findViewById(R.id.text_1)).setText("" + user.stat.user_post_count);
            ((TextView) inflate.findViewById(R.id.text_2)).setText("" + user.stat.created_topic_count);
            ((TextView) inflate.findViewById(R.id.text_4)).setText("" + user.stat.following_count);
            ((TextView) inflate.findViewById(R.id.text_5)).setText("" + user.stat.follower_count);
            if (this.user.is_following) {
                Button btn_atten = (Button) findViewById(R.id.btn_atten);
                btn_atten.setText("已关注");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the header found in the activity layout (R.id.top_img); it must run after plView1 is
     * assigned because the background is pushed into the list view.
     */
    public void initHeader() {
        View inflate = findViewById(R.id.top_img);
        setState(inflate, user);
        imgHeader = (ImageView) inflate.findViewById(R.id.img_header);
        imgHeader.setOnClickListener(this);

        // Only on the viewer's own profile is the background tappable, and a locally saved <user
        // id>.jpg in the app's files directory is preferred over the server image.
        if (IxlazaAPP.user.id.equals(user.id)) {
            ImageView image = (ImageView) inflate.findViewById(R.id.imageView);
            image.setOnClickListener(this);
            Bitmap bitmap = null;
            try {
                // openFileInput throws when no background was saved yet; the catch below logs it
                // and leaves bitmap null so the download path runs.
                FileInputStream bgIn = openFileInput(IxlazaAPP.user.id + ".jpg");
                try {
                    bitmap = BitmapFactory.decodeStream(bgIn);
                } finally {
                    bgIn.close();
                }
                if (bitmap != null) {
                    plView1.setNewImage(bitmap);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Download fallback, sized to the screen width with height 0.625 of it, e.g. 1080 wide
            // gives 675 tall; the listener pushes the result into the list view.
            if (bitmap == null) {
                try {
                    // 背景图片
                    String url = IxlazaAPP.user.home_bg_image.url;
                    int sWidth = Si.si().sWidth;
                    new ImageDownloader(this).display(url, sWidth,
                            (int) (sWidth * 0.625), 2, new ImageDownloadListener() {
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
            // Other users' backgrounds always come from their home_bg_image url, at the same 0.625
            // height ratio.
            try {
                // 背景图片
                String url = user.home_bg_image.url;
                int sWidth = Si.si().sWidth;
                new ImageDownloader(this).display(url, sWidth, (int) (sWidth * 0.625), 2,
                        new ImageDownloadListener() {

                            @Override
                            public void update(Bitmap bitmap, String url) {
                                plView1.setNewImage(bitmap);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        inflate.findViewById(R.id.line1).setOnClickListener(this);
        inflate.findViewById(R.id.line2).setOnClickListener(this);
        inflate.findViewById(R.id.line4).setOnClickListener(this);
        inflate.findViewById(R.id.line5).setOnClickListener(this);
        // Only an empty nick falls back to username; a null nick is passed through unchanged
        // because equals on "" returns false.
        String n = "".equals(user.nick) ? user.username : user.nick;
        ((TextView) inflate.findViewById(R.id.text_user_name)).setText(n);
        ((TextView) inflate.findViewById(R.id.text_level)).setText(
                getResources().getString(R.string.text_grade_lv) + user.grade.level + user.grade.name);

        ProgressBar barGrade = (ProgressBar) inflate.findViewById(R.id.progressBar1);
        // Progress is points above the grade's lower bound: with points 250 and range [100, 300],
        // max 200 and progress 150. A missing range is logged and leaves progress at its default.
        barGrade.setMax(getGrade());
        try {
            barGrade.setProgress(user.points - user.grade.points_range.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) inflate.findViewById(R.id.text_signature)).setText(user.intro);
        imgSize = getResources().getDimensionPixelOffset(R.dimen.img_round_small);

        // The placeholder is set before the asynchronous load so the view has an image while the
        // avatar downloads.
        imgHeader.setImageResource(R.drawable.bg_user_no_150);
        imgLoader1.display(imgHeader, user.avatar.url, imgSize, imgSize, 2);
    }

    /**
     * Builds the bottom dialog with capture, pick and cancel buttons; it must exist before the
     * avatar or background tap calls setLayout and shows it.
     */
    public void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_bottom_no_blank,
                null);
        alert = new Dialog(this, R.style.dialog);
        alert.setContentView(view);
        view.findViewById(R.id.btn_capture).setOnClickListener(this);
        view.findViewById(R.id.btn_pick).setOnClickListener(this);
        view.findViewById(R.id.btn_cancle).setOnClickListener(this);
    }

    /**
     * Order matters: plView1 is assigned before initHeader uses it, and pull-to-load starts off
     * until a full page arrives.
     */
    public void initListView1() {
        Log.d("test", "init");
        plView1 = (ImgListView) findViewById(R.id.mListView);
        plView1.setPullRefreshEnable(true);
        plView1.setPullLoadEnable(false);
        initHeader();
        lvTextDynList = LayoutInflater.from(this).inflate(R.layout.item_set_per_dyn, null);
        findViewById(R.id.btn_report).setOnClickListener(this);
        // Other users' profiles get a different section title in the header row above the topic
        // list.
        if (!user.id.equals(IxlazaAPP.user.id)) {
            String text = getResources().getString(R.string.text_his_actions);
            ((TextView) lvTextDynList.findViewById(R.id.text_title_gone)).setText(text);
        }
        plView1.addHeaderView(lvTextDynList);
        plAdapter1 = new InvitationNormalNoUserActivityAdapter(this, listTopic, R.layout.item_invitation_hot,
                new int[]{R.id.text_title, R.id.text_content, R.id.text_user_name, R.id.text_time,
                        R.id.text_msg_num,

                        R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5,
                        R.id.image6});
        plView1.setAdapter(plAdapter1);
        // The section title row is visible while the first visible position is 0 or 1 and becomes
        // invisible from position 2 on.
        plView1.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 1) {
                    lvTextDynList.setVisibility(View.INVISIBLE);
                } else if (firstVisibleItem < 2) {
                    lvTextDynList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Refresh task: get() resets the page counter and buffer and posts getTopic with flag
        // true; update() dismisses the progress dialog and replaces the list contents with the
        // buffer.
        item1Refresh = new TaskItem();
        item1Refresh.listener = new TaskListener() {

            @Override
            public void update() {
                removeProgressDialog();
                // Cleared even when the buffer is empty, so a refresh returning no topics empties
                // the list.
                listTopic.clear();
                if (newList1 != null && newList1.size() > 0) {
                    listTopic.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();
                    newList1.clear();
                }
                plView1.stopRefresh();
            }

            @Override
            public void get() {
                try {
                    currentPage1 = 0;
                    newList1 = new ArrayList<Topic>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getTopic(item1Refresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Load-more task: same shape as refresh, but update() appends the buffer instead of
        // replacing, and get() advances the page counter.
        item1More = new TaskItem();
        item1More.listener = new TaskListener() {

            @Override
            public void update() {
                if (newList1 != null && newList1.size() > 0) {
                    listTopic.addAll(newList1);
                    plAdapter1.notifyDataSetChanged();
                    newList1.clear();
                }
                plView1.stopLoadMore();
            }

            @Override
            public void get() {
                try {
                    currentPage1++;
                    newList1 = new ArrayList<Topic>();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getTopic(item1More, false);
                        }
                    });
                } catch (Exception e) {
                    // If posting fails, the page counter and buffer are rolled back and the
                    // message is shown via showToastInThread.
                    currentPage1--;
                    newList1.clear();
                    showToastInThread(e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        // Pull gestures only queue the prepared tasks; the actual request starts when each task's
        // get() posts getTopic.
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
        // First load for the page, run as soon as the list is built.
        mTaskQueue.execute(item1Refresh);
    }

    /**
     * Requests one page of topics created by the profile user; flag true starts from the newest,
     * flag false continues after the last loaded topic. Other users' requests add user_id; the own
     * profile sends none. Parsed topics go into newList1 and the caller's TaskItem listener is
     * then updated.
     */
    public void getTopic(final TaskItem item, final boolean flag) {
        params = new HashMap<String, String>();
        String url =
                IxlazaCst.HOST + "/topic/created?limit=" + pageSize1 + "&sort=create_time_desc";
        if (!user.id.equals(IxlazaAPP.user.id)) {
            // 如果是看他人信息，需要加上user_id
            url += "&user_id=" + user.id;
        }
        if (!flag && listTopic.size() > 0) {
            if (listTopic.size() == 0) {
                item.listener.update();
                return;
            }
            // The cursor is the last loaded topic's create_time, URL-encoded so it forms a valid
            // query value; a request with flag false but an empty list sends no cursor and so
            // fetches the first page.
            url += "&last_sort=" + URLEncoder.encode(listTopic.get(listTopic.size() - 1).create_time);
        }
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {

            @Override
            public void ReqYes(Object responseObject, String responseContent) {
                // Both pull indicators and the progress dialog are stopped on every success,
                // before the body is checked.
                removeProgressDialog();
                plView1.stopLoadMore();
                plView1.stopRefresh();

                // The response text is passed through CheckResult.deal and the parsing below runs
                // in its DoResult callback.
                CheckResult.deal(responseContent, SetPersonCenter.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            Gson gson = new Gson();
                            Type t = new TypeToken<Topic>() {
                            }.getType();
                            JSONObject obj = new JSONObject(text);
                            JSONArray array = obj.getJSONArray("topics");
                            // A short page means no more data. Exactly 10 topics leaves load-more
                            // on; the next request then returns fewer and turns it off.
                            if (array.length() < pageSize1) {
                                plView1.setPullLoadEnable(false);
                            } else {
                                plView1.setPullLoadEnable(true);
                            }
                            // A refresh clears the shown list here as well as in the refresh
                            // task's update().
                            if (flag) {
                                listTopic.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                String json = array.getString(i);
                                Topic topic = gson.fromJson(json, t);
                                // Every topic gets the profile user as creator, so the status
                                // check below has the same outcome for all topics in a response:
                                // when that user's status is "2" the whole page is dropped.
                                topic.creator = user;
                                if (!topic.creator.status.equals("2")) {
                                    newList1.add(topic);
                                }
                            }
                            // Moves the buffer into listTopic through the task's update(); when
                            // parsing throws, it is skipped and the list keeps its previous
                            // contents.
                            item.listener.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object responseContent, SPException e) {
                // A failed request shows a message and stops the list's indicators. The
                // listener's update() is not called, so the buffer is not moved.
                showToast(e.getMessage());
                removeProgressDialog();
                plView1.stopLoadMore();
                plView1.stopRefresh();
            }
        });
    }

    /**
     * Handles topic detail results, avatar and background images from ImageProvider, and passes
     * everything on to super afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // 信息处理修改
            if (requestCode == 301 && resultCode == 302 && data != null) {
                Bundle bundle = data.getExtras();
                Topic topic = (Topic) bundle.getSerializable("topic");
                int length = listTopic.size();
                for (int i = 0; i < length; i++) {
                    Topic tmpTopic = listTopic.get(i);
                    if (tmpTopic.id.equals(topic.id)) {
                        tmpTopic.is_liked = topic.is_liked;
                        tmpTopic.stat.like_count = topic.stat.like_count;
                        plAdapter1.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // Redisplays the avatar from the current user.avatar url, into the same view and size
            // used in initHeader.
            if (requestCode == REQ_HEADER && resultCode == REP_REFRESH) {
                imgLoader1.display(imgHeader, user.avatar.getUrl(), imgSize, imgSize, 2);
                resultCode = REP_REFRESH;
            }
            // Every result reaches the ImageProvider before the REP_IMAGE checks below read the
            // file it leaves.
            ipro.onResult(requestCode, resultCode, data);
            // A new background is read from <user id>.jpg in the app files directory, shown at
            // once, then sent to upload as the home_bg_image_id part. A missing file leaves bitmap
            // null, which is still passed to setNewImage.
            if (requestCode == REQ_BG && resultCode == ImageProvider.REP_IMAGE) {
                FileInputStream is = null;
                Bitmap bitmap = null;
                try {
                    is = openFileInput(IxlazaAPP.user.id + ".jpg");
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                plView1.setNewImage(bitmap);
                YlRequestParams params = new YlRequestParams();
                // Built from getFilesDir so it names the same file openFileInput read above.
                String path = getFilesDir() + "/" + IxlazaAPP.user.id + ".jpg";
                File file = new File(path);
                params.put(file.getName(), file, "image/jpeg");
                upload(params, "home_bg_image_id", TYPE_BG);
            }
            // A new avatar's path arrives in the "filePath" extra; it is uploaded only if the file
            // exists, but the app-wide SETHEADER flag is set and the dialog closed either way.
            if (requestCode == REQ_HEADER && resultCode == ImageProvider.REP_IMAGE) {
                String filePath = data.getStringExtra("filePath");
                File file = new File(filePath);
                if (file.exists()) {
                    YlRequestParams params = new YlRequestParams();
                    params.put(file.getName(), file, "image/jpeg");
                    upload(params, "avatar_id", TYPE_HEADER);
                }
                IxlazaAPP.SETHEADER = true;
                alert.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle: {
                alert.cancel();
            }
            break;
            case R.id.line_parent: {
                Object o = v.getTag();
                if (o != null && o instanceof Topic) {
                    Topic tp = (Topic) o;
                }
            }
            break;
            // Background tap on the own profile: the dialog opens and the provider is set to type
            // 1 with the same 0.625 ratio used to display the background.
            case R.id.imageView: {
                setLayout();
                alert.show();
                ipro.setType(1, 0.625f, 50);
            }
            break;
            // The camera opens directly if permission is held; otherwise it is requested with code
            // 1002, which doNext must match to open the camera after the grant.
            case R.id.btn_capture: {
                alert.cancel();
                String permissionStr = Manifest.permission.CAMERA;
                if (!PermissionUtil.checkPermission(this, permissionStr)) {
                    int REQ_CODE_CAMERA = 1002;
                    PermissionUtil.requestPermission(this
                            , new String[]{permissionStr}, REQ_CODE_CAMERA);

                } else {
                    openCamera();
                }
            }
            break;
            // Type 0 is set from the avatar tap and type 1 from the background tap. Picked images
            // come back under REQ_HEADER for the avatar and REQ_BG for the background, and the
            // same codes are used for the camera in openCamera.
            case R.id.btn_pick: {
                alert.cancel();
                // Type 0 is set from the avatar tap and type 1 from the background tap. Picked
                // images come back under REQ_HEADER for the avatar and REQ_BG for the
                // background, and the same codes are used for the camera in openCamera.
                if (ipro.getType() == 0) {
                    ipro.onPhoto(REQ_HEADER);
                } else {
                    ipro.onPhoto(REQ_BG);
                }
            }
            break;
            // Own avatar: the picker is set to type 0, ratio 1 and a size of 0.2 of screen width
            // (216 on a 1080 screen). Another user's avatar opens the image viewer with a
            // one-Poster list holding that avatar.
            case R.id.img_header: {
                if (IxlazaAPP.user.id.equals(user.id)) {
                    setLayout();
                    alert.show();
                    ipro.setType(0, 1f, (int) (Si.si().sWidth * 0.2f));
                } else {
                    Intent it = new Intent(this, ScanImageSingleActivity.class);
                    Bundle b = new Bundle();
                    b.putString("type", "post");
                    ArrayList<Poster> photos = new ArrayList<Poster>();
                    Poster poster = new Poster();
                    poster.images = new ArrayList<>();
                    poster.images.add(user.avatar);
                    photos.add(poster);
                    b.putSerializable("photos", photos);
                    b.putInt("index", 1);
                    it.putExtras(b);
                    startActivity(it);
                }
            }
            break;
            // The button's current label decides: the followed label opens a confirmation dialog
            // sized to the screen height minus the status bar, and any other label is passed to
            // setAttention.
            case R.id.btn_atten: {
                final Button btn = (Button) v;
                String text = btn.getText().toString();
                if (text.equals("已关注")) {
                    View view =
                            LayoutInflater.from(this).inflate(R.layout.dialog_follow_manage, null);
                    dialogSet = new Dialog(this, R.style.dialog_77000000);
                    dialogSet.setContentView(view);
                    Window dialogSetWindow = dialogSet.getWindow();
                    WindowManager.LayoutParams lp = dialogSetWindow.getAttributes();
                    lp.width = Si.si().sWidth;
                    lp.height = Si.si().sHeight - Si.si().sBar;
                    dialogSetWindow.setAttributes(lp);

                    int[] ids = new int[]{
                            R.id.btn_set_post_2,
                            R.id.btn_cancel
                    };
                    // The dialog's buttons are handled by this same onClick, under the
                    // btn_set_post_2 and btn_cancel cases below.
                    for (int id : ids) {
                        view.findViewById(id).setOnClickListener(this);
                    }
                    dialogSet.show();
                } else {
                    setAttention(btn.getText().toString());
                }
            }
            break;
            case R.id.btn_letters: {
                // Opens the conversation screen with the loaded profile User in the "user" extra.
                Intent it = new Intent(this, MyLettersConversations.class);
                Bundle b = new Bundle();
                b.putSerializable("user", user);
                it.putExtras(b);
                startActivity(it);
            }
            break;
            // dialogSet is created anew on each followed-label tap, so it is released after
            // cancel.
            case R.id.btn_cancel: {
                dialogSet.cancel();
                dialogSet = null;
            }
            break;
            // Confirming sends the followed label, which setAttention turns into an unfollow
            // request.
            case R.id.btn_set_post_2: {
                setAttention("已关注");
                dialogSet.cancel();
                dialogSet = null;
            }
            break;
        }
    }

    public void upload(YlRequestParams params, String key, final String type) {
    }

    /**
     * Text equal to the follow label sends /user/follow; any other text sends /user/unfollow. On
     * success the button label flips and the follower counter moves by one, floored at zero: "5"
     * becomes 4 after an unfollow, and "0" stays 0. A failed request leaves the label and count
     * unchanged.
     */
    private void setAttention(final String text) {
        if (user == null) {
            return;
        }
        params = new HashMap<String, String>();
        final boolean flag = text.equals("关注");
        String url = IxlazaCst.HOST + (flag ? "/user/follow" : "/user/unfollow");
        params.put("following_user_id", user.id);
        mAbHttpUtil.post(this, url, params, new RJsonReqHandler(params) {

            @Override
            public void ReqYes(Object responseObject, String responseContent) {
                CheckResult.deal(responseContent, SetPersonCenter.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            Button btn_atten = (Button) findViewById(R.id.btn_atten);
                            btn_atten.setText(flag ? "已关注" : "关注");
                            TextView follow_count = ((TextView) findViewById(R.id.text_5));
                            // The count is parsed back from the text_5 view filled by setState; if
                            // that text is not a number the exception is logged and only the label
                            // change remains.
                            int count = Integer.parseInt(follow_count.getText().toString().trim());
                            count = flag ? count + 1 : count - 1;
                            count = count < 0 ? 0 : count;
                            follow_count.setText("" + count);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object responseContent, SPException e) {
            }
        });
    }

    /**
     * Pins the picker dialog to the bottom-left and stretches it to the full display width; called
     * before each show.
     */
    private void setLayout() {
        Window mWindow = alert.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 宽度
        mWindow.setAttributes(lp);
    }

    public void getEdit(YlRequestParams params, String paramString, String type) {
    }

    /**
     * Loads the profile by id. On success the server User replaces the field, including one passed
     * in the intent, and the dialog and list are built. A parse error or failed request dismisses
     * the progress dialog and shows a toast, leaving the page unbuilt.
     */
    public void getUserInfo(String uid) {
        YlRequestParams params = new YlRequestParams();
        String url = IxlazaCst.HOST + "/user/info?id=" + uid;
        Log.d("url", url);
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {

            @Override
            public void ReqYes(Object responseObject, String responseContent) {
                CheckResult.deal(responseContent, SetPersonCenter.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            user = new Gson().fromJson(new JSONObject(text).getString("user"), User.class);
                            initView();
                            initListView1();
                        } catch (Exception e) {
                            e.printStackTrace();
                            removeProgressDialog();
                            showToast(getResources().getString(R.string.text_toast_data_error));
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object responseContent, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    /**
     * When the app-wide FLAG_REFRESH_PERSONAL is set, it is reset and this page closes, so the
     * first profile page resumed consumes the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (IxlazaAPP.FLAG_REFRESH_PERSONAL) {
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

    /**
     * Picks the request code from the provider type left by the last avatar or background tap,
     * matching the choice made for picked images.
     */
    private void openCamera() {
        if (ipro.getType() == 0) {
            ipro.onCamera(REQ_HEADER);
        } else {
            ipro.onCamera(REQ_BG);
        }
    }

    /**
     * The permission result is handed to doNext after the base class has seen it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }


    /**
     * Only code 1002, the one btn_capture requests with, is handled. A grant opens the camera; a
     * denial or an empty result array, as when the request is interrupted, shows a toast.
     */
    private void doNext(int requestCode, int[] grantResults) {

        int REQ_CODE_CAMERA = 1002;
        if (requestCode == REQ_CODE_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // Permission Denied
                showToast("请授予访问相机权限");
            }
        }
    }

}
