/*
 * Shows the user's shipping addresses fetched from the server and either manages them (edit,
 * delete, set default, create) or, in selection mode, returns the chosen one to the caller.
 * onCreate loads province data, wires the views, then builds the adapter and two task items; a
 * delayed task run fetches the list. getNotice parses the "addresses" array, stages it in
 * noticeData_new, resolves each address's province/city/district codes to names, and has the
 * task's update() copy the staged list into noticeData, which the adapter shows. Leaving the
 * screen sets result 111 with an "address" extra before finishing.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.activity.AddressCreate;
import com.selrivio.adapter.AddressManageAdapter;
import com.selrivio.model.Address;
import com.selrivio.model.address.CityModel;
import com.selrivio.model.address.DistrictModel;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description ：收货地址信息
 */
public class AddressManagerActivity extends AddressBaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The adapter is built on this same list instance, so it is only cleared and refilled in
	 * place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Address> noticeData = new ArrayList<Address>();
	/**
	 * Staging buffer filled by getNotice and drained by each task's update(); it is cleared after
	 * use rather than nulled, so the swipe refresh can call getNotice without get() first
	 * re-creating it.
	 */
	private List<Address> noticeData_new = new ArrayList<Address>();
	private TaskQueue mTaskQueue = null;
	private TaskItem taskNoticeRefresh;
	private TaskItem taskNoticeMore;
	private static int pageSize = 20;

	/** 地址列表 **/
	private ListView plViewNotice = null;
	private AddressManageAdapter adapter;
	/**
	 * Created during construction on the UI thread, so the runnables posted to it run getNotice on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private boolean isManageMode;
	private String strCancel = "";
	private String strEdit = "";
	/**
	 * True when the last fetch returned no addresses; the header's create action passes it as
	 * "is_default", so a first address can start as the default.
	 */
	private boolean isDefault = false;

	/**
	 * Replaced in initViews by the "id" extra, which is null when the caller passed none; null
	 * selects the default-address path on exit, and a non-empty value marks and reselects that
	 * address.
	 */
	private String addrId = "";

	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_manage_address);

		SystemStatus.setStatus(this, findViewById(R.id.status));

		// Province data must be loaded before any response arrives, because getNotice resolves
		// codes against provinceList.
		initProvinceDatas();
		initViews();
		prepareActions();
	}

	private void initViews() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		mTaskQueue = TaskQueue.getInstance();
		plViewNotice = (ListView) findViewById(R.id.mListView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_address_manager);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		// The runnable reads taskNoticeRefresh only when it fires 500 ms later; by then
		// prepareActions, which runs after initViews in onCreate, has assigned it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mTaskQueue.execute(taskNoticeRefresh);
			}
		} , 500);
		strEdit = getString(R.string.text_setfavorite3);
		strCancel = getString(R.string.text_wancheng);
		View headView = LayoutInflater.from(this).inflate(R.layout.view_manager_address_header, null);
		headView.setOnClickListener(this);
		plViewNotice.addHeaderView(headView);
		try {
			addrId = getIntent().getStringExtra("id");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@SuppressWarnings("unused")
	private void setListViewAnimation() {
		LayoutAnimationController lac = ListViewAnimation.getListAnim();
		plViewNotice.setLayoutAnimation(lac);
	}

	private void prepareActions() {

		// Defaults to selection mode when the extra is absent; manage mode hides the edit button.
		isManageMode = this.getIntent().getBooleanExtra("isManageMode", false);
		if (isManageMode) {// 地址管理页
			findViewById(R.id.btn_edit).setVisibility(View.GONE);
		} else {// 地址选择页
			((TextView) findViewById(R.id.text_title)).setText(getString(R.string.mall_address_title_select));
		}
		adapter = new AddressManageAdapter(this, noticeData, isManageMode);
		plViewNotice.setAdapter(adapter);
		
		
		taskNoticeRefresh = new TaskItem();

		// Refresh result: replaces the whole visible list with the staged one and stops the
		// spinner.
		taskNoticeRefresh.listener = new TaskListener() {

			@Override
			public void update() {
				removeProgressDialog();
				noticeData.clear();
				if (noticeData_new != null && noticeData_new.size() > 0) {
					noticeData.addAll(noticeData_new);
					noticeData_new.clear();
				}
				adapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}

			// Re-creates the buffer and defers the request to the UI thread; the response handler,
			// not this method, calls update().
			@Override
			public void get() {
				try {
					noticeData_new = new ArrayList<Address>();
					handler.post(new Runnable() {
						public void run() {
							getNotice(taskNoticeRefresh, true);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		taskNoticeMore = new TaskItem();

		// Paging variant: appends the staged entries to the visible list instead of replacing it.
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

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void getNotice(final TaskItem item, final boolean isRefresh) {
		YlRequestParams params = new YlRequestParams();
		String url = IxlazaCst.HOST + "/mall/address_list";
		final RJsonReqHandler responseHandler = new RJsonReqHandler(new HashMap<String, Object>()) {
			@Override
			public void ReqYes(Object obj, final String result) {
				try {
					Gson gsonObj = new Gson();
					Type listType = new TypeToken<ArrayList<Address>>() {}.getType();

					JSONObject json = new JSONObject(result);
					String jArray = json.getString("addresses");
					// On refresh the visible list is emptied here, before parsing, so a failure
					// later in this block leaves it empty.
					if (isRefresh) {
						noticeData.clear();
					}

					ArrayList<Address> list = (ArrayList<Address>) gsonObj.fromJson(jArray, listType);
					// An empty list from the server is recorded so the next created address can be
					// offered as the default.
					isDefault = list.size() == 0;
					noticeData_new.addAll(list);

					// For each address, city_codes is read as province, city, district codes in
					// that order; each level is searched only inside the match of the level above,
					// and each loop breaks on its first match.
					for (int i = 0; i < noticeData_new.size(); i++) {
						// The shared name fields are reset per address so names from the previous
						// address never carry over when a code has no match.
						mCurrentProviceName = "";
						mCurrentCityName = "";
						mCurrentDistrictName = "";
						if (noticeData_new.get(i).city_codes.size() != 0) {
							for (int k = 0; k < provinceList.size(); k++) {
								if (noticeData_new.get(i).city_codes.get(0).equals(provinceList.get(k).getCode())) {
									mCurrentProviceName = provinceList.get(k).getName();
									List<CityModel> cityList = provinceList.get(k).getCityList();
									for (int c = 0; c < cityList.size(); c++) {
										if (noticeData_new.get(i).city_codes.get(1).equals(cityList.get(c).getCode())) {
											mCurrentCityName = provinceList.get(k).getCityList().get(c).getName();
											List<DistrictModel> districtList = cityList.get(c).getDistrictList();
											for (int d = 0; d < districtList.size(); d++) {
												if (noticeData_new.get(i).city_codes.get(2).equals(
														districtList.get(d).getCode())) {
													mCurrentDistrictName = provinceList.get(k).getCityList().get(c)
															.getDistrictList().get(d).getName();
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
						// Example: codes matching names "P", "C", "D" with detailed_address "X"
						// give "PCDX"; with an unknown province code all three names stay empty
						// and only "X" is shown.
						noticeData_new.get(i).displayAddress = mCurrentProviceName + mCurrentCityName
								+ mCurrentDistrictName + noticeData_new.get(i).detailed_address;
					}

					// Flags the address the caller passed in so the adapter can show it as
					// selected.
					if (addrId != null && addrId.length() > 0) {
						for (int i = 0; i < noticeData_new.size(); i++) {
							Address order = noticeData_new.get(i);
							if (order.id.equals(addrId)) {
								order.isSelected = true;
							}
						}
					}

					// Hands off to the task's update(), which moves the staged entries into
					// noticeData and refreshes the adapter.
					item.listener.update();
				} catch (Exception e) {
					// Drops partly parsed data and stops the spinner so the list does not stay in
					// loading state.
					noticeData_new.clear();
					adapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);
					e.printStackTrace();
				}
			}

			@Override
			public void ReqNo(Object obj, SPException error) {
				showToast("请求失败");
				swipeRefreshLayout.setRefreshing(false);
			}

		};
		HttpUtil.newIntance().get(this, url, responseHandler);
	}

	/**
	 * Matches by id only, so a stub Address carrying just an id works; the match becomes the
	 * result and all other entries are deselected.
	 */
	public void setSelect(Address _noticeData) {
		boolean isSelect = false;
		for (int i = 0; i < noticeData.size(); i++) {
			Address order = noticeData.get(i);
			if (_noticeData.id.equals(order.id)) {
				order.isSelected = true;
				isSelect = true;
				setData(order);
			} else {
				order.isSelected = false;
			}
		}
		// With no match, the entry whose is_default is "true" becomes the result; an empty list
		// returns null, and a non-empty list with no default sets no result at all.
		if (!isSelect) {
			if (noticeData != null && noticeData.size() > 0) {
				for (int i = 0; i < noticeData.size(); i++) {
					Address order = noticeData.get(i);
					if ("true".equals(order.is_default)) {
						setData(order);
						break;
					}
				}
			} else {
				setData(null);
			}
		}

		adapter.notifyDataSetChanged();
		finish();

	}

	/**
	 * Result code 111 with the address under "address"; a null address is put as a null extra.
	 */
	private void setData(Address _data) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", _data);
		intent.putExtras(bundle);
		this.setResult(111, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaving with a known id reselects it so the caller gets the current copy of that
			// address, or the default if it was deleted.
			if (addrId != null) {
				Address order = new Address();
				order.id = addrId;
				setSelect(order);
			} else {
				if (noticeData != null && noticeData.size() > 0) {
					for (int i = 0; i < noticeData.size(); i++) {
						Address order = noticeData.get(i);
						if ("true".equals(order.is_default)) {
							setData(order);
							break;
						}
					}
				}
				finish();
			}
			// Returning true consumes the back key, so finishing happens only through the calls
			// above.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_return:
			if (addrId != null) {
				Address order = new Address();
				order.id = addrId;
				setSelect(order);
			} else {
				if (noticeData != null && noticeData.size() > 0) {
					for (int i = 0; i < noticeData.size(); i++) {
						Address order = noticeData.get(i);
						if ("true".equals(order.is_default)) {
							setData(order);
							break;
						}
					}
				}
				finish();
			}
			break;
		case R.id.btn_edit:
			// Toggles the adapter's edit controls and swaps the button label between strEdit and
			// strCancel.
			if (adapter.isVisible) {
				adapter.isVisible = false;
				adapter.notifyDataSetChanged();
				((Button) findViewById(R.id.btn_edit)).setText(strEdit);
			} else {
				adapter.isVisible = true;
				adapter.notifyDataSetChanged();
				((Button) findViewById(R.id.btn_edit)).setText(strCancel);
			}
			break;
		case R.id.lv_parent:
			// In manage mode tapping a row does nothing; in selection mode the row's tag Address
			// is returned and the screen closes.
			if (isManageMode) {// 管理模式
				return;
			}
			setSelect((Address) arg0.getTag());
			break;
		case R.id.text_edit:
			Intent intent = new Intent(this, AddressCreate.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("addressEdit", (Serializable) arg0.getTag());
			intent.putExtra("isCreate", false);
			intent.putExtras(bundle);// 可选：edit编辑或create新建
			startActivityForResult(intent, REQ_NEW_ADDRESS);
			break;
		case R.id.lv_set_default:
			// Tapping the default entry again sends no request.
			if (((Address) arg0.getTag()).is_default.equals("true")) {
				return;
			}
			setDefault((Address) arg0.getTag());
			break;
		case R.id.text_delete:
			deleteAddress((Address) arg0.getTag());
			break;
		// Header row: opens the create screen, passing whether the list was empty.
		case R.id.view_manager_address_header:
			Intent intentNew = new Intent(this, AddressCreate.class);
			intentNew.putExtra("is_default", isDefault);
			intentNew.putExtra("isCreate", true);// 可选：edit编辑或create新建
			startActivityForResult(intentNew, REQ_NEW_ADDRESS);
			break;
		default:
			break;
		}
	}


	/**
	 * On success the entry is removed locally and the list is not fetched again.
	 */
	public void deleteAddress(final Address _address) {
		showProgressDialog();
		String url = IxlazaCst.HOST + "/mall/address_delete";
		final Map<String, Object> params = new HashMap<>();
		params.put("id", _address.id);
		final RJsonReqHandler responseHandler = new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object obj, final String result) {
				try {
					noticeData.remove(_address);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					removeProgressDialog();
				}
			}

			@Override
			public void ReqNo(Object obj, SPException error) {
				showToast("请求失败");
				removeProgressDialog();
			}
		};
		HttpUtil.newIntance().post(this,url, params, responseHandler);

	}

	/**
	 * Sends the address's existing fields with is_default "true", then on success reloads the
	 * whole list so every entry's is_default comes from the server instead of patching it locally.
	 */
	public void setDefault(final Address _address) {
		showProgressDialog();
		String url = IxlazaCst.HOST + "/mall/address_edit";
		final Map<String, Object> params = new HashMap<>();
		params.put("consignee", _address.consignee);
		params.put("mobile", _address.mobile);
		params.put("detailed_address", _address.detailed_address);
		params.put("is_default", "true");
		params.put("id", _address.id);
		final RJsonReqHandler responseHandler = new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object obj, final String result) {
				try {
					mTaskQueue.execute(taskNoticeRefresh);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					removeProgressDialog();
				}
			}

			@Override
			public void ReqNo(Object obj, SPException error) {
				showToast("请求失败");
				removeProgressDialog();
			}
		};
		HttpUtil.newIntance().post(this,url, params, responseHandler);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 根据上面发送过去的请求码来区别
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// The returned address is not used; the list is fetched again instead.
		case REQ_NEW_ADDRESS:
			// Only a REP_NEW_ADDRESS result with extras triggers a reload; a cancelled create
			// screen leaves the list unchanged.
			if (resultCode == REP_NEW_ADDRESS) {
				if (intent != null && intent.getExtras() != null) {
					Bundle bundle = intent.getExtras();
					Address address = (Address) bundle.getSerializable("address");
					mTaskQueue.execute(taskNoticeRefresh);
				}
			}
			break;
		}
	}

	/**
	 * Request code for the create/edit screen; REP_NEW_ADDRESS is the result code that screen is
	 * expected to return on success.
	 */
	public static final int REQ_NEW_ADDRESS = 100;
	public static final int REP_NEW_ADDRESS = 101;

	@Override
	public void onRefresh() {
		// Swipe refresh calls getNotice directly, bypassing the task queue and get(), and relies
		// on noticeData_new still being a non-null list.
		getNotice(taskNoticeRefresh, true);
	}
}
