/*
 * Shows one star's page: a header with name, tags and avatar, a favourite toggle, and one
 * pull-to-refresh list that switches among three tabs fed by /star/works, /star/photos and
 * /star/topics. Startup is chained: onCreate picks the tab, initData reads the Star extra,
 * getStarInfo fetches the full star, and its success callback builds the views through initView
 * and then initHeader. Refresh and load-more TaskItems post a request for the current tab. The
 * response groups items into rows in a buffer, sets loadedTab and calls update(), which moves the
 * buffer into the bound list. Two mirrored button bars, one fixed and one in the list, are swapped
 * by scrolling.
 */
package com.selrivio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.BeautyArchives;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivio.adapter.beauty.BinfoPortraitAdapter;
import com.selrivio.adapter.beauty.BinfoProductAdapter;
import com.selrivio.adapter.topic.normal.TopicForStarAdapter;
import com.selrivio.model.Photo;
import com.selrivio.model.Work;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.SelectButton3;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 艺人详情
 */
public class BeautyInfo extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "BeautyInfo";
    /**
     * Tab currently shown: 0 is works, 1 is photos and 2 is topics. The task items read it to
     * choose which request to send, and both button bars set it when a tab is clicked.
     */
    private int index = 0;
    /**
     * Tab whose response arrived last. It is set just before update() runs, and update() switches
     * on it rather than on index, so a page lands in the list it was fetched for even if the user
     * has changed tab in the meantime.
     */
    private int loadedTab = 0;
    private int posList = 0;
    /**
     * Request limit for each tab. Works are shown three to a row and photos four to a row, so a
     * full page of 21 works makes 7 rows and a full page of 28 photos also makes 7 rows.
     */
    private int pageSizeTopics = 10;
    private int pageSizeWorks = 21;
    private int pageSizePhotos = 28;
    private PullListView mList;
    /**
     * Button bar inflated as the second list header. It scrolls with the list, and once it leaves
     * the screen the fixed lvGroupBtn takes its place.
     */
    private View lvGroupBtnList;

    /**
     * Result code that makes onActivityResult refresh the list, but only while the works tab is
     * shown.
     */
    public static final int REP_REFRESH = 99;
    private Star star;
    private ImageButton setFavorBtn;//喜欢的按钮

    private int starPhotoNum;
    private int starWorkNum;
    private int starGroupNum;
    private SelectButton3 sbtn;
    private SelectButton3 sbtnList;

    /**
     * Fixed copy of the tab buttons from the activity layout. It is shown only while the in-list
     * copy is scrolled away.
     */
    private LinearLayout lvGroupBtn;
    /**
     * Local favourite state. setStarFavor reads it to choose favour or unfavour, and it changes
     * only after the server accepts the request.
     */
    private boolean starFavored;//喜欢状态

    private AnimationSet animScaleOut;
    private AnimationSet animScaleIn;

    /**
     * Flat list of every fetched work. Its size is the offset for the next works page, and when it
     * is empty a tab click triggers a refresh.
     */
    private List<Work> listWork;
    /**
     * Flat list of every fetched photo. It is also handed to the photo adapter, and it plays the
     * same offset and emptiness role for photos that listWork plays for works.
     */
    private ArrayList<Photo> listPhoto = new ArrayList<Photo>();

    /**
     * Buffers that a response fills and the task item's update() empties. The works rows are keyed
     * w1..w3 and the photo rows p1..p4.
     */
    private List<HashMap<String, Work>> newListWorks = null;
    private List<Map<String, Photo>> newListPhotos = null;
    private List<Topic> listTopics = null;
    private List<Topic> newListTopics = null;

    private TopicForStarAdapter adapterTopics;
    private BinfoProductAdapter adapterWorks;
    private BinfoPortraitAdapter adapterPhotos;
    /**
     * Row lists that are actually bound to the works and photos adapters.
     */
    private List<HashMap<String, Work>> listWorks;
    private List<Map<String, Photo>> listPhotos;

    /**
     * Created together with the activity. Runnables posted from the task items therefore start
     * their requests on the thread that created it.
     */
    private Handler handler = new Handler();

    private TaskQueue mTaskQueue;
    /**
     * Task run on pull-to-refresh, on first display and whenever an empty tab is selected.
     */
    private TaskItem item1Refresh;
    /**
     * Task run when the list footer asks for more rows.
     */
    private TaskItem item1More;
    /**
     * Zero-based page counters for works and photos. Topics always request skip 0.
     */
    private int currentPageTopics = 0;
    private int currentPageWorks = 0;
    private int currentPagePhotos = 0;
    private HttpUtil mAbHttpUtil = null;
    /**
     * Whether the last page was full. When a tab is shown again, this value is passed back into
     * setPullLoadEnable.
     */
    private boolean hasMoreTopics = true;
    private boolean hasMoreWorks = true;
    private boolean hasMorePhotos = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxlazaAPP mApp = (IxlazaAPP) getApplication();
        setContentView(R.layout.activity_beauty_info);

        // The starting tab comes from a string extra. Only 0, 1 or 2 are accepted; any other
        // number leaves tab 0.
        String indexStr = getIntent().getStringExtra("index");
        if (null != indexStr && !"".equals(indexStr)) {
            int indexInt = Integer.parseInt(indexStr);
            if (indexInt >= 0 && indexInt <= 2) {
                index = indexInt;
            }
        }

        // The lite channel always opens on the photos tab, overriding the extra.
        if (mApp.getChannel().equals("lite")) {
            index = 1;
        }

        /** 加载艺人信息详情 */
        initData();
    }

    /**
     * 加载艺人信息详情
     */
    public void initData() {
        // The Star from the intent supplies only the id. getStarInfo replaces it with the server
        // copy before any view is built.
        star = (Star) getIntent().getExtras().getSerializable("star");
        if (null == star) {

            showToast(getResources().getString(R.string.text_no_star));
            finish();
            return;
        }
        // Views are not built here. initView and initHeader run only from getStarInfo's success
        // callback.
        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.newIntance();
        /** 加载艺人信息 */
        getStarInfo(star.getId());
    }

    /**
     * 加载视图
     */
    public void initView() {
        // Must run before initHeader. It creates listTopics, which initHeader passes to the topic
        // adapter, and lvGroupBtn, which the scroll listener toggles.
        starFavored = star.is_favored;
        initializationHeartAnimation();
        listTopics = new ArrayList<>();
        listWork = new ArrayList<>();
        /** 返回按钮 */
        findViewById(R.id.btn_return).setOnClickListener(this);
        /** 收藏按钮 */
        lvGroupBtn = (LinearLayout) findViewById(R.id.line_group_btn);
        setFavorBtn = (ImageButton) findViewById(R.id.btn_collect);
        /** 收藏点击事件 */
        setFavorBtn.setOnClickListener(this);
        // The icon is a filled heart when favoured and an outline otherwise, each with a
        // night-mode variant.
        if (starFavored) {
            if (IxlazaCst.isNightMode) {
                setFavorBtn.setImageResource(R.drawable.h04_night);
            } else {
                setFavorBtn.setImageResource(R.drawable.h04);
            }
        } else {
            if (IxlazaCst.isNightMode) {
                setFavorBtn.setImageResource(R.drawable.btn_collect_night);
            } else {
                setFavorBtn.setImageResource(R.drawable.btn_collects);
            }
        }
        Button btnLeft, btnMiddle, btnRight;
        /** "商品"  "写真"  "话题" 按钮 */
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnMiddle = (Button) findViewById(R.id.btn_middle);
        btnRight = (Button) findViewById(R.id.btn_right);
        final Button[] btns = new Button[]{btnLeft, btnMiddle, btnRight};
        for (Button btn : btns) {
            btn.setOnClickListener(this);
        }
        final int[] ids = new int[]{R.id.btn_left, R.id.btn_middle, R.id.btn_right};

        // Click handlers for the fixed bar. Each returns early if its tab is already selected,
        // then swaps the adapter and jumps to position 2, the first row after the two header
        // views. It then syncs the in-list bar, sets index, refreshes if the tab has no data, and
        // restores that tab's load-more state.
        sbtn = new SelectButton3(btns, ids, index) {
            @Override
            public void btn3Click() {//右边话题
                if (btns[2].isSelected()) return;
                posList = mList.getFirstVisiblePosition();
                mList.setAdapter(adapterTopics);
                adapterTopics.notifyDataSetChanged();
                mList.setSelection(2);
                sbtnList.setSelected(2);
                index = 2;

                // Topics refresh without a progress dialog, unlike works and photos.
                if (listTopics.size() == 0) {
                    mList.getListViewListener().onRefresh();
                }
                mList.setPullLoadEnable(hasMoreTopics);
            }

            @Override
            public void btn2Click() {//中间写真
                if (btns[1].isSelected()) return;
                posList = mList.getFirstVisiblePosition();
                mList.setAdapter(adapterPhotos);
                adapterPhotos.notifyDataSetChanged();
                mList.setSelection(2);
                sbtnList.setSelected(1);
                index = 1;

                // Emptiness is tested on the flat listPhoto, not on the bound row list.
                if (listPhoto.size() == 0) {
                    showProgressDialog();
                    mList.getListViewListener().onRefresh();
                }
                mList.setPullLoadEnable(hasMorePhotos);

            }

            @Override
            public void btn1Click() {//左边商品
                if (btns[0].isSelected()) return;
                posList = mList.getFirstVisiblePosition();
                mList.setAdapter(adapterWorks);
                adapterWorks.notifyDataSetChanged();
                mList.setSelection(2);
                sbtnList.setSelected(0);
                index = 0;

                if (listWork.size() == 0) {
                    showProgressDialog();
                    mList.getListViewListener().onRefresh();
                }
                mList.setPullLoadEnable(hasMoreWorks);
            }
        };

    }

    /**
     * 收藏按钮动画
     */
    public void initializationHeartAnimation() {
        animScaleOut = new AnimationSet(true);
        // The pivot is at half the width and half the height, so the heart grows about its centre
        // from 1x to 2x.
        ScaleAnimation scaleOut = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);//以自身中心放大到两倍

        animScaleOut.addAnimation(scaleOut);
        animScaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // When the grow phase ends, this starts the shrink phase.
                runScaleInAni();
            }
        });

        animScaleIn = new AnimationSet(true);
        ScaleAnimation scaleIn = new ScaleAnimation(2f, 1.0f, 2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);//以自身中心从两倍缩回原大小

        animScaleIn.addAnimation(scaleIn);
        animScaleIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Leaves the button at half scale after the shrink finishes.
                reFavorBtnScale();
            }
        });
    }

    /**
     * 加载头部ListView
     */
    public void initHeader() {

        mList = (PullListView) findViewById(R.id.mListView);
        // Both pull directions start enabled. Each works or photos response later sets load-more
        // from whether its page was full.
        mList.setPullRefreshEnable(true);
        mList.setPullLoadEnable(true);
        adapterTopics = new TopicForStarAdapter(this, star, listTopics,
                R.layout.item_invitation_hot_nohot,
                new int[]{R.id.text_bar_name, R.id.text_title,
                        R.id.text_content, R.id.text_user_name,
                        R.id.text_time, R.id.text_msg_num,
                        R.id.image1, R.id.image2, R.id.image3,
                        R.id.image4, R.id.image5, R.id.image6});
        // listWorks and listPhotos hold the row maps built by getWorks and getPhotos. The photo
        // adapter also receives the flat listPhoto.
        listWorks = new ArrayList<>();
        adapterWorks = new BinfoProductAdapter(this, listWorks,
                R.layout.item_set_list_product, star);
        listPhotos = new ArrayList<>();
        adapterPhotos = new BinfoPortraitAdapter(this, listPhotos,
                R.layout.item_set_list_portrait, listPhoto);


        /** 加载ListView头部 */
        addHeaderView();
        // The first adapter follows the tab chosen in onCreate, so the opening tab and the first
        // request agree.
        switch (index) {
            case 0:
                mList.setAdapter(adapterWorks);
                break;
            case 1:
                mList.setAdapter(adapterPhotos);
                break;
            case 2:
                mList.setAdapter(adapterTopics);
                break;
            default:
                mList.setAdapter(adapterWorks);
                break;
        }

        // Its update() replaces the loaded tab's list, and its get() resets the current tab to
        // page 0 and sends the request.
        item1Refresh = new TaskItem();
        item1Refresh.listener = new TaskListener() {
            @Override
            public void update() {
                //更新Ui
                removeProgressDialog();
                // Refresh replaces the whole list. It clears the bound rows even when the response
                // was empty, so an empty page shows an empty tab.
                switch (loadedTab) {
                    case 0:
                        listWorks.clear();
                        if (null != newListWorks && newListWorks.size() > 0) {
                            listWorks.addAll(newListWorks);
                            adapterWorks.notifyDataSetChanged();
                            newListWorks.clear();
                        }
                        break;
                    case 1:
                        /** 写真列表更新 */
                        listPhotos.clear();
                        if (null != newListPhotos && newListPhotos.size() > 0) {
                            listPhotos.addAll(newListPhotos);
                            adapterPhotos.notifyDataSetChanged();
                            newListPhotos.clear();
                        }
                        break;
                    case 2:
                        // Topic refresh copies the buffer without an emptiness check;
                        // doTopicJoined has already filled it for this response.
                        listTopics.clear();
                        newListTopics.size();
                        listTopics.addAll(newListTopics);
                        adapterTopics.notifyDataSetChanged();
                        newListTopics.clear();
                        break;
                    default:
                        break;
                }
                //停止刷新动画
                mList.stopRefresh();
            }

            @Override
            public void get() {
                //获取数据
                try {
                    // Each fetch first waits 500 ms. It then resets that tab's page to 0 and gives
                    // it a fresh buffer before posting the request.
                    Thread.sleep(500);
                    switch (index) {
                        case 0:
                            currentPageWorks = 0;
                            newListWorks = new ArrayList<>();
                            handler.post(new Runnable() {
                                public void run() {
                                    // Because clear is true, getWorks sends last_sort 0 whatever
                                    // offset is passed in.
                                    getWorks(currentPageWorks * pageSizeWorks, item1Refresh, true);
                                }
                            });
                            break;
                        case 1:
                            currentPagePhotos = 0;
                            newListPhotos = new ArrayList<>();
                            handler.post(new Runnable() {
                                public void run() {
                                    getPhotos(currentPagePhotos * pageSizePhotos, item1Refresh, true);
                                }
                            });
                            break;
                        case 2:
                            currentPageTopics = 0;
                            newListTopics = new ArrayList<>();
                            handler.post(new Runnable() {
                                public void run() {
                                    // Topics are always fetched from skip 0.
                                    getStarTopics(0, star.id, item1Refresh, true);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        item1More = new TaskItem();
        item1More.listener = new TaskListener() {
            @Override
            public void update() {//更新加载更多Ui
                // Load-more appends to the bound list instead of replacing it.
                switch (loadedTab) {
                    case 0:
                        if (null != newListWorks && newListWorks.size() > 0) {
                            listWorks.addAll(newListWorks);
                            adapterWorks.notifyDataSetChanged();
                            newListWorks.clear();
                        }
                        break;
                    case 1:
                        if (null != newListPhotos && newListPhotos.size() > 0) {
                            listPhotos.addAll(newListPhotos);
                            adapterPhotos.notifyDataSetChanged();
                            newListPhotos.clear();
                        }
                        break;
                    case 2:
                        // New topics are added after the existing ones, then the buffer is emptied
                        // for the next response.
                        listTopics.addAll(newListTopics);
                        adapterTopics.notifyDataSetChanged();
                        newListTopics.clear();
                        break;
                    default:
                        break;
                }
                mList.stopLoadMore();
            }

            @Override
            public void get() {
                try {
                    Thread.sleep(500);
                    switch (index) {
                        case 0:
                            // The page counter is moved forward before the fetch. For example,
                            // page 2 of works gives offset 2 * 21 = 42. Topics only stop the
                            // footer here, so their page never advances.
                            currentPageWorks++;
                            newListWorks = new ArrayList<>();
                            handler.post(new Runnable() {
                                public void run() {
                                    getWorks(currentPageWorks * pageSizeWorks, item1More, false);
                                }
                            });
                            break;
                        case 1:
                            currentPagePhotos++;
                            newListPhotos = new ArrayList<>();
                            handler.post(new Runnable() {
                                public void run() {
                                    getPhotos(currentPagePhotos * pageSizePhotos, item1More, false);
                                }
                            });
                            break;
                        case 2:
                            handler.post(new Runnable() {
                                public void run() {
                                    mList.stopLoadMore();
                                }
                            });
                            break;
                        default:
                            break;

                    }
                } catch (Exception e) {
                    // If the wait or the setup throws, the page is stepped back and the buffer is
                    // emptied. The next load-more then asks for the same page again.
                    switch (index) {
                        case 0:
                            currentPageWorks--;
                            newListWorks.clear();
                            break;
                        case 1:
                            currentPagePhotos--;
                            newListPhotos.clear();
                            break;
                        default:
                            break;
                    }
                    showToastInThread(e.getMessage());
                    e.printStackTrace();

                }
            }
        };
        // Both pull gestures go through the shared TaskQueue. Tab clicks reach the same tasks
        // through getListViewListener().
        mList.setAbOnListViewListener(new YlOnListViewListener() {

            @Override
            public void onRefresh() {
                mTaskQueue.execute(item1Refresh);
            }

            @Override
            public void onLoadMore() {
                mTaskQueue.execute(item1More);
            }
        });

        // Sends the first load for the starting tab as soon as the list is ready.
        mTaskQueue.execute(item1Refresh);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The star header is at position 0 and the button header at position 1. Once the
                // first visible item is 2 or more, both have scrolled off and the fixed bar is
                // shown instead. For example, a first visible item of 3 shows lvGroupBtn and hides
                // lvGroupBtnList, while 1 reverses that.
                if (firstVisibleItem > 1) {
                    lvGroupBtn.setVisibility(View.VISIBLE);
                    lvGroupBtnList.setVisibility(View.INVISIBLE);

                } else if (firstVisibleItem < 2) {
                    lvGroupBtnList.setVisibility(View.VISIBLE);
                    lvGroupBtn.setVisibility(View.GONE);
                }
                // Passes each scroll on to the list's own onScroll handler as well.
                mList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

        });


    }


    /**
     * 加载头部和中部
     */
    public void addHeaderView() {
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with no parent, because the list lays out its header views itself.
        View viewHead = li.inflate(R.layout.view_header_beautyinfo, null);

        /** 艺人信息点击事件跳转到BeautyArchives */
        viewHead.findViewById(R.id.line_info).setOnClickListener(this);

        TextView text_beauty_name_large = (TextView) viewHead.findViewById(R.id.text_beauty_name_large);
        // Only the first of the star's names is shown.
        text_beauty_name_large.setText(YlStrUtil.getFirstName(star.getNames()));

        // The tags are joined with slashes, so the tags a and b show as a / b.
        String paseList1 = paseList(star.getTags());
        TextView text_beauty_group = (TextView) viewHead.findViewById(R.id.text_beauty_group);
        text_beauty_group.setText(paseList1);

        String imgUrl = star.getAvatar().getUrl();

        ImageView img = (ImageView) viewHead.findViewById(R.id.img_1);
        setHeaderImg(img, imgUrl);


        // Second header: an in-list copy of the tab buttons.
        lvGroupBtnList = li.inflate(R.layout.view_header_selected_button, null);

        Button btnLeft, btnMiddle, btnRight;
        btnLeft = (Button) lvGroupBtnList.findViewById(R.id.btn_left);
        btnMiddle = (Button) lvGroupBtnList.findViewById(R.id.btn_middle);
        btnRight = (Button) lvGroupBtnList.findViewById(R.id.btn_right);
        final Button[] btns = new Button[]{btnLeft, btnMiddle, btnRight};
        final int[] ids = new int[]{R.id.btn_left, R.id.btn_middle, R.id.btn_right};


        // Handlers for the in-list bar. Each keeps the first visible child's top offset and
        // reapplies it at position 0 after swapping the adapter, so the header area keeps its
        // scroll offset. Each then syncs the fixed bar.
        sbtnList = new SelectButton3(btns, ids, index) {
            @Override
            public void btn3Click() {//右边话题
                if (btns[2].isSelected()) return;
                // Top of the first visible child, used below to restore the scroll offset after
                // the adapter changes.
                int top = mList.getChildAt(0).getTop();
                mList.setAdapter(adapterTopics);
                adapterTopics.notifyDataSetChanged();
                mList.setSelectionFromTop(0, top);
                sbtn.setSelected(2);
                index = 2;

                if (listTopics.size() == 0) {
                    mList.getListViewListener().onRefresh();
                }
            }

            @Override
            public void btn2Click() {//中间写真
                if (btns[1].isSelected()) return;
                int top = mList.getChildAt(0).getTop();
                mList.setAdapter(adapterPhotos);
                adapterPhotos.notifyDataSetChanged();
                mList.setSelectionFromTop(0, top);
                sbtn.setSelected(1);
                index = 1;

                if (listPhoto.size() == 0) {
                    showProgressDialog();
                    mList.getListViewListener().onRefresh();
                }
                mList.setPullLoadEnable(hasMorePhotos);
            }

            @Override
            public void btn1Click() {//左边商品
                if (btns[0].isSelected()) return;
                int top = mList.getChildAt(0).getTop();
                mList.setAdapter(adapterWorks);
                adapterWorks.notifyDataSetChanged();
                mList.setSelectionFromTop(0, top);
                sbtn.setSelected(0);
                index = 0;

                if (listWork.size() == 0) {
                    showProgressDialog();
                    mList.getListViewListener().onRefresh();
                }
                mList.setPullLoadEnable(hasMoreWorks);
            }
        };


        // The order of these two calls fixes the positions. The star header is 0 and the button
        // bar is 1, which the scroll listener and setSelection(2) rely on.
        mList.addHeaderView(viewHead);
        mList.addHeaderView(lvGroupBtnList);

    }

    /**
     * 头部图片设置
     *
     * @param img
     * @param imgUrl
     */
    public void setHeaderImg(ImageView img, String imgUrl) {

        ImageDownloader downloader = new ImageDownloader(this);
        // The image target is square, with the same pixel size used for width and height.
        final int sideLength = getResources().getDimensionPixelOffset(R.dimen.img_round_large);
        downloader.setWidth(sideLength);
        downloader.setHeight(sideLength);
        downloader.setType(0);
        downloader.setLoadingImage(R.drawable.image_loading);
        downloader.setErrorImage(R.drawable.image_error);
        downloader.setNoImage(R.drawable.image_loading);
        downloader.setAnimation(false);
        downloader.display(img, imgUrl, sideLength, sideLength, 2);
    }

    /**
     * 生成收藏与取消收藏的请求参数
     *
     * @param postUrl
     * @param srcFavor
     */
    public void setFavor(String postUrl, final boolean srcFavor) {
        // Favouring sends star_id and unfavouring sends star_ids, each with the same single id.
        String idsKey = "star_id";
        if (!srcFavor) {
            idsKey = "star_ids";
        }
        YlRequestParams params = new YlRequestParams();
        params.put(idsKey, star.getId());
        com.selrivio.util.http.HttpUtil.getInstance(this).post(postUrl, params, new YlStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Local state changes only if CheckResult accepts the reply. The icon was already
                // switched in setStarFavor.
                CheckResult.deal(statusCode, content, BeautyInfo.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        starFavored = srcFavor;
                        star.is_favored = srcFavor;
                    }
                });
            }
        });
    }

    /**
     * 获取艺人图辑
     *
     * @param lastSort
     * @param item
     * @param clear
     */
    public void getWorks(int lastSort, final TaskItem item, final boolean clear) {
        final YlRequestParams params = new YlRequestParams();
        // The offset comes from the flat list: 0 on refresh, otherwise the number of works already
        // held. After one full page of 21, the next load-more sends last_sort=21.
        lastSort = clear ? 0 : listWork.size();
        String url = IxlazaCst.HOST + "/star/works?last_sort=" + lastSort + "&limit=" + pageSizeWorks + "&star_id=" + star.id + "&sort=custom_asc";
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            // The works field of the payload is parsed into Work objects with
                            // Gson.
                            List<Work> works = new Gson().fromJson(new JSONObject(text).getString("works"), new TypeToken<List<Work>>() {
                            }.getType());
                            if (clear) {
                                listWork.clear();
                            }
                            listWork.addAll(works);
                            // three works to a row
                            for (int i = 0; i < works.size(); i += 3) {
                                HashMap<String, Work> row = new HashMap<String, Work>();
                                for (int j = i; j < Math.min(i + 3, works.size()); j++) {
                                    row.put("w" + (j - i + 1), works.get(j));
                                }
                                newListWorks.add(row);
                            }
                            // A short page ends paging. With 7 works, 7 < 21 turns load-more off;
                            // exactly 21 keeps it on.
                            hasMoreWorks = works.size() >= pageSizeWorks;
                            mList.setPullLoadEnable(hasMoreWorks);
                            // loadedTab is set before update() so that the buffer goes into the
                            // works list.
                            loadedTab = 0;
                            item.listener.update();
                        } catch (Exception e) {
                            // On a parse error, update() is not called and both spinners are
                            // stopped.
                            e.printStackTrace();
                            mList.stopRefresh();
                            mList.stopLoadMore();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                // On a network failure, both spinners are stopped so the list can be pulled again.
                showToast(e.getMessage());
                removeProgressDialog();
                mList.stopRefresh();
                mList.stopLoadMore();
            }
        });
    }

    /**
     * 获取艺人写真
     *
     * @param lastSort
     * @param item
     * @param clear
     */
    public void getPhotos(int lastSort, final TaskItem item, final boolean clear) {
        final YlRequestParams params = new YlRequestParams();
        // Same offset rule as for works: 0 on refresh, otherwise the number of photos already
        // held.
        lastSort = clear ? 0 : listPhoto.size();
        String url = IxlazaCst.HOST + "/star/photos?last_sort=" + lastSort + "&limit=" + pageSizePhotos + "&star_id=" + star.id + "&sort=custom_asc";
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            List<Photo> photos = new Gson().fromJson(new JSONObject(text).getString("photos"), new TypeToken<List<Photo>>() {
                            }.getType());
                            if (clear) {
                                listPhoto.clear();
                            }
                            listPhoto.addAll(photos);
                            // four photos to a row
                            for (int i = 0; i < photos.size(); i += 4) {
                                Map<String, Photo> row = new HashMap<String, Photo>();
                                for (int j = i; j < Math.min(i + 4, photos.size()); j++) {
                                    row.put("p" + (j - i + 1), photos.get(j));
                                }
                                newListPhotos.add(row);
                            }
                            // A page of 28 or more photos keeps load-more on.
                            hasMorePhotos = photos.size() >= pageSizePhotos;
                            mList.setPullLoadEnable(hasMorePhotos);
                            loadedTab = 1;
                            item.listener.update();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mList.stopRefresh();
                            mList.stopLoadMore();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
                mList.stopRefresh();
                mList.stopLoadMore();
            }
        });
    }

    /**
     * 加载偶像信息
     *
     * @param id
     */
    public void getStarInfo(final String id) {
        final YlRequestParams params = new YlRequestParams();
        String url = IxlazaCst.HOST + "/star/info?id=" + id;
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            // Replaces the intent's Star with the server version, then builds the
                            // views. Any exception here, including one during view setup, shows
                            // the no-star message and closes the activity.
                            star = new Gson().fromJson(new JSONObject(text).getString("star"), Star.class);
                            initView();
                            initHeader();
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getResources().getString(R.string.text_no_star));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
            }
        });
    }

    /**
     * Joins the strings with " / " between items and nothing at either end. For example, a, b and
     * c give a / b / c, and an empty list gives an empty string.
     */
    public static String paseList(List<String> result) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.size(); i++) {
            sb.append(result.get(i));
            if (i != result.size() - 1) {
                sb.append(" / ");
            }
        }
        return sb.toString();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handles the return button, the favourite button, topic rows and the header info block.
        switch (v.getId()) {
            case R.id.btn_return:
                /** 返回 */
                finish();
                break;
            case R.id.btn_collect:
                /** 收藏 */
                setStarFavor();
                break;
            case R.id.line_parent:
                /** 讨论帖类型点击事件 */
                Object objPost = v.getTag();
                // Only views tagged with a Topic open the post detail, which receives the topic id
                // under the key id.
                if (objPost != null && objPost instanceof Topic) {
                    Topic topic = (Topic) objPost;

                    Intent intent = new Intent(this, PostDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", topic.id);

                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                break;
            case R.id.line_info:
                /** 艺人信息类型点击事件 */
                Intent intents = new Intent(this, BeautyArchives.class);
                Bundle bundles = new Bundle();
                // Passes the star fetched from the server, not the copy from the intent.
                bundles.putSerializable("star", star);
                intents.putExtras(bundles);
                startActivity(intents);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any child returning REP_REFRESH triggers a refresh, but
        // only while the works tab is shown.
        if (resultCode == REP_REFRESH) {
            if (index == 0) {
                mList.getListViewListener().onRefresh();
            }
        }
    }

    /**
     * 收藏/取消 艺人
     */
    public void setStarFavor() {
        star.isIs_favored();
        // Favouring plays the grow-then-shrink animation, and runScaleInAni swaps the icon halfway
        // through. Unfavouring resets the icon and the scale at once. In both cases the request is
        // sent before any reply arrives.
        if (!starFavored) {
            setFavor(IxlazaCst.HOST + "/star/favor", true);
            animScaleOut.setDuration(300);
            setFavorBtn.startAnimation(animScaleOut);

        } else {
            setFavor(IxlazaCst.HOST + "/star/unfavor", false);
            if (IxlazaCst.isNightMode) {
                setFavorBtn.setImageResource(R.drawable.btn_collect_night);
            } else {
                setFavorBtn.setImageResource(R.drawable.btn_collects);
            }
            reFavorBtnScale1();

        }

    }

    /**
     * 设置关注后动画
     */
    public void runScaleInAni() {
        // Switches to the favoured icon at the peak of the animation, then sets the view scale to
        // 0.5 before animating down from 2x. With both applied, the heart goes from 2 × 0.5 = 1x
        // down to 0.5x.
        if (IxlazaCst.isNightMode) {
            setFavorBtn.setImageResource(R.drawable.btn_collect_s_night);
        } else {
            setFavorBtn.setImageResource(R.drawable.btn_collect_s);
        }
        reFavorBtnScale();
        animScaleIn.setDuration(300);
        setFavorBtn.startAnimation(animScaleIn);
    }

    /**
     * 收藏按钮缩放到一半
     */
    @SuppressLint("NewApi")
    public void reFavorBtnScale() {

        try {
            // setScaleX and setScaleY need API level 11, so older systems keep the button
            // unscaled.
            if (IxlazaAPP.getSDKVersion() < 11)
                return;
            setFavorBtn.setScaleX(0.5f);
            setFavorBtn.setScaleY(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消关注后动画
     */
    @SuppressLint("NewApi")
    public void reFavorBtnScale1() {

        try {
            if (IxlazaAPP.getSDKVersion() < 11)
                return;
            // Restores the button to full size after unfavouring.
            setFavorBtn.setScaleX(1f);
            setFavorBtn.setScaleY(1f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载关注的讨论帖
     *
     * @param skip
     * @param starId
     * @param item
     * @param clear
     */
    public void getStarTopics(int skip, final String starId, final TaskItem item, final boolean clear) {
        final YlRequestParams params = new YlRequestParams();
        // The query is built from the star id, the page size and skip. Topics use skip, not
        // last_sort.
        String url = IxlazaCst.HOST + "/star/topics?star_id=" + starId
                + "&limit=" + pageSizeTopics
                + "&skip=" + skip;
        Log.i("url",url);
        mAbHttpUtil.get(this, url, new RJsonReqHandler(params) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                removeProgressDialog();
                CheckResult.deal(responseContent, BeautyInfo.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        doTopicJoined(text, item, clear);
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                showToast(e.getMessage());
                removeProgressDialog();
                // Only refresh is stopped here, because topic load-more never sends a request.
                mList.stopRefresh();
            }
        });
    }

    /**
     * 解析关注讨论帖
     *
     * @param resultResponse
     * @param item
     * @param clear
     */
    public void doTopicJoined(String resultResponse, final TaskItem item, boolean clear) {
        try {
            // The buffer is emptied before parsing, so items from an earlier response cannot carry
            // over into this one.
            newListTopics.clear();
            // An empty body returns early without calling update().
            if (resultResponse.equals("")) {
                return;
            }
            JSONArray countries = new JSONObject(resultResponse).getJSONArray("topics");
            // Load-more is turned off after every topic response, so the topics tab shows a single
            // page.
            mList.setPullLoadEnable(false);
            if (clear) {
                listTopics.clear();
            }

            // getString re-serialises each array element, and Gson parses it into a Topic.
            for (int i = 0; i < countries.length(); i++) {
                Topic topic = new Gson().fromJson(countries.getString(i), Topic.class);
                newListTopics.add(topic);
            }
            // Marks topics as loaded before update() moves the buffer into listTopics.
            loadedTab = 2;
            item.listener.update();

        } catch (Exception e) {
            e.printStackTrace();
            mList.stopRefresh();
            mList.stopLoadMore();
        }
    }

}
