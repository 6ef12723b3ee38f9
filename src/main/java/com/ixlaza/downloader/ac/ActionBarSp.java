/*
 * Builds a title bar from the title_bar layout and wires its buttons to the owning BaseActivity.
 * The back view finishes the activity, and the optional close button calls goToPage with
 * MainActivity1. The constructor inflates the layout without attaching it, so the caller must add
 * getTitleLayout() to a parent itself. After that, setTitle, enableClose and hidClose change the
 * inflated views in place.
 */
package com.ixlaza.downloader.ac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;

public class ActionBarSp {

    private BaseActivity baseActivity;

    private RelativeLayout titleBar;

    private RelativeLayout titleLayout;

    private Button action_return_home;

    private View bottom_line;

    private View action_return_button;

    private TextView action_title_text;

    public ActionBarSp(BaseActivity baseActivity, ViewGroup activityViewGroup) {
        this.baseActivity = baseActivity;

        // attachToRoot is false, so activityViewGroup only supplies layout params and the returned
        // root is not yet part of the view tree.
        titleLayout = (RelativeLayout) LayoutInflater.from(baseActivity).inflate(R.layout.title_bar, activityViewGroup, false);

        titleBar = (RelativeLayout) titleLayout.findViewById(R.id.layout_actionbar_title);

        // The back control is looked up as a plain View, so any view type with this id works in
        // the layout.
        action_return_button = titleLayout.findViewById(R.id.imgbtn_actionbar_back);

        action_title_text = (TextView) titleLayout.findViewById(R.id.txt_action_title_text);

        action_return_home = (Button) titleLayout.findViewById(R.id.btn_actionbar_close);

        bottom_line = titleLayout.findViewById(R.id.view_actionbar_bottom_line);

        enableReturn();
        enableReturn();
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public RelativeLayout getTitleLayout() {
        return titleLayout;
    }

    public void setTitle(String titleText) {
        action_title_text.setText(titleText);
    }

    public View getBottom_line() {
        return bottom_line;
    }

    public void enableReturn() {
        action_return_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseActivity.finish();
            }
        });
    }

    /**
     * Shows the close button and makes it clickable. hidClose reverses both, but the listener set
     * here stays attached.
     */
    public void enableClose() {
        action_return_home.setClickable(true);
        action_return_home.setVisibility(View.VISIBLE);
        action_return_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseActivity.goToPage(baseActivity, MainActivity1.class);
            }
        });
    }

    public void hidClose() {
        action_return_home.setClickable(false);
        action_return_home.setVisibility(View.GONE);
    }

}
