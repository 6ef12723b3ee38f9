/*
 * Lets the user choose photos. A folder list fragment is shown first; picking a folder hides it
 * and stacks a photo fragment on top. Chosen photos appear as thumbnails in a horizontal preview
 * bar, and the bar's children are the result: getCount rebuilds the selection from them. The bar
 * uses a fixed pool of preallocated views, taken from imgKeep until none are left. Photos that
 * were already chosen arrive in the intent and are placed in the bar during onCreate.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.selrivio.upload.localphoto.PhotoFolderFragment;
import com.selrivio.upload.localphoto.PhotoFragment;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.upload.localphoto.bean.PhotoSerializable;
import com.selrivio.upload.localphoto.util.CheckImageLoaderConfiguration;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.bitmap.ImageCache;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.view.ImgPhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 选择多张图片（最多6张），结果码30，"listSec" 为选中的图片
 */
public class SelectPhotoActivity extends FragmentActivity implements PhotoFolderFragment.OnPageLodingClickListener, PhotoFragment.OnPhotoSelectClickListener, View.OnClickListener {

    /** 最多可选的图片数 */
    private static final int MAX_NUM = 6;

    public HorizontalScrollView scroll;
    private Button btnback;
    private Button btnright;
    public Button btnUpdate;
    public ImageDownloadItem item;
    private FragmentManager manager;
    private PhotoFolderFragment photoFolderFragment;
    private TextView title;
    /** 0 显示相册列表，1 显示某个相册的图片 */
    private int backInt = 0;

