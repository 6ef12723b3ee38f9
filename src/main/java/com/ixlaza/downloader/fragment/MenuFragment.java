/*
 * Builds the home screen's left menu. onCreateView inflates the layout, binds the views, routes
 * the listed clicks to this fragment, fills the level-digit table and registers a receiver for the
 * "SIGN" broadcast. On each resume it updates the sign badge and asks the server for fresh user
 * info. setData then paints the name, avatar, level and points from the cached IxlazaAPP.user.
 * Clicks navigate through MainActivity1.goToPage, and initLeftItem casts the host to BaseActivity,
 * so the host activity must be both types. The receiver lives on the application context and is
 * removed in onDestroyView.
 */
package com.ixlaza.downloader.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyShoppingMallActivity;
import com.ixlaza.downloader.ac.MyTaskActivity;
import com.ixlaza.downloader.ac.MyTopicActivity;
import com.ixlaza.downloader.ac.NewsActivity;
import com.ixlaza.downloader.ac.SettingActivity;
import com.ixlaza.downloader.ac.SystemNoticeActivity;
import com.ixlaza.downloader.ac.UserCenterActivity;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;
import com.selrivio.model.user.User;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description: 首页左条目
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Menu rows. Each one is registered in setOnClickListener and matched by its view id in
     * onClick.
     */
    private RelativeLayout homeMyTopicItem,
            homeMeItem,
            /**
             * 我的商城
             */
    homeMyShoppingMall,
    /**
     * 最近更新
     */
    homeLatestNewsItem,
    /**
     * 设置
     */
    homeSettingItem,
            /**
             * 任务
             */
    homeTaskItem,
    homeNoticeItem;

    /**
     * 自己的头像
     */
    private LinearLayout homeUserHeadItem;


    /**
     * 左菜单显示用户头像
     */
    private CircleImageView head;

    /**
     * 左菜单显示用户名
     */
    private TextView userName;
    private IxlazaAPP ixlazaAPP;
    private Context context;
    private ImageView levelImgTen, levelImgBits;
    private TextView points;
    /**
     * Drawable ids for the digits 0 to 9, indexed by the digit value. setData uses them to draw
     * the level one digit at a time.
     */
    private int[] leves;
    private LinearLayout level_details;

    private TextView sign_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_left_fragment, container, false);
        context = getActivity();
        // Views must be bound before setOnClickListener, which calls methods on these fields.
        initLeftItem(view);
        setOnClickListener();
        getNumLeves();
        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // registration.
        registerBoradcastReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge follows the shared IxlazaCst.firstSigin flag. INVISIBLE keeps the badge's
        // layout space, unlike GONE.
        if (IxlazaCst.firstSigin) {
            sign_message.setVisibility(View.VISIBLE);
        } else {
            sign_message.setVisibility(View.INVISIBLE);
        }
        // Runs on every resume, so the menu is repainted whenever the fragment comes back into
        // view.
        getUserInfo();
    }

    private void getNumLeves() {
        leves = new int[10];
        leves[0] = R.drawable.lv_0;
        leves[1] = R.drawable.lv_1;
        leves[2] = R.drawable.lv_2;
        leves[3] = R.drawable.lv_3;
        leves[4] = R.drawable.lv_4;
        leves[5] = R.drawable.lv_5;
        leves[6] = R.drawable.lv_6;
        leves[7] = R.drawable.lv_7;
        leves[8] = R.drawable.lv_8;
        leves[9] = R.drawable.lv_9;
    }


    /**
     * Every value comes from IxlazaAPP.user. Any exception thrown while filling the views is
     * caught and printed, so views set before that point keep their new values.
     */
    private void setData() {
        try {
            if (null != IxlazaAPP.user) {

                if (IxlazaAPP.user.getNick() != null && !IxlazaAPP.user.getNick().isEmpty()) {
                    userName.setText(IxlazaAPP.user.getNick());
                } else {
                    userName.setText("EXAMPLEAPP");
                }

                if (IxlazaAPP.user.avatar.url != null && !IxlazaAPP.user.avatar.url.isEmpty()) {
                    ImageDisplayTools.displayImage(IxlazaAPP.user.avatar.url, head);
                } else {
                    head.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head));
                }

                // Levels above 9 are drawn as two digit images. For example, level 23 shows
                // leves[2] in levelImgTen and leves[3] in levelImgBits. Level 7 hides levelImgBits
                // and shows only leves[7].
                if (IxlazaAPP.user.grade.level > 9) {
                    levelImgBits.setVisibility(View.VISIBLE);
                    levelImgTen.setImageResource(leves[IxlazaAPP.user.grade.level / 10]);
                    levelImgBits.setImageResource(leves[IxlazaAPP.user.grade.level % 10]);
                } else {
                    levelImgBits.setVisibility(View.GONE);
                    levelImgTen.setImageResource(leves[IxlazaAPP.user.grade.level]);
                }

                // If points_range has fewer than two entries, get(1) throws inside
                // getPointsAndtickets. setData's catch then leaves the old points text in place.
                points.setText(getPointsAndtickets());
            } else {
                userName.setText("EXAMPLEAPP");
                head.setImageDrawable(context.getResources().getDrawable(R.drawable.default_head));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPointsAndtickets() {
        String points = "成长值 : ";
        // Shows current points over the upper bound of the grade's range. Points 150 with
        // points_range [100, 300] gives "150/300".
        points += IxlazaAPP.user.points + "/" + String.valueOf(IxlazaAPP.user.grade.points_range.get(1));
        points += " | 积分 : ";
        points += getTickets(IxlazaAPP.user.boat_tickets);
        return points;
    }

    /**
     * Returns the width of the current grade's point range, upper minus lower: [100, 300] gives
     * 200. Returns 1 when the range has fewer than two bounds, or on any exception such as a null
     * user.
     */
    public int getGrade() {
        try {
            ArrayList<Integer> gradeList = IxlazaAPP.user.grade.points_range;

            if (gradeList.size() < 2) {
                return 1;
            } else {
                return gradeList.get(1) - gradeList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Counts above 9999 are shown in ten-thousands with one decimal and the resource unit
     * appended. For example, 12345 becomes "1.2" plus the unit and 10000 becomes "1.0". Counts up
     * to 9999 are printed as plain integers.
     */
    public String getTickets(int mTickets) {
        if (mTickets > 9999) {
            return new DecimalFormat("#.0").format(mTickets / 10000.0) + getString(R.string.home_tickets_unit);
        } else {
            return String.valueOf(mTickets);
        }
    }

    /**
     * 初始化左条目或者头显示
     *
     * @param view
     */
    private void initLeftItem(View view) {
        // The application object is kept so getUserInfo can store a refreshed user through
        // setUser.
        ixlazaAPP = (IxlazaAPP) ((BaseActivity) context).getApplication();
        userName = (TextView) view.findViewById(R.id.home_txt_username);
        head = (CircleImageView) view.findViewById(R.id.home_user_head);

        homeUserHeadItem = (LinearLayout) view.findViewById(R.id.home_user_head_item);
        homeMeItem = (RelativeLayout) view.findViewById(R.id.home_me_item);
        /**
         * 最近更新的控件
         */
        homeLatestNewsItem = (RelativeLayout) view.findViewById(R.id.home_latest_news_item);
        homeSettingItem = (RelativeLayout) view.findViewById(R.id.home_setting_item);
        homeMyShoppingMall = (RelativeLayout) view.findViewById(R.id.home_myshoppingmall_item);
        homeTaskItem = (RelativeLayout) view.findViewById(R.id.home_task_item);
        homeMyTopicItem = (RelativeLayout) view.findViewById(R.id.home_my_topic_item);

        homeNoticeItem = (RelativeLayout) view.findViewById(R.id.home_notice_item);

        levelImgTen = (ImageView) view.findViewById(R.id.level_img_ten);
        levelImgBits = (ImageView) view.findViewById(R.id.level_img_bits);
        points = (TextView) view.findViewById(R.id.points);
        level_details = (LinearLayout) view.findViewById(R.id.level_details);
        sign_message = (TextView) view.findViewById(R.id.sign_message);

    }

    /**
     * 设置左条目或者点击事件
     */
    private void setOnClickListener() {

        homeMyShoppingMall.setOnClickListener(this);
        homeUserHeadItem.setOnClickListener(this);
        homeMeItem.setOnClickListener(this);
        homeLatestNewsItem.setOnClickListener(this);
        homeSettingItem.setOnClickListener(this);
        homeTaskItem.setOnClickListener(this);
        homeNoticeItem.setOnClickListener(this);
        homeMyTopicItem.setOnClickListener(this);
        // The avatar image and its surrounding row are both registered, but onClick has a case
        // only for home_user_head. Views without a matching case fall through the switch and do
        // nothing.
        head.setOnClickListener(this);
        level_details.setOnClickListener(this);
        points.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Items whose target screen takes extra data pass along the host activity's shared bundle.
        // The others open the page with no bundle.
        switch (v.getId()) {
            case R.id.home_user_head:
                // 用户头像
                ((MainActivity1) context).goToPage(context, UserCenterActivity.class);
                break;
            case R.id.home_me_item:
                // 个人信息
                ((MainActivity1) context).goToPage(context, UserCenterActivity.class);
                break;
            case R.id.home_latest_news_item:
                // 最近更新
                ((MainActivity1) context).goToPage(context, NewsActivity.class, ((MainActivity1) context).bundle);
                break;
            case R.id.home_setting_item:
                // 设置
                ((MainActivity1) context).goToPage(context, SettingActivity.class, ((MainActivity1) context).bundle);
                break;
            case R.id.home_task_item:
                // 任务
                ((MainActivity1) context).goToPage(context, MyTaskActivity.class);
                break;
            case R.id.home_my_topic_item:
                // 我的专题
                ((MainActivity1) context).goToPage(context, MyTopicActivity.class);
                break;
            case R.id.home_myshoppingmall_item:
                //我的商城
                ((MainActivity1) context).goToPage(context, MyShoppingMallActivity.class, ((MainActivity1) context).bundle);
                break;
            case R.id.home_notice_item:
                //系统通知
                ((MainActivity1) context).goToPage(context, SystemNoticeActivity.class);
                break;
        }

    }

    /**
     * IxlazaAPP.user must be non-null here because its id is read to build the URL. setData runs
     * on success, on a non-zero code, on a parse failure and on a request failure. In all cases
     * the views show whichever user is cached at that moment.
     */
    private void getUserInfo() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = IxlazaCst.HOST + "/user/info?id=" + IxlazaAPP.user.id;

        // The params map is empty and is only handed to the handler's constructor.
        HttpUtil.newIntance().get(context, url, new RJsonReqHandler(params) {

            @Override
            public void ReqYes(Object param, String resposeStr) {

                try {

                    JSONObject jobj = new JSONObject(resposeStr);
                    int code = jobj.getInt("code");
                    // Only code 0 replaces the cached user. Any other code leaves the previous
                    // user in IxlazaAPP for setData to show.
                    if (code == 0) {
                        User user = Json.StringToObj(jobj.getString("user"), User.class);
                        ixlazaAPP.setUser(user);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Running setData in finally repaints the views even when the response is not
                    // valid JSON or lacks the expected keys.
                    setData();
                }
            }

            @Override
            public void ReqNo(Object param, SPException spex) {
                setData();
            }
        });
    }

    /**
     * The receiver reacts only to the "SIGN" action. The intent carries no data, so the badge
     * state is read from IxlazaCst.firstSigin, the same way onResume does.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "SIGN" is in the IntentFilter, so this check matches every intent delivered
            // through that filter.
            if(intent.getAction().equals("SIGN")){
                 if(IxlazaCst.firstSigin){
                     sign_message.setVisibility(View.VISIBLE);
                 }else{
                     sign_message.setVisibility(View.INVISIBLE);
                 }
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("SIGN");
        // Registering on the application context rather than the activity means the same context
        // must be used to unregister.
        getActivity().getApplicationContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps the registration from outliving the view whose
        // sign_message the receiver updates.
        getActivity().getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

}
