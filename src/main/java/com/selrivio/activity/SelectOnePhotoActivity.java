/*
 * Lets the user pick a photo from device folders and returns the picks to the caller. onCreate
 * reads the "photos" extra, shows any photos already chosen in a horizontal strip, then puts a
 * folder-list fragment on the back stack. Choosing a folder hides that fragment and adds a
 * one-photo fragment on top, and backInt tracks which of the two is showing. The back button and
 * the back key share the same two-level logic. Either confirm button returns the photos held by
 * the strip's views under result code 30 with key "listSec".
 */
package com.selrivio.activity;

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
import com.selrivio.upload.localphoto.OnePhotoFragment;
import com.selrivio.upload.localphoto.PhotoFolderFragment;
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
 * @des 选择一张图片
 */
public class SelectOnePhotoActivity extends FragmentActivity implements PhotoFolderFragment.OnPageLodingClickListener,OnePhotoFragment.OnPhotoSelectClickListener, android.view.View.OnClickListener {

    /**
     * Horizontal scroller around the strip; setImg scrolls it to its right end, so it must be
     * found before setImg runs.
     */
    public HorizontalScrollView scroll;
    private Button btnback;
    private Button btnright;
    public ImageDownloadItem item;
    private FragmentManager manager;
    private PhotoFolderFragment photoFolderFragment;
    private TextView title;
    private List<PhotoInfo> hasList;
    /**
     * Depth of the fragment screens: 0 while the folder list shows and 1 after a folder was
     * opened; onPageLodingClickListener raises it and both back paths lower it.
     */
    private int backInt = 0;
    /**
     * Read from the "count" extra (0 when absent) and only forwarded to OnePhotoFragment as its
     * "count" argument.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectonephoto);
        // Must run before setImg, since it creates item, imgKeep and lvImgs and reads the photos
        // list that setImg consumes.
        setImgLoader();// 初始化选择图片
        scroll=(HorizontalScrollView) findViewById(R.id.horizontalScrollView1);//获得滚动条
        setImg(photos);
        count = getIntent().getIntExtra("count", 0);
        manager = getSupportFragmentManager();
        hasList = new ArrayList<PhotoInfo>();
        btnback = (Button) findViewById(R.id.btnback);
        btnright = (Button) findViewById(R.id.btnright);
        title = (TextView) findViewById(R.id.title);
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (backInt == 0) {
                    finish();
                } else if (backInt == 1) {
                    backInt--;
                    hasList.clear();
                    title.setText(getResources().getString(R.string.text_selectPhoto1));
                    // Shows the folder fragment again; its hide was committed outside the back
                    // stack, so popping alone would not undo it.
                    manager.beginTransaction().show(photoFolderFragment).commit();
                    // Pops back-stack states down to, but not including, the one whose id is 0,
                    // which removes the one-photo fragment and keeps the folder fragment.
                    manager.popBackStack(0, 0);
                }
            }
        });
        btnright.setOnClickListener(this);
        title.setText(getResources().getString(R.string.text_selectPhoto1));
        photoFolderFragment = new PhotoFolderFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.body, photoFolderFragment);  
        transaction.addToBackStack(null);  
        transaction.commit();// 提交事务  
    }

    /**
     * @des 初始化选择图片
     */


