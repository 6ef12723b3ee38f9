/*
 * A loading dialog showing a spinning CircularProgressView and a message. It offers several show
 * overloads that each place the window differently. The three-argument show also stores a
 * RequestHandle, and dismiss cancels that request if it has not finished. The no-argument show is
 * overridden to do nothing, so the dialog only appears through the overloads that take a message.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.ViewUtils;
import com.ixlaza.downloader.view.CircularProgressView;

public class DataLoadDialog extends Dialog {

    protected TextView text_view;
    protected Context context;
    protected CircularProgressView cpv_loading_body;
    private RequestHandle requestHandle;


    public DataLoadDialog(Context context) {
        super(context, R.style.sfwatDialog);
        this.context = context;
        // The dialog can be cancelled with the back key.
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_global_progress);
        text_view = (TextView) findViewById(R.id.txt_global_view);
        cpv_loading_body = (CircularProgressView) findViewById(R.id.cpv_global_body);

        Animation mRotateAnimation = (Animation) AnimationUtils.loadAnimation(context, R.anim.anim_rotate);// 加载动画
        mRotateAnimation.setInterpolator(new LinearInterpolator());// 设置线性插入器
        // Starts the progress view's own animation when the dialog is first created.
        cpv_loading_body.startAnimation();

    }

    // 显示对话框
    public void show(String message, RequestHandle requestHandle, int margin_top) {
        // super.show() must come first because onCreate runs during the first show; before that,
        // text_view is still null.
        super.show();
        getWindow().setWindowAnimations(R.style.progress_dialog_animation);
        this.requestHandle = requestHandle;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;// 设置背景透明
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen height minus 72 dp. For example, a 1920 px screen at density
        // 3 gives 1920 - 216 = 1704 px.
        params.height = ViewUtils.getScreenHeight(context) - ViewUtils.dip2px(context,72);
        params.gravity = Gravity.BOTTOM;
        // With BOTTOM gravity, y offsets the window upward from the bottom edge by margin_top
        // pixels.
        params.y = margin_top;// 上边距
        // 设置参数
        getWindow().setAttributes(params);
        // A null or empty message falls back to the default loading text.
        if (message != null && !message.isEmpty())
            text_view.setText(message);
        else
            text_view.setText("加载中...");
    }

    /**
     * 显示对话框
     *
     * @param height  调整高度(负值往上移动)
     */
    public void show(String message, int height) {
        // Only the three-argument show stores a request handle; this overload leaves requestHandle
        // as it was.
        super.show();
        getWindow().setWindowAnimations(R.style.progress_dialog_animation);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0f;// 设置背景透明
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;// 中间
        // With CENTER gravity, y shifts the window from the centre: a positive value moves it down
        // and a negative value moves it up.
        params.y = height;
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 设置参数
        getWindow().setAttributes(params);
        if (message != null && !message.isEmpty())
            text_view.setText(message);
        else
            text_view.setText("加载中...");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // dismiss still closes the dialog when no handle was given. The request is cancelled only
        // if it exists and has not finished, and true lets it be interrupted while running.
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(true);
        }
    }

    /**
     * Unlike the other overloads, this one keeps the window's default dim and animation and only
     * sets centred gravity and size.
     */
    @Deprecated
    public void show(String message) {

        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;// 中间
        // 设置参数
        getWindow().setAttributes(params);

        if (message != null && !message.isEmpty())
            text_view.setText(message);
        else
            text_view.setText("加载中...");

    }

    /**
     * Left empty so that a plain show() call does nothing; the dialog appears only through the
     * overloads that call super.show().
     */
    @Override
    @Deprecated
    public void show() {
    }

}
