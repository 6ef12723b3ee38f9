/*
 * Lists the user's mall shipping addresses in a pull-to-refresh list and lets them add, edit,
 * delete, set a default or, outside manage mode, pick one to return to the caller. onCreate loads
 * region data, builds the views, then prepareActions builds the adapter and two TaskItems. Each
 * task's get() posts getNotice to the main handler. getNotice parses the server reply into
 * noticeData_new, turns region codes into names and marks the address named by the "id" extra. It
 * then calls the task's update(), which moves the staged rows into noticeData, the list the
 * adapter shows. Edits and creations return through onActivityResult, which reruns the refresh
 * task.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.AddressBaseActivity;
import com.selrivio.adapter.AddressManageAdapter;
import com.selrivio.model.Address;
import com.selrivio.model.address.CityModel;
import com.selrivio.model.address.DistrictModel;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressManager extends AddressBaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private AddressManageAdapter adapter;// 地址适配器
	/**
	 * Rows the adapter displays; the adapter holds this same list, so it must be changed in place
	 * and followed by notifyDataSetChanged.
	 */
	private List<Address> noticeData = new ArrayList<Address>();// 地址数据
	/**
	 * Staging list that getNotice fills and a task's update() drains into noticeData and then
	 * clears.
	 */
	private List<Address> noticeData_new = new ArrayList<Address>();// 新加载的地址数据

	private TaskQueue mTaskQueue = null;
	private HttpUtil mAbHttpUtil = null;
	private ListView plViewNotice = null;
	private static int pageSize = 20;

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set from the "isManageMode" extra; when true, rows cannot be picked and the edit toggle is
	 * hidden.
	 */
	private boolean isManageMode;
	private Handler handler = new Handler();

	// 循环任务
	private TaskItem taskNoticeRefresh;// 更新任务
	private TaskItem taskNoticeMore;// 查询更多任务

	/**
	 * Request code used both for creating and for editing an address.
	 */
	public final static int REQ_NEW_ADDRESS = 100;
	/**
	 * Result code the create/edit screen must return for the list to be reloaded.
	 */
	public final static int REP_NEW_ADDRESS = 101;
	private String strCancel = "";
	private String strEdit = "";
	/**
	 * True when the last fetch returned no addresses; sent to the create screen as "is_default".
	 */
	private boolean isDefault = false;
	/**
	 * Id of the address to show as selected, read from the "id" extra.
	 */
	private String addrId = "";

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_manage_address);
		// Region data is loaded before any fetch, because getNotice looks up each address's codes
		// in provinceList.
		initProvinceDatas();
		initViews();

		// Must follow initViews: it needs plViewNotice and creates taskNoticeRefresh, which the
		// delayed runnable in initViews reads.
		prepareActions();

	}

	// 初始化视图
	private void initViews() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		mTaskQueue = TaskQueue.getInstance();
		mAbHttpUtil = HttpUtil.getInstance(this);
		plViewNotice = (ListView) findViewById(R.id.mListView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_address_manager);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		// Posted so the spinner is set after the layout is attached.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);

			}
		});
		// taskNoticeRefresh is assigned in prepareActions, which onCreate runs synchronously right
		// after initViews, so it is set before this 500 ms delay ends.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mTaskQueue.execute(taskNoticeRefresh);
			}
		}, 500L);
		strEdit = getString(R.string.text_setfavorite3);
		strCancel = getString(R.string.text_wancheng);
		// The header row acts as the "add address" button; onClick matches its root id.
		View header = LayoutInflater.from(this).inflate(
				R.layout.view_manager_address_header, null);
		header.setOnClickListener(this);
		plViewNotice.addHeaderView(header);

		try {
			// Absent extra gives null, which getNotice checks before marking a selection.
			addrId = getIntent().getStringExtra("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareActions() {
		isManageMode = getIntent().getBooleanExtra("isManageMode", false);
		if (isManageMode) {
			findViewById(R.id.btn_edit).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.text_title))
					.setText(getString(R.string.mall_address_title_select));

		}
		adapter = new AddressManageAdapter(AddressManager.this, noticeData,
				isManageMode);
		plViewNotice.setAdapter(adapter);
		// 更新
		taskNoticeRefresh = new TaskItem();
		// Refresh task: update() replaces the shown rows with the staged ones, so an empty fetch
		// leaves the list empty, and it always stops the spinner.
		taskNoticeRefresh.listener = new TaskListener() {
			@Override
			public void update() {
				removeProgressDialog();
				noticeData.clear();
				if (noticeData_new != null && noticeData_new.size() > 0) {
					noticeData.addAll(noticeData_new);
					adapter.notifyDataSetChanged();
					noticeData_new.clear();
				}
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void get() {
				try {
					// A fresh staging list per run, so rows from an earlier run cannot be appended
					// twice.
					noticeData_new = new ArrayList<Address>();
					handler.post(new Runnable() {

						@Override
						public void run() {
							getNotice(taskNoticeRefresh, true);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// 加载更多
		taskNoticeMore = new TaskItem();
		// Load-more task: update() appends staged rows without clearing, and leaves the spinner
		// untouched.
		taskNoticeMore.listener = new TaskListener() {

			@Override
			public void update() {
				if (noticeData_new != null && noticeData_new.size() > 0) {
					noticeData.addAll(noticeData_new);
					adapter.notifyDataSetChanged();
					noticeData_new.clear();
				}
			}

			@Override
			public void get() {
				try {
					noticeData_new = new ArrayList<Address>();
					handler.post(new Runnable() {

						@Override
						public void run() {
							getNotice(taskNoticeMore, false);
						}
					});
				} catch (Exception e) {
					noticeData_new.clear();
					showToastInThread(e.getMessage());

				}
			}
		};
	}

	/**
	 * Makes one GET to /mall/address_list with no parameters, so every address arrives in a single
	 * reply. CheckResult.deal hands the body to the DoResult callback. onRefresh calls this
	 * directly without get(); the staging list is still empty then because update() clears it
	 * after each move.
	 */
	public void getNotice(final TaskItem task, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/mall/address_list";
		mAbHttpUtil.get(url, params, new YlStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, final String content) {
				CheckResult.deal(statusCode, content, AddressManager.this,
						new DoResult() {

							@Override
							public void deal(String result) {
								try {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<Address>>() {
									}.getType();
									// The reply is a JSON object whose "addresses" field holds the
									// address array.
									String logData = new JSONObject(result)
											.getString("addresses");
									// A refresh empties the shown rows at once; update() clears
									// them again before copying.
									if (isRefresh) {
										noticeData.clear();
									}
									ArrayList<Address> datas = gson.fromJson(
											logData, type);
									isDefault = datas.size() == 0;

									noticeData_new.addAll(datas);

									// For each row, city_codes[0] is matched to a province, [1] to
									// a city in that province and [2] to a district in that city,
									// each by linear search stopping at the first match. A level
									// with no match leaves it and deeper names empty. For example
									// codes [P, C, D] where P and C match but D does not give
									// displayAddress = province name + city name +
									// detailed_address.
									for (int i = 0; i < noticeData_new.size(); i++) {
										// The mCurrent* fields are shared with the base class, so
										// they are reset per row to keep the previous row's names
										// from leaking in.
										mCurrentProviceName = "";
										mCurrentCityName = "";
										mCurrentDistrictName = "";
										if (noticeData_new.get(i).city_codes
												.size() != 0) {
											for (int j = 0; j < provinceList
													.size(); j++) {
												if (noticeData_new.get(i).city_codes
														.get(0)
														.equals(provinceList
																.get(j)
																.getCode())) {
													mCurrentProviceName = provinceList
															.get(j).getName();
													List<CityModel> cityModel = provinceList
															.get(j)
															.getCityList();
													for (int k = 0; k < cityModel
															.size(); k++) {
														if (noticeData_new
																.get(i).city_codes
																.get(1)
																.equals(cityModel
																		.get(k)
																		.getCode())) {
															mCurrentCityName = provinceList
																	.get(j)
																	.getCityList()
																	.get(k)
																	.getName();
															List<DistrictModel> districtModel = cityModel
																	.get(k)
																	.getDistrictList();
															for (int m = 0; m < districtModel
																	.size(); m++) {
																if (noticeData_new
																		.get(i).city_codes
																		.get(2)
																		.equals(districtModel
																				.get(m)
																				.getCode())) {
																	mCurrentDistrictName = provinceList
																			.get(j)
																			.getCityList()
																			.get(k)
																			.getDistrictList()
																			.get(m)
																			.getName();
																	break;
																}
															}
															break;
														}
													}
													break;
												}
											}
										} else {
											mCurrentProviceName = "";
											mCurrentCityName = "";
											mCurrentDistrictName = "";
										}
										// Names and detail are joined with no separator.
										noticeData_new.get(i).displayAddress = (mCurrentProviceName
												+ mCurrentCityName
												+ mCurrentDistrictName + noticeData_new
												.get(i).detailed_address);
									}

									if (addrId != null && addrId.length() > 0) {
										for (int i = 0; i < noticeData_new
												.size(); i++) {
											Address itemData = noticeData_new
													.get(i);
											if (itemData.id.equals(addrId)) {
												itemData.isSelected = true;
											} 
										}
									}
									// Runs on the main thread, since get() posted this request
									// through the handler.
									task.listener.update();

								} catch (Exception e) {
									e.printStackTrace();
									noticeData_new.clear();
									// Still calling update() stops the spinner; for the refresh
									// task it also leaves the list empty.
									task.listener.update();
									showToast(e.getMessage());
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Failure keeps the current rows and only stops the spinner.
				showToast(error.getMessage());
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Marks the row whose id matches and unmarks the rest, returns the matching row under
	 * "address" with result code 111, then closes. If no id matches, the screen closes without
	 * setting a result.
	 */
	public void setSelect(Address mData) {
		for (int i = 0; i < noticeData.size(); i++) {
			Address itemData = noticeData.get(i);
			if (mData.id.equals(itemData.id)) {
				itemData.isSelected = true;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", itemData);
				intent.putExtras(bundle);
				setResult(111, intent);
			} else {
				itemData.isSelected = false;
			}
		}
		adapter.notifyDataSetChanged();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Besides this screen's buttons, it handles the ids of views inside adapter rows, whose
		// tag is read as that row's Address.
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.view_manager_address_header:
			Intent intent = new Intent(AddressManager.this, AddressCreate.class);
			intent.putExtra("is_default", isDefault);
			intent.putExtra("isCreate", true);
			startActivityForResult(intent, REQ_NEW_ADDRESS);
			break;
		case R.id.btn_edit:
			// Toggles the adapter's edit controls and swaps the button label between the two
			// strings read in initViews.
			if (adapter.isVisible) {
				adapter.isVisible = false; // 不可见
				adapter.notifyDataSetChanged();
				Button btn_edit = (Button) findViewById(R.id.btn_edit);
				btn_edit.setText(strEdit);
			} else {
				adapter.isVisible = true; // 可见
				adapter.notifyDataSetChanged();
				Button btn_edit = (Button) findViewById(R.id.btn_edit);
				btn_edit.setText(strCancel);
			}
			break;
		case R.id.lv_parent:
			// Picking an address is only allowed when the screen was not opened in manage mode.
			if (isManageMode) {
				return;
			}
			setSelect((Address) v.getTag());
			break;
		case R.id.text_edit:
			Intent intent1 = new Intent(AddressManager.this,
					AddressCreate.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("addressEdit", (Address) v.getTag());
			intent1.putExtra("isCreate", false);
			intent1.putExtras(bundle);
			startActivityForResult(intent1, REQ_NEW_ADDRESS);
			break;
		case R.id.lv_set_default:
			// is_default is a string; a row already marked "true" is not sent again.
			if (((Address) v.getTag()).is_default.equals("true")) {
				return;
			}
			setDefault((Address) v.getTag());
			break;
		case R.id.text_delete:
			deleteAddress((Address) v.getTag());
			break;
		}

	}

	/**
	 * Posts the id to /mall/address_delete and, only on success, removes the row locally with
	 * List.remove, which matches by equals, without re-fetching.
	 */
	public void deleteAddress(final Address addr) {
		String url = IxlazaCst.HOST + "/mall/address_delete";
		YlRequestParams thirdParams = new YlRequestParams();
		thirdParams.put("id", addr.id);
		mAbHttpUtil.post(url, thirdParams, new YlStringHttpResponseListener() {
			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, AddressManager.this,
						new DoResult() {

							@Override
							public void deal(String result) {
								try {
									noticeData.remove(addr);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	/**
	 * Resends the row's consignee, mobile and detailed address with is_default "true" to
	 * /mall/address_edit. On success it reruns the refresh task so every row's default flag comes
	 * from the server.
	 */
	public void setDefault(final Address addr) {
		final String url = IxlazaCst.HOST + "/mall/address_edit";
		YlRequestParams thirdParams = new YlRequestParams();
		thirdParams.put("consignee", addr.consignee);
		thirdParams.put("mobile", addr.mobile);
		thirdParams.put("detailed_address", addr.detailed_address);
		thirdParams.put("is_default", "true");
		thirdParams.put("id", addr.id);
		HttpUtil.getInstance(this).post(url, thirdParams,
				new YlStringHttpResponseListener() {
					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								AddressManager.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											mTaskQueue
													.execute(taskNoticeRefresh);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a REP_NEW_ADDRESS result carrying extras triggers a reload; the list is fetched
		// again from the server.
		if (requestCode == REQ_NEW_ADDRESS && resultCode == REP_NEW_ADDRESS) {
			if (data != null && data.getExtras() != null) {
				Address addr = (Address) data.getExtras().getSerializable(
						"address");
				mTaskQueue.execute(taskNoticeRefresh);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Runs the request at once on the calling thread, bypassing the task queue used elsewhere.
		getNotice(taskNoticeRefresh, true);
	}
}
