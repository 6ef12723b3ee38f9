/*
 * Prompts a moderator for a reason before muting a user, deleting a topic or deleting a reply,
 * with the constructor's type choosing which. The dialog is built once when the object is
 * constructed. show stores the targets for the next confirm. Confirm rejects a blank reason with a
 * toast; otherwise it closes the dialog and either opens GagTimeTopicAlert to choose a mute
 * duration or calls into PostDetailActivity. The context must be a BaseActivity for the toast and
 * a PostDetailActivity for types 2 and 3.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.selrivio.model.topic.Poster;

public class DeleteTopicAlert {
    private Context context;
    private Click click;
    private Dialog alertMenu;
    private TextView cancel;
    private EditText content;
    private TextView confirm;
    private int type; // 1:禁言 2:删除话题 3:删除回帖
    private String topicId;
    private Poster p;
    private String id;

    public DeleteTopicAlert(Context context, int type) {
        this.context = context;
        this.type = type;
        click = new Click();
        this.initAlertMenu();
    }

    /**
     * The targets stay in fields until the next show, and the confirm handler reads them from
     * there.
     */
    public void show(String topicId, String id,Poster p) {
        this.topicId = topicId;
        this.id = id;
        this.p = p;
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
                R.layout.delete_topic_alert, null);
        cancel = (TextView) layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(click);
        content = (EditText) layout.findViewById(R.id.content);
        confirm = (TextView) layout.findViewById(R.id.confirm);
        confirm.setOnClickListener(click);

        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView describe = (TextView) layout.findViewById(R.id.describe);
        // Any type other than 1 to 3 leaves the title and describe texts as the layout defines
        // them.
        switch (type) {
            case 1:
                title.setText("禁言");
                describe.setText("请输入禁言原因");
                break;
            case 2:
                title.setText("删除话题");
                describe.setText("请输入删除原因");
                break;
            case 3:
                title.setText("删除回帖");
                describe.setText("请输入删除原因");
                break;
            default:
                break;
        }

        // 创建自定义样式的Dialog
        alertMenu = new Dialog(context, R.style.dialog_normal);
        alertMenu.setContentView(layout);
        // The transparent window background leaves only the inflated layout visible.
        alertMenu.getWindow().setBackgroundDrawableResource(R.color.transparent);

        Window sWindow = alertMenu.getWindow();
        sWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams sLParams = sWindow.getAttributes();
        sLParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sLParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置参数
        sWindow.setAttributes(sLParams);

    }

    private class Click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int view_id = v.getId();

            switch (view_id) {
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.confirm:
                    // Trimming means a reason made only of spaces is treated as empty and
                    // rejected.
                    String reason = content.getText().toString().trim();
                    if (reason.isEmpty())
                        ((BaseActivity) context).showToast("请输入删除原因");
                    else {
                        switch (type) {
                            case 1:
                                // The reason dialog is closed before the duration dialog opens, so
                                // the two are never on screen together.
                                cancel();
                                // Muting targets id, not topicId, and passes the reason on so that
                                // the mute request can send it.
                                new GagTimeTopicAlert(context).show(id, reason);
                                break;
                            case 2:
                                cancel();
                                ((PostDetailActivity) context).getDeleteTopic(topicId,reason);
                                break;
                            case 3:
                                cancel();
                                ((PostDetailActivity) context).getDelete(p);
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