    public LinearLayout lvImgs;
    public  List<ImgPhotoInfo> imgAll ;
    /**
     * Pool of strip views not yet holding a photo; setImg takes from its head, so the strip holds
     * at most as many photos as resIds has ids.
     */
    public  List<ImgPhotoInfo> imgKeep ;
    public ArrayList<PhotoInfo> photos;
    public ArrayList<PhotoInfo> lp;
    public void setImgLoader() {
        // A single id, so the strip has one slot and at most one photo is shown.
        int[] resIds = {R.id.img_1};
        
        imgAll = new ArrayList<ImgPhotoInfo>();
        imgKeep = new ArrayList<ImgPhotoInfo>();

        lvImgs = (LinearLayout)findViewById(R.id.lv_imgs);
        LayoutInflater layoutInflater = LayoutInflater.from(SelectOnePhotoActivity.this);
        for(int i=0;i<resIds.length;i++){
        	// Inflated without a parent, so the view stays detached until setImg adds it to
        	// lvImgs.
        	ImgPhotoInfo imgView = (ImgPhotoInfo) layoutInflater.inflate(R.layout.view_img_selected_item, null);
            imgView.setId(resIds[i]);
            imgAll.add(imgView);
            imgKeep.add(imgView);
        }
        findViewById(R.id.btn_update).setOnClickListener(this);
        
        // Shared size and type template for cache lookups and file decoding; setImg only rewrites
        // its imageUrl for each photo.
        item = new ImageDownloadItem();
        item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_small);
        item.height = item.width;
        item.type = 0;
        
        
        // getExtras() must be non-null here; a missing "photos" entry falls back to an empty list,
        // and setImg then adds nothing.
        photos =  (ArrayList<PhotoInfo>) this.getIntent().getExtras().getSerializable("photos");
        if(photos==null){
        	photos = new ArrayList<PhotoInfo>();
        }
        
    }

    @Override
    public void onStart() {
        super.onStart();
        CheckImageLoaderConfiguration.checkImageLoaderConfiguration(SelectOnePhotoActivity.this);
    }

    @Override
    public void onPageLodingClickListener(List<PhotoInfo> list) {
        Resources res = getResources();
        // 选择的个数
        title.setText(res.getString(R.string.text_selectPhoto2)+lvImgs.getChildCount()+res.getString(R.string.text_selectPhoto3));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        OnePhotoFragment onePhotoFragment = new OnePhotoFragment();
        Bundle b = new Bundle();
        PhotoSerializable photoSer = new PhotoSerializable();
        // Clears the chosen flag on every photo of the folder before handing them over, so the
        // grid starts with nothing selected.
        for(PhotoInfo pi :list){
        	pi.setChoose(false);
        }
        photoSer.setList(list);
        b.putInt("count", count);
        b.putSerializable("list", photoSer);
        onePhotoFragment.setArguments(b);
        // Hides the folder fragment in its own commit that is not on the back stack, which is why
        // the back handlers call show explicitly.
        manager.beginTransaction().hide(photoFolderFragment).commit();
        transaction = manager.beginTransaction();
        transaction.add(R.id.body, onePhotoFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();// 提交事务
            backInt++;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same two branches as the btnback listener; for any other backInt nothing happens, and
        // every path returns false.
        if (keyCode == event.KEYCODE_BACK && backInt == 0) {// 通过回退次数判断是否需要关闭activity
            this.finish();
        } else if (keyCode == event.KEYCODE_BACK && backInt == 1) {// 如果是在选择图片页面中则使用fragment特性切换
            backInt--;
            hasList.clear();
            title.setText(getResources().getString(R.string.text_selectPhoto1));
            manager.beginTransaction().show(photoFolderFragment).commit();
            manager.popBackStack(0, 0);
        }
        return false;
    }

    public void setImg(ArrayList<PhotoInfo> photos) {
    	try{
        // Each photo is looked up in the memory cache under a key built from its path and item,
        // then decoded from the file if missing. It gets a slot only when a bitmap is found and a
        // free view remains. Example: three photos and one slot; the first photo with a bitmap
        // fills the slot, and later photos are not decoded or shown.
        for (int i = 0; i < photos.size(); i++) {
        	PhotoInfo p = photos.get(i);
            item.imageUrl = p.getPath_absolute();
            String key = ImageCache.getCacheKey(item.imageUrl, item);
            Bitmap bm= ImageCache.getBitmapFromCache(key);
            if(bm != null && imgKeep.size()>0){
            	ImgPhotoInfo iv = imgKeep.get(0);
            	// The photo bound to the view is what getCount returns later, and the chosen flag
            	// marks it as picked.
            	iv.p = p;
            	p.setChoose(true);
            	iv.setImageBitmap(bm);
            	imgKeep.remove(iv);
            	lvImgs.addView(iv);
            }else if(imgKeep.size()>0){
            	Bitmap bmFromSD = YlFileUtil.getBitmapFromSD(new File(p.getPath_absolute()), item);
            	if(bmFromSD!=null){
            		ImgPhotoInfo iv = imgKeep.get(0);
                	iv.p = p;
                	p.setChoose(true);
                	iv.setImageBitmap(bmFromSD);
                	imgKeep.remove(iv);
                	lvImgs.addView(iv);
            	}
            }
        }
        // Scrolls to the right end, where the last added view sits.
        scroll.fullScroll(View.FOCUS_RIGHT);  
	}  catch (Exception e) {
        e.printStackTrace();
        e.printStackTrace();
    }
    	
    }

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		// Rebuilds hasList from scratch with only the chosen photos of the list passed in.
		hasList.clear();
		for(PhotoInfo pi : list){
			if(pi.isChoose()){
				hasList.add(pi);
			}
		}
		 Resources res = getResources();
         // The count again comes from the strip's children, so selections made in the grid do not
         // change the number.
         title.setText(res.getString(R.string.text_selectPhoto2)+lvImgs.getChildCount()+res.getString(R.string.text_selectPhoto3));
	}

	@Override
	public void onClick(View v) {
		int viewsId = v.getId();
		switch (viewsId) {
		// The strip's update button and the title bar's right button both end picking in the same
		// way.
		case R.id.btn_update:
		case R.id.btnright:
			Intent intent = new Intent();
            Bundle bundle= new Bundle();
            ArrayList<PhotoInfo> listSec = getCount();
            bundle.putSerializable("listSec", listSec);
            intent.putExtras(bundle);
            setResult(30, intent);
	        SelectOnePhotoActivity.this.finish();
			break;
		}
		
	}	
	
	/**
     * @des 获取选择图片结果
     */
    public ArrayList<PhotoInfo>  getCount(){
    	// Entries follow the strip's child order, each being the PhotoInfo that setImg bound to
    	// the view; an empty strip gives an empty list.
    	ArrayList<PhotoInfo> listSec = new ArrayList<PhotoInfo>();
    	int size = lvImgs.getChildCount();
    	for(int i=0;i<size;i++){
    		ImgPhotoInfo iv = (ImgPhotoInfo)lvImgs.getChildAt(i);
    		listSec.add(iv.p);
    	}
    	return listSec;
    }
}
