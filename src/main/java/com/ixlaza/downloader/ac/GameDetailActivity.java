/*
 * Shows one game's details. It first paints the name, icon and download button from the list item,
 * then fetches the full record and repaints the page with the header, video, screenshots, text and
 * colors. The button state comes only from the list status. Pressing it stores the download URL in
 * a static field of FragmentPageGame and returns result 200 with the download id. Screenshots open
 * ShowPhoto and the video area opens VideoActivity; both use the fetched record, which stays null
 * until the request succeeds.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.GameRemarkAdapter;
import com.ixlaza.downloader.fragment.FragmentPageGame;
import com.ixlaza.downloader.po.GameDetailBean;
import com.ixlaza.downloader.po.GameDetailImgBean;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.HomeGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏详情：由游戏列表传入 "gameDataBean"（PDataBean，current_status 为列表中的状态），
 * 向 CMS 取详情（头图、简介、视频、截图、颜色）。点"立即下载"后返回列表，由列表开始下载。
 */
public class GameDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 开始下载的结果码，列表据此开始下载 */
	private static final int BEGIN_DOWNLOAD = 200;

	/**
	 * The item passed in from the list. It is never null after onCreate, because a missing extra
	 * finishes the activity first.
	 */
	private PDataBean pDataBean;
	/**
	 * Null until the detail request returns at least one record. The video click checks it before
	 * use.
	 */
	private GameDetailBean gameDetailBean;

	private View layout_game_detail;
	private ImageView img_game_header;
	private ImageView img_game_icon;
	private TextView txt_game_name;
	private TextView txt_game_version;
	private TextView txt_game_size;
	private View layout_game_video;
	private ImageView img_game_video;
	private HomeGridView grid_game_imgs;
	private TextView txt_game_summary_title;
	private TextView txt_game_summary;
	private TextView txt_game_news_title;
	private TextView txt_game_news;
	private TextView txt_game_other;
	private Button btn_game_download;

	/** 游戏截图 */
	private GameRemarkAdapter remarkAdapter;
	/**
	 * Refilled in place by showDetail, and copied into ShowPhoto's extras when a screenshot is
	 * tapped.
	 */
	private List<GameDetailImgBean> imgs = new ArrayList<GameDetailImgBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_game_detail);
		SystemStatus.setStatus(this, findViewById(R.id.status));

		pDataBean = (PDataBean) getIntent().getSerializableExtra("gameDataBean");
		// Without the list item there is nothing to show or download, so a load-failed toast is
		// shown and the screen closes. The return keeps the rest of onCreate from running on a
		// finishing activity.
		if (pDataBean == null) {
			showToast(R.string.screens_game_load_failed);
			finish();
			return;
		}
		// Order matters. Views must be bound before showGame and setDownloadButton write to them,
		// and the request runs last so the list data is already visible while it loads.
		initView();
		showGame();
		setDownloadButton();
		getGameDetail();
	}

	private void initView() {
		layout_game_detail = findViewById(R.id.layout_game_detail);
		img_game_header = (ImageView) findViewById(R.id.img_game_header);
		img_game_icon = (ImageView) findViewById(R.id.img_game_icon);
		txt_game_name = (TextView) findViewById(R.id.txt_game_name);
		txt_game_version = (TextView) findViewById(R.id.txt_game_version);
		txt_game_size = (TextView) findViewById(R.id.txt_game_size);
		layout_game_video = findViewById(R.id.layout_game_video);
		img_game_video = (ImageView) findViewById(R.id.img_game_video);
		grid_game_imgs = (HomeGridView) findViewById(R.id.grid_game_imgs);
		txt_game_summary_title = (TextView) findViewById(R.id.txt_game_summary_title);
		txt_game_summary = (TextView) findViewById(R.id.txt_game_summary);
		txt_game_news_title = (TextView) findViewById(R.id.txt_game_news_title);
		txt_game_news = (TextView) findViewById(R.id.txt_game_news);
		txt_game_other = (TextView) findViewById(R.id.txt_game_other);
		btn_game_download = (Button) findViewById(R.id.btn_game_download);

		// The adapter starts with the empty screenshot list and gets items only when showDetail
		// runs.
		remarkAdapter = new GameRemarkAdapter(this);
		remarkAdapter.setItems(imgs);
		grid_game_imgs.setAdapter(remarkAdapter);
		grid_game_imgs.setOnItemClickListener(this);

		findViewById(R.id.btn_return).setOnClickListener(this);
		layout_game_video.setOnClickListener(this);
		btn_game_download.setOnClickListener(this);
	}

	/**
	 * 先显示列表中已有的名称和图标
	 */
	private void showGame() {
		txt_game_name.setText(pDataBean.getName());
		if (!isEmpty(pDataBean.getImg())) {
			// A relative path is resolved against the CMS base address by getUrl.
			ImageDisplayTools.displayImage(getUrl(pDataBean.getImg()), img_game_icon);
		}
	}

	/**
	 * 按列表中的状态设置下载按钮：1 已下架，4 下载未完成，6 正在下载，其他可下载
	 */
	private void setDownloadButton() {
		// For example, a list item with status 6 shows the downloading text and a disabled button,
		// so beginDownload cannot be reached from here for that item.
		switch (pDataBean.getCurrent_status()) {
		case 1:
			btn_game_download.setText(R.string.screens_game_offline);
			btn_game_download.setEnabled(false);
			break;
		case 4:
			btn_game_download.setText(R.string.screens_game_paused);
			btn_game_download.setEnabled(false);
			break;
		case 6:
			btn_game_download.setText(R.string.screens_game_downloading);
			btn_game_download.setEnabled(false);
			break;
		default:
			btn_game_download.setText(R.string.home_game_immediately_download_txt);
			btn_game_download.setEnabled(true);
			break;
		}
	}

	/**
	 * 获取游戏详情数据
	 */
	private void getGameDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is sent as text, and the same params map is also handed to the handler.
		params.put("download_id", String.valueOf(pDataBean.getDownload_id()));
		showProgressDialog();
		// Both callbacks remove the progress dialog shown just above, whatever the outcome.
		HttpUtil.newIntance().get(this, IxlazaCst.GetData.GAME_DETAIL, params, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object sender, String str) {
				removeProgressDialog();
				// An unparsable reply, an errno other than 200, or an empty data list each end in
				// a toast, and the page keeps only the list data.
				ImbarJsonResp resp = Json.StringToObj(str, ImbarJsonResp.class);
				if (resp == null) {
					showToast(R.string.screens_game_load_failed);
					return;
				}
				if (resp.getErrno() == 200) {
					List<GameDetailBean> record = Json.StringToList(resp.getData(), GameDetailBean.class);
					if (record != null && record.size() >= 1) {
						// When several records come back, only the first is used.
						gameDetailBean = record.get(0);
						showDetail();
					} else {
						showToast(R.string.screens_game_load_failed);
					}
				} else {
					// The server's errinfo is preferred; a blank one falls back to the generic
					// load-failed text.
					showToast(isEmpty(resp.getErrinfo()) ? getString(R.string.screens_game_load_failed) : resp.getErrinfo());
				}
			}

			@Override
			public void ReqNo(Object sender, SPException exception) {
				removeProgressDialog();
				showToast(exception.getMessage());
			}
		});
	}

	/**
	 * 显示详情：头图、基本信息、视频、截图、简介、最新动态和页面颜色
	 */
	private void showDetail() {
		GameDetailBean bean = gameDetailBean;
		// The name and icon from the details replace the list values only when they are not blank.
		if (!isEmpty(bean.getName())) {
			txt_game_name.setText(bean.getName());
		}
		if (!isEmpty(bean.getImg())) {
			ImageDisplayTools.displayImage(getUrl(bean.getImg()), img_game_icon);
		}
		if (!isEmpty(bean.getHeader_img())) {
			img_game_header.setVisibility(View.VISIBLE);
			ImageDisplayTools.displayImage(getUrl(bean.getHeader_img()), img_game_header);
		} else {
			img_game_header.setVisibility(View.GONE);
		}
		txt_game_version.setText(getString(R.string.screens_game_version, bean.getVersion()));
		txt_game_size.setText(getString(R.string.screens_game_size, bean.getPackage_size()));
		txt_game_summary.setText(bean.getSummary());
		txt_game_news.setText(bean.getLatest_news());

		// Each line that is present ends with a newline, and trim removes the last one. For
		// example, only an update time gives one line with nothing after it, and no fields give an
		// empty text.
		StringBuilder other = new StringBuilder();
		if (!isEmpty(bean.getUpdate_time())) {
			other.append(getString(R.string.screens_game_update_time, bean.getUpdate_time())).append("\n");
		}
		if (!isEmpty(bean.getLanguage())) {
			other.append(getString(R.string.screens_game_language, bean.getLanguage())).append("\n");
		}
		if (!isEmpty(bean.getCompatibility())) {
			other.append(getString(R.string.screens_game_compatibility, bean.getCompatibility()));
		}
		txt_game_other.setText(other.toString().trim());

		// 有视频地址才显示视频
		if (!isEmpty(bean.getVideo_url())) {
			layout_game_video.setVisibility(View.VISIBLE);
			if (!isEmpty(bean.getVideo_img())) {
				ImageDisplayTools.displayImage(getUrl(bean.getVideo_img()), img_game_video);
			}
		} else {
			layout_game_video.setVisibility(View.GONE);
		}

		// 截图：detail_imgs 为 JSON 数组文本，detail_img_direction 为 0 时是竖图
		List<GameDetailImgBean> list = Json.StringToList(bean.getDetail_imgs(), GameDetailImgBean.class);
		// Cleared before refilling, so a null or unparsable list hides the grid instead of keeping
		// old screenshots.
		imgs.clear();
		if (list != null) {
			imgs.addAll(list);
		}
		int orin = 0;
		try {
			// A null, blank or non-numeric direction falls back to 0, and any value other than 0
			// gives one column. For example, "1" gives a single column and " 0 " gives two.
			orin = Integer.parseInt(bean.getDetail_img_direction().trim());
		} catch (Exception e) {
			orin = 0;
		}
		remarkAdapter.setOrin(orin);
		grid_game_imgs.setNumColumns(orin == 0 ? 2 : 1);
		grid_game_imgs.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
		remarkAdapter.notifyDataSetChanged();

		setPageColor();
	}

	/**
	 * 设置页面背景、标题、内容和分割线的颜色
	 */
	private void setPageColor() {
		// Each color is applied only if it parses, so a missing or invalid value leaves that part
		// of the layout's default color in place.
		Integer background = parseColor(gameDetailBean.getBackground_color());
		if (background != null) {
			layout_game_detail.setBackgroundColor(background);
		}
		Integer titleColor = parseColor(gameDetailBean.getTitle_color());
		if (titleColor != null) {
			txt_game_name.setTextColor(titleColor);
			txt_game_summary_title.setTextColor(titleColor);
			txt_game_news_title.setTextColor(titleColor);
		}
		Integer contentColor = parseColor(gameDetailBean.getContent_color());
		if (contentColor != null) {
			txt_game_version.setTextColor(contentColor);
			txt_game_size.setTextColor(contentColor);
			txt_game_summary.setTextColor(contentColor);
			txt_game_news.setTextColor(contentColor);
			txt_game_other.setTextColor(contentColor);
		}
		Integer lineColor = parseColor(gameDetailBean.getLine_color());
		if (lineColor != null) {
			findViewById(R.id.line_game_1).setBackgroundColor(lineColor);
			findViewById(R.id.line_game_2).setBackgroundColor(lineColor);
		}
	}

	/**
	 * "#rrggbb" 形式的颜色，空或格式不对时返回 null
	 */
	private Integer parseColor(String color) {
		if (isEmpty(color)) {
			return null;
		}
		try {
			// Color.parseColor also accepts #aarrggbb and a set of named colors; anything it
			// rejects throws IllegalArgumentException, which becomes null.
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * 相对地址加上 CMS 的地址
	 */
	private String getUrl(String path) {
		// Callers check for blank paths first, so path is not null here. A path starting with
		// http, including https, is used as is; any other path is appended to WEB_URL with no
		// separator added.
		if (path.startsWith("http")) {
			return path;
		}
		return IxlazaCst.WEB_URL + path;
	}

	private boolean isEmpty(String str) {
		// Text made only of whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 回到列表并开始下载：列表刷新时按 FragmentPageGame.gameStatus 中的下载地址开始下载
	 */
	private void beginDownload() {
		// Set before setResult and finish, so the value is in place when the list handles the
		// returned result.
		FragmentPageGame.gameStatus = pDataBean.getUrl_download();
		Intent data = new Intent();
		data.putExtra("gameDownloadID", pDataBean.getDownload_id());
		// The result code is 200 rather than RESULT_OK, so the caller must match this exact value.
		setResult(BEGIN_DOWNLOAD, data);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 大图浏览
		Intent intent = new Intent(this, ShowPhoto.class);
		Bundle bundle = new Bundle();
		// A new ArrayList is passed so the extra is a serializable snapshot of the current
		// screenshots. The grid position picks the first photo shown.
		bundle.putSerializable("photos", new ArrayList<GameDetailImgBean>(imgs));
		bundle.putSerializable("position", Integer.valueOf(position));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.layout_game_video:
			// Guards against a click before the details arrive, or when they have no video URL.
			if (gameDetailBean != null && !isEmpty(gameDetailBean.getVideo_url())) {
				Intent intent = new Intent(this, VideoActivity.class);
				Bundle bundle = new Bundle();
				// The video URL is resolved with getUrl, the same way as images.
				bundle.putSerializable("videoUrl", getUrl(gameDetailBean.getVideo_url()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.btn_game_download:
			beginDownload();
			break;
		default:
			break;
		}
	}
}
