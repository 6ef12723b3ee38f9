/*
 * Shows one product's detail page and lets the user favor it, add it to the cart or buy it at
 * once. The goods record comes from the intent and is replaced by the server copy on every
 * refresh, whether the refresh is the automatic one shortly after onCreate or a pull-down. Each
 * successful load rebuilds the header, image banner, detail web page and style-picker dialog, then
 * fetches the first review and the first experience topic. The dialog's style buttons set
 * styleIndex and kc, and its OK button reads flag to either post a cart item or open order
 * confirmation with a one-item list. An XMPP broadcast receiver is registered only between onStart
 * and onStop.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.smack.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.activity.ActivityOrderConfirm;
import com.selrivio.activity.ShoppingCartActivity;
import com.selrivio.activity.ShoppingMallComments;
import com.selrivio.activity.ShoppingMallReport;
import com.selrivio.adapter.AdapterExperience;
import com.selrivio.add.page.BannerNumber;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.Detail;
import com.selrivio.model.GoodComment;
import com.selrivio.model.Goods;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.image.Image;
import com.selrivio.model.topic.Topic;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.view.ChildViewPager;
import com.selrivio.view.scan.ScanImageActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 产品评论界面
 */

public class ProductReviews extends BaseActivity implements View.OnClickListener , SwipeRefreshLayout.OnRefreshListener{

    private static final int pageSize=2;

    /**
     * Starts as the "goods" extra, if present, and is replaced by the parsed server record each
     * time getGoods succeeds; initView, the section loaders and the click handlers all read from
     * it.
     */
    private Goods goods;

    private BannerNumber banner;

    private List<Topic> list1 = new ArrayList<Topic>(); // 真实体验
    /**
     * Replaced by each doExp parse; only its first topic is drawn on the page.
     */
    private List<Topic> newList1 = new ArrayList<Topic>(); // 真实体验

    private List<GoodComment> list2 = new ArrayList<GoodComment>(); // 宝贝评价
    /**
     * Replaced by each doReviews parse; only its first comment is drawn on the page.
     */
    private List<GoodComment> newList2 = new ArrayList<GoodComment>(); // 宝贝评价

    private AdapterExperience adapter1;

    private List<Detail> listToBuy = new ArrayList<Detail>();

    private ImageButton iBtnPlayMusic;

    /**
     * onStop stops this player and drops the reference, and also resets the play button and
     * isPlaying.
     */
    private MediaPlayer mPlayer;

    private boolean isPlaying = false;

    /**
     * Views inside the style-picker dialog; initHeader fills them from the first style and the
     * item_btn click case overwrites them with the tapped style.
     */
    private TextView textNum, textGoodsType, textGoodsTypeChoosed,textGoodsPrice,
            textGoodsStorage, textMaxDiscount;
    private ImageView ImgGoods;
    private LinearLayout styleLL;
    /**
     * Stock of the chosen style. initHeader resets it to 0 and a style tap sets it to that style's
     * num. The add-to-cart OK path compares it with the shown quantity: with kc 3 and quantity 4
     * it shows the low-stock toast instead of posting.
     */
    private int kc = 0;

    private Handler handler=new Handler();

    private SwipeRefreshLayout swipeRefreshLayout;

    private boolean isLoading=false;

    private boolean isFirstLoading=true;

    private boolean isExpNeedRefresh=false;

    /**
     * Quantity in the dialog. It starts at 1, btn_add raises it with no upper limit, and
     * btn_remove never lowers it below 1; initHeader does not reset it on refresh.
     */
    private int numGoods = 1;
    private Dialog  dialogSet;
    /**
     * Created at the end of initHeader; the add-to-cart and buy-now buttons only show it.
     */
    private Dialog dialogBuy;
    /**
     * Set just before dialogBuy is shown, so dialog_btn_ok knows which button opened the dialog.
     */
    private int flag; //1 立即购买  0加入购物车

    private ImageButton imgBtnCart;
    private ImageView mAnimImageView;

    /**
     * One button per style, in the order of goods.styles. It is cleared and refilled by
     * initHeader, so list position i always matches style i and the button's tag.
     */
    ArrayList<Button> allBtns  = new ArrayList<Button>();
    private View   viewDialog;
    /**
     * 99999 means no style has been chosen, and the dialog's OK refuses to continue while it holds
     * that value. A style tap replaces it with the style's style_index field, not with its
     * position in the list.
     */
    private int    styleIndex = 99999;

    /**
     * Cart fly-in animation; its listener hides mAnimImageView again when it ends.
     */
    private Animation mAnimation;
    private TextView  mMarketPriceTextView;