    public LinearLayout lvImgs;
    /**
     * imgAll holds every preview view; imgKeep holds the ones not yet in the bar, and setImg takes
     * from its front.
     */
    public List<ImgPhotoInfo> imgAll;
    public List<ImgPhotoInfo> imgKeep;
    /** 进入时已选的图片（"photos"） */
    public ArrayList<PhotoInfo> lp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectonephoto);
        // Must run before setImg and the button text below, because it creates the preview views,
        // btnUpdate, item and lp.
        setImgLoader();// 初始化选择图片
        // Assigned before setImg, which scrolls it at the end.
        scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        setImg(lp);
        // For example, two preselected photos that decode give "完成\n2/6".
        btnUpdate.setText("完成" + "\n" + lvImgs.getChildCount() + "/" + MAX_NUM);
        manager = getSupportFragmentManager();
        btnback = (Button) findViewById(R.id.btnback);
        btnright = (Button) findViewById(R.id.btnright);
        title = (TextView) findViewById(R.id.title);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        btnright.setOnClickListener(this);
        title.setText(getResources().getString(R.string.text_selectPhoto1));
        photoFolderFragment = new PhotoFolderFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.body, photoFolderFragment);
        // The folder list also goes on the back stack. goBack pops back to the first entry itself,
        // instead of letting the system back key remove it.
        transaction.addToBackStack(null);
        transaction.commit();// 提交事务
    }

    /**
     * @des 初始化选择图片：6个预览位，imgAll 为全部预览位，imgKeep 为未用的预览位
     */
    public void setImgLoader() {
        int[] resIds = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5, R.id.img_6};

        imgAll = new ArrayList<ImgPhotoInfo>();
        imgKeep = new ArrayList<ImgPhotoInfo>();

        lvImgs = (LinearLayout) findViewById(R.id.lv_imgs);
        LayoutInflater layoutInflater = LayoutInflater.from(SelectPhotoActivity.this);
        for (int i = 0; i < resIds.length; i++) {
            ImgPhotoInfo imgView = (ImgPhotoInfo) layoutInflater.inflate(R.layout.view_img_selected_item, null);
            imgView.setId(resIds[i]);
            imgAll.add(imgView);
            imgKeep.add(imgView);
        }
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);

        item = new ImageDownloadItem();
        item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_small);
        item.height = item.width;
        item.type = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lp = (ArrayList<PhotoInfo>) extras.getSerializable("photos");
        }
        if (lp == null) {
            lp = new ArrayList<PhotoInfo>();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(SelectPhotoActivity.this);
    }

    @Override
    public void onPageLodingClickListener(List<PhotoInfo> list) {
        Resources res = getResources();
        // 选择的个数
        title.setText(res.getString(R.string.text_selectPhoto2) + lvImgs.getChildCount() + res.getString(R.string.text_selectPhoto3));
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle b = new Bundle();
        PhotoSerializable photoSer = new PhotoSerializable();
        // 已在预览栏中的图片标为已选
        List<PhotoInfo> selected = getCount();
        for (PhotoInfo pi : list) {
            // contains relies on PhotoInfo equality. Every photo's choose flag is overwritten, so
            // a photo no longer in the bar is cleared.
            pi.setChoose(selected.contains(pi));
        }
        photoSer.setList(list);
        b.putSerializable("list", photoSer);
        photoFragment.setArguments(b);
        // The folder list is hidden rather than removed, so goBack can show it again with its
        // state intact.
        manager.beginTransaction().hide(photoFolderFragment).commit();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.body, photoFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();// 提交事务
        // Rises from 0 to 1 when a folder opens; goBack reads it to decide between closing and
        // returning to the folder list.
        backInt++;
    }

    /**
     * 在图片页时回到相册列表，在相册列表时关闭
     */
    private void goBack() {
        if (backInt == 0) {
            finish();
        } else if (backInt == 1) {
            backInt--;
            title.setText(getResources().getString(R.string.text_selectPhoto1));
            // Shows the hidden folder list again, then pops the stack back to its first entry,
            // which removes the photo fragment.
            manager.beginTransaction().show(photoFolderFragment).commit();
            manager.popBackStack(0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 通过回退次数判断是否需要关闭activity
            goBack();
            // Returning true consumes the back key, so the system never pops fragments or finishes
            // the activity on its own here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 把已选的图片放进预览栏：先取缓存，没有再从文件解码；解不出或预览位用完的跳过
     */
    public void setImg(ArrayList<PhotoInfo> photos) {
        // The try covers the whole loop, so an exception on one photo stops the remaining ones and
        // skips the final scroll.
        try {
            for (int i = 0; i < photos.size(); i++) {
                PhotoInfo p = photos.get(i);
                item.imageUrl = p.getPath_absolute();
                String key = ImageCache.getCacheKey(item.imageUrl, item);
                Bitmap bm = ImageCache.getBitmapFromCache(key);
                // Decoding from disk is skipped once every preview view is in use.
                if (bm == null && imgKeep.size() > 0) {
                    bm = YlFileUtil.getBitmapFromSD(new File(p.getPath_absolute()), item);
                }
                // A photo whose bitmap cannot be had is left out of the bar and not marked chosen.
                // For example, with eight preselected photos only the first six that decode are
                // shown.
                if (bm != null && imgKeep.size() > 0) {
                    ImgPhotoInfo iv = imgKeep.get(0);
                    iv.p = p;
                    p.setChoose(true);
                    iv.setImageBitmap(bm);
                    // Removing the view from imgKeep is what caps the bar at the number of
                    // preallocated views.
                    imgKeep.remove(iv);
                    lvImgs.addView(iv);
                }
            }
            // Scrolls so the newest thumbnail at the right end is visible.
            scroll.fullScroll(View.FOCUS_RIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhotoSelectClickListener(List<PhotoInfo> list) {
        Resources res = getResources();
        // Only refreshes the title count from the bar; the list argument is not read.
        title.setText(res.getString(R.string.text_selectPhoto2) + lvImgs.getChildCount() + res.getString(R.string.text_selectPhoto3));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 两个按钮都返回结果码30和预览栏中的图片
            case R.id.btn_update:
            case R.id.btnright:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("listSec", getCount());
                intent.putExtras(bundle);
                setResult(30, intent);
                SelectPhotoActivity.this.finish();
                break;
        }
    }

    /**
     * @des 获取选择图片结果
     */
    public ArrayList<PhotoInfo> getCount() {
        ArrayList<PhotoInfo> listSec = new ArrayList<PhotoInfo>();
        // Order follows the bar's children. Every child must be an ImgPhotoInfo with p set, or the
        // cast fails or a null entry is returned.
        int size = lvImgs.getChildCount();
        for (int i = 0; i < size; i++) {
            ImgPhotoInfo iv = (ImgPhotoInfo) lvImgs.getChildAt(i);
            listSec.add(iv.p);
        }
        return listSec;
    }
}
