/*
 * Shows a bottom sheet of four reason buttons for one moderation action, chosen by type, and
 * passes the picked reason on to the next step. The constructor inflates and configures the dialog
 * once. Each show call stores the target ids and poster and reopens the same dialog, so one
 * instance can serve different targets. The first three reasons send their button text to post,
 * which closes the sheet and dispatches by type. The fourth reason closes the sheet and opens a
 * DeleteTopicAlert with the same type and targets.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.selrivio.model.topic.Poster;

public class GagTopicAlert {
    private Context context;
    private Dialog alertMenu;
    private Button reason1;
    private Button reason2;
    private Button reason3;
    private Button reason4;
    private TextView cancel;
    private Button title;
    /**
     * Drives both the title and the dispatch in post. A value of 1 opens a gag-duration dialog, 2
     * deletes the topic and 3 deletes the poster's item. Any other value keeps the layout's title
     * and makes the first three reasons do nothing.
     */
    private int type = 1;//1禁言2删帖3评论
    private String id;
    private String topicId;
    private Poster p;
    private GagTopicAlert.Click click;
    private HttpUtil mAbHttpUtil = null;

    public GagTopicAlert(Context context,int type) {
        this.context=context;
        this.type=type;
        click=new GagTopicAlert.Click();
        mAbHttpUtil = HttpUtil.newIntance();
        initAlertMenu();
    }

    /**
     * Must run before any button click, because post and the fourth reason read id, topicId and p
     * from these fields.
     */
    public void show(String id,String topicId,Poster p){
        this.id=id;
        this.topicId=topicId;
        this.p=p;
        alertMenu.show();
    }

    public void cancel() {
        alertMenu.cancel();
    }


    private void initAlertMenu() {
        View view = LayoutInflater.from(context).inflate(R.layout.gag_topic_alert, null);

        cancel = (TextView) view.findViewById(R.id.btn_cancle);
        title=(Button)view.findViewById(R.id.title);

        reason1=(Button)view.findViewById(R.id.reason1);
        reason2=(Button)view.findViewById(R.id.reason2);
        reason3=(Button)view.findViewById(R.id.reason3);
        reason4=(Button)view.findViewById(R.id.reason4);

        cancel.setOnClickListener(click);

        reason1.setOnClickListener(click);
        reason2.setOnClickListener(click);
        reason3.setOnClickListener(click);
        reason4.setOnClickListener(click);

        switch (type){
            case 1:
                title.setText("请选择禁言原因");
                break;
            case 2:
                title.setText("请选择删除原因");
                break;
            case 3:
                title.setText("请选择删除原因");
                break;
        }

        alertMenu = new Dialog(context, R.style.dialog_normal);
        alertMenu.setContentView(view);
        alertMenu.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window exitWindow = alertMenu.getWindow();
        exitWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams exitLayoutParams = exitWindow.getAttributes();
        exitLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        exitLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        exitWindow.setAttributes(exitLayoutParams);
    }


    /**
     * Types 2 and 3 cast context to PostDetailActivity, so for those types the dialog must be
     * built from that activity. Type 3 ignores the reason and passes only the stored poster. Type
     * 1 hands id, not topicId, to the next dialog along with the reason.
     */
    private void post(String reason) {
        switch (type){
            case 1:
                cancel();
                new GagTimeTopicAlert(context).show(id,reason);
                break;
            case 2:
                cancel();
                ((PostDetailActivity) context).getDeleteTopic(topicId,reason);
                break;
            case 3:
                cancel();
                ((PostDetailActivity) context).getDelete(p);
                break;
        }
    }

    private  class Click implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancle:
                    cancel();
                    break;
                case R.id.reason1:
                case R.id.reason2:
                case R.id.reason3:
                    // The reason sent is the button's visible label, so editing the layout text
                    // changes what post forwards.
                    post(((Button)v).getText().toString());
                    break;
                case R.id.reason4:
                    cancel();
                    // Passes along the current type and the stored targets so the follow-up dialog
                    // can finish the same action.
                    new DeleteTopicAlert(context,type).show(topicId,id,p);
                    break;
            }
        }
    }
}