    EditText mEditText;

    /**
     * Filled in onCreate from the application's "FieldConfig"/"groupid" value and used by
     * updateStatus to query online status.
     */
    private String mGroupId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);

        // Read before anything else so updateStatus has the group id once broadcasts start
        // arriving.
        mGroupId = ((IxlazaAPP) getApplication()).getVal("FieldConfig", "groupid");

        setContentView(R.layout.activity_product_reviews);

        SystemStatus.setStatus(ProductReviews.this, findViewById(R.id.status));

        KFAPIs.visitorLogin(this);

        // Without extras goods stays null until the first successful load, and getGoods picks the
        // fallback id instead.
        if (getIntent().getExtras() != null) {
            Bundle ex = getIntent().getExtras();
            goods = (Goods) ex.getSerializable("goods");
        }
        findViewById(R.id.btn_return).setOnClickListener(this);

        imgBtnCart = (ImageButton) findViewById(R.id.btn_cart);
        mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);

        mAnimation = AnimationUtils.loadAnimation(ProductReviews.this, R.anim.cart_anim);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Puts the flying cart icon back to invisible once the animation finishes;
                // dialog_btn_ok makes it visible just before starting it.
                mAnimImageView.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.btn_cart).setOnClickListener(this);
        findViewById(R.id.ll_agent).setOnClickListener(this);

        // Starts the first load; every view filled from goods is set up later, from the network
        // callback.
        initData();
    }

    private void initData() {
        // 手动下拉刷新界面
        swipeRefreshLayout.post(new Runnable(){
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // 延迟加载
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                onRefresh(); // 自动请求加载数据
            }
        }, 800);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so broadcasts only arrive while the activity
        // is started. The two calls must stay paired, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED");
        filter.addAction("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
        filter.addAction("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
        registerReceiver(mXmppreceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback must not continue after the page leaves the screen, so the player is stopped
        // here.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
        if (iBtnPlayMusic != null) {
            iBtnPlayMusic.setBackgroundResource(R.drawable.bg_btn_play_music);
            isPlaying = false;

        }
        unregisterReceiver(mXmppreceiver);
    }

    /**
     * Only state 3 triggers an online check for mGroupId. States 1, 2, 4, 5 and 6 are accepted
     * with no action. Any other value, including the 0 that onReceive passes when the "new_state"
     * extra is absent, throws IllegalStateException from inside the receiver.
     */
    private void updateStatus(int i)
    {
        switch (i) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                break;
            case 3:
                // 查询客服是否在线
                KFAPIs.checkKeFuIsOnlineAsync(mGroupId, this);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A connection change is forwarded to updateStatus and then returns. The message and workgroup
     * branches only read their extras into local variables, and nothing on the page changes.
     */
    private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String from;
            String message;
            if (action.equals("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED")) {
                updateStatus(intent.getIntExtra("new_state", 0));
                return;
            }else if(action.equals("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED")){
                //收到消息
                message = intent.getStringExtra("body");

                from = intent.getStringExtra("from");
                String fromUsername = StringUtils.parseName(from);
            }else if(action.equals("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS"))
            {
                String onlinestatus = intent.getStringExtra("onlinestatus");
                boolean status = false;
                if(onlinestatus.equals("online"))
                {
                    status = true;
                }else
                {
                    status = false;
                }
            }
        }
    };

    /**
     * Loads the goods record and replaces goods with the server copy. It uses the id of the goods
     * passed in the intent, or IxlazaAPP.GOOD_ID when none was passed.
     */
    private void getGoods(final boolean isRefresh,final boolean initview) {
        // The goods id is appended to the query as it is, with no URL encoding.
        String url = "";
        if(goods!=null){
            url = IxlazaCst.HOST+"/mall/good_info?id="+goods.id;
        }else{
            url = IxlazaCst.HOST+"/mall/good_info?id="+IxlazaAPP.GOOD_ID;
        }

        YlRequestParams params = new YlRequestParams();

        final Map<String, String> param = new HashMap<String, String>();

        // On success the "good" field of the response is parsed into goods, and initView rebuilds
        // the page when initview is true. Both callbacks stop the spinner.
        HttpUtil.newIntance().get(ProductReviews.this, url,
                new RJsonReqHandler(param) {
                    @Override
                    public void ReqYes(Object tag, String response) {

                        try {
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<Goods>() {
                            }.getType();
                            // goods is assigned before initView runs, so initView and everything
                            // it calls read the fresh record.
                            goods = gson.fromJson(
                                    new JSONObject(response).getString("good"), type1);

                            if (initview) {
                                // initView has its own catch, so a failure while building views is
                                // printed and does not raise the "removed from sale" toast meant
                                // for parse errors.
                                try{
                                initView();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            }

                        } catch (Exception ex) {
                            // Reached when the response is not JSON, lacks "good", or cannot be
                            // parsed into Goods. The old goods value stays in place because the
                            // assignment never completed.
                            showToast("该物品已下架");
                            ex.printStackTrace();
                        }finally {
                            // In finally, so the spinner stops whether parsing succeeded or
                            // failed.
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }

                    @Override
                    public void ReqNo(Object tag, SPException ex) {
                        showToast("请求失败");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
    // 初始化广告
    private void initBanner(View v, int imgCount)
    {
        // imgCount is the number of banner pages; initView caps it at 4.
        banner = new BannerNumber(this,1,imgCount);
        banner.init(this,v);
        banner.setOnTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // Opens the full-screen viewer on the page currently showing, passing all goods
                // images. Any exception is printed, so the tap simply does nothing.
                try{
                    int index = banner.getIndex();
                    Intent intent = new Intent(ProductReviews.this, ScanImageActivity.class);
                    Bundle b = new Bundle();
                    b.putString("type", "image");
                    b.putSerializable("images", (Serializable) goods.images);
                    b.putInt("index", index);
                    intent.putExtras(b);
                    startActivity(intent);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Order matters: initHeader creates the dialog and banner views that later steps use. The two
     * section loads come last, once goods has been confirmed.
     */
    private void initView() {

        findViewById(R.id.line_favor).setOnClickListener(this);
        // The argument is ignored; setImgFavor reads goods.is_favored itself.
        setImgFavor(goods.is_favored);
        findViewById(R.id.btn_buy_it_now).setOnClickListener(this);
        findViewById(R.id.btn_add_to_cart).setOnClickListener(this);

        LinearLayout viewHead = (LinearLayout) findViewById(R.id.ll_head);

        initHeader(viewHead);

        iBtnPlayMusic = (ImageButton) viewHead.findViewById(R.id.btn_play);
        // 没有试听音乐时隐藏播放按钮
        if (TextUtils.isEmpty(goods.audio.url)) {
            iBtnPlayMusic.setVisibility(View.GONE);
        }

        // Caps banner pages at four: 3 images give 3 pages, 7 images give 4. loadImage still
        // receives the full list.
        if(goods.images.size()<5){
            initBanner(viewHead,goods.images.size());
        }else{
            initBanner(viewHead,4);
        }
        banner.loadImage(goods.images);

        WebView webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps every followed link inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.requestFocus();
        // details_html is loaded as a URL, not as inline markup.
        webView.loadUrl(goods.details_html);

        // Both sections start at offset 0. Their responses arrive independently and each one turns
        // the spinner off.
        getReviews(0,true);

        getExprience(0,true);
    }

    private void getExprience(int page,final boolean isRefresh){
        // The limit is fixed at 2 and page is sent as the skip offset, so callers pass an item
        // offset rather than a page number.
        String url = IxlazaCst.HOST+"/mall/good_topics?good_id="+goods.id+"&limit=2&skip="+page;

        final Map<String, String> param = new HashMap<String, String>();

        HttpUtil.newIntance().get(ProductReviews.this, url,
                new RJsonReqHandler(param) {
                    @Override
                    public void ReqYes(Object tag, String response) {
                        // doExp catches its own errors, so the spinner is cleared even when the
                        // response cannot be parsed.
                        doExp(response,isRefresh);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void ReqNo(Object tag, SPException ex) {
                        showToast("请求失败");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void getReviews(int page,final boolean isRefresh){
        // Same query shape as getExprience: limit 2, with page used directly as skip.
        String url = IxlazaCst.HOST+"/mall/good_comments?good_id="+goods.id+"&limit=2&skip="+page;

        final Map<String, String> param = new HashMap<String, String>();

        HttpUtil.newIntance().get(ProductReviews.this, url,
                new RJsonReqHandler(param) {
                    @Override
                    public void ReqYes(Object tag, String response) {
                        doReviews(response,isRefresh);

                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void ReqNo(Object tag, SPException ex) {
                        showToast("请求失败");
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    // 头视图在此添加
    private void initHeader(View v) {
        // Everything runs inside one try block. If any step throws, such as a null intro or an
        // empty styles list, the error is printed and the remaining steps are skipped, including
        // the creation of dialogBuy.
        try{
            // 简介
            if (!goods.intro.equals("")) {
                TextView tvIntro = (TextView) v.findViewById(R.id.goods_characteristics);
                tvIntro.setVisibility(View.VISIBLE);
                tvIntro.setText(goods.intro);
            }

            // 标题
            ((TextView) v.findViewById(R.id.text_title)).setText(goods.name);

            mMarketPriceTextView = (TextView) v.findViewById(R.id.tv_market_price);
            mMarketPriceTextView.setText(getString(R.string.mark_money)
                    + moneyFormatChange(goods.market_price));
            // The two flags are separate bits, so adding them equals OR-ing them. setFlags
            // replaces the paint's existing flags with strike-through plus anti-aliasing.
            mMarketPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG + Paint.ANTI_ALIAS_FLAG);

            // 价格
            TextView textPrice = (TextView) v.findViewById(R.id.text_price);
            // For platform "2" the price is a range over all styles. With style prices 10, 25 and
            // 10 the text is mark_money + 10 + "-" + 25, and with prices that are all equal it is
            // a single value. Other platforms show goods.price unformatted.
            if (goods.platform.equals("2")) {
                // Seeds min, max and discount from style 0, so at least one style is required; an
                // empty list throws and ends initHeader.
                float minprice = goods.styles.get(0).price;
                float maxprice = goods.styles.get(0).price;
                float maxDiscount = goods.styles.get(0).max_discount;
                for (int i = 0; i < goods.styles.size(); i++) {
                    if (minprice > goods.styles.get(i).price) {
                        minprice = goods.styles.get(i).price;
                    }
                    if (maxprice < goods.styles.get(i).price) {
                        maxprice = goods.styles.get(i).price;
                    }
                    if (maxDiscount < goods.styles.get(i).max_discount) {
                        maxDiscount = goods.styles.get(i).max_discount;
                    }
                }

                // Shows the largest max_discount of any style, and only when it is non-zero.
                if (maxDiscount !=0) {
                    TextView textMaxDiscount = (TextView) v.findViewById(R.id.text_max_discount);
                    textMaxDiscount.setVisibility(View.VISIBLE);
                    textMaxDiscount.setText("最高可抵用" + maxDiscount + "元");
                }

                if (minprice == maxprice) {
                    textPrice.setText(getString(R.string.mark_money)
                            + moneyFormatChange(minprice));
                } else {
                    textPrice.setText(getString(R.string.mark_money)
                            + moneyFormatChange(minprice) + "-"
                            + moneyFormatChange(maxprice));
                }
            } else {
                textPrice.setText(getString(R.string.mark_money) + goods.price);
            }

            // 包邮
            if (goods.deliver_price.equals("0")) {
                ((View) v.findViewById(R.id.icon_package)).setVisibility(View.VISIBLE);
            }

            // 月销量
            ((TextView) v.findViewById(R.id.text_sall_volume)).setText("月销量" + goods.month_sales);

            // 评分
            TextView tvAvgScore = (TextView) v.findViewById(R.id.score);
            ImageView imgScore = (ImageView) v.findViewById(R.id.img_score);
            TextView textReivew = (TextView) v.findViewById(R.id.text_review_count);

            // An average of 0 is taken to mean there are no ratings: the number and star image are
            // hidden and the score_null text is shown instead.
            if (goods.stat.avg_score == 0) {
                tvAvgScore.setVisibility(View.INVISIBLE);
                imgScore.setVisibility(View.INVISIBLE);
                textReivew.setText(getString(R.string.score_null));
            } else {
                tvAvgScore.setText((goods.stat.avg_score == 0 ? "0"
                        : goods.stat.avg_score + ""));
                setImgScore(imgScore, goods.stat.avg_score);
                textReivew.setText(goods.stat.score_count
                        + getString(R.string.label_num_rev));
            }

            // 对话框 加入购物车，立即购买
            viewDialog = LayoutInflater.from(this).inflate(
                    R.layout.dialog_choose_type, null);
            styleLL = (LinearLayout) viewDialog.findViewById(R.id.style_detail);
            ImgGoods = (ImageView) viewDialog.findViewById(R.id.img_goods_dialog);
            textNum = (TextView) viewDialog.findViewById(R.id.txt_goods_num);
            textGoodsPrice = (TextView) viewDialog.findViewById(R.id.goods_price);
            // Price and stock show the first style until the user taps a style button.
            textGoodsPrice.setText(getString(R.string.mark_money)
                    + moneyFormatChange(goods.styles.get(0).price));
            textGoodsStorage = (TextView) viewDialog.findViewById(R.id.goods_storage_num);

            textMaxDiscount = (TextView) viewDialog.findViewById(R.id.text_max_discount);
            textGoodsStorage.setText("库存 " + goods.styles.get(0).num + "件");
            textGoodsType = (TextView) viewDialog.findViewById(R.id.goods_type);
            textGoodsTypeChoosed = (TextView) viewDialog
                    .findViewById(R.id.goods_type_choosed);
            textGoodsType.setText("请选择");
            // Each rebuild clears any earlier style choice and its stock, so the OK button again
            // asks the user to pick a style.
            styleIndex = 99999;
            kc = 0;
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lllp.setMargins(12, 0, 12, 0);

            ArrayList<Button> list = new ArrayList<Button>();
            allBtns.clear();
            int sumWeight =0 ;
            // Packs style buttons into rows by name length. Names of up to 4 characters weigh 1,
            // up to 8 weigh 2, and longer ones weigh 3, and a row is closed once its weights reach
            // 3. Lengths 3, 6, 10 and 2 give weights 1, 2, 3 and 1, which produce rows [1,2], [3]
            // and then [1].
            for (int i = 0; i < goods.styles.size(); i++) {
                String str = goods.styles.get(i).name;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int length = str.length();
                if (length <= 4) {
                    layoutParams.weight = 1;
                    sumWeight += 1;
                }
                else if (length <= 8) {
                    layoutParams.weight = 2;
                    sumWeight += 2;
                }
                else {
                    layoutParams.weight = 3;
                    sumWeight += 3;
                }

                // Width 0 with a weight makes each row split its width among its buttons in
                // proportion to their weights.
                layoutParams.width = 0;
                layoutParams.setMargins(10, 10, 10, 10);
                Button btn = (Button) ((LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_button, null);
                btn.setText(str);
                btn.setOnClickListener(this);
                // The tag holds the style's position as a string; the item_btn click case parses
                // it to find both the style and the button.
                btn.setTag(String.valueOf(i));
                btn.setLayoutParams(layoutParams);
                list.add(btn);

                allBtns.add(btn);
                if (sumWeight >= 3) {
                    LinearLayout ll = new LinearLayout(
                            this);

                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(lllp);
                    for (Button button : list) {
                        ll.addView(button);
                    }

                    styleLL.addView(ll);
                    list.clear();
                    sumWeight = 0;
                }
            }

            // Buttons left over with a total weight below 3 form a final, shorter row.
            if (!list.isEmpty()) {

                LinearLayout ll = new LinearLayout(
                        this);

                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(lllp);
                for (Button button : list) {
                    ll.addView(button);
                }
                styleLL.addView(ll);
                list.clear();
            }

            // Every dialog control is routed to this activity's onClick, which tells them apart by
            // view id.
            viewDialog.findViewById(R.id.btn_remove).setOnClickListener(this);
            viewDialog.findViewById(R.id.btn_add).setOnClickListener(this);

            viewDialog.findViewById(R.id.dialog_buy_close).setOnClickListener(this);
            viewDialog.findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
            // The dialog image starts as the first goods image, or the default one when there is none.
            // Choosing a style replaces it with that style's picture.
            UniversalImageLoadTool.disPlay(goods.images.isEmpty() ? null : goods.images.get(0).url,
                    ImgGoods, IxlazaAPP.getIsNightColor()); // 默认显示第一张图片

            // Shows numGoods as it is, so a quantity chosen before a refresh stays on display.
            textNum.setText(String.valueOf(numGoods));

            dialogBuy = new Dialog(this, R.style.dialog_77000000);
            dialogBuy.setContentView(viewDialog);

            Window win = dialogBuy.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            // The dialog window is as wide as Si.si().sWidth and as tall as the screen.
            params.width = Si.si().sWidth;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Converts a 0–5 score into one of ten half-star images by counting whole half-points. For
     * example, 3.7 gives (int)37 / 5 = 7, which is img[6], small3_5. Scores below 0.5 are raised
     * to the first image, and a score of 5.5 or more indexes past the array and throws.
     */
    private void setImgScore(ImageView iv, float score) {
        int mScore = (int) (score * 10) / 5;
        int img[] = {R.drawable.small0_5, R.drawable.small1_0,
                R.drawable.small1_5, R.drawable.small2_0, R.drawable.small2_5,
                R.drawable.small3_0, R.drawable.small3_5, R.drawable.small4_0,
                R.drawable.small4_5, R.drawable.small5_0};
        if (mScore < 1) {
            mScore = 1;
        }
        iv.setImageResource(img[mScore - 1]);
    }

    /**
     * Parses "comments" and "total" from the response. An empty list hides the review section;
     * otherwise the count is shown and only the first comment is drawn. Any error is printed and
     * leaves the section as it was.
     */
    private void doReviews(String response,final boolean isRefresh) {
       try{
        Gson gson = new Gson();
        Type type1 = new TypeToken<ArrayList<GoodComment>>() {
        }.getType();
        newList2 = gson.fromJson(
                new JSONObject(response).getString("comments"), type1);

           String total = new JSONObject(response).getString("total");

           if (newList2.isEmpty()) {
           findViewById(R.id.ll_goods_comments).setVisibility(View.GONE);
       } else {
           findViewById(R.id.ll_goods_comments).setVisibility(View.VISIBLE);
           ((TextView) findViewById(R.id.tv_tag_comments))
                   .setText("宝贝评价（" + total + "）");

           ImageView imgHead = (ImageView) findViewById(R.id.img_header);
           TextView tuname = (TextView) findViewById(R.id.tuname);
           ImageView imgScore = (ImageView) findViewById(R.id.img_scores);
           TextView time = (TextView) findViewById(R.id.text_time);

           final TextView contentReport = (TextView) findViewById(R.id.content_report);

           View viewTag = findViewById(R.id.tv_more_comments);
           viewTag.setOnClickListener(this);

           GoodComment g = newList2.get(0);
           UniversalImageLoadTool.disPlay(g.publisher.avatar.url, imgHead,
                   R.drawable.default_head, 360);
           // An empty nick falls back to the username.
           tuname.setText(g.publisher.nick.length() < 1 ? g.publisher.username
                   : g.publisher.nick);
           // Below 0.5 the star image is hidden, since setImgScore would otherwise clamp such
           // scores up to the half-star picture.
           if (g.score < 0.5) {
               imgScore.setVisibility(View.GONE);
           }
           else {
               imgScore.setVisibility(View.VISIBLE);
               setImgScore(imgScore, g.score);
           }
           time.setText(TimeFormating.getLocalTime(g.create_time));
           contentReport.setText(g.content);
       }

       } catch (Exception ex) {
        ex.printStackTrace();
           }
    }

    /**
     * Parses "topics" and "total" the same way doReviews does, and draws only the first topic.
     * When the list is not empty, the section's own visibility is left as the layout sets it.
     */
    private void doExp(String response,final boolean isRefresh) {
            try{
        Gson gson = new Gson();
        Type type1 = new TypeToken<ArrayList<Topic>>() {
        }.getType();
                newList1= gson.fromJson(
                new JSONObject(response).getString("topics"), type1);

                String total = new JSONObject(response).getString("total");

                if (newList1.isEmpty()) {
                    findViewById(R.id.ll_goods_report).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.tv_tag_report))
                            .setText("真实体验（" + total + "）");
                    View viewTag = findViewById(R.id.tv_more_report);
                    viewTag.setOnClickListener(this);

                    TextView title = (TextView) findViewById(R.id.title);
                    TextView content = (TextView) findViewById(R.id.content);
                    img1 = (SimpleDraweeView) findViewById(R.id.image1);
                    img2 = (SimpleDraweeView) findViewById(R.id.image2);
                    img3 = (SimpleDraweeView) findViewById(R.id.image3);
                    TextView username = (TextView) findViewById(R.id.text_user_name);
                    TextView praise = (TextView) findViewById(R.id.text_praise);
                    TextView msgNum = (TextView) findViewById(R.id.text_msg_num);
                    TextView viewsNum = (TextView) findViewById(R.id.text_views_num);
                    TextView time = (TextView) findViewById(R.id.text_time);

                    Topic e = newList1.get(0);

                    // The listener has an empty body, so the row becomes clickable but nothing
                    // happens when it is tapped.
                    findViewById(R.id.lv_parent).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                    title.setText(e.title);
                    content.setText(e.content);
                    viewsNum.setText(String.valueOf(e.stat.view_count));
                    username.setText(e.creator.nick.length() > 0 ? e.creator.nick
                            : e.creator.username);
                    time.setText(TimeFormating.getLocalTime(e.latest_post_time));
                    // The message count is the sum of comments and posts: 4 comments and 3 posts
                    // show 7.
                    msgNum.setText((e.stat.comment_count + e.stat.post_count) + "");
                    praise.setText(e.stat.like_count + "");

                    View ll_image = findViewById(R.id.ll_image);
                    List<Image> imgUrls = e.images;
                    int len = imgUrls.size();
                    // 图片展示
                    SimpleDraweeView iv = null;
                    // Binds image i to img1, img2 or img3 and breaks after the third, so at most
                    // three images are loaded.
                    for (int i = 0; i < len; i++) {
                        String imgUrl = imgUrls.get(i).url;
                        switch (i) {
                            case 0:
                                iv = img1;
                                break;
                            case 1:
                                iv = img2;
                                break;
                            case 2:
                                iv = img3;
                                break;
                        }
                        ImageDisplayTools.displayImage(imgUrl, iv);
                        if (i == 2) {
                            break;
                        }
                    }

                    // Shows as many image views as there are images, up to three; with no images
                    // the whole container is hidden.
                    switch (len) {
                        case 0:
                            img1.setVisibility(View.GONE);
                            img2.setVisibility(View.GONE);
                            img3.setVisibility(View.GONE);
                            ll_image.setVisibility(View.GONE);
                            break;
                        case 1:
                            img1.setVisibility(View.VISIBLE);
                            img2.setVisibility(View.GONE);
                            img3.setVisibility(View.GONE);
                            ll_image.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            img1.setVisibility(View.VISIBLE);
                            img2.setVisibility(View.VISIBLE);
                            img3.setVisibility(View.GONE);
                            ll_image.setVisibility(View.VISIBLE);
                            break;
                        default:
                            img1.setVisibility(View.VISIBLE);
                            img2.setVisibility(View.VISIBLE);
                            img3.setVisibility(View.VISIBLE);
                            ll_image.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
    }

    SimpleDraweeView img1, img2, img3;

    /**
     * Chooses the icon from goods.is_favored rather than from is_true; the callers pass that same
     * value.
     */
    public void setImgFavor(boolean is_true){

        ImageView img = (ImageView) findViewById(R.id.img_favor);
        if (goods.is_favored) {
            img.setImageResource(R.drawable.collection_true);
        }else{
            img.setImageResource(R.drawable.collection_day);
        }
    }

    public void setFavor() {
        swipeRefreshLayout.setRefreshing(true);
        // The current state chooses both the endpoint and the parameter name: an item already
        // favored is posted to the unfavor path under "good_ids", and otherwise to the favor path
        // under "good_id".
        final String url = IxlazaCst.HOST+(goods.is_favored?"/mall/unfavor_goods":"/mall/favor_good");

        final Map<String, String> params = new HashMap<String, String>();

        params.put(
                ( goods.is_favored ? "good_ids" : "good_id"),
                goods.id);

        HttpUtil.newIntance().post(this, url, params,
                new RJsonReqHandler(params) {
                    @Override
                    public void ReqYes(Object tag, String response) {
                        // The flag flips only after the server accepts the request, so a failed
                        // request leaves the icon and the state unchanged.
                        goods.is_favored = !goods.is_favored;

                        setImgFavor(goods.is_favored);

                        String text = ProductReviews.this
                                .getString( goods.is_favored ? R.string.text_favor_1
                                        : R.string.text_favor_2);
                        showToast(text);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void ReqNo(Object tag, SPException ex) {
                        showToast("请求失败");
                        swipeRefreshLayout.setRefreshing(false);
                    }


                });
    }

    /**
     * Posts the id, quantity and chosen style_index. It is reached only from the dialog's OK
     * button once a style is chosen and stock is enough.
     */
    public void addCart() {
        final Map<String, String> params = new HashMap<String, String>();
        String url = IxlazaCst.HOST + "/mall/shoppingcart_add_good";

        params.put("good_id", goods.id);
        params.put("num", String.valueOf(numGoods));
        params.put("style_index", String.valueOf(styleIndex));

        HttpUtil.newIntance().post(this, url, params,
                new RJsonReqHandler(params) {
                    @Override
                    public void ReqYes(Object tag, String response) {
                        showToast("恭喜，添加到购物车成功");
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void ReqNo(Object tag, SPException ex) {
                        showToast("添加到购物车失败");
                        swipeRefreshLayout.setRefreshing(false);
                    }


                });
    }

    /**
     * Dispatches on view id. All style buttons share R.id.item_btn from the item_button layout and
     * are told apart by their tags.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        IxlazaAPP application = (IxlazaAPP) getApplication();
        switch (id) {
            case R.id.btn_return:
                finish();
                break;
            // No upper limit here; stock is checked only when adding to the cart.
            case R.id.btn_add:
                numGoods++;
                textNum.setText(String.valueOf(numGoods));
                break;
            case R.id.btn_cart:
                Intent intent = new Intent(ProductReviews.this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_comments:
                Intent intent2 = new Intent(ProductReviews.this, ShoppingMallComments.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("goods_id", goods.id);
                intent2.putExtras(bundle2);
                startActivity(intent2);

                break;
            case R.id.tv_more_report:
                Intent intent3 = new Intent(ProductReviews.this, ShoppingMallReport.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("goods_id", goods.id);
                intent3.putExtras(bundle3);
                startActivity(intent3);

                break;
            case R.id.line_favor:
                setFavor();
                break;
            case R.id.btn_add_to_cart:
                flag = 0;
                dialogBuy.show();
                break;
            case R.id.btn_buy_it_now:
                flag = 1;
                dialogBuy.show();
                break;
            case R.id.btn_remove:
                if (numGoods > 1) {
                    numGoods--;
                }
                textNum.setText(String.valueOf(numGoods));
                break;
            case R.id.dialog_buy_close:
                dialogBuy.dismiss();
                break;
            case R.id.dialog_btn_ok:
                // The add-to-cart path needs both a chosen style and enough stock (kc at least the
                // shown quantity). The buy-now path only needs a style.
                if (flag == 0) {
                    if(styleIndex ==99999){
                        showToast("请选择款式");
                        return ;
                    }
                    if (kc < Integer.parseInt(textNum.getText().toString())) {
                        showToast("库存不足");
                    }else{
                        addCart();
                        // The animation starts right away, without waiting for addCart's response.
                        mAnimImageView.setVisibility(View.VISIBLE);
                        mAnimImageView.startAnimation(mAnimation);
                        dialogBuy.dismiss();
                    }
                }else {
                    if(styleIndex ==99999){
                        showToast("请选择款式");
                        return ;
                    }
                    dialogBuy.dismiss();
                    // 新增一个ShoppingCart
                    ShoppingCart sc = new ShoppingCart();
                    sc.good = goods;
                    sc.good_id = goods.id;
                    sc.num = numGoods;
                    sc.style_index = styleIndex;

                    List<ShoppingCart> listCart = new ArrayList<ShoppingCart>();
                    listCart.add(sc);

                    Intent intent1 = new Intent(ProductReviews.this,
                            ActivityOrderConfirm.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("shoppingcart",
                            (Serializable) listCart);
                    // The false value tells the confirmation screen that these items did not come
                    // from the cart.
                    bundle.putBoolean("isFromCart", false); // false, 立即购买
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                }

                break;
            case R.id.btn_cancels:
                dialogSet.dismiss();
                dialogSet = null;
                break;
            // Marks only the tapped button as selected, then updates the price, stock, kc,
            // discount and picture from that style. The picture is the style's first image, or the
            // default one for a style without images.
            case R.id.item_btn:
                String strTag = (String)v.getTag();
                for (int i=0; i<allBtns.size(); i++)
                {
                    // Marks only the tapped button as selected, so exactly one style appears
                    // chosen.
                    if((i ==Integer.parseInt(strTag)) )
                    {
                        allBtns.get(i).setSelected(true);
                    }
                    else
                    {
                        allBtns.get(i).setSelected(false);
                    }
                }

                styleIndex = goods.styles.get(Integer.parseInt(strTag)).style_index;//键值

                textGoodsPrice
                        .setText(getString(R.string.mark_money)
                                + moneyFormatChange(goods.styles.get(Integer
                                .parseInt(strTag)).price));
                textGoodsStorage.setText("库存 "
                        + goods.styles.get(Integer.parseInt(strTag)).num
                        + "件");
                kc = goods.styles.get(Integer.parseInt(strTag)).num;
                textGoodsType.setText("已选   ");
                textGoodsTypeChoosed
                        .setText(goods.styles.get(Integer.parseInt(strTag)).name);

                if(goods.styles.get(Integer.parseInt(strTag)).max_discount !=0){
                    textMaxDiscount.setVisibility(View.VISIBLE);
                    textMaxDiscount.setText("可抵用"+goods.styles.get(Integer.parseInt(strTag)).max_discount+"元");
                }else{
                    textMaxDiscount.setVisibility(View.GONE);
                }

                List<Image> styleImages = goods.styles.get(Integer.parseInt(strTag)).images;
                UniversalImageLoadTool.disPlay(styleImages.isEmpty() ? null : styleImages.get(0).url, ImgGoods,
                        IxlazaAPP.getIsNightColor());
                break;
            default:
                break;
        }
    }

    /**
     * Pull-down refresh and the delayed first load both come here. Every refresh refetches goods
     * and rebuilds the whole page, including the dialog and both sections.
     */
    @Override
    public void onRefresh() {
        getGoods(false,true);
    }
}
