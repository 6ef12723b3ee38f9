/*
 * Fetches topic groups from the server, lists them in a centered dialog and acts on the group the
 * user taps: it either moves a topic into that group or hands the group to the post editor. The
 * constructor builds the dialog and starts the group request right away. The list therefore fills
 * in asynchronously and may still be empty when show is first called. Each group row carries its
 * Community as the view tag, and the shared Click listener reads it back. In mode 1 that tap
 * triggers the move request, and a successful move refreshes the detail screen.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.PostCreateActivity;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.po.Community;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoveTopicAlert {
    private Context context;
    private Dialog alertMenu;
    private LinearLayout communitys;
    private TextView cancel;
    private String topicId;
    private MoveTopicAlert.Click click;
    private HttpUtil mAbHttpUtil = null;
    private List<Community> list ;
    /**
     * Mode 1 moves topicId into the tapped group and needs a PostDetailActivity context. Mode 2
     * passes the group to a PostCreateActivity context and never uses topicId.
     */
    private int type = 1;//1移动2发布器

    public MoveTopicAlert(Context context,int type) {
        this.context=context;
        this.type=type;
        click=new MoveTopicAlert.Click();
        mAbHttpUtil = HttpUtil.newIntance();
        initAlertMenu();
        // Runs once per instance. If the request fails, ReqNo does nothing and the dialog shows
        // only its title and cancel row.
        getCommunitys();
    }

    /**
     * Only mode 1 needs topicId, and it must be set here before a row is tapped because move reads
     * the field.
     */
    public void show(String topicId){
        this.topicId=topicId;
        alertMenu.show();
    }

    public void cancel() {
        alertMenu.cancel();
    }

    /**
     * Returns null until the group request succeeds, and stays null if the request fails or the
     * server returns a nonzero code.
     */
    public List<Community> getCommunity(){
        return list;
    }

    private void initAlertMenu() {
        View view = LayoutInflater.from(context).inflate(R.layout.move_topic_alert, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        communitys=(LinearLayout)view.findViewById(R.id.communitys);

        cancel = (TextView) view.findViewById(R.id.cancel);

        cancel.setOnClickListener(click);

        switch (type){
            case 1:
                title.setText("移动话题分组");
                break;
            case 2:
                title.setText("选择话题分组");
                break;
        }

        alertMenu = new Dialog(context, R.style.dialog_normal);
        alertMenu.setContentView(view);
        alertMenu.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window exitWindow = alertMenu.getWindow();
        exitWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams exitLayoutParams = exitWindow.getAttributes();
        exitLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        exitLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        exitWindow.setAttributes(exitLayoutParams);
    }

    //获取分组
    private void getCommunitys() {
        Map map = new HashMap();
        // The empty map serves both as the query parameters and as the handler's flag.
        // CheckResult.deal receives context cast to BaseActivity, so context must be one.
        mAbHttpUtil.get(context, IxlazaCst.HOST + "/group/category",map, new RJsonReqHandler(map) {
            @Override
            public void ReqYes(Object flag, String result) {
                CheckResult.deal(result, (BaseActivity)MoveTopicAlert.this.context, new DoResult() {
                    @Override
                    public void deal(String result) {
                        try {
                            ImbarJsonResp resp = Json.StringToObj(result, ImbarJsonResp.class);
                            // Code 0 means success: the groups payload is parsed into Community
                            // objects, cached in list and rendered. Any other code shows the
                            // server's error text. A parse exception is only printed and leaves
                            // list unchanged.
                            if (resp.getCode() == 0) {
                                list=Json.StringToList(resp.getGroups(), Community.class);
                                setCommunity(list);
                            }else {
                                ToastUtils.showToast(resp.getErrinfo(), MoveTopicAlert.this.context, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void ReqNo(Object flag, SPException e) {
            }
        });
    }

    //移动话题
    private void move(String groupId) {
        Map map = new HashMap();
        map.put("id", topicId);
        map.put("group_id", groupId);
        // Sends the topic id from the last show call together with the tapped group's id.
        mAbHttpUtil.post(context, IxlazaCst.HOST + "/topic/move", map, new RJsonReqHandler(map) {
            @Override
            public void ReqYes(Object flag, String result) {
                CheckResult.deal(result, (BaseActivity)MoveTopicAlert.this.context, new DoResult() {
                    @Override
                    public void deal(String result) {
                        try {
                            ImbarJsonResp resp = Json.StringToObj(result, ImbarJsonResp.class);
                            // On success the detail activity gets result code 300, shows its
                            // refresh spinner and reloads.
                            if (resp.getCode() == 0) {
                                ((PostDetailActivity)MoveTopicAlert.this.context).setResult(300);
                                ((PostDetailActivity)MoveTopicAlert.this.context).swipeRefreshLayout.setRefreshing(true);
                                ((PostDetailActivity)MoveTopicAlert.this.context).onRefresh();
                            }
                            // Runs for both success and nonzero server codes, so the dialog closes
                            // and the server message appears either way. Only an exception falls
                            // back to the local failure text.
                            MoveTopicAlert.this.cancel();
                            ToastUtils.showToast(resp.getMessage(), MoveTopicAlert.this.context, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MoveTopicAlert.this.cancel();
                            ToastUtils.showToast("移动帖子失败", MoveTopicAlert.this.context, true);
                        }
                    }
                });
            }
            @Override
            public void ReqNo(Object flag, SPException e) {
                // A transport failure also closes the dialog and shows a no-network message.
                MoveTopicAlert.this.cancel();
                ToastUtils.showToast("暂无网络", MoveTopicAlert.this.context, true);
            }
        });
    }

    /**
     * Appends one row per group without clearing communitys first. Here that is safe because it
     * runs only after the single fetch succeeds. A null list adds nothing.
     */
    private void setCommunity(List<Community> list){
        if(list==null)
            return;
        for(Community c:list){
            View view = LayoutInflater.from(context).inflate(R.layout.move_topic_alert_item, null);
            TextView title=(TextView)view.findViewById(R.id.title);
            title.setText(c.getTitle());
            LinearLayout l=(LinearLayout)view.findViewById(R.id.item);
            l.setOnClickListener(click);
            // The tag is the only way Click can tell which group was tapped, since every row
            // shares the same item id and listener.
            l.setTag(c);
            communitys.addView(view);
        }
    }

    private  class Click implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.item:
                    switch (type){
                        case 1:
                            // Closes the picker before the network call; the result is reported
                            // later as a toast from move.
                            cancel();
                            Community c=(Community) v.getTag();
                            move(c.getId());
                            break;
                        case 2:
                            cancel();
                            ((PostCreateActivity)context).setCurrentCommunity((Community) v.getTag());
                            break;
                    }
                    break;
            }
        }
    }
}
