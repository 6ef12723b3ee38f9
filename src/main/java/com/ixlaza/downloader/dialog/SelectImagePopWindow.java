/*
 * Shows a full-screen popup anchored to the bottom, offering album, camera and cancel choices, and
 * animates the button panel in and out. A caller builds it with the BaseActivity constructor,
 * registers a listener, then calls show with a request tag and, optionally, a target size. The tag
 * and size are kept in fields and passed back through the listener when the user picks album or
 * camera. Every choice, including a tap on the area around the panel, goes through the overridden
 * dismiss. That dismiss plays the exit animation before the window actually closes.
 */
package com.ixlaza.downloader.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;

/**
 * 选择图片的popupwindow
 */
public class SelectImagePopWindow extends PopupWindow {
    //定义控件
    private ViewGroup activityRootView;
    /**
     * The inflated layout fills the whole window, and its own click listener closes the popup when
     * the area around the button panel is tapped.
     */
    private View rootView;
    /**
     * The panel that the entry and exit animations run on. dismiss also defers the real close to
     * this view's message queue.
     */
    private View buttonlayout;
    private View selectPhotoButton;
    private View takePhotoButton;
    private View cancelButton;
    private BaseActivity baseActivity;
    //选择图片弹出框的监听器
    private SelectImagePopWindowListener selectImagePopWindowListener;

    //请求来源
    private String requestFor = "";
    /**
     * These stay 0 unless the three-argument show supplies them. The listener's sized overloads
     * are used only when both values are nonzero.
     */
    private int picWidth = 0;
    private int picHeight = 0;

    /**
     * The deprecated constructors only forward to PopupWindow and leave baseActivity and the views
     * unset. show and dismiss rely on the fields that only the BaseActivity constructor assigns.
     */
    @Deprecated
    public SelectImagePopWindow() {}

    @Deprecated
    public SelectImagePopWindow(int width, int height) {
        super(width, height);
    }

    @Deprecated
    public SelectImagePopWindow(Context context) {
        super(context);
    }

    @Deprecated
    public SelectImagePopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Deprecated
    public SelectImagePopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Deprecated
    public SelectImagePopWindow(View contentView) {
        super(contentView);
    }

    @Deprecated
    public SelectImagePopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Deprecated
    public SelectImagePopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * 选择图片监听器
     */
    public interface SelectImagePopWindowListener {
        /**
         * 选择图片
         */
        public void selectPhoto(String requestFor);
        /**
         * Called with the size from the three-argument show when both dimensions are nonzero.
         */
        public void selectPhoto(String requestFor, int picWidth, int picHeight);

        /**
         * 拍照
         */
        public void takePhoto(String requestFor);

        public void takePhoto(String requestFor, int picWidth, int picHeight);

        public void backInitPicture();

        public void backInitBgPictrue();
    }

    public void setSelectImagePopWindowListener(SelectImagePopWindowListener selectImagePopWindowListener) {
        this.selectImagePopWindowListener = selectImagePopWindowListener;
    }

    public SelectImagePopWindow(BaseActivity baseActivity) {
        // Calls the no-argument constructor first. activityRootView must be assigned before
        // getRootView runs, because the layout is inflated against it.
        this();
        this.baseActivity = baseActivity;
        activityRootView = (ViewGroup) baseActivity.getWindow().getDecorView();
        rootView = getRootView(baseActivity);
        // Listeners are wired before the view becomes the content. The window then covers the
        // whole screen, is focusable and closes on outside touches. Its background is a
        // ColorDrawable of color 0, which is fully transparent.
        initView(rootView);

        //设置视图
        setContentView(rootView);
        //设置宽度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置高度
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置外部可触摸
        setOutsideTouchable(true);
        //设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0000000000));
        //设置可以获取焦点
        setFocusable(true);
    }
    /**
     * 初始化view
     * @param view
     */
    private void initView(View view) {
        //从相册选择
        selectPhotoButton = view.findViewById(R.id.layout_dialog_change_photo_fromalbum);
        //拍照
        takePhotoButton = view.findViewById(R.id.layout_dialog_change_photo_fromcamera);
        //取消选择
        cancelButton = view.findViewById(R.id.layout_dialog_change_photo_cancle);
        // 按钮布局
        buttonlayout = view.findViewById(R.id.btn_dialog_change_photo_buttonlayout);
        //设置监听器
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行本类的dismiss方法
                SelectImagePopWindow.this.dismiss();
                // Closes first, then reports; with a null listener the tap only closes the popup.
                // For example, after show("x", 300, 200) this calls takePhoto("x", 300, 200),
                // while a width or height of 0 falls back to takePhoto("x").
                if (selectImagePopWindowListener != null) {
                    if (picWidth != 0 && picHeight != 0)
                        selectImagePopWindowListener.takePhoto(requestFor, picWidth, picHeight);
                    else {
                        selectImagePopWindowListener.takePhoto(requestFor);
                    }
                }
            }
        });

        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行本类的dismiss方法
                SelectImagePopWindow.this.dismiss();
                if (selectImagePopWindowListener != null) {
                    // Makes the same choice as the camera button: the sized overload is used only
                    // when both sizes are nonzero.
                    if (picWidth != 0 && picHeight != 0) {
                        selectImagePopWindowListener.selectPhoto(requestFor, picWidth, picHeight);
                    } else {
                        selectImagePopWindowListener.selectPhoto(requestFor);
                    }
                }
            }
        });
        // The root view fills the screen, so taps outside the button panel land here and close the
        // popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行本类的dismiss方法
                SelectImagePopWindow.this.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行本类的dismiss方法
                SelectImagePopWindow.this.dismiss();
            }
        });
    }

    /**
     * 显示选择图片窗口
     */
    public void show(String requestFor, int picWidth, int picHeight) {
        this.requestFor = requestFor;
        this.picWidth = picWidth;
        // setAnimation attaches the entry animation, which plays when the panel is next drawn
        // after showAtLocation anchors the popup to the bottom of the decor view.
        this.picHeight = picHeight;
        //加载动画
        buttonlayout.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.select_image_popwindow_in));
        //显示位置
        showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示选择图片窗口
     */
    public void show(String requestFor) {
        // Leaves picWidth and picHeight untouched. After an earlier show("a", 300, 300), a later
        // show("b") still reports 300 by 300 to the listener.
        this.requestFor = requestFor;
        //加载动画
        buttonlayout.setAnimation(AnimationUtils.loadAnimation(baseActivity, R.anim.select_image_popwindow_in));
        //显示位置
        showAtLocation(baseActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 隐藏窗口
     */
    @Override
    public void dismiss() {
        //加载关闭窗体的动画
        Animation animation = AnimationUtils.loadAnimation(baseActivity, R.anim.select_image_popwindow_out);
        //设置监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // super.dismiss is posted to the panel instead of being called inside the
                // animation callback, so the window is removed on a later message after the exit
                // animation ends. Calling this class's dismiss here would only start the exit
                // animation again.
                buttonlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        //执行本类的dismiss方法
                        SelectImagePopWindow.super.dismiss();
                    }
                });

            }
        });
        //开始动画
        buttonlayout.startAnimation(animation);
    }

    /**
     * 获取根视图
     *
     * @param baseActivity
     * @return
     */
    private View getRootView(BaseActivity baseActivity) {
        //获取布局加载器
        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        //加载视图
        return inflater.inflate(R.layout.dialog_change_photo, activityRootView, false);
    }
}
