/*
 * Shows update-download progress in a full-window popup that sits over the given activity's decor
 * view. The BaseActivity constructor inflates the layout, looks up the text, progress bar and
 * cancel views, and then sets size, focus and background. Callers call show(), feed percentages
 * into updateProcess, and reach the cancel views through the getters to attach their own handling.
 * The Context constructor sets none of these fields, so updateProcess on such an instance does
 * nothing and the getters return null.
 */
package com.ixlaza.util.update;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.view.LayoutRipple;

public class ApkDownLoadDialog extends PopupWindow {

    private TextView update_text;
    private LayoutRipple cancel_update;
    private ProgressBar update_bar;
    private TextView update_cancle_txt;

    private ViewGroup activityRootView;
    private View rootView;
    private BaseActivity baseActivity;

    public ApkDownLoadDialog(Context context) {
        super(context);
    }

    public ApkDownLoadDialog(BaseActivity baseActivity) {

        // activityRootView must be assigned before getRootView runs, because the inflater uses it
        // as the parent that supplies layout params.
        activityRootView = (ViewGroup) baseActivity.getWindow().getDecorView();
        this.baseActivity = baseActivity;
        rootView = getRootView(baseActivity);
        initView(rootView);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置弹出窗体的宽
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//设置弹出窗体的高
        // Not focusable and not dismissed by outside touches, so only the caller's cancel handling
        // can close it; ColorDrawable(0) gives a fully transparent background.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));


    }

    private View getRootView(Context baseActivity) {
        LayoutInflater layoutInflater = LayoutInflater.from(baseActivity);

        // attachToRoot is false, so the view is not added to the decor view; the popup takes it
        // over through setContentView.
        return layoutInflater.inflate(R.layout.dialog_update_download, activityRootView, false);

    }

    public void show() {
        // Anchored at the bottom with no offset; with MATCH_PARENT width and height the popup
        // covers the whole window.
        showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void initView(View rootView) {

        update_text = (TextView) rootView.findViewById(R.id.txt_dialog_update);
        cancel_update = (LayoutRipple) rootView.findViewById(R.id.layout_dialog_update_cancel);
        update_cancle_txt = (TextView) rootView.findViewById(R.id.txt_dialog_update_cancel);
        update_bar = (ProgressBar) rootView.findViewById(R.id.pro_dialog_update);
    }

    /**
     * The raw double goes into the label and the truncated int into the bar: 42.5 shows as "42.5%"
     * and sets progress 42. The null guards return silently when initView never ran.
     */
    public void updateProcess(double value) {
        if (update_bar == null) return;
        if (update_text == null) return;
        update_text.setText(value + "%");
        update_bar.setProgress((int) value);
    }


    /**
     * Both getters hand out views so the caller can set the cancel listener and label; they return
     * null when the Context constructor was used.
     */
    public LayoutRipple getCancel_update() {
        return cancel_update;
    }

    public TextView getCancle_txt() {
        return update_cancle_txt;
    }
}
