/*
 * Keeps one inflated view for the fragment's whole life. onCreateView inflates it only the first
 * time and hands the same view back on later calls. Before returning it, the view is detached from
 * any earlier parent. init runs only after the first inflation.
 */
package com.ixlaza.downloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlaza.downloader.R;

public class FragmentPageStore extends Fragment {

    private Context context;
    private android.view.LayoutInflater inflater;
    private View rootView = null;
    private boolean isFirstLoad = false;

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        checkViewState();
        if (isFirstLoad) {
            init();
        }
        return rootView;
    }

    private boolean checkViewState() {
        if (rootView != null) {
            isFirstLoad = false;
        }
        if (rootView == null) {
            isFirstLoad = true;
            rootView = inflater.inflate(R.layout.fragment_news, null);
        }
        // The retained view may still be attached to the container of an earlier view creation,
        // and a view with a parent cannot be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return isFirstLoad;

    }

    public void init() {
        context = getActivity();
    }
}
