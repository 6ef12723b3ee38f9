/*
 * A PDataBean grid adapter built on GridBaseAdapter whose getConvertView returns null and whose
 * bindData does nothing, so it creates and binds no views.
 */
package com.ixlaza.downloader.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.po.PDataBean;

public class HomeGameListAdapter extends GridBaseAdapter<PDataBean> {
    public HomeGameListAdapter(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public View getConvertView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindData(int position, View view, PDataBean PDataBean) {

    }
}
