/*
 * Shows the user's coupons in three swipeable pages: unused and unexpired, used, and unused but
 * expired. Each page is a ListView inside a SwipeRefreshLayout with its own list, adapter and
 * flags. getCoupon builds a paged coupon_list request for one page type and routes the reply to
 * doCoupon1, doCoupon2 or doCoupon3, which parse the "coupons" array and either replace or append
 * to that page's list. Pull-to-refresh reloads from skip 0, while stopping at the bottom loads the
 * next pageSize items from skip equal to the current list size. One footer view and one spinning
 * animator are shared by all three lists, so the loading flags allow only one load-more at a time
 * across pages.
 */
package com.ixlaza.downloader.ac;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.activity.ActivityCouponExchange;
import com.selrivio.adapter.CouponAdapter;
import com.selrivio.model.Coupon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @description：优惠券
 */
public class ActivityCouponActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * Pre-inflated page roots in tab order 0, 1, 2. MyViewPagerAdapter serves these same instances
     * rather than creating pages.
     */
    private List<View> views;

    private Button btnLeft, btnMiddle, btnRight;

    private MyViewPagerAdapter adapter;

    /**
     * 第一页的数据
     */
    private List<Coupon> list1 = null;
    private ListView plView1 = null;
    private CouponAdapter plAdapter1 = null;
    /**
     * 第二页的数据
     */
    private List<Coupon> list2 = null;
    private ListView plView2 = null;
    private CouponAdapter plAdapter2 = null;
    /**
     * 第三页的数据
     */
    private List<Coupon> list3 = null;
    private ListView plView3 = null;
    private CouponAdapter plAdapter3 = null;

    /**
     * 分页大小
     */
    private int pageSize = 10;
    /**
     * 刷新控件
     */
    private SwipeRefreshLayout swipeRefreshLayout1, swipeRefreshLayout2, swipeRefreshLayout3;
    /**
     * 第一页
     */
    private boolean loading1 = false;
    /**
     * Set false once a reply for page 1 held fewer than pageSize items, so a further bottom stop
     * shows the no-more toast instead of sending a request.
     */
    private boolean allowLoadMore1 = true;
    /**
     * Two-step trigger for load-more. One idle-at-bottom event sets it, any onScroll callback
     * clears it, and the request fires only on an idle-at-bottom event while it is still set.
     */
    private boolean canLoadMore1 = false;
    private View emptyView1;
    /**
     * 第二页
     */
    private boolean loading2 = false;
    private boolean allowLoadMore2 = true;
    private boolean canLoadMore2 = false;
    private View emptyView2;
    /**
     * 第三页
     */
    private boolean loading3 = false;
    private boolean allowLoadMore3 = true;
    private boolean canLoadMore3 = false;
    private View emptyView3;
    /**
     * 底部刷新
     */
    private LayoutInflater inflater;
    /**
     * One footer instance is shared by the three lists and must not be in two of them at once,
     * which the combined loading check enforces. It is added on load-more and removed when the
     * reply or a failure arrives.
     */
    private View footterView;
    private ImageButton loadmore_image;
    /**
     * Spins the footer image while a load-more is pending and keeps repeating until a response
     * handler calls cancel().
     */
    private ObjectAnimator loadMoreRoate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_coupon);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        // initViewPager must run before initAdapter because it finds plView1..3, which initAdapter
        // binds. It also sends the first request for each page.
        initViewPager();
        initAdapter();
        initView();
        // The scroll listeners use plView1..3 and, on the load path, the footer and animator
        // created in initView.
        listView1ScrollListener();
        listView2ScrollListener();
        listView3ScrollListener();
    }

    public void initView() {
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_grab_icon).setOnClickListener(this);
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnMiddle = (Button) findViewById(R.id.btn_middle);
        btnRight = (Button) findViewById(R.id.btn_right);
        btnLeft.setOnClickListener(this);
        btnMiddle.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // Page 0 is shown first, so its tab starts selected.
        btnLeft.setSelected(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footterView = inflater.inflate(R.layout.item_footter_lode_more, null);
        loadmore_image = (ImageButton) footterView.findViewById(R.id.footter_loadmore_image);
        // The target is 360 * 10 = 3600 degrees, so each 2000 ms cycle makes ten full turns after
        // a 100 ms start delay.
        loadMoreRoate = ObjectAnimator.ofFloat(loadmore_image, "rotation", 360 * 10);
        loadMoreRoate.setStartDelay(100);
        loadMoreRoate.setDuration(2000);
        loadMoreRoate.setInterpolator(new AccelerateDecelerateInterpolator());
        loadMoreRoate.setRepeatCount(RotateAnimation.INFINITE);
    }

    /**
     * Handles a page-1 reply by reading the "coupons" field of the JSON object and parsing it into
     * Coupon objects with Gson. The list is replaced when isRefresh is true and appended to
     * otherwise. A missing key, malformed JSON or a null string throws inside the try and is only
     * printed. An empty string changes nothing.
     */
    public void doCoupon1(String jsonResult, boolean isRefresh) {
        try {
            if (!jsonResult.isEmpty()) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Coupon>>() {
                }.getType();
                JSONObject jsonobject = new JSONObject(jsonResult);
                String coupons_str = jsonobject.getString("coupons");
                ArrayList<Coupon> beans = gson.fromJson(coupons_str, listType);
                if (beans != null && beans.size() > 0) {
                    // A short page means nothing is left. With pageSize 10, a reply of 4 items
                    // sets the flag false. Exactly 10 keeps it true, so the next request may come
                    // back empty.
                    if (beans.size() < pageSize) {
                        allowLoadMore1 = false;
                    } else {
                        allowLoadMore1 = true;
                    }
                    if (isRefresh) {
                        // On refresh, page 1 also scrolls back to the top before its items are
                        // swapped.
                        plView1.setSelection(0);
                        list1.clear();
                    }
                    list1.addAll(beans);
                    emptyView1.setVisibility(View.GONE);
                    plAdapter1.notifyDataSetChanged(list1);
                } else {
                    if (isRefresh) {
                        list1.clear();
                        plAdapter1.notifyDataSetChanged(list1);
                        emptyView1.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadMoreRoate.cancel();
            plView1.removeFooterView(footterView);
            loading1 = false;
        }

    }

    /**
     * Same flow as doCoupon1 for the used-coupons page, except that a refresh leaves the scroll
     * position unchanged.
     */
    public void doCoupon2(String jsonResult, boolean isRefresh) {
        try {
            if (!jsonResult.equals("")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Coupon>>() {
                }.getType();
                JSONObject jsonobject = new JSONObject(jsonResult);
                String coupons_str = jsonobject.getString("coupons");
                ArrayList<Coupon> beans = gson.fromJson(coupons_str, listType);
                if (beans != null && beans.size() > 0) {
                    if (beans.size() < pageSize) {
                        allowLoadMore2 = false;
                    } else {
                        allowLoadMore2 = true;
                    }
                    if (isRefresh) {
                        list2.clear();
                    }
                    list2.addAll(beans);
                    emptyView2.setVisibility(View.GONE);
                    plAdapter2.notifyDataSetChanged(list2);
                } else {
                    if (isRefresh) {
                        list2.clear();
                        plAdapter2.notifyDataSetChanged(list2);
                        emptyView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadMoreRoate.cancel();
            plView2.removeFooterView(footterView);
            loading2 = false;
        }

    }


    /**
     * Same flow as doCoupon2 for the expired-coupons page, also keeping the scroll position on
     * refresh.
     */
    public void doCoupon3(String jsonResult, boolean isRefresh) {
        try {
            if (!jsonResult.equals("")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<Coupon>>() {
                }.getType();
                JSONObject jsonobject = new JSONObject(jsonResult);
                String coupons_str = jsonobject.getString("coupons");
                ArrayList<Coupon> beans = gson.fromJson(coupons_str, listType);
                if (beans != null && beans.size() > 0) {
                    if (beans.size() < pageSize) {
                        allowLoadMore3 = false;
                    } else {
                        allowLoadMore3 = true;
                    }
                    if (isRefresh) {
                        list3.clear();
                    }
                    list3.addAll(beans);
                    emptyView3.setVisibility(View.GONE);
                    plAdapter3.notifyDataSetChanged(list3);
                } else {
                    if (isRefresh) {
                        list3.clear();
                        plAdapter3.notifyDataSetChanged(list3);
                        emptyView3.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadMoreRoate.cancel();
            plView3.removeFooterView(footterView);
            loading3 = false;
        }

    }

    /**
     * 点券列表
     *
     * @param skip
     */
    public void getCoupon(int skip, final boolean isRefresh, final int type, final SwipeRefreshLayout swipeRefreshLayout) {
        // skip is an item offset, not a page number. Load-more passes the current list size, so
        // after 20 loaded items the next call asks for limit=10&skip=20.
        String path = IxlazaCst.HOST + "/mall/coupon_list?limit=" + pageSize + "&skip=" + skip;

        // type picks the server filter. Any value other than 1, 2 or 3 adds no filter, and its
        // reply is passed to no handler.
        switch (type) {
            case 1:
                path += "&is_used=false&is_expired=false";
                break;
            case 2:
                path += "&is_used=true";
                break;
            case 3:
                path += "&is_used=false&is_expired=true";
                break;
        }

        // The handler captures type, isRefresh and the refresh layout, so the reply updates the
        // page that asked even if the user has switched tabs since.
        HttpUtil.newIntance().get(this, path, new RJsonReqHandler(new HashMap<String, Object>()) {
            @Override
            public void ReqYes(Object e, String result) {
                switch (type) {
                    case 1:
                        doCoupon1(result, isRefresh);
                        break;
                    case 2:
                        doCoupon2(result, isRefresh);
                        break;
                    case 3:
                        doCoupon3(result, isRefresh);
                        break;
                }
                // Load-more calls pass null here because no pull-to-refresh spinner is showing for
                // them.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void ReqNo(Object e, SPException error) {
                showToast("请求失败");
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The failure path does not use type, so it removes the footer from all three
                // lists and clears all three loading flags.
                loadMoreRoate.cancel();
                plView1.removeFooterView(footterView);
                loading1 = false;
                plView2.removeFooterView(footterView);
                loading2 = false;
                plView3.removeFooterView(footterView);
                loading3 = false;
            }
        });
    }

    /**
     * swipeRefreshLayout监听事件
     *
     * @param swipeRefreshLayout
     */
    private void refreshListener(final SwipeRefreshLayout swipeRefreshLayout, final int type) {
        // Every pull restarts from skip 0 with isRefresh true, so the page's list is replaced
        // rather than appended to.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCoupon(0, true, type, swipeRefreshLayout);
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // The lists are created once here and afterwards only cleared and appended to by
        // doCoupon1..3. The same instance is handed to the adapter here and again on each
        // notifyDataSetChanged call.
        list1 = new ArrayList<Coupon>();
        plAdapter1 = new CouponAdapter(this, list1, 1, false);
        plView1.setAdapter(plAdapter1);
        list2 = new ArrayList<Coupon>();
        plAdapter2 = new CouponAdapter(this, list2, 2, false);
        plView2.setAdapter(plAdapter2);
        list3 = new ArrayList<Coupon>();
        plAdapter3 = new CouponAdapter(this, list3, 3, false);
        plView3.setAdapter(plAdapter3);
    }

    public void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        views = new ArrayList<View>();
        // 将要分页显示的View装入数组中
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.view_coupon_1, null);
        View view2 = mLi.inflate(R.layout.view_coupon_2, null);
        View view3 = mLi.inflate(R.layout.view_coupon_3, null);

        plView1 = (ListView) view1.findViewById(R.id.mListView);
        emptyView1 = view1.findViewById(R.id.empty_view);
        swipeRefreshLayout1 = (SwipeRefreshLayout) view1.findViewById(R.id.swipeRefreshLayout_view_coupon1);
        swipeRefreshLayout1.setColorSchemeResources(android.R.color.holo_blue_bright);
        refreshListener(swipeRefreshLayout1, 1);
        // Only page 1 shows the refresh spinner at start. Pages 2 and 3 are fetched at the same
        // time without one.
        swipeRefreshLayout1.setRefreshing(true);
        getCoupon(0, true, 1, swipeRefreshLayout1);
        plView2 = (ListView) view2.findViewById(R.id.mListView);
        emptyView2 = view2.findViewById(R.id.empty_view);
        swipeRefreshLayout2 = (SwipeRefreshLayout) view2.findViewById(R.id.swipeRefreshLayout_view_coupon2);
        swipeRefreshLayout2.setColorSchemeResources(android.R.color.holo_blue_bright);
        refreshListener(swipeRefreshLayout2, 2);
        getCoupon(0, true, 2, swipeRefreshLayout2);
        plView3 = (ListView) view3.findViewById(R.id.mListView);
        emptyView3 = view3.findViewById(R.id.empty_view);
        swipeRefreshLayout3 = (SwipeRefreshLayout) view3.findViewById(R.id.swipeRefreshLayout_view_coupon3);
        swipeRefreshLayout3.setColorSchemeResources(android.R.color.holo_blue_bright);
        refreshListener(swipeRefreshLayout3, 3);
        getCoupon(0, true, 3, swipeRefreshLayout3);

        views.add(view1);
        views.add(view2);
        views.add(view3);
        adapter = new MyViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps the three tab buttons in step with swipes. onClick does the same for taps and then
        // moves the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        btnLeft.setSelected(true);
                        btnMiddle.setSelected(false);
                        btnRight.setSelected(false);
                        break;
                    case 1:
                        btnLeft.setSelected(false);
                        btnMiddle.setSelected(true);
                        btnRight.setSelected(false);
                        break;
                    case 2:
                        btnLeft.setSelected(false);
                        btnMiddle.setSelected(false);
                        btnRight.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Pages are the fixed views in views, so they are only detached and re-added, never rebuilt.
     * The view itself is the key object, which is why isViewFromObject compares identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            container.addView(views.get(position), 0);// 添加页卡
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onClick(View v) {
        // The three tab ids map to pager positions 0, 1 and 2. The button states are set here as
        // well as in onPageSelected, so a tap shows the change before the pager finishes moving.
        switch (v.getId()) {
            case R.id.btn_left:
                btnLeft.setSelected(true);
                btnMiddle.setSelected(false);
                btnRight.setSelected(false);
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_middle:
                btnLeft.setSelected(false);
                btnMiddle.setSelected(true);
                btnRight.setSelected(false);
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_right:
                btnLeft.setSelected(false);
                btnMiddle.setSelected(false);
                btnRight.setSelected(true);
                viewPager.setCurrentItem(2);
                break;
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_grab_icon:
                // Request code 200 is not checked in onActivityResult, which refreshes page 1
                // after any returned result.
                startActivityForResult(new Intent(this, ActivityCouponExchange.class), 200);
                break;

            default:
                break;
        }
    }

    /***
     * 判断是否滚动到底部
     */
    private boolean isLastItemVisible(ListView lv, CouponAdapter adapter) {
        // Returns true when the list shows its last or second-to-last item and the last visible
        // child's bottom is not below the list's bottom. With 10 items, a lastVisiblePosition of 8
        // or 9 passes the first test (>= 10 - 2).
        final int count = adapter.getCount();
        final int lastVisiblePosition = lv.getLastVisiblePosition();

        if (lastVisiblePosition >= count - 1 - 1) {
            final int childIndex = lastVisiblePosition - lv.getFirstVisiblePosition();
            // childIndex is capped at the last attached child. With an empty adapter,
            // lastVisiblePosition -1 still passes the first test, but getChildAt finds no child
            // and the method returns false.
            final View lastVisibleChild = lv.getChildAt(Math.min(childIndex, lv.getChildCount() - 1));

            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= lv.getBottom();
            }
        }
        return false;
    }

    /***
     * 分页加载更多 list
     */
    private void listView1ScrollListener() {
        // Pages page 1 on scroll. A new request needs two idle-at-bottom events with no scroll
        // movement between them.
        plView1.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Checking all three loading flags keeps the shared footer and animator on one
                // list at a time, even though each page keeps its own offset.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && isLastItemVisible(plView1, plAdapter1)) {
                    // 判断是否开启自动加载,是否全部加载完成,
                    if (!loading1 && !loading2 && !loading3) {
                        // The first idle-at-bottom only arms canLoadMore1. The load fires on the
                        // next one if no onScroll call has cleared the flag in between.
                        if (canLoadMore1) {
                            if (allowLoadMore1) {
                                loading1 = true;
                                plView1.addFooterView(footterView);
                                // Selecting past the last item scrolls the list so the newly added
                                // footer and its spinner come into view.
                                plView1.setSelection(plAdapter1.getCount() + 1);// 加载更多时，ListView的选定位置
                                loadMoreRoate.start();
                                // skip = list1.size() continues where the list ends, and isRefresh
                                // false makes doCoupon1 append.
                                getCoupon(list1.size(), false, 1, null);
                            } else {
                                ToastUtils.showToast(R.string.text_no_more, ActivityCouponActivity.this, true);
                            }
                            // Cleared after acting either way, so each load or toast needs a fresh
                            // arming.
                            canLoadMore1 = false;
                        } else {
                            canLoadMore1 = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll callback disarms the trigger, so a load needs the idle-at-bottom
                // event to come again.
                if (canLoadMore1) {
                    canLoadMore1 = false;
                }
            }
        });
    }

    /***
     * 分页加载更多 list
     */
    private void listView2ScrollListener() {
        // Same two-step trigger as listView1ScrollListener, applied to the used-coupons page with
        // its own flags and offset.
        plView2.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && isLastItemVisible(plView2, plAdapter2)) {
                    // 判断是否开启自动加载,是否全部加载完成,
                    if (!loading1 && !loading2 && !loading3) {
                        if (canLoadMore2) {
                            if (allowLoadMore2) {
                                loading2 = true;
                                plView2.addFooterView(footterView);
                                plView2.setSelection(plAdapter2.getCount() + 1);// 加载更多时，ListView的选定位置
                                loadMoreRoate.start();
                                getCoupon(list2.size(), false, 2, null);
                            } else {
                                ToastUtils.showToast(R.string.text_no_more, ActivityCouponActivity.this, true);
                            }
                            canLoadMore2 = false;
                        } else {
                            canLoadMore2 = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (canLoadMore2) {
                    canLoadMore2 = false;
                }
            }
        });
    }

    /***
     * 分页加载更多 list
     */
    private void listView3ScrollListener() {
        // Same two-step trigger as listView1ScrollListener, applied to the expired-coupons page
        // with its own flags and offset.
        plView3.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && isLastItemVisible(plView3, plAdapter3)) {
                    // 判断是否开启自动加载,是否全部加载完成,
                    if (!loading1 && !loading2 && !loading3) {
                        if (canLoadMore3) {
                            if (allowLoadMore3) {
                                loading3 = true;
                                plView3.addFooterView(footterView);
                                plView3.setSelection(plAdapter3.getCount() + 1);// 加载更多时，ListView的选定位置
                                loadMoreRoate.start();
                                getCoupon(list3.size(), false, 3, null);
                            } else {
                                ToastUtils.showToast(R.string.text_no_more, ActivityCouponActivity.this, true);
                            }
                            canLoadMore3 = false;
                        } else {
                            canLoadMore3 = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (canLoadMore3) {
                    canLoadMore3 = false;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only page 1, whatever requestCode and resultCode are, and shows its spinner as
        // at start.
        swipeRefreshLayout1.setRefreshing(true);
        getCoupon(0, true, 1, swipeRefreshLayout1);
    }

}
