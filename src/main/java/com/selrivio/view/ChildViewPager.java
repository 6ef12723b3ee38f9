/*
 * Extends ViewPager with a single-touch listener hook. setOnSingleTouchListener stores the
 * listener, and the private onSingleTouch calls it only when one is set, printing and swallowing
 * any exception it throws. The constructors keep the context in mContext, and the class also holds
 * two PointF fields.
 */
package com.selrivio.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ChildViewPager extends ViewPager {

    PointF downP = new PointF();

    PointF curP = new PointF();

    Context mContext = null;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ChildViewPager(Context context) {
        super(context);
        mContext = context;
    }

    private void onSingleTouch() {

        try {
            if (onSingleTouchListener != null) {
                onSingleTouchListener.onSingleTouch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    OnSingleTouchListener onSingleTouchListener;

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }


    public interface OnSingleTouchListener {
        public void onSingleTouch();
    }

}
