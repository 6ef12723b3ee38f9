/*
 * Shows goods search results for a keyword taken from the launching intent's "keywords" extra or
 * typed into the search box, and lets the user sort and page through them. Every fetch goes
 * through getAll, which builds a search URL from the keyword, the sort fragment in mSort and a
 * skip offset, and parses the reply's "hits" into mTempGoodsList. It then calls the update of the
 * TaskItem it was given: itemRefresh replaces the shown list with that batch, and itemMore appends
 * it. Tapping a result logs an analytics event and opens ProductReviews with the chosen Goods.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.ProductReviews;
import com.umeng.analytics.MobclickAgent;
import com.selrivio.adapter.ShoppingCatogoryAdapter;
import com.selrivio.model.Goods;
import com.selrivio.model.Hit;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullview.PullListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the cancel button, the clear button and result cells; the sort buttons and
 * search box get their own listeners in initView.
 */
public class ShoppingMallSearchResult extends BaseActivity implements View.OnClickListener {

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, and the
     * fetches posted from the task listeners run there.
     */
    private Handler handler = new Handler();
    private HttpUtil mAbHttpUtil = null;
    private PullListView plView = null;
    /**
     * Query fragment appended as is to the search URL: empty for the default order, otherwise a
     * complete "&sort=..." pair.
     */
    private String mSort = "";
    /**
     * Both task items are run through this queue when the user re-sorts, pulls to refresh or loads
     * more.
     */
    private TaskQueue mTaskQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keyword is read before initView, because initView writes it into the search box and
        // initListView starts the first fetch with it.
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        IxlazaAPP app = (IxlazaAPP) getApplication();

