/*
 * Bottom sheet for choosing how long to mute a user and for sending the mute request. show stores
 * the user id and reason for later requests. The time1, time3 and time7 buttons close the sheet
 * and call gag with the integer in the tapped button's tag. time8 closes it and hands this
 * instance to GagTimeMoreTopicAlert. gag posts id, duration and reason to IxlazaCst.HOST +
 * "/user/mute", then shows the server's message, a failure toast or a no-network toast.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;

import java.util.HashMap;
import java.util.Map;

public class GagTimeTopicAlert {
    private Context context;
    private Click click;
    private Dialog alertMenu;
    private TextView cancel;
    private Button time1,time3,time7,time8;
    private HttpUtil mAbHttpUtil = null;
    private String id;
    private String reason;

    public GagTimeTopicAlert(Context context) {
        this.context = context;
        click = new Click();
        // One HttpUtil instance per alert is used for every mute request this alert sends.
        mAbHttpUtil = HttpUtil.newIntance();
        this.initAlertMenu();
    }

    public void show(String id,String reason) {
        this.id = id;
        this.reason = reason;
        alertMenu.show();
    }

    public void cancel() {
        alertMenu.cancel();
    }

    /**
     * 初始化菜单
     */
    private void initAlertMenu() {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.gag_time_topic_alert, null);
        cancel = (TextView) layout.findViewById(R.id.btn_cancle);
        time1 = (Button) layout.findViewById(R.id.time1);
        time3 = (Button) layout.findViewById(R.id.time3);
        time7 = (Button) layout.findViewById(R.id.time7);
        time8 = (Button) layout.findViewById(R.id.time8);

        cancel.setOnClickListener(click);
        time1.setOnClickListener(click);
        time3.setOnClickListener(click);
        time7.setOnClickListener(click);
        time8.setOnClickListener(click);

        // 创建自定义样式的Dialog
        alertMenu = new Dialog(context, R.style.dialog_normal);
        alertMenu.setContentView(layout);
        alertMenu.getWindow().setBackgroundDrawableResource(R.color.transparent);

        Window sWindow = alertMenu.getWindow();
        // The window is pinned to the bottom edge at full screen width.
        sWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams sLParams = sWindow.getAttributes();
        sLParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        sLParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置参数
        sWindow.setAttributes(sLParams);

    }

    /**
     * 禁言
     */
    public void gag(final int day){
        // gag is public so another dialog holding this instance can send the request; it uses the
        // id and reason stored by the last show.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("id", id);
        maps.put("duration", day);
        maps.put("reason", reason);
        mAbHttpUtil.post(context, IxlazaCst.HOST+"/user/mute", maps, new RJsonReqHandler(maps) {

            @Override
            public void ReqYes(Object object, String jsonObj) {
                // The context is cast to BaseActivity for CheckResult, so this alert needs a
                // BaseActivity context. The DoResult callback receives the response JSON to parse.
                CheckResult.deal(jsonObj, (BaseActivity) context, new DoResult() {

                    @Override
                    public void deal(String jsonObj) {
                        try{
                            // If parsing or reading the message throws, the failure toast is shown
                            // instead; both paths close the sheet first.
                            ImbarJsonResp resp=Json.StringToObj(jsonObj, ImbarJsonResp.class);
                            cancel();
                            ToastUtils.showToast(resp.getMessage(), context, true);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            cancel();
                            ToastUtils.showToast("禁言失败", context,
                                    true);
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object object, SPException e) {
                // Every request failure shows the same no-network toast, whatever the actual
                // cause.
                cancel();
                ToastUtils.showToast("暂无网络", context, true);
            }
        });
    }

    private class Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int view_id = v.getId();

            switch (view_id) {
                case R.id.btn_cancle:
                    cancel();
                    break;
                case R.id.time1:
                    cancel();
                    // The button's tag must hold an integer string, which is sent as the duration.
                    // Any other tag throws NumberFormatException. The sheet closes before the
                    // request starts.
                    gag(Integer.parseInt(v.getTag().toString()));
                    break;
                case R.id.time3:
                    cancel();
                    gag(Integer.parseInt(v.getTag().toString()));
                    break;
                case R.id.time7:
                    cancel();
                    gag(Integer.parseInt(v.getTag().toString()));
                    break;
                case R.id.time8:
                    cancel();
                    // The longer-duration choice moves to another dialog, which receives this
                    // instance.
                    new GagTimeMoreTopicAlert(context).show(GagTimeTopicAlert.this);
                    break;
                default:
                    break;
            }
        }
    }
}
