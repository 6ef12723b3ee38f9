/*
 * Builds a centered, wrap-content number-entry dialog once in the constructor, reusing the
 * delete-topic layout with its own title and prompt, and shows the same dialog on each call. show
 * must receive the parent alert before confirm is pressed, because a valid entry is passed to
 * parent.gag. Cancel and a successful confirm both dismiss the dialog; an invalid entry keeps it
 * open and shows a toast.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.ToastUtils;

/**
 * 自定义禁言天数：在禁言时长选择框中点"更多"后弹出，输入天数后交给 GagTimeTopicAlert.gag(day)。
 */
public class GagTimeMoreTopicAlert {
    private Context context;
    private Click click;
    private Dialog alertMenu;
    private TextView cancel;
    private EditText content;
    private TextView confirm;
    /**
     * Set on each show and null before the first, so confirm depends on show having been called.
     */
    private GagTimeTopicAlert parent;

    public GagTimeMoreTopicAlert(Context context) {
        this.context = context;
        click = new Click();
        // The dialog is built right away, so context must be able to host a Dialog when this
        // object is created.
        this.initAlertMenu();
    }

    public void show(GagTimeTopicAlert parent) {
        // 禁言的用户和原因保存在 parent 中
        this.parent = parent;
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
        // Number input limits the keyboard to digits, but the parse on confirm still handles empty
        // or out-of-range text.
        content.setInputType(InputType.TYPE_CLASS_NUMBER);
        content.setMinLines(1);
        confirm = (TextView) layout.findViewById(R.id.confirm);
        confirm.setOnClickListener(click);

        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView describe = (TextView) layout.findViewById(R.id.describe);
        title.setText("禁言");
        describe.setText("请输入禁言天数");

        // 创建自定义样式的Dialog
        alertMenu = new Dialog(context, R.style.dialog_normal);
        alertMenu.setContentView(layout);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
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
                    // Empty text, a value beyond int range and any other non-number all become 0
                    // and take the error path. For example, "7" gags for 7 days, while "0" or ""
                    // shows the toast.
                    int day = 0;
                    try {
                        day = Integer.parseInt(content.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        day = 0;
                    }
                    // 天数必须是正整数
                    if (day <= 0) {
                        ToastUtils.showToast("请输入禁言天数", context, true);
                    } else {
                        // The dialog is dismissed before gag runs. The entered text is not
                        // cleared, so it is still there on the next show.
                        cancel();
                        parent.gag(day);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
