/*
 * Shows a one-to-one message thread with the User passed in the launching Intent, and lets the
 * viewer send text, photo and coin-reward letters and follow or unfollow that user. Pages of
 * messages load through two TaskQueue items: each item's get posts a request, doMessage parses the
 * reply into newList1, and the item's update merges it into list1, which backs the list adapter.
 * After the first page, a handler loop polls for newer messages every DURATION milliseconds.
 * Picked or captured photos are kept in list and mirrored into six preview slots in listImg, then
 * uploaded on a worker thread. The returned file ids go out with the typed text through send.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.activity.SelectOnePhotoActivity;
import com.selrivio.adapter.ImP2pAdapter;
import com.selrivio.model.ImP2p;
import com.selrivio.model.user.User;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullviewup.PullListViewUp;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OtherIndexConverActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "ActivityQA";
    /**
     * Staging list for one fetched page. doMessage fills it, and the task update methods copy it
     * into list1 and then clear it. Each task's get replaces it with a fresh list before
     * requesting.
     */
    private List<ImP2p> newList1 = new ArrayList<ImP2p>();
    /**
     * Messages shown by plAdapter1. getMessageLatest treats index 0 as the newest: its create_time
     * becomes last_sort, and new arrivals are inserted at 0. The last element supplies last_sort
     * for the next older page in getMessage.
     */
    private List<ImP2p> list1 = new ArrayList<ImP2p>();
    private ImP2pAdapter plAdapter1;
    private PullListViewUp plView1 = null;
    private TextView title;
    private User user;
    private LinearLayout llComments;
    private LinearLayout llReward;
    private TaskItem item1Refresh;
    private TaskItem item1More;
    /**
     * Sent as limit on every p2p_receive request, so each page holds at most this many messages.
     */
    private int pageSize1 = 8;
    /**
     * IM host read from config in onCreate. While it is empty, getMessage and getMessageLatest
     * return without any request.
     */
    private String strIm = "";
    /**
     * Cleared by the first item1Refresh update, which posts autoSwitch. Later refreshes therefore
     * don't post it again and start a second polling loop.
     */
    private boolean isFirstRun = true;
    private EditText editPingLun;
    private EditText editReward;
    private TaskQueue mTaskQueue;
    /**
     * Photos chosen for the next letter. httpUpload copies it on a worker thread under
     * synchronized (list), so the add, remove and clear paths lock it too.
     */
    private ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
    /**
     * Six preview slots built in onCreate. Slot i shows list.get(i), and slots from list.size() up
     * are hidden.
     */
    private ArrayList<ImgPhotoLarge> listImg = new ArrayList<ImgPhotoLarge>();
    /**
     * Shared decode settings (large preview width and height) reused for every preview bitmap.
     * Only imageUrl is changed before each load.
     */
    private ImageDownloadItem item = new ImageDownloadItem();
    private LinearLayout lvSelect;
    private int colorC6;
    private int colorFF;
    private Button btnSendSong;
    private Button btnReward;
    /**
     * Request code for the camera capture, checked in onActivityResult.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    /**
     * Compared with resultCode in onActivityResult. Its value equals Activity.RESULT_CANCELED, so
     * cancelled results are dropped there.
     */
    public static final int NONE = 0;

    /**
     * Marks the cancel buttons of the preview slots, so that onClick treats a MyButton with this
     * type as a remove action.
     */
    private static final String TYPE_SELECT = "select";
    private Dialog alertPic;

    /**
     * File path the camera writes to. It is saved in onSaveInstanceState and restored in onCreate,
     * so the capture can still be found if the activity is recreated while the camera is open.
     */
    private String ImageName;
    /**
     * Request code for the camera permission asked from the chooser dialog. doNext uses it to open
     * openCamera1 rather than openCamera.
     */
    public static final int CHECK_PERMISSION1 = 1003;

    /**
     * Set to 1 after any successful send. Leaving through back or the return button then sets
     * result code 419 for the caller.
     */
    private int flagSend = 0;

    /**
     * Polling period in milliseconds. It is static, so a config value read in one onCreate stays
     * for later instances; for example, p2p_seconds of 5 gives 5000.
     */
    private static int DURATION = 10000;// 设置刷新间隔 10 seconds
    /**
     * One Message object reused for every tick. It is handed straight to handleMessage, never
     * queued.
     */
    private Message msgSwitch = new Message();
    /**
     * One polling tick. It runs the handler logic synchronously on whatever thread runs it, which
     * is the main thread when posted through handler.
     */
    private Runnable autoSwitch = new Runnable()
    {
        public void run()
        {
            msgSwitch.what = 100;
            handler.handleMessage(msgSwitch);
        }
    };
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Each tick fetches newer messages only while isActivityRun is true, but always
            // reposts itself. The loop therefore keeps going until onDestroy removes autoSwitch.
            if (msg.what == 100) {
                if (isActivityRun) {
                    getMessageLatest();
                }
                postDelayed(autoSwitch, DURATION);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IxlazaAPP app = (IxlazaAPP) getApplication();
        // A missing or non-numeric p2p_seconds leaves DURATION at its current value, which is
        // 10000 by default.
        try {
            DURATION = Integer.valueOf(app.getVal("FieldConfig", "p2p_seconds")) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading domainim fails, strIm stays empty and no messages are loaded.
        try {
            strIm = app.getVal("FieldConfig", "domainim");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registers this screen in a static field so other code can reach the open conversation.
        // onDestroy clears the field only if it still points here.
        IxlazaAPP.myLettersConversations = this;
        // The launching Intent must carry a serializable User under user. getExtras returns null
        // when there are no extras, and this line would then throw.
        user = (User) getIntent().getExtras().getSerializable("user");
        if (savedInstanceState != null)
            ImageName = savedInstanceState.getString("ImageName");
        setContentView(R.layout.activity_more_letters_conversations);

        editPingLun = (EditText) findViewById(R.id.edit_pinglun);
        editReward = (EditText) findViewById(R.id.edit_reward);

        llReward = (LinearLayout) findViewById(R.id.ll_reward);
        llComments = (LinearLayout) findViewById(R.id.ll_comments);

        findViewById(R.id.btn_send_song).setOnClickListener(this);
        findViewById(R.id.btn_reply_plus).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.line_pic).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.line_camera).setOnClickListener(this);
        findViewById(R.id.line_reward).setOnClickListener(this);
        setAlertPic();
        findViewById(R.id.btn_follow).setOnClickListener(this);
        // Decode size for the large previews. Every slot shares item, so these values apply to all
        // of them.
        item.height = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
        item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_width_large);
        item.type = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Builds the six preview slots. Each cancel button is typed TYPE_SELECT, and each block
        // button gets this activity as its listener.
        for (int i = 0; i < 6; i++) {
            View view = inflater.inflate(R.layout.view_img_selected_item_large, null);
            ImgPhotoLarge img = (ImgPhotoLarge) view.findViewById(R.id.img_1);
            img.btnCancle = (MyButton) view.findViewById(R.id.btn_cancle);
            img.btnCancle.type = TYPE_SELECT;
            img.btnBlock = (Button) view.findViewById(R.id.btn_block);
            img.btnBlock.setOnClickListener(this);
            img.rv = (RelativeLayout) view;
            listImg.add(img);
        }

        colorC6 = getResources().getColor(R.color.line_content_info);
        colorFF = getResources().getColor(R.color.text_msg_num);
        // Focusing the text box closes the attachment panel so the keyboard and panel don't both
        // show.
        editPingLun.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus) {
                    lvSelect.setVisibility(View.GONE);
                }
            }
        });

        editPingLun.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (lvSelect.getVisibility() == View.VISIBLE) {
                    lvSelect.setVisibility(View.GONE);
                }

            }
        });

        btnSendSong = (Button) findViewById(R.id.btn_send_song);
        btnSendSong.setOnClickListener(this);
        btnReward = (Button) findViewById(R.id.btn_reward);
        btnReward.setOnClickListener(this);
        // The send button's color shows whether the trimmed text is blank: colorC6 when it is
        // empty, colorFF otherwise.
        editPingLun.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().trim().equals("")) {
                    btnSendSong.setTextColor(colorC6);
                } else {
                    btnSendSong.setTextColor(colorFF);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        // Same color rule for the reward button, driven by the reward amount box.
        editReward.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().trim().equals("")) {
                    btnReward.setTextColor(colorC6);
                } else {
                    btnReward.setTextColor(colorFF);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        mTaskQueue = TaskQueue.getInstance();
        // The dialog stays open until the first getUserInfo or getMessage success calls
        // removeProgressDialog.
        showProgressDialog();
        title = (TextView) findViewById(R.id.text_title);
        // Shows nick unless it equals the empty string, falling back to username.
        title.setText(user.nick.equals("") ? user.username : user.nick);
        lvSelect = (LinearLayout) findViewById(R.id.line_select);

        // initView binds the list and queues the first page load.
        initView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refetches the profile on every resume, so the follow button matches the server even
        // after returning from another screen.
        getUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("ImageName", ImageName);
    }

    @Override
    public void onDestroy()
    {
        // Stops the polling loop; otherwise the handler would keep calling getMessageLatest after
        // the screen is gone.
        handler.removeCallbacks(autoSwitch);
        if (IxlazaAPP.myLettersConversations == this) {
            IxlazaAPP.myLettersConversations = null;
        }
        super.onDestroy();
    }

    /**
     * Pulls messages newer than the current head. send calls it after a successful send so the new
     * letter shows.
     */
    public void refresh()
    {
        getMessageLatest();
    }

    /**
     * Loads the other user's profile from HOST and replaces user with the server copy, then sets
     * the follow button from is_following. setAttention reads that same field to choose follow or
     * unfollow, so the button and the action stay in step.
     */
    public void getUserInfo()
    {
        YlRequestParams params = new YlRequestParams();
        String url = IxlazaCst.HOST + "/user/info?id=" + user.id;
        HttpUtil.getInstance(this).get(url, params, new YlStringHttpResponseListener()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                // Only success closes the progress dialog; there is no failure handler here.
                removeProgressDialog();
                CheckResult.deal(statusCode, content, OtherIndexConverActivity.this, new DoResult()
                {
                    @Override
                    public void deal(String text)
                    {
                        try {
                            user = new Gson().fromJson(new JSONObject(text).getString("user"), User.class);
                            if (!user.is_following) {
                                findViewById(R.id.btn_follow).setBackgroundResource(R.drawable.conversation_follow);
                            } else {
                                findViewById(R.id.btn_follow).setBackgroundResource(R.drawable.conversation_followed);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void initView()
    {
        plView1 = (PullListViewUp) findViewById(R.id.mListView);
        // The adapter holds list1 itself, so every change below is shown after
        // notifyDataSetChanged.
        plAdapter1 = new ImP2pAdapter(this, list1, user);
        plView1.setAdapter(plAdapter1);
        // Task that loads the newest page from scratch and replaces the whole list.
        item1Refresh = new TaskItem();
        item1Refresh.listener = new TaskListener()
        {
            @Override
            public void update()
            {
                // Replaces list1 with the fetched page and scrolls toward the bottom. With an
                // empty page the list ends up empty.
                list1.clear();
                if (newList1 != null && newList1.size() > 0) {
                    list1.addAll(newList1);
                    newList1.clear();
                }
                plAdapter1.notifyDataSetChanged();
                plView1.stopRefresh();
                plView1.setSelection(plView1.getBottom());
                // The first completed refresh starts the polling loop; isFirstRun stops later
                // refreshes from starting another.
                if (isFirstRun) {
                    handler.post(autoSwitch);
                    isFirstRun = false;
                }
            }

            @Override
            public void get()
            {
                // Only resets newList1 and posts the request to the main thread. doMessage calls
                // update once the reply is parsed.
                try {
                    newList1 = new ArrayList<ImP2p>();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getMessage(0, item1Refresh, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        item1More = new TaskItem();
        item1More.listener = new TaskListener()
        {
            @Override
            public void update()
            {
                // Appends the older page and selects position size, the count of rows just added.
                // That is 0 when nothing came back.
                int size = 0;
                if (newList1 != null && newList1.size() > 0) {
                    list1.addAll(newList1);
                    size = newList1.size();
                    plAdapter1.notifyDataSetChanged();
                    newList1.clear();
                }
                plView1.stopLoadMore();
                plView1.setSelection(size);
            }

            @Override
            public void get()
            {
                try {
                    newList1 = new ArrayList<ImP2p>();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Passing list1.size() makes getMessage ask for messages older than
                            // the last row. It is 0, meaning the first page, only when list1 is
                            // empty.
                            getMessage(list1.size(), item1More, false);
                        }
                    });
                } catch (Exception e) {
                    newList1.clear();
                    e.printStackTrace();
                }
            }
        };
        // As wired here, the pull-refresh gesture runs item1More to load older messages, and the
        // load-more gesture runs item1Refresh to reload the newest page.
        plView1.setAbOnListViewListener(new YlOnListViewListener()
        {

            @Override
            public void onRefresh()
            {
                mTaskQueue.execute(item1More);
            }

            @Override
            public void onLoadMore()
            {
                mTaskQueue.execute(item1Refresh);
            }
        });
        // Initial page load. Its update also starts polling, through isFirstRun.
        mTaskQueue.execute(item1Refresh);

        plView1.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Any scroll state change closes the reward and attachment panels, restores the
                // comment bar and hides the keyboard.
                llReward.setVisibility(View.GONE);
                lvSelect.setVisibility(View.GONE);
                llComments.setVisibility(View.VISIBLE);
                IxlazaAPP.hideSoft(OtherIndexConverActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Forwards the scroll to the pull list so its own edge handling keeps working,
                // since this listener is set on it.
                plView1.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * Asks p2p_recent_receive for messages newer than list1's first element; with an empty list no
     * last_sort is sent. doMessageLatest handles the reply.
     */
    public void getMessageLatest()
    {
        if (strIm.equals("")) {
            return;
        }
        YlRequestParams params = new YlRequestParams();
        String url = "http://" + strIm + "/im/p2p_recent_receive?other_id=" + user.id;
        if (list1.size() > 0) {
            // create_time is URL-encoded because it goes into the query string as last_sort.
            url += "&last_sort=" + URLEncoder.encode(list1.get(0).create_time);
        }
        HttpUtil.getInstance(this).get(url, params, new YlStringHttpResponseListener()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                CheckResult.deal(statusCode, content, OtherIndexConverActivity.this, new DoResult()
                {
                    @Override
                    public void deal(String text)
                    {
                        doMessageLatest(text);
                    }
                });
            }
        });
    }

    /**
     * Inserts returned messages at index 0, one by one, skipping any whose create_time equals the
     * current head. Only the head is checked, and it moves with each insert. Example: with [X] and
     * a reply of A then B, A goes first, giving [A, X], then B is compared with A, giving [B, A,
     * X].
     */
    public void doMessageLatest(String s)
    {
        try {
            if (s.equals("")) {
                return;
            }
            JSONObject result = new JSONObject(s);
            JSONArray ja = result.getJSONArray("imp2ps");
            for (int i = 0; i < ja.length(); i++) {
                ImP2p p2p = new Gson().fromJson(ja.getString(i), ImP2p.class);
                if (list1.size() == 0 || !p2p.create_time.equals(list1.get(0).create_time)) {
                    list1.add(0, p2p);
                }
            }
            // Notifies and scrolls whenever the reply had entries, even if every one was skipped
            // as equal to the head.
            if (ja.length() != 0) {
                plAdapter1.notifyDataSetChanged();
                plView1.setSelection(plView1.getBottom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page is only tested against zero. 0 asks for the newest pageSize1 messages; any other value
     * asks for pageSize1 messages after list1's last create_time. For example, page 8 sends the
     * eighth row's create_time. Both pull indicators stop as soon as any success reply arrives.
     */
    public void getMessage(int page, final TaskItem item, final boolean isRefreshing)
    {
        if (strIm.equals("")) {
            return;
        }
        YlRequestParams params = new YlRequestParams();
        String url =
                "http://" + strIm + "/im/p2p_receive?limit=" + pageSize1 + "&other_id=" +
                        user.id;
        if (page != 0) {
            // Needs list1 to be non-empty whenever page is non-zero. item1More keeps this by
            // passing list1.size().
            url += "&last_sort=" + URLEncoder.encode(list1.get(list1.size() - 1).create_time);
        }
        HttpUtil.getInstance(this).get(url, params, new YlStringHttpResponseListener()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                removeProgressDialog();
                plView1.stopLoadMore();
                plView1.stopRefresh();
                CheckResult.deal(statusCode, content, OtherIndexConverActivity.this, new DoResult()
                {
                    @Override
                    public void deal(String text)
                    {
                        doMessage(text, item, isRefreshing);
                    }
                });
            }
        });
    }

    /**
     * Parses the imp2ps array into a fresh buffer, publishes it as newList1, then calls the given
     * item's update so that item's merge rule applies. An empty body or a parse error returns
     * before update, so nothing is merged. The pull indicators were already stopped in getMessage.
     */
    public void doMessage(String s, TaskItem item, boolean isRefreshing)
    {
        try {
            newList1.clear();
            List<ImP2p> buffer = new ArrayList<ImP2p>();
            if (s.equals("")) {
                return;
            }
            JSONObject result = new JSONObject(s);
            JSONArray ja = result.getJSONArray("imp2ps");
            // On refresh, list1 is emptied before parsing, so a refresh reply replaces the old
            // rows.
            if (isRefreshing) {
                list1.clear();
            }

            for (int i = 0; i < ja.length(); i++) {
                buffer.add(new Gson().fromJson(ja.getString(i), ImP2p.class));
            }
            newList1 = buffer;

            item.listener.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the trimmed text with msg_type 1 and only receiver_id and text. The click handler has
     * already checked its length.
     */
    public void sendMessage()
    {
        YlRequestParams params = new YlRequestParams();
        String content = editPingLun.getText().toString().trim();
        params.put("receiver_id", user.id);
        params.put("text", content);
        params.put("msg_type", "1");
        send(params);
    }

    /**
     * Sends the letter in params to the IM host; when it is taken, the input is cleared and the newest letters are
     * fetched.
     */
    private void send(YlRequestParams params)
    {
        HttpUtil.getInstance(this).post("http://" + strIm + "/im/p2p_send", params, new YlStringHttpResponseListener()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                removeProgressDialog();
                CheckResult.deal(statusCode, content, OtherIndexConverActivity.this, new DoResult()
                {
                    @Override
                    public void deal(String text)
                    {
                        // Marks the thread as changed, so leaving the screen sets result 419.
                        flagSend = 1;
                        editPingLun.setText("");
                        editReward.setText("");
                        // Drops the sent photos from list under the lock shared with httpUpload.
                        synchronized (list) {
                            list.clear();
                        }
                        // Pulls the newest messages so the sent letter appears.
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error)
            {
                // Closes the dialog opened by the click handler and shows the error text.
                removeProgressDialog();
                showToast(error.getMessage());
            }
        });
    }

    /**
     * 打赏
     */
    public void sendReward()
    {
        // Checks the amount before sending. Empty, or outside 1 to 100, shows a toast and closes
        // the progress dialog opened by the click handler; for example, 0 and 101 are rejected and
        // 100 passes. A valid amount goes as coin_amount with msg_type 3.
        YlRequestParams params = new YlRequestParams();
        String number = editReward.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            showToast("打赏数量不能为空");
            removeProgressDialog();
            return;
        } else if (Integer.valueOf(number) < 1 || Integer.valueOf(number) > 100) {
            showToast("打赏数量只能在1到100之间");
            removeProgressDialog();
            return;
        }
        params.put("receiver_id", user.id);
        params.put("coin_amount", number);
        params.put("msg_type", "3");
        send(params);
    }

    /**
     * Runs on the main thread with the upload response body. It joins the id of each entry in
     * files into image_id, for example ids 11 and 12 become "11,12" after the trailing comma is
     * cut. An empty body sends no image_id. If parsing fails and the text is empty, nothing is
     * sent and a hint is shown. Otherwise the letter goes out as msg_type 2.
     */
    public void getReply(String s)
    {
        YlRequestParams params = new YlRequestParams();
        String content = editPingLun.getText().toString().trim();
        try {
            if (!s.equals("")) {
                JSONObject result = new JSONObject(s);
                JSONArray ja = result.getJSONArray("files");
                String images = "";
                for (int i = 0; i < ja.length(); i++) {
                    images += ja.getJSONObject(i).getString("id") + ",";
                }
                images = images.endsWith(",") ? images.substring(0, images.length() - 1) : images;
                params.put("image_id", images);
            }
        } catch (Exception e) {
            if (YlStrUtil.getLength(content) < 1) {
                showToast(getResources().getString(R.string.text_topic_reply_content_format_hint_1));
                removeProgressDialog();
                return;
            }
            e.printStackTrace();
        }

        params.put("receiver_id", user.id);
        params.put("text", content);
        params.put("msg_type", "2");
        send(params);
    }

    @Override
    public void onBackPressed()
    {
        // Reports 419 to the caller only when something was sent on this screen.
        if (1 == flagSend) {
            setResult(419);
        }
        super.onBackPressed();
    }

    /**
     * Dispatches every click on this screen by view id. The slot cancel buttons have no case and
     * fall to default, then are handled after the switch.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_return:
                if (1 == flagSend) {
                    setResult(419);
                }
                OtherIndexConverActivity.this.finish();
                break;
            // Opens the photo picker with the current selection. Result code 30 with listSec is
            // handled in onActivityResult.
            case R.id.line_pic:// pic
                Intent i = new Intent(OtherIndexConverActivity.this, SelectOnePhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", list);
                i.putExtras(bundle);
                startActivityForResult(i, 100);
                break;
            case R.id.line_camera:// camera
                // Without camera permission, the request's outcome arrives in doNext under
                // CHECK_PERMISSION, which then opens openCamera.
                if (!PermissionUtil.checkPermission(OtherIndexConverActivity.this, Manifest.permission.CAMERA)) { // 没有权限
                    PermissionUtil.requestPermission(OtherIndexConverActivity.this, new String[] {Manifest.permission.CAMERA},
                            CHECK_PERMISSION);
                } else {
                    openCamera();
                }
                break;
            case R.id.btn_reply_plus:
                lvSelect.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_send_song:
                IxlazaAPP.hideSoft(OtherIndexConverActivity.this);
                showProgressDialog();
                String pinglun = editPingLun.getText().toString().trim();
                // Rejects text longer than 1000 by YlStrUtil.getLength, and empty text. Both cases
                // close the progress dialog opened just above.
                if (YlStrUtil.getLength(pinglun) > 1000) {
                    showToast(getResources().getString(R.string.text_topic_reply_content_format_hint_2));
                    removeProgressDialog();
                    return;
                }
                if (YlStrUtil.getLength(pinglun) == 0) {
                    showToast("内容不能为空");
                    removeProgressDialog();
                    return;
                }

                // The worker thread only posts back through handler, so sendMessage itself runs on
                // the main thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sendMessage();
                            }
                        });
                    }
                }).start();
                break;
            case R.id.btn_follow:
                setAttention();
                break;
            case R.id.line_reward:
                llReward.setVisibility(View.VISIBLE);
                llComments.setVisibility(View.GONE);
                lvSelect.setVisibility(View.GONE);
                // Shows the keyboard on the reward box as the reward bar replaces the comment bar.
                InputMethodManager manager = ((InputMethodManager) editReward.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(editReward, 0);
                break;
            case R.id.btn_reward:
                IxlazaAPP.hideSoft(OtherIndexConverActivity.this);
                showProgressDialog();
                // Like the send case, sendReward runs on the main thread through handler.post.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sendReward();
                            }
                        });
                    }
                }).start();
                break;
            // setImgs tags each block button with its slot. The slot's photo opens BlockActivity
            // with code 401, and result 402 is handled in onActivityResult.
            case R.id.btn_block:
                Object tag = v.getTag();

                if (tag instanceof ImgPhotoLarge) {
                    ImgPhotoLarge img = (ImgPhotoLarge) tag;
                    PhotoInfo photoInfo = img.p;
                    Intent iMain = new Intent(OtherIndexConverActivity.this, BlockActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("photoInfo", photoInfo);
                    iMain.putExtras(bundle1);
                    startActivityForResult(iMain, 401);

                }
                break;
            default:
                break;
        }

        // A MyButton typed TYPE_SELECT is a slot's cancel button. Its slot is hidden and its
        // PhotoInfo is removed from list under the lock. Any other view returns here.
        if (v instanceof MyButton) {
            MyButton btn = (MyButton) v;
            if (btn.type.equals(TYPE_SELECT)) {
                RelativeLayout rv = (RelativeLayout) v.getParent();
                rv.setVisibility(View.GONE);
            } else {
                return;
            }
            // param1 was set to the owning slot in setImgs or onActivityResult.
            ImgPhotoLarge img = (ImgPhotoLarge) btn.param1;
            synchronized (list) {
                list.remove(img.p);
            }
            list.size();
        } else {
            return;
        }
    }

    private void openCamera()
    {
        // Named from the capture time, so a capture never overwrites an earlier one. ImageName is
        // kept in a field because onActivityResult reads it back.
        ImageName = getCachePath(OtherIndexConverActivity.this) + "icon" + System.currentTimeMillis() + ".jpg";
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ImageName);
        Uri uri;
        // From API 24 a file Uri can't be handed to the camera app, so a FileProvider Uri under
        // the package name plus .provider is used; older versions pass the file Uri directly.
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentFromCapture, PHOTOHRAPH);
    }

    /**
     * Same capture flow as openCamera, without the icon prefix in the file name. It also closes
     * the chooser dialog.
     */
    private void openCamera1()
    {
        ImageName = getCachePath(OtherIndexConverActivity.this) + System.currentTimeMillis() + ".jpg";
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ImageName);
        Uri uri;
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intentFromCapture, PHOTOHRAPH);
        alertPic.cancel();

    }

    /**
     * Builds the chooser. Item 0 opens the photo picker the same way line_pic does; item 1 opens
     * the camera through CHECK_PERMISSION1 and openCamera1.
     */
    public void setAlertPic()
    {
        final String[] items =
                new String[] {getResources().getString(R.string.text_xiangce), getResources().getString(R.string.text_paizhao)};
        alertPic = new AlertDialog.Builder(OtherIndexConverActivity.this)
                .setTitle(getResources().getString(R.string.text_caozuo))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            case 0:
                                Intent i = new Intent(OtherIndexConverActivity.this, SelectOnePhotoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("photos", list);
                                i.putExtras(bundle);
                                startActivityForResult(i, 100);
                                alertPic.cancel();
                                break;
                            case 1:// 拍照按钮
                                if (!PermissionUtil.checkPermission(OtherIndexConverActivity.this, Manifest.permission.CAMERA)) { // 没有权限
                                    PermissionUtil.requestPermission(OtherIndexConverActivity.this,
                                            new String[] {Manifest.permission.CAMERA}, CHECK_PERMISSION1);
                                } else {
                                    openCamera1();
                                }
                                break;

                            default:
                                break;
                        }
                    }

                }).create();
    }

    /**
     * Adds one photo, the camera result, unless all six slots are full, in which case it is
     * ignored. It then redraws the slots from list and uploads the whole list on a worker thread.
     * Each completed upload leads to a letter through getReply, so an earlier photo still in list
     * is sent again.
     */
    public void setImgs(PhotoInfo pInfo)
    {
        lvSelect.setVisibility(View.GONE);
        if (list.size() >= listImg.size()) {
            return;
        }
        synchronized (list) {
            list.add(pInfo);
        }
        // Binds slot i to list.get(i). The cancel button gets its slot through param1 and the
        // block button through its tag, which onClick reads.
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo pInfo1 = list.get(i);
            ImgPhotoLarge img = listImg.get(i);
            img.p = pInfo1;
            img.rv.setVisibility(View.VISIBLE);
            img.btnCancle.setOnClickListener(this);
            img.btnBlock.setOnClickListener(this);
            img.btnBlock.setTag(img);
            img.btnCancle.param1 = img;
            // The block button shows only for paths isImage accepts.
            img.btnBlock.setVisibility(isImage(pInfo1.path_absolute) ? View.VISIBLE : View.GONE);
            item.imageUrl = pInfo1.getPath_absolute();
            Bitmap b = YlFileUtil.getBitmapFromSD(new File(pInfo1.getPath_absolute()), item);
            if (b != null) {
                img.setImageBitmap(b);
            }
        }
        // Hides the slots past the current count, so a slot emptied earlier doesn't keep an old
        // preview.
        for (int i = list.size(); i < 6; i++) {
            ImgPhotoLarge img = listImg.get(i);
            img.rv.setVisibility(View.GONE);
        }
        list.size();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                httpUpload();
            }
        }).start();
    }

    /**
     * True only on API 11 and up for a non-null path ending in .jpg or .png, compared
     * case-sensitively. It decides whether a slot shows the block button.
     */
    public boolean isImage(String path)
    {
        if (Build.VERSION.SDK_INT < 11) {
            return false;
        }

        if (path == null) {
            return false;
        }
        if (path.endsWith(".jpg") || path.endsWith(".png")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces list with the picker's selection, redraws the slots and uploads everything. Slot i
     * reads listImg.get(i), so the selection must hold at most six photos.
     */
    public void setImgs(ArrayList<PhotoInfo> photos)
    {
        lvSelect.setVisibility(View.GONE);
        synchronized (this.list) {
            this.list.clear();
            this.list.addAll(photos);
        }
        for (int i = 0; i < this.list.size(); i++) {
            PhotoInfo pInfo1 = this.list.get(i);
            ImgPhotoLarge img = listImg.get(i);
            img.p = pInfo1;
            img.rv.setVisibility(View.VISIBLE);
            img.btnCancle.setOnClickListener(this);
            img.btnBlock.setOnClickListener(this);
            img.btnBlock.setTag(img);
            img.btnCancle.param1 = img;
            img.btnBlock.setVisibility(isImage(pInfo1.path_absolute) ? View.VISIBLE : View.GONE);
            item.imageUrl = pInfo1.getPath_absolute();
            Bitmap b = YlFileUtil.getBitmapFromSD(new File(pInfo1.getPath_absolute()), item);
            if (b != null) {
                img.setImageBitmap(b);
            }
        }
        for (int i = this.list.size(); i < 6; i++) {
            ImgPhotoLarge img = listImg.get(i);
            img.rv.setVisibility(View.GONE);
        }
        this.list.size();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                httpUpload();
            }
        }).start();
    }

    /**
     * Runs on a worker thread; all UI work goes through handler.post. The cookie store shared
     * through IxlazaAPP carries the session.
     */
    private void httpUpload()
    {
        try {
            ArrayList<File> files;
            ArrayList<PhotoInfo> photos;
            // Copies list under the lock, so the main thread can keep changing it while
            // compression and upload run on this copy.
            synchronized (list) {
                photos = new ArrayList<PhotoInfo>(list);
            }
            try {
                files = YlImageUtil.compressImg(photos);
            } catch (OutOfMemoryError e) {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showToast(getResources().getString(R.string.text_topic_content_pic_to_big_hint));
                    }
                });
                e.printStackTrace();
                return;
            }
            DefaultHttpClient httpclient = new DefaultHttpClient();
            List<FileInputStream> streams = new ArrayList<FileInputStream>();
            try {
                // Uses the app-wide cookie store when there is one, so the upload rides on the
                // logged-in session.
                if (IxlazaAPP.cstore != null) {
                    httpclient.setCookieStore(IxlazaAPP.cstore);
                }
                HttpPost httpost = new HttpPost(IxlazaCst.HOSTFILEUP + "/storage/upload");
                httpost.addHeader("charset", "UTF-8");
                httpost.addHeader("User-Agent", ((IxlazaAPP) getApplication()).getUA());
                MultipartEntity entity = new MultipartEntity();
                // Asks the storage service for a watermark on each uploaded file.
                entity.addPart("is_watermark", new StringBody("true"));
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    String filePath = file.getAbsolutePath();
                    String imageName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    String imageSuffix = imageName.substring(imageName.lastIndexOf(".") + 1);
                    // Picks the MIME type from the suffix: exactly png gives image/png, gif in any
                    // case gives image/gif, and anything else gives image/jpeg. For example, a.PNG
                    // is sent as image/jpeg.
                    String type = imageSuffix.equals("png") ? "image/png" : imageSuffix.equalsIgnoreCase("gif") ? "image/gif" : "image/jpeg";
                    FileInputStream in = new FileInputStream(filePath);
                    // Streams are kept so the finally block can close each one after the request.
                    streams.add(in);
                    entity.addPart("file", new InputStreamBody(in, type, imageName));
                }
                httpost.setEntity(entity);
                HttpResponse response = httpclient.execute(httpost);
                // Only HTTP 200 goes on to getReply, on the main thread; any other status shows
                // the failure toast and closes the dialog.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    final String result = EntityUtils.toString(response.getEntity());
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getReply(result);
                        }
                    });
                } else {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeProgressDialog();
                            showToast(getResources().getString(R.string.text_topic_content_pic_upfalse_hint) + "！");
                        }
                    });
                }
            } finally {
                // Closes every opened stream and shuts down the connection manager, whether the
                // request succeeded or threw.
                for (FileInputStream in : streams) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                httpclient.getConnectionManager().shutdown();
            }
        } catch (final Exception e) {
            // Any other failure, such as I/O or a bad response body, shows the failure toast on
            // the main thread.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showToast(getResources().getString(R.string.text_topic_content_pic_upfalse_hint));
                    removeProgressDialog();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Chooses follow when user.is_following is false and unfollow otherwise, then reloads the
     * profile. The button and is_following then match the server before the next tap.
     */
    private void setAttention()
    {
        if (user == null) {
            return;
        }
        YlRequestParams params = new YlRequestParams();
        String url = IxlazaCst.HOST;
        boolean attention = user.is_following ? false : true;
        url += attention ? "/user/follow" : "/user/unfollow";
        params.put("following_user_id", user.id);
        HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener()
        {
            @Override
            public void onSuccess(int statusCode, String content)
            {
                CheckResult.deal(statusCode, content, OtherIndexConverActivity.this, new DoResult()
                {
                    @Override
                    public void deal(String text)
                    {
                        getUserInfo();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results carry 0 and stop here.
        if (resultCode == NONE) {
            return;
        }

        // When EXTRA_OUTPUT is set, the camera may return no data, so this runs before the null
        // check. The captured file is at ImageName.
        if (requestCode == PHOTOHRAPH) {
            PhotoInfo ph = new PhotoInfo();
            ph.path_absolute = ImageName;
            setImgs(ph);
        }
        if (data == null) {
            return;
        }

        // The picker returns its selection under listSec with result code 30.
        if (requestCode == 100
                && resultCode == 30) {
            @SuppressWarnings({"unchecked"})
            List<PhotoInfo> photos = (List<PhotoInfo>) data.getExtras().getSerializable("listSec");
            setImgs((ArrayList<PhotoInfo>) photos);
        }

        // BlockActivity returns the edited photo, with oldPath holding the path it replaces. The
        // matching slot is rebound to it and redrawn, and the matching entry in list is updated in
        // place so the next upload uses the new file.
        if (requestCode == 401 && resultCode == 402) {
            if (data == null) {
                return;
            }
            try {
                PhotoInfo newPhotoInfo = (PhotoInfo) data.getExtras().getSerializable("photoInfo");
                for (int i = 0; i < listImg.size(); i++) {
                    ImgPhotoLarge img = listImg.get(i);
                    if (img.p != null && img.p.path_absolute.equals(newPhotoInfo.oldPath)) {
                        img.p = newPhotoInfo;
                        img.rv.setVisibility(View.VISIBLE);
                        img.btnCancle.setOnClickListener(this);
                        img.btnBlock.setOnClickListener(this);
                        img.btnBlock.setTag(img);
                        img.btnCancle.param1 = img;
                        item.imageUrl = newPhotoInfo.getPath_absolute();
                        Bitmap b = YlFileUtil.getBitmapFromSD(new File(img.p.getPath_absolute()), item);
                        if (b != null) {
                            img.setImageBitmap(b);
                        }
                    }
                }

                for (int i = 0; i < list.size(); i++) {
                    PhotoInfo pInfo = list.get(i);
                    if (pInfo.path_absolute.equals(newPhotoInfo.oldPath)) {
                        pInfo.oldPath = newPhotoInfo.oldPath;
                        pInfo.path_absolute = newPhotoInfo.path_absolute;
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults)
    {
        // CHECK_PERMISSION comes from the toolbar camera button and opens openCamera.
        // CHECK_PERMISSION1 comes from the chooser dialog and opens openCamera1. Only one
        // permission is requested, so only the first result is checked.
        if (requestCode == CHECK_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("请授予访问相机权限");
            }
        }
        if (requestCode == CHECK_PERMISSION1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera1();
            } else {
                showToast("请授予访问相机权限");
            }
        }
    }
}
