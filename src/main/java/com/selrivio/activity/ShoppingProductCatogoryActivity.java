/*
 * Shows one navigation section's goods as a paged list, loaded from the mall/goods endpoint with
 * sort and category filters added to the query string. The list header holds a banner, three sort
 * radio buttons and a panel of category buttons, and each response rebuilds that panel. Refreshes
 * go through TaskQueue items: get() shows the spinner and sends the request after 800 ms, and
 * update() moves the parsed goods from mTempGoodsList into mGoodsList, which the adapter displays.
 * Tapping a goods item or the banner logs an analytics event and opens ProductReviews.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.ProductReviews;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.umeng.analytics.MobclickAgent;
import com.selrivio.adapter.ShoppingCatogoryAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.Categories;
import com.selrivio.model.Goods;
import com.selrivio.model.Navigations;
import com.selrivio.model.image.Image;
import com.selrivio.model.image.Poster;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品分类列表
 */
public class ShoppingProductCatogoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnClickListener {
	private ImageButton mBackButton;
	private TextView mTextView, txt_empty;
	private ListView mPullListView;
	private RadioGroup group;
	private RadioButton mRank_integrate, mRank_sales, mRank_price;
	/**
	 * Filled from the launching intent's "id" extra and sent as navigation_id on every request; it
	 * stays empty when the intent carries no extras.
	 */
	private String mNavigationId = "";
	private String mTitle = "";

	private View viewTop;
	private SimpleDraweeView sdvBanner;
	/**
	 * A complete query fragment such as "&sort=price_asc", or empty for the default order, so it
	 * can be appended to the URL as it is.
	 */
	private String mSort = "";
	/**
	 * This same instance is handed to the adapter in initListView, so it is cleared and refilled
	 * in place and must never be reassigned.
	 */
	private List<Goods> mGoodsList = new ArrayList<Goods>();
	/**
	 * Holds one response's parsed goods until a TaskListener.update() copies them into mGoodsList.
	 */
	private List<Goods> mTempGoodsList = new ArrayList<Goods>();
	private List<Categories> mCategoriesList = new ArrayList<Categories>();
	/**
	 * Neutral sort icon, given to whichever sort button is not active.
	 */
	private Drawable mDesno;
	private TaskQueue mTaskQueue;
	private ShoppingCatogoryAdapter mShoppingCatogoryAdapter;
	/**
	 * Queue items for reloading from the first page and for appending the next page; their
	 * listeners are set up in initViews.
	 */
	private TaskItem item1Refresh, item1More;
	private Handler handler = new Handler();
	private LinearLayout parentLL;
	/**
	 * Sent as the limit parameter, so each request asks for at most 10 goods.
	 */
	private int pageSize1 = 10;
	/**
	 * Either empty, meaning all categories, or "&category_id=<id>", which is appended to the URL.
	 */
	private String CategoriesId = "";

	/**
	 * Staging list that holds one new button at a time before it is added to parentLL.
	 */
	ArrayList<TextView> childBtns = new ArrayList<TextView>();
	/**
	 * Every category button currently in parentLL, in order; onClick uses it to move the
	 * selection.
	 */
	ArrayList<TextView> childBtnlist = new ArrayList<TextView>();

	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		IxlazaAPP ixlazaApp = (IxlazaAPP) getApplication();
		setContentView(R.layout.activity_shopping_product_catogory);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		Bundle bundle = getIntent().getExtras();
		mTaskQueue = TaskQueue.getInstance();
		// Without extras mNavigationId stays "", and the request is sent with an empty
		// navigation_id.
		if (bundle != null) {
			mNavigationId = bundle.getString("id");
		}
		mDesno = getResources().getDrawable(R.drawable.des_no);
		// setCompoundDrawables draws a drawable using its own bounds, so the bounds must be set
		// first or the icon has zero size; each sort icon below is prepared the same way.
		mDesno.setBounds(0, 0, mDesno.getMinimumWidth(), mDesno.getMinimumHeight());
		initViews();
		initListener();
		initListView();
		// Posting waits until the layout has run, so the spinner appears before the first load
		// starts.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});

