/*
 * Shows the user's mall orders as a flat, paged list with pull-to-refresh, and lets each row
 * cancel, delete, confirm receipt, pay, track, return goods or open a customer chat. A refresh
 * runs a TaskItem whose get() posts getWork to the main-thread handler. getWork fetches
 * /mall/order_list, flattens each order into header, detail and summary rows in mTempListFavor,
 * then calls the task's update(), which moves those rows into mListFavor and redraws the adapter.
 * Each successful cancel, delete, confirm or payment result reruns taskRefresh. onResume rebuilds
 * the adapter and both tasks, and an XMPP receiver is registered between onStart and onStop.
 */
package com.selrivio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.interfaces.KFCallBack;
import com.zaltetro.smack.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.adapter.ShoppingOrderListAdapter;
import com.selrivio.model.Detail;
import com.selrivio.model.Order;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.ShoppingOrderListItem;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingOrderList extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private HttpUtil mAbHttpUtil = null;
	private int pageSize = 10;
	private TaskQueue mTaskQueue = null;
	private ListView plView = null;
	/**
	 * Staging list for one request: getWork fills it, update() drains it into mListFavor, and
	 * get() swaps in a new list before each load.
	 */
	private List<ShoppingOrderListItem> mTempListFavor = new ArrayList<ShoppingOrderListItem>();
	/**
	 * Rows the adapter displays; it holds flattened rows rather than orders, so its size counts
	 * headers, details and summaries together.
	 */
	private List<ShoppingOrderListItem> mListFavor = new ArrayList<ShoppingOrderListItem>();

	/**
	 * Page length sent as the limit query parameter of each order_list request.
	 */
	private int pageSize1 = 10;

	private ShoppingOrderListAdapter adapter;
	/**
	 * Both task fields are assigned only in prepareActions, so they stay null until the first
	 * onResume.
	 */
	private TaskItem taskMore;
	private TaskItem taskRefresh;
	private SwipeRefreshLayout swipeRefreshLayout;

	private TextView mAddOrder;

	public final static int REQ_REFRESH_LIST = 100;
	public final static int REP_REFRESH_LIST = 101;


	private static final int REQUEST_CODE_PAYMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		// Customer-service group id read from the application's FieldConfig settings; updateStatus
		// and the contact button pass it to KFAPIs.
		mGroupId = ((IxlazaAPP) getApplication())
				.getVal("FieldConfig", "groupid");
		setContentView(R.layout.activity_shopping_order_list);
		KFAPIs.visitorLogin(this);
		initViews();

	}

	private void initViews() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.getInstance(this);
		plView = (ListView) findViewById(R.id.mListView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_shopping_order);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		// Posted to the view's queue so the spinner is switched on once the view has been
		// attached.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		// taskRefresh is assigned only in prepareActions, which runs from onResume, so this first
		// start is delayed 500 ms and executes whatever task that method has built by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mTaskQueue.execute(taskRefresh);
			}
		}, 500);


		mAddOrder = (TextView) findViewById(R.id.add_order);
		mAddOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingOrderList.this,ShoppingOrderListAddOrder.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Listens for the three XMPP broadcasts registered in onStart; connection-state changes are
	 * forwarded to updateStatus.
	 */
	private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED")) {
				updateStatus(intent.getIntExtra("new_state", 0));
			} else if (action
					.equals("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED")) {
				String message = intent.getStringExtra("body");
				String mFriendId = StringUtils.parseName(
						intent.getStringExtra("from"));
			} else if (action
					.equals("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
				String onlinestatus = intent.getStringExtra("onlinestatus");
				boolean isOnline = (onlinestatus.equals("online")) ? true
						: false;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED");
		filter.addAction("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		filter.addAction("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
		// Paired with unregisterReceiver in onStop; moving one without the other makes
		// unregisterReceiver throw for a receiver that is not registered.
		registerReceiver(mXmppreceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(mXmppreceiver);
	}

	/**
	 * Accepts states 1 to 6; any other value, including the 0 that getIntExtra returns when
	 * new_state is missing, throws IllegalStateException inside the receiver.
	 */
	private void updateStatus(int status) {

		// only state 3 triggers an online check of the service group
		switch (status) {
		case 1:

			break;
		case 2:

			break;
		case 3:
			KFAPIs.checkKeFuIsOnlineAsync(mGroupId, this);
			break;
		case 4:

			break;
		case 5:

			break;
		case 6:

			break;
		default:
			throw new IllegalStateException();
		}


	}

	/**
	 * Created with the activity on the UI thread, so the tasks' get() methods post getWork through
	 * it and the request is started on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from ShoppingOrderListAddOrder, so the list
		// reloads each time the screen comes back.
		prepareActions();
	}

	/**
	 * Creates a new adapter over mListFavor and both TaskItems, then shows the progress dialog and
	 * starts a refresh. Because the tasks are rebuilt here, code that executes them before the
	 * first onResume sees null.
	 */
	private void prepareActions() {
		adapter = new ShoppingOrderListAdapter(this, mListFavor);
		plView.setAdapter(adapter);
		taskRefresh = new TaskItem();
		taskRefresh.listener = new TaskListener() {
			@Override
			public void update() {
				// Replaces the shown rows with the staged page. getWork calls this directly after
				// parsing, and clearing mTempListFavor afterwards keeps a later update from adding
				// the same rows again.
				removeProgressDialog();
				mListFavor.clear();
				if (mTempListFavor != null && mTempListFavor.size() > 0) {
					mListFavor.addAll(mTempListFavor);
					mTempListFavor.clear();
				}
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void get() {
				try {
					mTempListFavor = new ArrayList<>();
					handler.post(new Runnable() {
						public void run() {
							getWork(0, taskRefresh, true);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		taskMore = new TaskItem();
		taskMore.listener = new TaskListener() {

			@Override
			public void update() {
				if (mTempListFavor != null && mTempListFavor.size() > 0) {
					mListFavor.addAll(mTempListFavor);
					mTempListFavor.clear();
				}
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void get() {
				try {
					mTempListFavor = new ArrayList<ShoppingOrderListItem>();
					handler.post(new Runnable() {
						public void run() {
							getWork(mListFavor.size(), taskMore, false);
						}
					});
				} catch (Exception ex) {
					mTempListFavor.clear();
					showToastInThread(ex.getMessage());
				}
			}
		};
		// The dialog is removed again by update(), onFailure or onFinish of the list request.
		showProgressDialog();
		mTaskQueue.execute(taskRefresh);
	}

	/**
	 * Requests one page starting at skip, limited to pageSize1, so skip 0 gives ?skip=0&limit=10.
	 * On a parsed response it fills mTempListFavor and calls task.listener.update(); isRefresh
	 * makes the parser clear the shown rows first.
	 */
	public void getWork(int skip, final TaskItem task, final boolean isRefresh) {

		YlRequestParams params = new YlRequestParams();

		String httpUrl = IxlazaCst.HOST + "/mall/order_list";
		httpUrl += "?skip=" + skip + "&limit=" + pageSize1;

		mAbHttpUtil.get(httpUrl, params, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, ShoppingOrderList.this,
						new DoResult() {

							@Override
							public void deal(String content) {

								Log.e("content", content);
								try {
									mTempListFavor.clear();

									Gson gson = new Gson();
									// The token describes a single Order, so each array element is
									// deserialized as one order.
									Type listType = new TypeToken<Order>() {
									}.getType();
									JSONObject jsonObject = new JSONObject(
											content);
									JSONArray jsonArrayData = jsonObject
											.getJSONArray("orders");
									int length = jsonArrayData.length();
									int length2 = pageSize1;
									// Cleared only after the orders array has been read, so a
									// response without it keeps the old rows, while a failure on a
									// later order leaves the list empty after the catch block.
									if (isRefresh)
										mListFavor.clear();
									// Each order yields one header row (type 0), one row per
									// detail (type 1) and one summary row (type 2); two orders
									// with three and one details give 5 + 3 = 8 rows.
									for (int i = 0; i < length; i++) {
										ShoppingOrderListItem mModel = new ShoppingOrderListItem();
										mModel.item_type = 0;//根据type显示不同item
										Order order = gson.fromJson(
												jsonArrayData.getString(i),
												listType);
										Log.e("rec", order.deliver_type+"-----");
										mModel.order_id = order.extern_order_id;
										mModel.status_message = order.status_message;
										mModel.order = order;
										mTempListFavor.add(mModel);

										//添加多个物品
										for (int j = 0; j < order.details.size(); j++) {
											// Detail rows copy the order's status and id and the
											// good's is_score flag alongside the detail itself.
											mModel = new ShoppingOrderListItem();
											mModel.order = order;
											mModel.detail = order.details
													.get(j);
											mModel.status = order.status;
											mModel.id = order.id;
											mModel.is_score = order.details
													.get(j).good.is_score;
											mModel.item_type = 1;
											mTempListFavor.add(mModel);
										}

										//添加汇总
										mModel = new ShoppingOrderListItem();
										mModel.item_type = 2;
										// The summary row takes its amount from
										// settlement_detail.pay_amount and repeats the order's
										// ids, status and delivery id.
										mModel.sum = order.settlement_detail.pay_amount;
										mModel.id = order.id;
										mModel.order_id = order.extern_order_id;
										mModel.status = order.status;
										mModel.deliver_id = order.deliver_id;
										mModel.order = order;
										mTempListFavor.add(mModel);
									}
									// Called here on the response callback; this call is what
									// moves the staged rows into the visible list.
									task.listener.update();
								} catch (Exception ex) {
									// Any parsing or mapping failure, such as a null details list
									// or settlement_detail, ends here: staging is emptied, the
									// spinner stops and the message is shown.
									ex.printStackTrace();
									mTempListFavor.clear();
									adapter.notifyDataSetChanged();
									swipeRefreshLayout.setRefreshing(false);
									showToast(ex.getMessage());
								}

							}
						});
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {

				// For the list request the spinner is stopped only here, in update() and in the
				// catch above; onFinish only removes the dialog.
				showToast(error.getMessage());
				removeProgressDialog();
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list after a successful result for this request code, showing the returned
		// pay_result text first.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				Bundle bd = data.getExtras();
				String result = bd.getString("pay_result");
				showToast(result);
				//刷新订单信息
				mTaskQueue.execute(taskRefresh);
			}
		}
	}

	/**
	 * Posts the order id to the cancel endpoint; once CheckResult hands the body to deal, it shows
	 * the server's message and reloads the list. postDeleteId and postConfirmId follow the same
	 * pattern with other endpoints.
	 */
	public void postCancelId(String id) {
		YlRequestParams params = new YlRequestParams();

		String httpUrl = IxlazaCst.HOST + "/mall/inner_order_cancel";
		params.put("id", id);
		HttpUtil.getInstance(this).post(httpUrl, params,
				new YlStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								ShoppingOrderList.this, new DoResult() {
									@Override
									public void deal(String content) {
										try {
											JSONObject jsonObject = new JSONObject(
													content);
											// getString throws when message is absent, in which
											// case nothing is shown and no refresh runs.
											String result = jsonObject
													.getString("message");
											showToast("订单取消" + result);
											//刷新订单信息
											mTaskQueue.execute(taskRefresh);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onStart() {
						// The progress dialog spans the request; both onFailure and onFinish
						// remove it.
						showProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {

						showToast(error.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	/**
	 * Same flow as postCancelId against the delete endpoint; the id comes from the delete button's
	 * String tag.
	 */
	public void postDeleteId(String id) {
		YlRequestParams params = new YlRequestParams();

		String httpUrl = IxlazaCst.HOST + "/mall/inner_order_delete";
		params.put("id", id);
		HttpUtil.getInstance(this).post(httpUrl, params,
				new YlStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								ShoppingOrderList.this, new DoResult() {
									@Override
									public void deal(String content) {
										try {
											JSONObject jsonObject = new JSONObject(
													content);

											String result = jsonObject
													.getString("message");
											showToast("订单删除" + result);
											//刷新订单信息
											mTaskQueue.execute(taskRefresh);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {

						showToast(error.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	/**
	 * Same flow against the finish endpoint, and it also closes the confirm dialog, but only when
	 * the response's message parses.
	 */
	public void postConfirmId(String id) {
		YlRequestParams params = new YlRequestParams();

		String httpUrl = IxlazaCst.HOST + "/mall/inner_order_finish";
		params.put("id", id);
		HttpUtil.getInstance(this).post(httpUrl, params,
				new YlStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								ShoppingOrderList.this, new DoResult() {
									@Override
									public void deal(String content) {
										try {
											JSONObject jsonObject = new JSONObject(
													content);

											String result = jsonObject
													.getString("message");
											showToast("确认收货" + result);
											//刷新订单信息
											mTaskQueue.execute(taskRefresh);
											hideDialog();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {

						showToast(error.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	/**
	 * Holds the most recent confirm dialog; each showDeleteDialog call replaces it, so hideDialog
	 * closes only the latest one.
	 */
	private Dialog alertConfirm;

	public void hideDialog() {
		if(null != alertConfirm){
			alertConfirm.cancel();
		}
	}

	/**
	 * Opens the confirm-receipt dialog: OK posts the button's String tag to postConfirmId, which
	 * closes the dialog on success, and Cancel closes it directly.
	 */
	public void showDeleteDialog(final View view) {
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.alert_confirm_goods, null);
		alertConfirm = new Dialog(
				ShoppingOrderList.this, R.style.dialog_normal);
		alertConfirm.setContentView(textEntryView);
		textEntryView.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postConfirmId((String) view.getTag());
					}
				});
		textEntryView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						hideDialog();

					}

				});
		alertConfirm.show();

	}

	/**
	 * Builds cart entries from the order's details for the return screen; the view's tag must be a
	 * ShoppingOrderListItem whose order is set.
	 */
	public void goodsReturn(View view){
		Order order = ((ShoppingOrderListItem)view.getTag()).order;
		List<ShoppingCart> mListGoods = new ArrayList<>();
		for (int i = 0; i < order.details.size(); i++) {
			Detail detail = order.details.get(i);
			ShoppingCart shoppingCart = new ShoppingCart();
			shoppingCart.good = detail.good;
			shoppingCart.good_id = detail.good_id;
			// The detail's quantity is narrowed to int for the cart entry.
			shoppingCart.num = (int)detail.num;
			shoppingCart.style_index = detail.style_index;
			mListGoods.add(shoppingCart);
		}
		Intent intent = new Intent(this, ActivityGoodsReturn.class);
		Bundle bundle = new Bundle();
		// Sent as one Serializable list under shoppingcart, with the order id as a separate id
		// extra.
		bundle.putSerializable("shoppingcart", (Serializable) mListGoods);
		intent.putExtra("id", order.id);
		intent.putExtras(bundle);
		startActivity(intent);


	}
	private String mGroupId = "";



	/**
	 * Each case reads v.getTag() as a different type: a String delivery id for query, a String
	 * order id for cancel, delete and confirm, an Order for pay, a ShoppingOrderListItem for
	 * return goods, and a String appended to the chat message for contact. A tag of the wrong type
	 * throws ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return: {
			finish();
			break;
		}
		case R.id.m_textview_query: {
			Intent intent = new Intent(ShoppingOrderList.this,
					ActivityQuery.class);
			Bundle bundle = new Bundle();
			bundle.putString("deliverId", (String) v.getTag());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}

		case R.id.m_textview_confirm: {
			showDeleteDialog(v);

			break;
		}

		case R.id.m_textview_cancel: {
			postCancelId((String) v.getTag());

			break;
		}
		case R.id.m_textview_pay: {
			Order orderInfo = (Order) v.getTag();
			Intent intent = new Intent(this, ActivityOrderPay.class);
			intent.putExtra("orderInfo", orderInfo);
			startActivityForResult(intent, 8888);
			break;
		}
		case R.id.m_textview_contact: {
			// Opens a customer chat for mGroupId with a prefilled message built from a string
			// resource plus the tag; the callback methods do nothing.
			KFAPIs.startChat(
					ShoppingOrderList.this,
					mGroupId,
					"客服小秘书",
					getString(R.string.text_alert_msg_3)+(String) v.getTag(),
					Boolean.valueOf(false),
					5,
					null, null,
					Boolean.valueOf(true),
					new KFCallBack() {

						@Override
						public void OnChatActivityTopRightButtonClicked() {

						}

						@Override
						public void OnECGoodsTitleDetailClicked(String goodsTitle) {

						}

						@Override
						public void OnECGoodsPriceClicked(String goodsPrice) {

						}

						@Override
						public void OnECGoodsImageViewClicked(String goodsImageURI) {

						}
					});

			// The chat nickname falls back to the username when the user's nick is empty.
			KFAPIs.setTagNickname(IxlazaAPP.user.nick.equals("")?IxlazaAPP.user.username:IxlazaAPP.user.nick, this);

			break;
		}
		case R.id.m_textview_return_goods://退换货
			goodsReturn(v);

			break;
		case R.id.m_textview_delete: {
			postDeleteId((String) v.getTag());

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

		// Pull-to-refresh reruns the same refresh task; the spinner stops in update(), on failure
		// or in the parse catch block.
		mTaskQueue.execute(taskRefresh);


	}
}