        setContentView(R.layout.activity_shopping_mall_search_result);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            keyW = bundle.getString("keywords");
        }

        // The dialog is dismissed by getAll when the keyword is too short, and otherwise by the
        // request callbacks or a task update.
        showProgressDialog();
        initView();
        initListView();
    }

    public void clearInputContent() {
        // Setting empty text fires the watcher added in initView, which also empties the shown
        // list and runs getAll, and getAll returns early for an empty keyword.
        editText.setText("");
        findViewById(R.id.edit_search_clear).setVisibility(View.INVISIBLE);
    }

    private static String SEPARATOR = "_sprt_";

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_search_clear:
                clearInputContent();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.content_left:
            case R.id.content_right:
                // Result cells carry their Goods in the view tag; cells with no tag or another tag
                // type do nothing.
                Object tag = v.getTag();
                if (tag != null && tag instanceof Goods) {
                    Goods item_no = (Goods) tag;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("TAB", item_no.name);
                    // Sends the product name under the "TAB" key with a value of 0 before opening
                    // the detail screen.
                    MobclickAgent.onEventValue(getApplicationContext(), "SHOP_PRODUCT", map, 0);

                    Intent intent = new Intent(this, ProductReviews.class);
                    Bundle bundle = new Bundle();
                    // Goods is passed whole, so it has to be Serializable for this call to
                    // compile.
                    bundle.putSerializable("goods", item_no);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    private RadioButton mRank_integrate;
    private RadioButton mRank_sales;
    private RadioButton mRank_price;

    private RadioGroup group;

    /**
     * Must run before initListView, because the listeners set here use mTaskQueue and mAbHttpUtil,
     * and the search box text set here is read by the first fetch.
     */
    public void initView() {
        mTaskQueue = TaskQueue.getInstance();
        mAbHttpUtil = HttpUtil.getInstance(ShoppingMallSearchResult.this);

        group = (RadioGroup) findViewById(R.id.radiogroup);
        mRank_integrate = (RadioButton) findViewById(R.id.rank_integrate);
        mRank_sales = (RadioButton) findViewById(R.id.rank_sales);
        mRank_price = (RadioButton) findViewById(R.id.rank_price);
        searchBg = (ImageView) findViewById(R.id.search_bg_imageview);
        searchBgText = (TextView) findViewById(R.id.search_bg_textview);


        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Choosing the default or the sales order resets the price button's arrow to the
                // neutral icon, so a later price tap always starts at ascending.
                if (checkedId == mRank_integrate.getId()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.des_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRank_price.setCompoundDrawables(null, null, drawable, null);
                    mSort = "";
                    mTaskQueue.execute(itemRefresh);
                } else if (checkedId == mRank_sales.getId()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.des_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRank_price.setCompoundDrawables(null, null, drawable, null);
                    mSort = "&sort=month_sales_desc";
                    mTaskQueue.execute(itemRefresh);
                } else if (checkedId == mRank_price.getId()) {
                    // price sorting is toggled by the button's own click listener
                }
            }
        });

        // Price order is toggled on each tap, not on checked change, so tapping the
        // already-checked price button still flips direction. Starting from any other sort, the
        // first tap gives price_asc, the next price_desc, the next price_asc again.
        mRank_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSort.equals("&sort=price_asc")) { // 降序
                    mSort = "&sort=price_desc";
                    Drawable drawable = null;
                    // Only the descending arrow has a night-mode icon; the ascending one uses the
                    // same drawable in both modes.
                    if (isNightMode) {
                        drawable = getResources().getDrawable(R.drawable.des_night);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.des);
                    }

                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRank_price.setCompoundDrawables(null, null, drawable, null);
                    mTaskQueue.execute(itemRefresh);

                } else {// 升序
                    Drawable drawable = getResources().getDrawable(R.drawable.asc);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mRank_price.setCompoundDrawables(null, null, drawable, null);
                    mSort = "&sort=price_asc";
                    mTaskQueue.execute(itemRefresh);
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.edit_search_clear).setOnClickListener(this);
        findViewById(R.id.edit_search_clear).setVisibility(View.INVISIBLE);

        editText = (EditText) findViewById(R.id.edit_search);

        // The text is set before the watcher is added, so the keyword from the intent does not
        // start a search here; initListView starts that one.
        editText.setText(keyW);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                findViewById(R.id.edit_search_clear).setVisibility(View.VISIBLE);


                // Updating the field makes any reply still in flight for the earlier text fail the
                // keyword check in getAll, so it is dropped.
                keyW = editText.getText().toString().trim();

                if ("".equals(keyW)) {
                    findViewById(R.id.edit_search_clear).setVisibility(View.INVISIBLE);
                }


                // For an empty box the adapter is shown an empty list at once, since getAll
                // returns without fetching and no update would clear it.
                if ("".equals(keyW)) {
                    mGoodsList.clear();
                    mTempGoodsList.clear();
                    mGoodsList.addAll(mTempGoodsList);
                    mShoppingCatogoryAdapter.notifyDataSetChanged();
                    mGoodsList.clear();
                }
                // Runs getAll directly instead of through the task queue, so each edit fires a
                // request for a keyword of two or more characters.
                getAll(keyW, 0, itemRefresh, true);
            }
        });

        findViewById(R.id.edit_search_clear).setVisibility(View.VISIBLE);
    }

    private List<Goods> mTempGoodsList = new ArrayList<Goods>();
    private List<Goods> mGoodsList = new ArrayList<Goods>();
    private int pageSize = 10;

    /**
     * Must run after initView, because the listeners here use searchBg and searchBgText, and the
     * final getAll reads keyW and mSort.
     */
    public void initListView() {
        plView = (PullListView) findViewById(R.id.mListView);
        // Both gestures start off; getAll turns load-more on only after a page comes back full.
        plView.setPullRefreshEnable(false);
        plView.setPullLoadEnable(false);
        // The adapter keeps this instance, so later code only clears and refills mGoodsList and
        // never reassigns it.
        mGoodsList = new ArrayList<Goods>();
        mShoppingCatogoryAdapter = new ShoppingCatogoryAdapter(ShoppingMallSearchResult.this, mGoodsList,
                R.layout.item_shopping_product);
        plView.setAdapter(mShoppingCatogoryAdapter);

        clearHistoryTV = getLayoutInflater().inflate(R.layout.view_delete_histroy, null);
        plView.addFooterView(clearHistoryTV);
        clearHistoryTV.setVisibility(View.INVISIBLE);

        itemRefresh = new TaskItem();
        itemRefresh.listener = new TaskListener() {

            @Override
            public void update() {
                // Runs from getAll's reply handler, after mTempGoodsList holds the new first page,
                // or after it was emptied on a parse error.
                removeProgressDialog();
                mGoodsList.clear();

                // The empty-result image and text show only when the batch is empty; for example,
                // 0 hits shows them, and 3 hits hides them.
                if (mTempGoodsList.size() > 0) {
                    searchBg.setVisibility(View.INVISIBLE);
                    searchBgText.setVisibility(View.INVISIBLE);
                } else {
                    searchBg.setVisibility(View.VISIBLE);
                    searchBgText.setVisibility(View.VISIBLE);
                }

                mGoodsList.addAll(mTempGoodsList);
                mShoppingCatogoryAdapter.notifyDataSetChanged();
                mTempGoodsList.clear();
                plView.stopRefresh();
            }

            @Override
            public void get() {
                try {
                    // A fresh list replaces the buffer before the fetch is posted, so the reply
                    // fills a new list.
                    mTempGoodsList = new ArrayList<Goods>();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            getAll(keyW, 0, itemRefresh, true);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        itemMore = new TaskItem();
        itemMore.listener = new TaskListener() {

            @Override
            public void update() {
                // Appends only non-empty batches, but always ends the load-more animation.
                if (mTempGoodsList != null && mTempGoodsList.size() > 0) {
                    mGoodsList.addAll(mTempGoodsList);
                    mShoppingCatogoryAdapter.notifyDataSetChanged();
                    mTempGoodsList.clear();
                }
                plView.stopLoadMore();
            }

            @Override
            public void get() {
                try {
                    mTempGoodsList = new ArrayList<Goods>();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Skip is the count already shown; with 10 items shown the request
                            // asks for items from offset 10 onward.
                            getAll(keyW, mGoodsList.size(), itemMore, false);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        plView.setAbOnListViewListener(new YlOnListViewListener() {

            @Override
            public void onRefresh() {
                mTaskQueue.execute(itemRefresh);
            }

            @Override
            public void onLoadMore() {
                mTaskQueue.execute(itemMore);
            }
        });

        // First fetch for the intent's keyword, sent straight to getAll with skip 0 as a refresh.
        getAll(keyW, 0, itemRefresh, true);
    }

    private ShoppingCatogoryAdapter mShoppingCatogoryAdapter;
    private EditText editText;
    private ImageView searchBg;
    private TextView searchBgText;

    private String keyW = "";

    private TaskItem itemRefresh;
    private TaskItem itemMore;

    private View clearHistoryTV = null;

    /**
     * Fetches one page for keyW starting at offset skip. It fills mTempGoodsList, then hands off
     * to item's update; the isRefresh flag empties mGoodsList before the batch is parsed.
     */
    public void getAll(String keyW, int skip, TaskItem item, boolean isRefresh) {
        // Keywords that YlStrUtil.getLength measures as shorter than 2, including an empty one,
        // send no request; the dialog is dismissed so it does not stay up.
        if (YlStrUtil.getLength(keyW) < 2) {
            removeProgressDialog();
            return;
        }
        YlRequestParams params = new YlRequestParams();

        // With keyword "red shoe", mSort "&sort=price_asc" and skip 20, the URL ends in
        // "/search?keyword=red%20shoe&type=good&sort=price_asc&skip=20&limit=10". The keyword is
        // encoded, and mSort is appended unchanged.
        String url = IxlazaCst.HOST + "/search?keyword=" + Uri.encode(keyW) + "&type=good" + mSort + "&skip=" + skip + "&limit="
                + pageSize;

        mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, final String response) {
                CheckResult.deal(statusCode, response, ShoppingMallSearchResult.this, new DoResult() {
                    @Override
                    public void deal(String result) {
                        // Responses for a keyword that is no longer current are ignored.
                        if (!keyW.equals(ShoppingMallSearchResult.this.keyW)) {
                            return;
                        }
                        try {
                            Goods goodsItem;

                            Gson gson = new Gson();
                            Type typeThirdCatogry = new TypeToken<Goods>() {
                            }.getType();
                            Type typeHit = new TypeToken<Hit>() {
                            }.getType();

                            JSONObject jsonCatogory = new JSONObject(result);
                            JSONArray jsonArray = jsonCatogory.getJSONArray("hits");

                            // A full page means more may follow: 10 hits enables load-more, and 7
                            // hits disables it.
                            if (jsonArray.length() == pageSize) {
                                plView.setPullLoadEnable(true);
                            } else {
                                plView.setPullLoadEnable(false);
                            }

                            if (isRefresh)
                                mGoodsList.clear();
                            // Each hit is read twice: once as a Hit to get its type, then its
                            // "object" field as Goods. Hits of any other type are skipped.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonData = jsonArray.getJSONObject(i);
                                Hit tmpHit = gson.fromJson(jsonArray.getString(i), typeHit);
                                if (tmpHit.type.equals("good")) {
                                    String tmpObject = jsonData.getString("object");
                                    tmpHit.object_no = gson.fromJson(tmpObject, typeThirdCatogry);
                                    goodsItem = (Goods) tmpHit.object_no;
                                    mTempGoodsList.add(goodsItem);
                                }
                            }

                            // The empty-result text is set only after a reply has been parsed, so
                            // it appears only after a search has run.
                            searchBgText.setText(getResources().getString(R.string.text_shopping_search_none));

                            item.listener.update();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a malformed reply the partial batch is dropped, and update still
                            // runs, so the list and the empty-result view are refreshed.
                            mTempGoodsList.clear();
                            item.listener.update();
                        }
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Shows the exception's message and ends the load-more animation; a
                // pull-to-refresh animation is left to the success path.
                showToast(error.getMessage());
                removeProgressDialog();
                plView.stopLoadMore();
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog again after success or failure; this call also covers the
                // case where parsing never reaches an update.
                removeProgressDialog();
            }
        });
    }
}
