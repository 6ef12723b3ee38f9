/*
 * Shows a private message conversation and sends replies to it. The Message passed in the
 * "message" extra supplies the thread id and the title, which is its sender's nick or a fixed
 * system-message title when there is no sender. onCreate loads the thread once through onRefresh,
 * which GETs /user/privatemsg with skip set to the number of entries already held; pull-to-refresh
 * repeats that call, and load-more is switched off. Sending POSTs the id and text to
 * /user/private_send_msg and, on errno 0, appends the text locally as the user's own entry instead
 * of reloading. A global layout listener keeps the input bar above the soft keyboard.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.ChatAdapater;
import com.ixlaza.downloader.po.ChatBean;
import com.ixlaza.downloader.po.MessageListBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.listview.XListView;

import java.util.HashMap;
import java.util.Map;

public class ChatActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageButton back;
	private LinearLayout comment;
	private XListView listView;
	private EditText content;
	private Button send;
	private ChatAdapater adapater;
	private TextView title;
	/**
	 * Set in initView from the intent; every request reads its id, so the extra must be present
	 * before any load or send.
	 */
	public MessageListBean.Message message;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHiddenActionBar(true);
		setContentView(R.layout.chat_activity);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();
		setViewOnClickListener();
		setScrollView();
		onRefresh();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		message = (MessageListBean.Message) getIntent()
				.getSerializableExtra("message");
		back = (ImageButton) findViewById(R.id.back);
		comment = (LinearLayout) findViewById(R.id.comment);
		listView = (XListView) findViewById(R.id.listView);
		content = (EditText) findViewById(R.id.content);
		send = (Button) findViewById(R.id.send);
		title = (TextView) findViewById(R.id.title);

		// Paging from the bottom is switched off, and onLoadMore is left empty to match.
		listView.setPullLoadEnable(false);
		adapater = new ChatAdapater(this);
		listView.setAdapter(adapater);
		listView.setXListViewListener(this);

		if (message.send_info == null) {
			title.setText("系统消息");
		} else {
			title.setText(message.send_info.nick);
		}
	}

	private void setViewOnClickListener() {
		back.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	// Lifts the comment bar above the soft keyboard
	@SuppressLint("NewApi")
	private void setScrollView() {
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect localRect = new Rect();
						decorView.getWindowVisibleDisplayFrame(localRect);
						// The part of the window hidden below the visible frame, mostly the soft
						// keyboard when it is open and 0 otherwise, becomes the bar's bottom
						// margin. Example: a 1920 px root with the visible frame ending at 1100
						// gives a margin of 820 px.
						int decorHeight = decorView.getRootView().getHeight()
								- localRect.bottom;
						RelativeLayout.LayoutParams commentParams = (RelativeLayout.LayoutParams) comment
								.getLayoutParams();
						commentParams.setMargins(0, 0, 0, decorHeight);
						// Without requestLayout the new margin would not be applied until some
						// other layout pass.
						comment.requestLayout();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.send:
			// Whitespace-only input is rejected, but a valid message is sent untrimmed.
			if (content.getText().toString().trim().isEmpty()) {
				this.showToast("请输入内容");
			} else {
				send(content.getText().toString());
				// The field is cleared as soon as the request starts, not when the server confirms
				// it.
				content.setText("");
				IxlazaAPP.hideSoft(this);
			}
			break;
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		getMessageData();
	}

	public void send(final String msg) {
		// The same map is sent as the body and handed to the response handler.
		Map textParts = new HashMap();
		textParts.put("id", message.id);
		textParts.put("reply", msg);
		String url = IxlazaCst.HOST + "/user/private_send_msg";

		HttpUtil.newIntance().post(this, url, textParts,
				new RJsonReqHandler(textParts) {
					@Override
					public void ReqYes(Object msgd, String content) {
						try {
							ImbarJsonResp json = Json.StringToObj(content,
									ImbarJsonResp.class);
							// errno 0 means the reply was stored; any other value shows the
							// server's errinfo.
							if (json.getErrno() == 0) {
								sendSuccess(msg);
							} else {
								ToastUtils.showToast(json.getErrinfo(),
										ChatActivity.this, true);
							}
						} catch (Exception e) {
							// A parse failure is only logged, so the user sees nothing.
							e.printStackTrace();
						}
					}

					@Override
					public void ReqNo(Object msgd, SPException e) {
						ToastUtils.showToast("链接服务器失败",
								ChatActivity.this, true);
					}
				});
	}

	/**
	 * Builds a local entry rather than refetching the thread: mine = 1 marks it as the user's own,
	 * and the time is fixed display text instead of a timestamp. Selecting listData.size() aims
	 * past the last data index so the list scrolls to the newest entry.
	 */
	private void sendSuccess(String msg) {
		ChatBean cb = new ChatBean();
		ChatBean.MsgInfo info = cb.new MsgInfo();
		info.mine = 1;
		info.send_time = "刚刚";
		info.content = msg;
		adapater.listData.add(info);
		adapater.notifyDataSetChanged();
		listView.setSelection(adapater.listData.size());
	}

	private void getMessageData() {
		Map<String, String> textParts = new HashMap<String, String>();
		// skip is the number of messages already in the adapter and limit comes from LIMIT_SIZE;
		// with 20 held messages the request asks for items from offset 20.
		String url = IxlazaCst.HOST + "/user/privatemsg?id=" + message.id
				+ "&skip=" + adapater.listData.size() + "&limit="
				+ IxlazaCst.LIMIT_SIZE;
		HttpUtil.newIntance().get(this, url, textParts,
				new RJsonReqHandler(textParts) {
					@Override
					public void ReqYes(Object msgd, String content) {
						try {
							ChatBean json = Json.StringToObj(content,
									ChatBean.class);
							adapater.getCount();
							if (json.getCode() == 0) {
								// Code 0 means success and the page goes to the adapter; any other
								// code shows the server's message.
								adapater.setData(json.getMsg_info());
							} else {
								ToastUtils.showToast(json.getMessage(),
										ChatActivity.this, true);
							}
							adapater.notifyDataSetChanged();
							// Runs for both success and error codes and scrolls just past the
							// number of rows received.
							listView.setSelection(json.getMsg_info().size() + 1);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The finally block ends the refresh indicator whether parsing worked
							// or not.
							listView.stopRefresh();
						}
					}

					@Override
					public void ReqNo(Object msgd, SPException e) {
						ToastUtils.showToast(e.getMessage(),
								ChatActivity.this, true);
						listView.stopRefresh();
					}
				});
	}
}
