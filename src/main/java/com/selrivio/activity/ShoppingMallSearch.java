/*
 * Runs a search screen that offers two sets of keyword buttons: popular keywords fetched from the
 * server and the user's own past searches kept in SharedPreferences. Pressing Enter in the search
 * box or tapping any keyword button opens ShoppingMallSearchResult with the term under "keywords"
 * and records that term in the history. The history is one string of up to five terms joined by
 * SEPARATOR, oldest first, and is shown newest first. Both panels use the same row packing: each
 * button gets a weight from its text length, and a row is closed once the weights reach six.
 */
package com.selrivio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingMallSearch extends BaseActivity implements View.OnClickListener{
	/**
	 * Joins history entries into one stored string, so a term that itself contains this sequence
	 * is read back as several entries.
	 */
	private static String SEPARATOR = "_sprt_";
	private TaskItem itemRefresh;
	private TaskItem itemMore;
	private TaskQueue mTaskQueue;
	private Handler handler = new Handler();
	private ImageView searchBg;
	private TextView searchBgText;
	private LinearLayout parentLL;
	private LinearLayout llHistory;
	private HttpUtil mAbHttpUtil = null;

	private String mSort = "";

	/**
	 * History terms in display order, newest first; filled by getSearchHistoryToData and emptied
	 * by clearSharedPreferences. setSearchHistoryToData uses its own local list of the same name,
	 * not this field.
	 */
	private List<String> listIds = new ArrayList<String>();

	/**
	 * Sent as the limit query parameter, so it caps how many popular keywords are requested.
	 */
	private int pageSize = 20;
	/**
	 * Holds the last trimmed text submitted with Enter.
	 */
	private String keyW = "";
	private ProgressBar mProgressBar;
	private ImageView clearHistoryTV = null;
	/**
	 * initView must run first, because initListView and getSearchHistoryToData use the views and
	 * HttpUtil it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_mall_search);
		initView();
		initListView();
		getSearchHistoryToData();
	}

	/**
	 * The TextWatcher would also hide the clear icon once the text is empty; hiding it here makes
	 * that immediate.
	 */
	public void clearInputContent() {
		editText.setText("");
		findViewById(R.id.edit_search_clear).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		
		case R.id.btn_del_long:
			clearSharedPreferences();
			break;
		case R.id.edit_search_clear:
			clearInputContent();
			break;
		// Keyword buttons from both panels carry their term as the tag. The history panel is not
		// rebuilt here, so the new order shows only when the screen is created again.
		case R.id.item_btn:
			String keywords = (String) v.getTag();
			Intent intent = new Intent(ShoppingMallSearch.this, ShoppingMallSearchResult.class);
			Bundle b = new Bundle();
			b.putString("keywords", keywords);
			intent.putExtras(b);
			startActivity(intent);
			// 设置到搜索历史中
			setSearchHistoryToData(keywords);
		}
	}

	public void initView() {
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.getInstance(this);

		this.searchBg = (ImageView) findViewById(R.id.search_bg_imageview);
		this.searchBgText = (TextView) findViewById(R.id.search_bg_textview);
		this.parentLL = (LinearLayout) findViewById(R.id.recommend_list);
		this.llHistory = (LinearLayout) findViewById(R.id.recommend_history);
		this.clearHistoryTV = (ImageView) findViewById(R.id.btn_del_long);
		clearHistoryTV.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.edit_search_clear).setOnClickListener(this);
		findViewById(R.id.edit_search_clear).setVisibility(View.INVISIBLE);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		this.editText = (EditText) findViewById(R.id.edit_search);
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the Enter key-down is handled; returning false lets every other key reach
				// the EditText as normal.
				if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				keyW = editText.getText().toString().trim();
				// Blank input is consumed without saving or searching.
				if (keyW.equals("")) return true;
				setSearchHistoryToData(keyW); // 把搜索词保存到本地历史
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before leaving for the results screen.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				Intent intent = new Intent(ShoppingMallSearch.this, ShoppingMallSearchResult.class);
				Bundle b = new Bundle();
				b.putString("keywords", keyW);
				intent.putExtras(b);
				startActivity(intent);
				return true;
			}
		};
		editText.setOnKeyListener(keyListener);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear icon visible only while the box holds text.
				findViewById(R.id.edit_search_clear).setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	public void initListView() {
		// The delete icon stays hidden until getSearchHistoryToData finds stored terms.
		clearHistoryTV.setVisibility(View.INVISIBLE);
		getAll();
	}

	public void getAll() {
		YlRequestParams params = new YlRequestParams();
		// The object_type and limit parameters are built into the URL, so the params object stays
		// empty.
		String url = IxlazaCst.HOST + "/datamining/stat?object_type=good_keyword&limit=" + pageSize;
		mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, final String content) {
				// The body is handed on through CheckResult.deal, and its DoResult callback parses
				// the items array, reading each keyword from object_id.
				CheckResult.deal(statusCode, content, ShoppingMallSearch.this, new DoResult() {
					@Override
					public void deal(String content) {
						try {
							JSONObject jsonObj = new JSONObject(content);

							JSONArray jsonArray = jsonObj.getJSONArray("items");
							int len = jsonArray.length();

							LinearLayout.LayoutParams ll5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							ll5.setMargins(10, 3, 10, 3);

							List<Button> itemBtnList = new ArrayList<Button>();
							int count = 0;
							for (int c = 0; c < jsonArray.length(); c++) {
								JSONObject obj = jsonArray.getJSONObject(c);
								String keywords = obj.getString("object_id");
								// 给这个Button设置布局参数
								LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								// Weight rises with length: under 4 characters gives 1, under 8
								// gives 2, else 3. Width is set to 0 so the weights share out the
								// row width. For lengths 2, 5 and 9, count goes 1, 3, 6, closing a
								// row of three buttons. A row can pass six: count 5 plus a weight
								// of 3 gives 8.
								int length = keywords.length();
								if (length < 4) {
									 ll.weight = 1; 
									count += 1;
								}else if (length < 8) {
									 ll.weight = 2; 
									count += 2;
								} else {
									  ll.weight = 3; 
									count += 3;
								}
								 ll.width = 0;
								ll.setMargins(5, 5, 5, 5);
								Button itembtn = (Button) LayoutInflater.from(ShoppingMallSearch.this).inflate(R.layout.item_button, null);
								itembtn.setText(keywords);
								itembtn.setOnClickListener(ShoppingMallSearch.this);
								itembtn.setTag(keywords);
								itembtn.setLayoutParams(ll);
								itemBtnList.add(itembtn);

								if (count >= 6) {
									LinearLayout lls = new LinearLayout(ShoppingMallSearch.this);
									lls.setOrientation(LinearLayout.HORIZONTAL);// 水平布局
									lls.setLayoutParams(ll5);
									for (Button btn : itemBtnList) {
										lls.addView(btn);
									}
									parentLL.addView(lls);
									itemBtnList.clear();
									count = 0;
								}
							}
							// Buttons left over after the loop form a last, shorter row.
							if (!itemBtnList.isEmpty()) {
								LinearLayout lls = new LinearLayout(ShoppingMallSearch.this);
								lls.setOrientation(LinearLayout.HORIZONTAL);// 水平布局
								lls.setLayoutParams(ll5);
								for (Button btn : itemBtnList) {
									lls.addView(btn);
								}
								parentLL.addView(lls);
								itemBtnList.clear();
							}
						} catch (JSONException e1) {
							// Malformed JSON stops the loop; rows already added stay on screen.
							e1.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onStart() {
				// The bar is hidden again in both onFailure and onFinish.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				mProgressBar.setVisibility(View.GONE);
				// Shows the error's message as a toast.
				showToast(error.getMessage());
				removeProgressDialog();
			}

			@Override
			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				removeProgressDialog();
			}
		});
	}

	/**
	 * Removes any copy of the term, appends it as the newest entry and drops the oldest when five
	 * remain. Stored "a,b,c,d,e" (joined by SEPARATOR) plus "b" gives a,c,d,e,b; plus "f" gives
	 * b,c,d,e,f.
	 */
	public void setSearchHistoryToData(String content) {
		SharedPreferences sp = getSharedPreferences("search_History", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String historyId = sp.getString("goodsearchHistoryId", null);

		// No history yet, so the term is stored alone with no separator.
		if (historyId == null){
			editor.putString("goodsearchHistoryId", content);
		}else {
			List<String> listIds = new ArrayList<String>();
			String[] str = null;
			// A stored string with one entry has no separator, so str stays null and the else
			// branch below compares that single entry.
			if (historyId.contains(SEPARATOR)) {
				str = historyId.split(SEPARATOR);
			}
			if (str != null) {
				for (int i = 0; i < str.length ; i++) {
					// 不包含的直接添加
					if(!content.equals(str[i])) listIds.add(str[i]);
				}
			}else if(!content.equals(historyId)) listIds.add(historyId);
			
			if (listIds.size() < 5 ) {
				listIds.add(content);
			}else{
				// 移除第一个元素，并添加作为最后一个元素
				listIds.remove(0);
				listIds.add(content);
			}
			// 写到SharedPreferences
			String ids = null;
			// Joins the list back with SEPARATOR, oldest first.
			for(int i=0; i<listIds.size(); i++){
				if (i == 0) {
					ids = listIds.get(i);
				}else {
					ids += SEPARATOR + listIds.get(i);
				}
			}
			editor.putString("goodsearchHistoryId", ids);
		}
		// commit writes synchronously, so the next read sees the new history.
		editor.commit();
	}
	
	/**
	 * Reads the stored string, reverses it into listIds so the newest term comes first, then
	 * builds the history rows with the same weighting as getAll.
	 */
	public void getSearchHistoryToData() {
		SharedPreferences sp = getSharedPreferences("search_History",
				MODE_PRIVATE);
		String historyId = sp.getString("goodsearchHistoryId", null);
		// Null means nothing has been saved yet, or the history was cleared.
		if (historyId == null)
			return;
		String[] str = null;
		if (historyId.contains(SEPARATOR))
			str = historyId.split(SEPARATOR);
		// Cleared first so a second call does not duplicate entries in the list.
		listIds.clear();
		if (str != null) // 最新的显示在最前面
			for (int i = 0; i < str.length; i++)
				listIds.add(str[str.length - 1 - i]);
		else
			listIds.add(historyId);
		// 添加历史记录
		if (listIds.size() > 0)
			clearHistoryTV.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams ll5 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll5.setMargins(10, 3, 10, 3);

		List<Button> itemBtnList = new ArrayList<Button>();
		int count = 0;
		// Rows are added to llHistory and are not removed first, so a second call would add a
		// second copy of the rows.
		for (int i = 0; i < listIds.size(); i++) {
			String keywords = listIds.get(i);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int length = keywords.length();
			if (length < 4) {
				 ll.weight = 1; 
				count += 1;
			}else if (length < 8) {
				 ll.weight = 2; 
				count += 2;
			} else {
				  ll.weight = 3; 
				count += 3;
			}
			 ll.width = 0;
			ll.setMargins(5, 5, 5, 5);

			Button itembtn = (Button) LayoutInflater.from(this).inflate(R.layout.item_button, null);
			itembtn.setText(keywords);
			itembtn.setOnClickListener(this);
			itembtn.setTag(keywords);
			itembtn.setLayoutParams(ll);
			itemBtnList.add(itembtn);

			if (count >= 6) {
				LinearLayout lls = new LinearLayout(this);
				lls.setOrientation(LinearLayout.HORIZONTAL);// 水平布局
				lls.setLayoutParams(ll5);
				for (Button btn : itemBtnList) {
					lls.addView(btn);
				}
				this.llHistory.addView(lls);
				itemBtnList.clear();
				count = 0;
			}

		}
		if (!itemBtnList.isEmpty()) {
			LinearLayout lls = new LinearLayout(this);
			lls.setOrientation(LinearLayout.HORIZONTAL);// 水平布局
			lls.setLayoutParams(ll5);
			for (Button btn : itemBtnList) {
				lls.addView(btn);
			}
			this.llHistory.addView(lls);
			itemBtnList.clear();
		}

	}
	
	public void clearSharedPreferences()
	{
		SharedPreferences sp = getSharedPreferences("search_History",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null value acts as a removal, so the next save starts a fresh history.
		editor.putString("goodsearchHistoryId", null);
		clearHistoryTV.setVisibility(View.INVISIBLE);
		editor.commit();
		listIds.clear();
		// Removes the shown history rows to match the cleared storage.
		this.llHistory.removeAllViews();
	}

	/**
	 * Assigned in initView, where the key and text listeners are set up.
	 */
	private EditText editText;
}