		// The first load runs 800 ms later through onRefresh, which fetches from skip 0 and
		// replaces the list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	private void initViews() {
		mBackButton = (ImageButton) findViewById(R.id.btn_return);
		mTextView = (TextView) findViewById(R.id.text_title);
		mPullListView = (ListView) this.findViewById(R.id.mListView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_product);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright);

		// Inflated separately and added as a list header, so the banner, sort bar and category
		// panel scroll together with the goods.
		viewTop = LayoutInflater.from(this).inflate(R.layout.view_category_head, null);
		group = (RadioGroup) viewTop.findViewById(R.id.radiogroup);
		mRank_integrate = (RadioButton) viewTop.findViewById(R.id.rank_integrate);
		mRank_sales = (RadioButton) viewTop.findViewById(R.id.rank_sales);
		mRank_price = (RadioButton) viewTop.findViewById(R.id.rank_price);
		sdvBanner = (SimpleDraweeView) viewTop.findViewById(R.id.sdv_banner);
		sdvBanner.setOnClickListener(this);
		parentLL = (LinearLayout) viewTop.findViewById(R.id.recommend_list);
		txt_empty = (TextView) this.findViewById(R.id.txt_pcatogory_empty);
		mPullListView.addHeaderView(viewTop);

		// Reloads from the start; it is used by the sort buttons, by category taps and by the
		// integrate radio option.
		item1Refresh = new TaskItem();
		item1Refresh.listener = new TaskListener() {
			@Override
			public void update() {
				// Clears the list even when the new page is empty, so a filter with no matches
				// shows an empty list rather than the old goods.
				mGoodsList.clear();
				if (mTempGoodsList != null && mTempGoodsList.size() > 0) {
					mGoodsList.addAll(mTempGoodsList);
					mTempGoodsList.clear();
				}
				mShoppingCatogoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void get() {
				try {
					// A new buffer is created for each request; doProductCatogory fills this one.
					mTempGoodsList = new ArrayList<Goods>();
					swipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(true);
						}
					});
					// The request goes out 800 ms after the spinner is shown, and the response
					// reaches update() through doProductCatogory.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getProductCatogory(0, item1Refresh, true);
						}
					}, 800);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Appends the next page and leaves the goods already loaded in place.
		item1More = new TaskItem();
		item1More.listener = new TaskListener() {
			@Override
			public void update() {
				if (mTempGoodsList != null && mTempGoodsList.size() > 0) {
					mGoodsList.addAll(mTempGoodsList);
					mTempGoodsList.clear();
				}
				mShoppingCatogoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void get() {
				try {
					mTempGoodsList = new ArrayList<Goods>();
					
					swipeRefreshLayout.post(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(true);
						}
					});
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The number of goods loaded so far is used as the offset: with 20
							// shown, it asks for skip=20&limit=10.
							getProductCatogory(mGoodsList.size(), item1More, false);
						}
					}, 800);
				} catch (Exception e) {
					// On failure the buffer is emptied, so a later update() cannot append stale
					// goods.
					mTempGoodsList.clear();
					showToastInThread(e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}

	public void getProductCatogory(final int skit, final TaskItem item, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		// mSort and CategoriesId already start with '&'. For example, with price ascending and
		// category 7 the tail reads
		// "&skip=0&sort=price_asc&limit=10&contain_categories=true&category_id=7".
		String mUrl = IxlazaCst.HOST + "/mall/goods?navigation_id=" + mNavigationId + "&skip=" + skit + "" + mSort + "&limit=" + pageSize1+"&contain_categories=true"+ CategoriesId;
		HttpUtil.newIntance().get(this, mUrl, new RJsonReqHandler(new HashMap<String, String>()) {
			@Override
			public void ReqYes(Object did, String content) {
				// The response is parsed before the spinner stops, so the list changes while the
				// spinner is still showing.
				doProductCatogory(content, item, isRefresh);
				removeProgressDialog();
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void ReqNo(Object did, SPException e) {
				// A failed request only shows a toast and stops the spinner; the list keeps what
				// it had.
				showToast("请求失败");
				removeProgressDialog();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	public void doProductCatogory(String content, TaskItem item, boolean isRefresh) {
		try {
			// Clears whichever buffer the last get() installed, so only this response's goods
			// reach update().
			mTempGoodsList.clear();
			// An empty body returns before the categories, banner or goods are touched, so
			// update() is not called and the list keeps its old contents.
			if (content.equals("")) {
				txt_empty.setVisibility(View.VISIBLE);
				return;
			} else {
				txt_empty.setVisibility(View.GONE);
			}
			Gson gson2 = new Gson();

			Type type2 = new TypeToken<Goods>() {

			}.getType();
			Type type21 = new TypeToken<Categories>() {

			}.getType();
			Type type22 = new TypeToken<Navigations>() {

			}.getType();

			// Index 0 is a synthetic "all categories" entry whose empty id makes onClick clear
			// CategoriesId.
			mCategoriesList.clear();
			Categories categories = new Categories();
			categories.id = "";
			categories.name = "全部分类";
			mCategoriesList.add(categories);

			JSONArray items2 = new JSONObject(content).getJSONArray("categories");
			for (int i = 0; i < items2.length(); i++) {
				Categories categories1 = gson2.fromJson(items2.getString(i), type21);
				mCategoriesList.add(categories1);
			}

			// Buttons are rebuilt only when the category count changes. A response with the same
			// count but different names keeps the old buttons and their old Categories tags.
			if (mCategoriesList.size() != childBtnlist.size()) {
				for (TextView old : childBtnlist) {
					parentLL.removeView(old);
				}
				childBtnlist.clear();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 3, 10, 3);
				for (int i = 0; i < mCategoriesList.size(); i++) {
					final String tabInfo = mCategoriesList.get(i).name;
					LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					float density;
					// Converts 65 dp and 3 dp into pixels. With sDpi 480 the density is 3, giving
					// a 195 px wide button with 9 px margins; when sDpi is 0 or less, sDensity is
					// used instead.
					if ( Si.si().sDpi > 0) {
						density = Si.si().sDpi / 160f;
					} else {
						density = Si.si().sDensity;
					}
					btnLp.width = (int)(density*65);
					int margin = (int)(density*3);
					btnLp.setMargins(margin, margin, margin, margin);
					TextView btn = (TextView) LayoutInflater.from(this).inflate(R.layout.item_category, null);
					btn.setText(tabInfo);
					btn.setOnClickListener(this);
					btn.setTag(mCategoriesList.get(i));
					btn.setLayoutParams(btnLp);
					// After a rebuild the synthetic "all" entry is marked as selected, even if a
					// category filter is still active.
					if (i == 0) {
						btn.setSelected(true);
					}
					childBtns.add(btn);
					childBtnlist.add(btn);
					// childBtns holds only the current button at this point, so each pass adds one
					// button to the panel in list order.
					for (TextView vitem : childBtns) {
						parentLL.addView(vitem);
					}
					childBtns.clear();
				}
			}

			// The response is parsed from the string again for each top-level key: categories,
			// navigation and goods.
			String res3 = new JSONObject(content).getString("navigation");
			Navigations navigations = gson2.fromJson(res3, type22);
			mTextView.setText(navigations.name);
			// viewWH runs inside this try block, so a malformed pixel_size throws here, the goods
			// below are never parsed and update() is skipped.
			ImageDisplayTools.displayImage(viewWH(navigations.banner_good.small_poster), sdvBanner);
			// The tag is read back when the banner is tapped, and it opens ProductReviews only if
			// it is a Goods.
			sdvBanner.setTag(navigations.banner_good);

			JSONArray items1 = new JSONObject(content).getJSONArray("goods");
			int num = items1.length();

			int is = pageSize1;
			// On a refresh the list is emptied before parsing, and update() then refills it.
			if (isRefresh) {
				mGoodsList.clear();
			}

			for (int i = 0; i < items1.length(); i++) {
				String res = items1.getString(i);
				Goods good = gson2.fromJson(res, type2);
				mTempGoodsList.add(good);
			}

			// The empty label depends only on this page, so an empty later page shows it even when
			// earlier goods are still listed.
			if (mTempGoodsList.size() == 0) {
				txt_empty.setVisibility(View.VISIBLE);
			} else {
				txt_empty.setVisibility(View.GONE);
			}
			// The caller's item decides whether the buffered goods replace the list or are
			// appended to it.
			item.listener.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the thumbnail whose pixel size is closest to the banner view's size.
	 */
	private String viewWH(Poster b) {
		String imagePath = "";
		int w = sdvBanner.getWidth();
		int h = sdvBanner.getHeight();

		List<Image.Size> sizes = b.thumbs;
		// With no thumbs the poster's own url is used, and with exactly one thumb it is taken
		// without parsing its size.
		if (null != sizes && sizes.size() > 0) {
			if (sizes.size() == 1) {
				Image.Size hps = sizes.get(0);
				imagePath = hps.url;
			} else {
				// Each pixel_size must have the form "WxH"; anything else makes split or parseInt
				// throw.
				String size = sizes.get(0).pixel_size;
				String[] size1 = size.split("x");

				int subW = Math.abs(Integer.parseInt(size1[0]) - w);
				int subH = Math.abs(Integer.parseInt(size1[1]) - h);

				int index = 0;
				int minSubW = subW;
				int minSubH = subH;
				for (int i = 0; i < sizes.size(); i++) {
					size = sizes.get(i).pixel_size;
					size1 = size.split("x");
					subW = Math.abs(Integer.parseInt(size1[0]) - w);
					subH = Math.abs(Integer.parseInt(size1[1]) - h);

					if (i == 0) {
						minSubW = subW;
						minSubH = subH;
					} else {
						// A later thumb wins if either its width gap or its height gap is no
						// larger than the current best, and ties go to the later entry. For a
						// 300x200 view and thumbs 100x100, 320x240 and 640x480, the gaps are
						// 200/100, then 20/40 (index 1 wins), then 340/280 (no change), so 320x240
						// is chosen.
						if (subW <= minSubW || subH <= minSubH) {
							index = i;
							minSubW = subW;
							minSubH = subH;
						}
					}
				}
				Image.Size hps = sizes.get(index);
				imagePath = hps.url;
			}

		} else {
			imagePath = b.url;
		}
		return imagePath;
	}

	private void initListener() {
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clearing the sort only happens when the integrate option becomes checked; the sales and
		// price options change only their icons here and leave loading to their own click
		// handlers.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == mRank_integrate.getId()) {
					mRank_price.setCompoundDrawables(null, null, mDesno, null);
					mRank_sales.setCompoundDrawables(null, null, mDesno, null);

					mSort = "";
					mTaskQueue.execute(item1Refresh);

					Drawable d = getResources().getDrawable(R.drawable.ic_down);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					mRank_integrate.setCompoundDrawables(null, null, d, null);
				} else if (checkedId == mRank_sales.getId()) {
					mRank_price.setCompoundDrawables(null, null, mDesno, null);
					// Picking a sort hides the category panel.
					if (parentLL.getVisibility() == View.VISIBLE) {
						parentLL.setVisibility(View.GONE);
					}
					Drawable d = getResources().getDrawable(R.drawable.ic_down2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					mRank_integrate.setCompoundDrawables(null, null, d, null);
				} else if (checkedId == mRank_price.getId()) {
					mRank_sales.setCompoundDrawables(null, null, mDesno, null);
					if (parentLL.getVisibility() == View.VISIBLE) {
						parentLL.setVisibility(View.GONE);
					}
					Drawable d = getResources().getDrawable(R.drawable.ic_down2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					mRank_integrate.setCompoundDrawables(null, null, d, null);
				}
			}
		});

		LayoutInflater.from(this).inflate(R.layout.alert_dialog_category, null);

		// Tapping the integrate option shows or hides the category panel. On the first tap the
		// checked-change handler above also clears the sort and reloads.
		mRank_integrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentLL.getVisibility() == View.VISIBLE) {
					parentLL.setVisibility(View.GONE);
				} else {
					parentLL.setVisibility(View.VISIBLE);
				}
			}
		});

		mRank_sales.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any state other than sales ascending, including a price sort or no sort,
				// switches to sales ascending. A second tap switches to descending, and every tap
				// reloads from the first page.
				if(mSort.equals("&sort=month_sales_asc")) {
					mSort = "&sort=month_sales_desc";
					Drawable q = getResources().getDrawable(R.drawable.des);
					q.setBounds(0, 0, q.getMinimumWidth(), q.getMinimumHeight());
					mRank_sales.setCompoundDrawables(null, null, q, null);
					mTaskQueue.execute(item1Refresh);
				} else {
					Drawable q = getResources().getDrawable(R.drawable.asc);
					q.setBounds(0, 0, q.getMinimumWidth(), q.getMinimumHeight());
					mRank_sales.setCompoundDrawables(null, null, q, null);
					mSort = "&sort=month_sales_asc";
					mTaskQueue.execute(item1Refresh);
				}
			}
		});

		mRank_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as sales: anything other than price ascending becomes ascending,
				// ascending becomes descending, and each tap reloads.
				if(mSort.equals("&sort=price_asc")) {
					mSort = "&sort=price_desc";
					Drawable p = getResources().getDrawable(R.drawable.des);
					p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
					mRank_price.setCompoundDrawables(null, null, p, null);
					mTaskQueue.execute(item1Refresh);
				} else {
					Drawable p = getResources().getDrawable(R.drawable.asc);
					p.setBounds(0, 0, p.getMinimumWidth(), p.getMinimumHeight());
					mRank_price.setCompoundDrawables(null, null, p, null);
					mSort = "&sort=price_asc";
					mTaskQueue.execute(item1Refresh);
				}
			}
		});
	}

	/**
	 * The adapter keeps a reference to mGoodsList, which is why the task listeners only call
	 * notifyDataSetChanged after changing it.
	 */
	private void initListView() {
		mShoppingCatogoryAdapter = new ShoppingCatogoryAdapter(this, mGoodsList, R.layout.item_shopping_product);
		mPullListView.setAdapter(mShoppingCatogoryAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Handles clicks on views with these ids whose listener is this activity; a Goods tag
			// logs a SHOP_PRODUCT event with the goods name and opens its reviews.
			case R.id.content_left:
			case R.id.content_right:
				Object ga = v.getTag();
				if (ga != null && ga instanceof Goods) {
					Goods good = (Goods) ga;
					Map<String, String> map = new HashMap<String, String>();
					map.put("TAB", good.name);
					MobclickAgent.onEventValue(getApplicationContext(), "SHOP_PRODUCT", map, 0);

					Intent intent = new Intent(ShoppingProductCatogoryActivity.this, ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", good);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.item_btn:
				Object catego = v.getTag();
				if (catego != null && catego instanceof Categories) {
					Categories cate = (Categories) catego;
					// The synthetic "all" entry has an empty id and removes the category filter;
					// any other id restricts the next requests.
					if (cate.id.equals("")) {
						CategoriesId = "";
					} else {
						CategoriesId = "&category_id=" + cate.id;
					}
					mRank_integrate.setText(cate.name);
					mTaskQueue.execute(item1Refresh);
					
					// Tags are compared by reference, so only the clicked button's own Categories
					// object becomes selected.
					for(TextView vitem : childBtnlist) {
						if(vitem.getTag() == catego) {
							vitem.setSelected(true);
						} else {
							vitem.setSelected(false);
						}
					}
				}
				
				// The down icon is reset on every item_btn click, even when the tag is not a
				// Categories.
				Drawable d = getResources().getDrawable(R.drawable.ic_down);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				mRank_integrate.setCompoundDrawables(null, null, d, null);
				break;
			// The banner is tagged in doProductCatogory and leads to ProductReviews only when that
			// tag is a Goods.
			case R.id.sdv_banner:
				Object gb = v.getTag();
				if (gb != null && gb instanceof Goods) {
					Goods good = (Goods) gb;
					Map<String, String> map = new HashMap<String, String>();
					map.put("TAB", good.name);
					MobclickAgent.onEventValue(getApplicationContext(), "SHOP_PRODUCT", map, 0);

					Intent intent = new Intent(ShoppingProductCatogoryActivity.this, ProductReviews.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", good);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;				
		}
	}

	/**
	 * A pull-to-refresh calls the request directly instead of going through the task queue, so it
	 * skips get()'s 800 ms delay but still replaces the list through item1Refresh's update().
	 */
	@Override
	public void onRefresh(){
		getProductCatogory(0,item1Refresh, true);
	}
}
