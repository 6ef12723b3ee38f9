/*
 * Shows a full-screen, swipeable gallery of images passed in through the launching Intent, with
 * pinch zoom, double-tap zoom, panning and a title bar that a single tap shows or hides. initData
 * turns one of several extras layouts, chosen by a "type" string, into one list of Photo objects,
 * and the pager adapter reads that list by position. For each position the adapter builds either a
 * zoomable ImageViewTouch page or, for URLs ending in "gif", a web view page that a background
 * download fills. A single touch listener on the pager sends each event to a gesture detector, a
 * scale detector and the pager itself, and the mOnScale and mOnPagerScoll flags decide which of
 * them get it. The save button passes the current page's URL to a background save call, and the
 * return button finishes the activity.
 */
package com.selrivio.view.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.po.GameDetailImgBean;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.global.Si;
import com.selrivio.model.Photo;
import com.selrivio.model.image.Image;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.bitmap.GifManager;
import com.selrivio.util.bitmap.ImageCache;
import com.selrivio.util.bitmap.ImageDownloadListener;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.view.WebViewForVP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 浏览大图，带手势，互动
 */
public class ScanImageActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; used to inflate gif pages and to find the cache directory
     * for downloaded gifs.
     */
    private Context mContext;
    private static final String TAG = "ScanImageActivity";

    // 缩放
    private ScaleGestureDetector mScaleGestureDetector;

    private GestureDetector mGestureDetector;
    private ImagePagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Index of the page last reported as selected: set to 0 in initView, then updated in
     * onPageSelected.
     */
    private int mPosition;

    /**
     * Backs the adapter's page count and each page's URL; initData fills it before initView
     * creates the adapter, which reads it at once.
     */
    private List<Photo> photos;

    private static final int REQUIRED_BITMAP_SIZE = 400;// 解码图片时的目标尺寸，越小图片越模糊

    private final static int PAGER_MARGIN_DP = 40;
    /**
     * True from onScaleBegin until 300 ms after onScaleEnd; while set, scroll gestures are
     * swallowed and the touch listener stops forwarding events on image pages to the pager.
     */
    private boolean mOnScale = false;// 是否正在缩放

    /**
     * Set by every onPageScrolled call and by the dragging state, cleared by any other scroll
     * state; while set, neither gesture detector receives events.
     */
    private boolean mOnPagerScoll = false;

    /**
     * Configured once in initData and shared by all image pages for loading their bitmaps.
     */
    private ImageDownloader loader;
    /**
     * True between onStop and onStart; dispatchTouchEvent then consumes every touch, and the
     * scroll and double-tap handlers ignore input.
     */
    private boolean mPaused;// 暂停
    /**
     * Keeps track of gif files that are already downloaded, by file name, so a gif is fetched over
     * the network only when no local copy is registered.
     */
    private GifManager mGM;

    /**
     * Created on the thread that builds the activity, so the gif download and image save threads
     * post their UI work back to that thread through it.
     */
    private Handler handler = new Handler();

    public Button btnSave;

    /**
     * Title bar that a single tap shows and hides; it starts visible, which matches mControlsShow
     * being true at start.
     */
    public RelativeLayout rvTitle;

    /**
     * Shows the 1-based page counter, for example "3/5".
     */
    public TextView textNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch);
        SystemStatus.setStatus(ScanImageActivity.this, findViewById(R.id.rootLayout));
        mContext = this;
        mGM = GifManager.getInstance();
        initData();
        initView();
    }

    public void initView() {

        rvTitle = (RelativeLayout) findViewById(R.id.rela_title);
        textNum = (TextView) findViewById(R.id.text_title);
        btnSave = (Button) findViewById(R.id.btn_collect);
        findViewById(R.id.btn_return).setOnClickListener(this);
        btnSave.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Turns dp into pixels with rounding: at density 2.0, 40 * 2.0 + 0.5 = 80.5, which becomes
        // 80; at density 1.5 it gives 60.5, which becomes 60.
        int margin = (int) (PAGER_MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);
        mViewPager.setPageMargin(margin);
        mViewPager.setPageMarginDrawable(new ColorDrawable(0xFF000000));

        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // The listeners go on after the adapter is set, so getCurrentImageView can find the pages
        // that the touch handling asks for.
        setupOnTouchListeners(mViewPager);
        mPosition = 0;
        mViewPager.setCurrentItem(mPosition, false);

        updateShowInfo();

        updatePreNextButtonEnable();

        Bundle b = getIntent().getExtras();
        // The start page comes from the "index" extra; the counter is set here directly, so index
        // 2 with 5 photos shows "3/5".
        int position = b.getInt("index");
        mViewPager.setCurrentItem(position);
        textNum.setText((position + 1) + "/" + photos.size());
    }

    /**
     * Maps the "type" extra to a photo list: "photoInfo" and "post" take a serialized Photo list
     * as it is, "image" wraps each Image, and "url", "creatImg" and "voidImg" write a URL or file
     * path into each new Photo's image. Any exception, including a missing "type", is printed and
     * swallowed, so photos keeps whatever was assigned before the failure.
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        loader = new ImageDownloader(this);
        loader.setType(2);
        loader.setLoadingImage(R.drawable.image_loading);
        loader.setErrorImage(R.drawable.trans_30x108);
        loader.setNoImage(R.drawable.trans_30x108);
        loader.setAnimation(false);

        try {
            String type = b.getString("type");
            if (type.equals("photoInfo")) {
                photos = (ArrayList<Photo>) b.getSerializable("photos");
                // Only this branch turns a null list into an empty one, so getCount then returns
                // 0.
                if (photos == null) {
                    photos = new ArrayList<Photo>();
                }
            } else if (type.equals("post")) {
                photos = (List<Photo>) b.getSerializable("photos");
            } else if (type.equals("image")) {
                ArrayList<Image> as = (ArrayList<Image>) b.getSerializable("images");
                photos = new ArrayList<Photo>();
                for (int i = 0; i < as.size(); i++) {
                    Photo photo = new Photo();
                    photo.image = as.get(i);
                    photos.add(photo);
                }
            } else if (type.equals("url")) {
                ArrayList<GameDetailImgBean> as = (ArrayList<GameDetailImgBean>) b.getSerializable("urls");
                photos = new ArrayList<Photo>();
                for (GameDetailImgBean value : as) {
                    Photo photo = new Photo();
                    photo.image.setUrl(value.getImg_url());
                    photos.add(photo);
                }

            } else if (type.equals("creatImg")) {
                // Each PhotoInfo contributes its local file path, which is stored in the url slot,
                // so these pages load through the same loader call as network images.
                ArrayList<PhotoInfo> creatImgs = (ArrayList<PhotoInfo>) b.getSerializable("creatImgs");

                photos = new ArrayList<Photo>();

                for (int i = 0; i < creatImgs.size(); i++) {
                    Photo photo = new Photo();
                    photo.image.setUrl(creatImgs.get(i).getPath_file());
                    photos.add(photo);
                    Log.i("TAG", creatImgs.get(i).getPath_file());
                }

            } else if (type.equals("voidImg")) {
                // A single string under "urls" gives a gallery with exactly one page.
                String urls = (String) b.getSerializable("urls");

                photos = new ArrayList<Photo>();

                Photo photo = new Photo();
                photo.image.setUrl(urls);
                photos.add(photo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateShowInfo() {
        photos.size();
    }

    private void updateZoomButtonsEnabled() {
        getCurrentImageView();
    }

    /**
     * Creates pages on demand and records each live page in views under its position;
     * getCurrentImageView and onPageSelected look pages up there, and destroyItem removes them.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Holds only pages that are between instantiateItem and destroyItem, so a lookup for a
         * position outside that window returns null.
         */
        public Map<Integer, View> views = new HashMap<Integer, View>();

        public ImagePagerAdapter() {

        }

        @Override
        public int getCount() {
            return photos.size();
        }

        /**
         * Create the page for the given position and add it to the container.
         * @param container
         *            The containing View in which the page will be shown.
         * @param position
         *            The page position to be instantiated.
         * @return Returns an Object representing the new page.
         */
        @Override
        public Object instantiateItem(View container, final int position) {

            String imgUrl = photos.get(position).getImage().getUrl();
            Log.i("url", imgUrl);
            // The extension is everything after the last dot, so "a/b.GIF" gives "GIF", which
            // matches case-insensitively; with no dot, lastIndexOf returns -1 and the whole URL is
            // compared.
            String imgType = imgUrl.substring((imgUrl.lastIndexOf(".") + 1));
            if ("gif".equalsIgnoreCase(imgType)) {// 如果是gif图片，则用webview来做，放到小屏幕中
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_slideview_gif, null);

                final ProgressBar pbar = (ProgressBar) view.findViewById(R.id.myProgressBar);
                final WebViewForVP webView = (WebViewForVP) view.findViewById(R.id.web_view);
                int sfWidth = Si.si().sWidth;
                // The gif width in web view units: for example, sWidth 1080 times 0.9 gives 972,
                // and px2dip with sDpi 480 (scale 3) gives (972 - 1) / 3 = 323.
                int gifwidth = px2dip(sfWidth * 0.9f);
                Log.d("sdfsdfsdfsdf", "gifWidthParam: " + gifwidth);
                // The download runs on its own thread, so the page is returned at once with its
                // progress bar showing.
                downLoadGIFFile(pbar, webView, imgUrl, gifwidth);
                ((ViewPager) container).addView(view);
                // isViewFromObject matches this page only if the inflated root is a
                // RelativeLayout.
                views.put(position, view);
                return view;
            } else {
                final ImageViewTouch imageView = new ImageViewTouch(ScanImageActivity.this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setBackgroundColor(0xFF000000);
                imageView.setFocusableInTouchMode(true);
                // Requests the bitmap at sWidth by five sixths of sHeight (sHeight 1920 gives
                // 1600); the listener puts the bitmap on the page once it arrives.
                loader.display(imageView, imgUrl, Si.si().sWidth, Si.si().sHeight * 5 / 6, 2, new ImageDownloadListener() {
                    @Override
                    public void update(Bitmap bm, String imgUrl) {
                        imageView.setImageBitmapResetBase(bm, true);
                    }
                });
                ((ViewPager) container).addView(imageView);
                views.put(position, imageView);
                return imageView;
            }
        }

        /**
         * Remove a page for the given position from its container.
         * @param container
         *            The containing View from which the page will be removed.
         * @param position
         *            The page position to be removed.
         * @param view
         *            The same object that was returned by instantiateItem(View, int).
         */
        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
            // The view is taken out of views so lookups stop finding it; a gif page's web view is
            // then destroyed, and for an image page the lookup finds no web view and nothing more
            // happens.
            views.remove(position);
            View outView = ((View) view);
            WebViewForVP gifView = ((WebViewForVP) outView.findViewById(R.id.web_view));
            if (gifView != null) {
                gifView.destroy();
            }
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Determines whether a page View is associated with a specific key object as returned by instantiateItem(View, int).
         * @param view
         *            Page View to check for association with object
         * @param object
         *            Object to check for association with view
         * @return whether the view belongs to the object
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check against the object that instantiateItem returned; a page of any other
            // type never matches.
            if (object instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) object;
                return view == relativeLayout;
            } else if (object instanceof ImageViewTouch) {
                ImageViewTouch imageViewTouch = (ImageViewTouch) object;
                return view == imageViewTouch;
            } else return false;

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {

            // Nothing is saved, and restoreState ignores its input, so the pager keeps no page
            // state across recreation.
            return null;

        }

    }

    private void showControls() { // 显示控制控件
        if (rvTitle != null) rvTitle.setVisibility(View.VISIBLE);
        mControlsShow = true;
    }

    private void hideControls() { // 隐藏控制控件
        // INVISIBLE keeps the bar's space in the layout while it is hidden.
        if (rvTitle != null) rvTitle.setVisibility(View.INVISIBLE);
        mControlsShow = false;
    }

    /**
     * Decodes in two passes: the first reads only the image size to choose a power-of-two sample
     * size, and the second decodes with it; it returns null if the file cannot be opened.
     */
    private Bitmap decodeFile(File file) {
        try {
            // 先只读取尺寸，计算采样率
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(file), null, bounds);
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            int sampleSize = 1;
            // Halves both sides while each half is still at least REQUIRED_BITMAP_SIZE: 1600x1200
            // becomes 800x600 with sample 2, then stops because 300 is below 400.
            while (width / 2 >= REQUIRED_BITMAP_SIZE && height / 2 >= REQUIRED_BITMAP_SIZE) {
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private void updatePreNextButtonEnable() {
    }

    /**
     * Receives events only when the touch listener finds no pinch and no page scroll in progress;
     * it pans, toggles the controls and handles double-tap zoom on the current image page.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mOnScale) {
                return true;
            }
            if (mPaused) {
                return false;
            }
            View view = getCurrentImageView();
            if (view == null) return true;
            if (view instanceof ImageViewTouch) {
                ImageViewTouch vt = (ImageViewTouch) view;
                // distanceX and distanceY are the previous position minus the current one, so
                // negating them moves the image with the finger.
                vt.panBy(-distanceX, -distanceY);
                vt.center(true, true);
                vt.center(true, true);
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {

            return super.onUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap toggles the title bar.
            if (mControlsShow) {
                hideControls();
            } else {
                updateZoomButtonsEnabled();
                showControls();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mPaused) {
                return false;
            }
            View view = getCurrentImageView();
            if (view == null) return true;
            if (view instanceof ImageViewTouch) {
                ImageViewTouch vt = (ImageViewTouch) view;
                if (vt.mBaseZoom < 1) {
                    if (vt.getScale() > 2) {
                        vt.zoomTo(1);
                    } else {
                        vt.zoomToPoint(3, e.getX(), e.getY());
                    }
                } else {
                    if (vt.getScale() > (vt.mMinZoom + vt.mMaxZoom) / 2) {
                        vt.zoomTo(vt.mMinZoom);
                    } else {
                        vt.zoomToPoint(vt.mMaxZoom, e.getX(), e.getY());
                    }
                }
                updateZoomButtonsEnabled();
            }
            return true;
        }

    }

    @Override
    public void onStart() {

        super.onStart();
        // Clears the pause flag so touches are dispatched again after the activity becomes
        // visible.
        mPaused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mPaused = true;
    }

    /**
     * onScale applies each pinch step live and records the last scale and focus point; onScaleEnd
     * then clamps that scale into the range from mMinZoom to mMaxZoom with an animation.
     */
    private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            updateZoomButtonsEnabled();
            View view = getCurrentImageView();
            if (view == null) {
                mOnScale = false;
                return;
            }
            if (view instanceof ImageViewTouch) {

                ImageViewTouch vt = (ImageViewTouch) view;
                Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: " + vt.mMaxZoom);
                // For example, with max 3 and a pinch ending at 4.5, the animated zoom gets the
                // ratio 4.5 / 3 = 1.5 and the target 1, then the scale is set to 3 at the same
                // focus point; the lower bound works the same way using mMinZoom.
                if (currentScale > vt.mMaxZoom) {
                    vt.zoomToNoCenterWithAni(currentScale / vt.mMaxZoom, 1, currentMiddleX, currentMiddleY);
                    currentScale = vt.mMaxZoom;
                    vt.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
                } else if (currentScale < vt.mMinZoom) {
                    vt.zoomToNoCenterWithAni(currentScale, vt.mMinZoom, currentMiddleX, currentMiddleY);
                    currentScale = vt.mMinZoom;
                    vt.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
                } else {
                    vt.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
                }
                vt.center(true, true);
                // Keeps mOnScale set for 300 ms after the pinch ends, so during that time touches
                // neither pan the image nor reach the pager.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mOnScale = false;
                    }
                }, 300);
            } else {
                mOnScale = false;
            }
        }

        /**
         * Written by onScale and read by onScaleEnd; they hold the last scale and focus point of
         * the current pinch.
         */
        float currentScale;

        float currentMiddleX;
        float currentMiddleY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mOnScale = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector, float middleX, float middleY) {

            View view = getCurrentImageView();
            if (view == null) return true;
            if (view instanceof ImageViewTouch) {
                ImageViewTouch vt = (ImageViewTouch) view;
                // The new scale is the current scale times this step's factor, for example 2.0 *
                // 1.1 = 2.2; it is applied only while the detector reports a gesture in progress.
                float newScale = vt.getScale() * detector.getScaleFactor();
                currentScale = newScale;
                currentMiddleX = middleX;
                currentMiddleY = middleY;
                if (detector.isInProgress()) {
                    vt.zoomToNoCenter(newScale, middleX, middleY);
                }
            }
            return true;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        try {
            if (mPaused) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean mControlsShow = true;

    /**
     * One listener handles every touch on the pager: it feeds the gesture and scale detectors
     * according to the flags, then either keeps the event for the image or forwards it to the
     * pager's own onTouchEvent, and it always returns true.
     */
    private void setupOnTouchListeners(View layout) {

        mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (mOnScale == false && mOnPagerScoll == false) {
                        if (mGestureDetector != null) {
                            mGestureDetector.onTouchEvent(event);
                        }
                    }
                    // The scale detector keeps receiving events during a pinch, because only page
                    // scrolling blocks it, so it can finish the gesture that set mOnScale.
                    if (Build.VERSION.SDK_INT >= 7 && mOnPagerScoll == false) {
                        if (mScaleGestureDetector != null) {
                            mScaleGestureDetector.onTouchEvent(event);
                        }
                    }
                    View cView = getCurrentImageView();
                    if (cView == null) {
                        return true;
                    }
                    // Events on gif pages go straight to the pager, so swiping works over the web
                    // view.
                    if (cView instanceof ImageViewTouch == false) {
                        try {
                            mViewPager.onTouchEvent(event);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    if (mOnScale == false) {
                        ImageViewTouch vt = (ImageViewTouch) cView;
                        Matrix m = vt.getImageViewMatrix();
                        RotateBitmap bitmap = vt.mBitmapDisplayed;
                        if (bitmap == null) {
                            return true;
                        }
                        // Maps the bitmap's bounds through the display matrix to get its rectangle
                        // on screen: in a 1080-wide view, a box from -200 to 1500 is kept for
                        // panning, while a box from 0 to 1500 sends the event to the pager, so
                        // dragging at the image's left edge turns the page; the 0.1 margin absorbs
                        // float rounding.
                        RectF box = new RectF(0f, 0f, bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight());
                        m.mapRect(box);
                        // 图片两侧都超出屏幕时由图片自己处理滑动，否则交给ViewPager翻页
                        if (box.right > cView.getWidth() + 0.1 && box.left < -0.1) {
                            return true;
                        } else {
                            try {
                                mViewPager.onTouchEvent(event);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {

        getCurrentImageView();

        // Empties the bitmap cache when the gallery closes.
        ImageCache.removeAllBitmapFromCache();
        super.onDestroy();
    }

    private View getCurrentImageView() {

        // Returns null when the current position has no live page, so every caller checks for null
        // first.
        return mPagerAdapter.views.get(mViewPager.getCurrentItem());
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position, int resetPosition) {
            // The page at resetPosition, if it is an image page, gets its displayed bitmap applied
            // again with setImageBitmapResetBase, the same call that is made when an image first
            // loads.
            View sView = mPagerAdapter.views.get(resetPosition);
            if (sView != null && sView instanceof ImageViewTouch) {
                ImageViewTouch touch = (ImageViewTouch) sView;
                touch.setImageBitmapResetBase(touch.mBitmapDisplayed.getBitmap(), true);
            }
            mPosition = position;

            textNum.setText((position + 1) + "/" + photos.size());

            updateZoomButtonsEnabled();
            updateShowInfo();
            updatePreNextButtonEnable();
        }

        @Override
        public void onPageScrolled(int sPosition, float sPositionOffset, int iPositionOffsetPixels) {
            // Any scroll movement blocks both gesture detectors until the scroll state leaves
            // dragging.
            mOnPagerScoll = true;

        }

        /**
         * Called when the scroll state changes: 1 means the user is dragging, 2 means the pager is settling.
         * @param state
         *            The new scroll state.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the dragging state keeps the flag set; settling and idle both clear it, so the
            // detectors resume as soon as the finger lifts.
            if (state == 1) {
                mOnPagerScoll = true;
            } else if (state == 2) {
                mOnPagerScoll = false;
            } else {
                mOnPagerScoll = false;
            }
        }
    };

    /**
     * Divides pixels by sDpi / 160 when sDpi is positive, otherwise by sDensity, after subtracting
     * one pixel, and truncates the result: 972 pixels at sDensity 2.75 with sDpi 0 gives 971 /
     * 2.75 = 353.09, which becomes 353.
     */
    public static int px2dip(float f) {
        float sDensity = Si.si().sDensity;
        float sDpi = Si.si().sDpi;
        float scale;
        if (sDpi > 0) {
            scale = sDpi / 160f;
        } else {
            scale = sDensity;
        }
        f -= 1;
        float fdp = f / scale;
        return (int) fdp;
    }

    /**
     * Runs YlFileUtil.saveImg on a new thread and passes it the handler that was created with the
     * activity.
     */
    public void saveImg(final String url) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                YlFileUtil.saveImg(url, ScanImageActivity.this, handler);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_collect:
                // If the lookup of the current photo throws, saveImg still runs with this initial
                // value.
                String imgUrl = "";
                try {
                    imgUrl = photos.get(mViewPager.getCurrentItem()).image.url;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveImg(imgUrl);
                break;

            default:
                break;
        }

    }

    /**
     * Shows the progress bar, then on a worker thread either reuses a gif file that GifManager
     * already knows or downloads it into the cache directory and registers it; in both cases it
     * posts to the handler, which hides the bar and loads a small HTML page showing the local file
     * into the web view.
     */
    private void downLoadGIFFile(final ProgressBar pbar, final WebViewForVP webview, final String url, final int gifwidth) {

        pbar.setVisibility(View.VISIBLE);

        new Thread() {

            @Override
            public void run() {
                // 防止重复下载
                HttpClient client = null;
                HttpGet getRequest = null;
                InputStream is = null;
                FileOutputStream bos = null;
                File gifImg = null;

                // The cache name is the last path segment, so ".../pics/a.gif" becomes "a.gif",
                // and two URLs that end in the same segment share one cached file.
                String gifName = url.substring(url.lastIndexOf(File.separator) + 1);
                gifImg = mGM.isFileExist(gifName);// 本地文件名为网络路径后的名字，用于判断本地是否存在
                // 本地存在，解析gif使用本地的
                if (gifImg != null) {
                    final String localPath = gifImg.getAbsolutePath();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            pbar.setVisibility(View.INVISIBLE);
                            // The HTML centres one img tag on a black page, pointing at the local
                            // file with the computed width, and is loaded with an empty base URL.
                            String dataString = "<html><body bgcolor='black'>" + "<center><img src=\"file://" + localPath + "\" width=" + gifwidth + "\"/></center>";
                            try {
                                webview.loadDataWithBaseURL("", dataString, "text/html", "utf-8", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    return;
                }

                client = new DefaultHttpClient();
                getRequest = new HttpGet(url);
                try {
                    HttpResponse response = client.execute(getRequest);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return;
                    }
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    is = entity.getContent();

                    if (is != null) {
                        gifImg = new File(BaseActivity.getCachePath(mContext), gifName);
                        if (!gifImg.getParentFile().exists()) {
                            gifImg.getParentFile().mkdirs();
                        }
                        // An existing file with this name is overwritten, because the
                        // FileOutputStream opened next truncates it.
                        if (!gifImg.exists()) {
                            gifImg.createNewFile();// 创建一个空文件
                        }
                        bos = new FileOutputStream(gifImg);

                        // Copies the response body in 1 KB chunks until read returns -1.
                        byte[] buf = new byte[1024];
                        int ch = -1;

                        while ((ch = is.read(buf)) != -1) {
                            bos.write(buf, 0, ch);
                        }
                    }

                    bos.flush();
                    if (gifImg != null && gifImg.exists()) {
                        // The file is registered only if GifManager does not know the name yet, so
                        // later pages find the copy without adding it twice.
                        File exit = mGM.isFileExist(gifImg.getName());
                        if (exit == null) mGM.addFile(gifImg);
                        final String localPath = gifImg.getAbsolutePath();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                pbar.setVisibility(View.INVISIBLE);
                                String dataString = "<html><body bgcolor='black'>" + "<center><img src=\"file://" + localPath + "\" width=" + gifwidth + "\"/></center>";
                                try {
                                    webview.loadDataWithBaseURL("", dataString, "text/html", "utf-8", "");
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                            }
                        });
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs on the early return for a non-200 status, so the
                    // streams are closed and the client's connection manager is shut down on every
                    // path after the client is created.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                    client.getConnectionManager().shutdown();

                }
            }
        }.start();
    }
}
