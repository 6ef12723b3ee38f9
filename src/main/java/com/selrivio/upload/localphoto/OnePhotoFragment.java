/*
 * Lets the user pick one local photo from a grid and mirrors the pick in a horizontal preview
 * strip owned by the host activity. Once the activity is ready, the fragment borrows the
 * activity's preview strip, its scroll view, a pool of spare preview views and a download item. It
 * then binds its own copy of the photo list to a grid adapter. A tap either returns a chosen
 * photo's preview view to the pool or fills a spare view through setImg. After every tap the
 * tapped cell is redrawn and the whole list is passed to the attached activity.
 */
package com.selrivio.upload.localphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.BaseFragment;
import com.ixlaza.downloader.util.ToastUtils;
import com.selrivio.activity.SelectOnePhotoActivity;
import com.selrivio.upload.localphoto.adapter.PhotoAdapter;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.upload.localphoto.bean.PhotoSerializable;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.view.ImgPhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnePhotoFragment extends BaseFragment {
    private GridView gridView;
    private PhotoAdapter photoAdapter;
    /**
     * setImg takes the first view from this pool and deselection puts views back, so the pool
     * shrinks and grows opposite to the strip.
     */
    public List<ImgPhotoInfo> imgKeep;// 预加载除布局控件
    /**
     * Every preview view the activity created; deselection searches it for the views that show a
     * given photo.
     */
    public List<ImgPhotoInfo> imgAll;
    private List<PhotoInfo> list;// 图片列表具体数据
    private ImageDownloadItem item;
    HorizontalScrollView scroll;
    public LinearLayout lvImgs;

    private OnPhotoSelectClickListener onPhotoSelectClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (onPhotoSelectClickListener == null) {
            // The host activity must implement OnPhotoSelectClickListener or this cast throws; a
            // listener that is already set is kept.
            onPhotoSelectClickListener = (OnPhotoSelectClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photoselect, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView = (GridView) getView().findViewById(R.id.gridview);
        // The host must be a SelectOnePhotoActivity. Each field is filled from it only while still
        // null, so a value assigned to a public field before this point is kept.
        if (imgAll == null) imgAll = ((SelectOnePhotoActivity) getActivity()).imgAll;
        if (imgKeep == null) imgKeep = ((SelectOnePhotoActivity) getActivity()).imgKeep;
        if (scroll == null) scroll = ((SelectOnePhotoActivity) getActivity()).scroll;
        if (lvImgs == null) lvImgs = ((SelectOnePhotoActivity) getActivity()).lvImgs;
        if (item == null) item = ((SelectOnePhotoActivity) getActivity()).item;
        ArrayList<PhotoInfo> lp = ((SelectOnePhotoActivity) getActivity()).lp;

        // The arguments must hold a PhotoSerializable under the key list. Its photos are copied
        // into a new list, so the adapter and taps work on this fragment's list, while the
        // PhotoInfo objects themselves stay shared.
        PhotoSerializable photoSerializable = (PhotoSerializable) getArguments()
                .getSerializable("list");
        list = new ArrayList<PhotoInfo>();
        list.addAll(photoSerializable.getList());

        //传入fragment再传入adapter中
        photoAdapter = new PhotoAdapter(getActivity(), list, gridView);
        photoAdapter.lvImgs = lvImgs;
        gridView.setAdapter(photoAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                PhotoInfo p = list.get(position);
                // Tapping a chosen photo while the strip has views deselects it: each matching
                // preview view goes back to the pool and off the strip. If the strip is empty, a
                // chosen photo falls through to setImg instead.
                if (p.isChoose() && lvImgs.getChildCount() > 0) {
                    // 如果已选状态并且预览列表有图片
                    for (int i = 0; i < imgAll.size(); i++) {// 备用imgAll
                        ImgPhotoInfo ii = imgAll.get(i);
                        if (ii.p != null && ii.p.equals(p)) {
                            imgKeep.add(ii);
                            lvImgs.removeView(ii);
                        }
                    }
                    p.setChoose(false);
                } else if (lvImgs.getChildCount() < 1) {
                    // 如果未选
                    setImg(position);
                } else {
                    // With one view already in the strip, tapping any unchosen photo only shows a
                    // toast, which makes one photo the limit. For example, at a count of 1 a new
                    // pick changes nothing.
                    ToastUtils.showToast("最多选择1张图片！", getActivity(), true);
                }
                // This runs on every branch, the toast included, so the cell shows the current
                // choose flag before the listener receives the full list.
                photoAdapter.refreshView(position);
                onPhotoSelectClickListener.onPhotoSelectClickListener(list);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses the shared image loader while the grid is dragged or flinging, and
                // resumes it once the grid comes to rest.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        UniversalImageLoadTool.pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        UniversalImageLoadTool.resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        UniversalImageLoadTool.pause();
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Adds the photo at position to the strip unless a strip view already holds it. It decodes the
     * file into the first pooled view, moves that view from the pool to the strip and marks the
     * photo chosen. If the pool is empty or the bitmap is null, nothing is added and the photo
     * stays unchosen.
     */
    public void setImg(int position) {
        try {

            PhotoInfo p = list.get(position);
            boolean isContain = false;
            for (int i = 0; i < lvImgs.getChildCount(); i++) {
                ImgPhotoInfo ii = (ImgPhotoInfo) lvImgs.getChildAt(i);
                if (ii.p.equals(p)) {
                    isContain = true;
                }
            }
            if (isContain == false) {

                // The shared download item is pointed at this photo's path before decoding,
                // because getBitmapFromSD receives the item together with the file.
                item.imageUrl = p.getPath_absolute();
                if (imgKeep.size() > 0) {
                    Bitmap bitmap = YlFileUtil.getBitmapFromSD(
                            new File(p.getPath_absolute()), item);
                    if (bitmap != null) {
                        ImgPhotoInfo imgnew = imgKeep.get(0);
                        imgnew.p = p;
                        imgnew.setImageBitmap(bitmap);

                        imgKeep.remove(imgnew);

                        lvImgs.addView(imgnew);
                        list.get(position).setChoose(true);
                    }
                } else {
                    Log.d("PhotoFragment", "imgKeep no more img!");
                }
            } else {
                Log.d("PhotoFragment", "listSec contain this img!");
            }
            // Scrolls the strip to its right end whether or not a view was added. Any exception
            // above is only printed, and steps already done before the throw stay done.
            scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPhotoSelectClickListener {
        void onPhotoSelectClickListener(List<PhotoInfo> list);
    }
}
