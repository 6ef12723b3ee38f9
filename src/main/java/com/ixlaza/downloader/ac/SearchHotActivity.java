/*
 * Builds a hot-search screen from a fixed comma-separated keyword list, turning each keyword into
 * a tagged button view. The buttons are gathered in historyBtns, and addView flows them left to
 * right into horizontal rows, starting a new row once the summed natural widths reach the screen
 * width minus 100 pixels. The right-hand button's label flips between cancel and search as the
 * field empties or fills. Tapping it while it reads cancel finishes the screen. saveHistory and
 * clearHistory keep the same comma-separated, five-entry stored value under "FieldUser" that the
 * community search screen uses.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.model.topic.Topic;

import java.util.ArrayList;

public class SearchHotActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	// 推荐--浏览历史
	private final String KEY_SEARCH_HISTORY = "search_history";
	private EditText edt_search_text;
	private ImageView delete;
	private LinearLayout history_view;
	/**
	 * Screen width in pixels, used by addView as the row-wrapping limit.
	 */
	private int width;

	private TextView search;

	private LinearLayout empty_view;

	// 搜索类型
	private String type = "topic";
	// 搜索内容
	private String searchContent = "";
	/**
	 * Staging list for built buttons; it must hold every button before addView runs and is emptied
	 * once they are placed in rows.
	 */
	private ArrayList<View> historyBtns = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.search_hot_activity);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();
		setViewOnClickListener();
		addTextChangedListener();
		setOnKeyListener();
		initHistoryData();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		historyBtns = new ArrayList<View>();
		// 搜索
		edt_search_text = (EditText) findViewById(R.id.edt_search_text);
		delete = (ImageView) findViewById(R.id.delete);
		search = (TextView) findViewById(R.id.search);
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		history_view = (LinearLayout) findViewById(R.id.history_view);
		width = getResources().getDisplayMetrics().widthPixels;
	}

	private void setViewOnClickListener() {
		// 搜索
		delete.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	private final static String TEST = "马蓉,王宝强和马蓉离婚,的肌肤,份饭,都几点发反反复复,与诶诶诶诶诶额,混日日,口内容,溜的完全,批量公开统一";

	private void initHistoryData() {
		String searchHistory = TEST;

		if (!searchHistory.isEmpty()) {
			String[] items = searchHistory.split(",");
			LinearLayout.LayoutParams row_param = rowLayoutParams();
			for (int i = 0; i < items.length; i++) {
				createButton(items[i]);
			}
			addView(row_param, 0);
			// The buttons now belong to row layouts, so the staging list is emptied.
			historyBtns.clear();
		}
	}

	/**
	 * Lays out one row starting at index from and calls itself for the rest. For example, with
	 * width 1080 (limit 980) and buttons 300, 400 and 350 wide, the running sum goes 300, 700,
	 * 1050; the third breaks the row and starts the next one.
	 */
	private void addView(LinearLayout.LayoutParams row_param, int from) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(row_param);
		int hvWidth = 0;
		int index = 0;
		for (int j = from; j < historyBtns.size(); j++) {
			index = j;
			View v = historyBtns.get(j);
			hvWidth += measuredVH(v);
			// Only the measured button widths are summed; the left and right margins are not
			// counted against the limit.
			if (hvWidth >= width - 100) {
				break;
			}
			LinearLayout.LayoutParams layout_param = btnLayoutParams();
			if (ll.getChildCount() > 0)
				setHistoryBtnLayoutParams(layout_param, 50);
			else
				setHistoryBtnLayoutParams(layout_param, 5);
			v.setLayoutParams(layout_param);
			ll.addView(v);
			// Reset after every placed button, so index stays non-zero only when the loop broke on
			// an overflowing button, which then starts the next row.
			index = 0;
		}
		history_view.addView(ll);
		if (index > 0 && index < historyBtns.size()) {
			addView(row_param, index);
		}
	}

	private int measuredVH(View v) {
		// UNSPECIFIED specs give each button its natural content width before it has been laid
		// out.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}

	private void setHistoryBtnLayoutParams(LinearLayout.LayoutParams layout_param, int leftMargin) {
		// Margins are in pixels: the first button in a row gets a 5 left margin, later ones 50.
		layout_param.setMargins(leftMargin, 5, 5, 5);
	}

	@SuppressLint("InflateParams")
	private void createButton(String name) {
		View btn = LayoutInflater.from(this)
				.inflate(R.layout.item_button1, null);
		TextView tvBtn = (TextView) btn.findViewById(R.id.tv);
		tvBtn.setText(name);
		btn.setOnClickListener(this);
		// The tag keeps the keyword text with the button view.
		btn.setTag(name);
		historyBtns.add(btn);
	}

	private LinearLayout.LayoutParams rowLayoutParams() {
		LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows span the parent's width with pixel margins of 24 left, 10 right and 3 above and
		// below.
		ll_param.setMargins(24, 3, 10, 3);
		return ll_param;
	}

	private LinearLayout.LayoutParams btnLayoutParams() {
		LinearLayout.LayoutParams ll_param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return ll_param;
	}

	private void addTextChangedListener() {
		edt_search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edt_search_text.getText().toString().isEmpty()) {
					delete.setVisibility(View.GONE);
					search.setText(getString(R.string.text_cancel));
				} else {
					delete.setVisibility(View.VISIBLE);
					search.setText(getString(R.string.text_search));
				}
			}
		});
	}

	private void setOnKeyListener() {
		edt_search_text.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				keyEvent.getAction();
				return false;
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.delete:
			edt_search_text.setText("");
			delete.setVisibility(View.GONE);
			break;
		// 搜索
		case R.id.search:
			String s = search.getText().toString().trim();
			// Only the cancel label does anything here: it closes the screen.
			if (getString(R.string.text_cancel).equals(s)) {
				finish();
			}
			break;
		case R.id.line_parent:
			Object obj = arg0.getTag();
			if (obj != null && obj instanceof Topic) {
				Topic topic = (Topic) obj;
				Intent it = new Intent(this, PostDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", topic.id);
				// The topic id travels under the "id" extra, and the result comes back with
				// request code 301.
				it.putExtras(bundle);
				startActivityForResult(it, 301);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

	}

	private void clearHistory() {
		((IxlazaAPP) this.getApplication()).setVal("FieldUser",
				KEY_SEARCH_HISTORY, "");
		initHistoryData();
	}

	private void saveHistory() {
		IxlazaAPP app = (IxlazaAPP) this.getApplication();
		String searchHistory = app.getVal("FieldUser",
				KEY_SEARCH_HISTORY);
		if (!searchHistory.isEmpty()) {
			String[] items = searchHistory.split(",");
			boolean isSave = true;
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(searchContent)) {
					isSave = false;
					break;
				}
			}
			if (isSave) {
				StringBuffer sb = new StringBuffer(searchHistory);
				// Keeps at most five entries, newest first: below five the keyword is prepended;
				// at five the last entry is cut before the keyword is prepended.
				if (items.length < 5) {
					sb.insert(0, searchContent + ",");
				} else {
					sb.delete(sb.lastIndexOf(","), sb.length());
					sb.insert(0, searchContent + ",");
				}
				app.setVal("FieldUser", KEY_SEARCH_HISTORY,
						sb.toString());
				initHistoryData();
			}
		} else {
			// With nothing stored, the keyword alone becomes the stored value.
			app.setVal("FieldUser", KEY_SEARCH_HISTORY, searchContent);
			initHistoryData();
		}
	}
}
