/*
 * A screen for claiming a reward for a purchased item: it reads the item id and count from the
 * launching intent and loads the user's default delivery address from the server. Each address's
 * province, city and district codes are looked up in the inherited provinceList to get readable
 * names, which are prefixed to the street text before setAddress shows it. Tapping the address
 * opens AddressManagerActivity for a result, and the returned address goes through the same
 * lookup. The claim button posts the item, count, address id and an optional message, then shows
 * the server's message and closes the screen.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.AddressBaseActivity;
import com.ixlaza.downloader.ac.AddressManagerActivity;
import com.selrivio.model.Address;
import com.selrivio.model.ShoppingOrderListItem;
import com.selrivio.model.address.CityModel;
import com.selrivio.model.address.DistrictModel;
import com.selrivio.model.address.ProvinceModel;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class ShoppingYunGouGet extends AddressBaseActivity implements
		View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult; onActivityResult only acts when it comes back
	 * together with REP_ADDRESS as the result code.
	 */
	public static final int REQ_ADDRESS = 110;
	public static final int REP_ADDRESS = 111;

	/**
	 * Shown by setAddress once an address is known; viewAddressNot is the placeholder it hides.
	 * Both open the address picker when tapped.
	 */
	private View viewAddressDefault;
	private View viewAddressNot;

	private String deliverId = "";
	private DecimalFormat df = new DecimalFormat("0.00");
	private ShoppingOrderListItem mItem;

	/**
	 * Starts as an empty Address so onClick and applyDrawback can read mAddress.id before any
	 * address has loaded.
	 */
	private Address mAddress = new Address();

	/**
	 * id and cloud_num come from the intent extras in onCreate and are sent unchanged in the claim
	 * request.
	 */
	private String id = "";
	private int cloud_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);

		setContentView(R.layout.activity_shopping_yungou_get);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_action_get).setOnClickListener(this);

		// Runs before getAddress, whose callback walks the inherited provinceList to turn codes
		// into names.
		initProvinceDatas();

		viewAddressDefault = findViewById(R.id.line1);
		viewAddressNot = findViewById(R.id.rela_1);

		viewAddressDefault.setOnClickListener(this);
		viewAddressNot.setOnClickListener(this);

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		id = getIntent().getExtras().getString("id");

		cloud_num = getIntent().getExtras().getInt("cloud_num");

		getAddress();
	}

	// 获取地址
	public void getAddress() {
		String url = IxlazaCst.HOST + "/mall/default_address";

		YlRequestParams params = new YlRequestParams();

		HttpUtil.getInstance(this).get(url, params,
				new YlStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String result) {
						CheckResult.deal(statusCode, result,
								ShoppingYunGouGet.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											Gson gson = new Gson();
											Type type = new TypeToken<Address>() {
											}.getType();
											// The address is a JSON string under default_address;
											// when Gson yields null, mAddress is reset to an empty
											// object and the placeholder view stays visible.
											mAddress = gson
													.fromJson(
															new JSONObject(
																	result)
																	.getString("default_address"),
															type);
											if (mAddress == null) {
												mAddress = new Address();
												return;
											}
											// city_codes holds codes in order: index 0 is matched
											// against provinces, 1 against that province's cities,
											// 2 against that city's districts. Each loop stops at
											// its first match; for example codes [P1, C3, D7] give
											// the names of P1, C3 and D7.
											if (mAddress.city_codes.size() != 0) {
												// 设置地址
												for (int i = 0; i < provinceList
														.size(); i++) {
													if (mAddress.city_codes
															.get(0)
															.equals(provinceList
																	.get(i)
																	.getCode())) {
														mCurrentProviceName = provinceList
																.get(i)
																.getName();
														List<CityModel> cityList = provinceList
																.get(i)
																.getCityList();
														for (int j = 0; j < cityList
																.size(); j++) {
															if (mAddress.city_codes
																	.get(1)
																	.equals(cityList
																			.get(j)
																			.getCode())) {
																mCurrentCityName = provinceList
																		.get(i)
																		.getCityList()
																		.get(j)
																		.getName();
																List<DistrictModel> districtList = cityList
																		.get(j)
																		.getDistrictList();

																for (int k = 0; k < districtList
																		.size(); k++) {
																	if (mAddress.city_codes
																			.get(2)
																			.equals(districtList
																					.get(k)
																					.getCode())) {
																		mCurrentDistrictName = provinceList
																				.get(i)
																				.getCityList()
																				.get(j)
																				.getDistrictList()
																				.get(k)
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

											// Prefixes the region names to the street text. For
											// example "Prov" + "City" + "Dist" + "Rd 5" becomes
											// "ProvCityDistRd 5", which is the text setAddress
											// displays.
											mAddress.detailed_address = mCurrentProviceName
													+ mCurrentCityName
													+ mCurrentDistrictName
													+ mAddress.detailed_address;
											setAddress();
										} catch (Exception e) {
											// A parse failure only logs, so the screen keeps its
											// previous address view.
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onStart() {
						// The progress dialog spans the request; onFinish removes it whether the
						// call succeeded or failed.
						showProgressDialog();
					}

					@Override
					public void onFailure(int statusCode,
							String responseString, Throwable throwable) {
						showToast(throwable.getMessage());
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	// 申请领奖
	public void applyDrawback() {

		// Posts the claim; mAddress.id is whatever the default or picked address supplied.
		String url = IxlazaCst.HOST + "/mall/cloud_reward_receive";

		EditText edit_reason = (EditText) findViewById(R.id.edit_reason);

		String reason = edit_reason.getText().toString().trim();

		YlRequestParams params = new YlRequestParams();
		params.put("good_id", id);
		params.put("cloud_num", String.valueOf(cloud_num));
		params.put("address_id", mAddress.id);
		// The message is sent only when the trimmed text is non-empty.
		if (reason != null && reason.length() != 0) {
			params.put("message", reason);
		}

		HttpUtil.getInstance(this).post(url, params,
				new YlStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String result) {
						CheckResult.deal(statusCode, result,
								ShoppingYunGouGet.this, new DoResult() {

									@Override
									public void deal(String result) {
										try {
											JSONObject object = new JSONObject(
													result);

											String message = object
													.getString("message");
											// Shows the server's message, then closes the screen;
											// if the message field is missing, the exception is
											// only logged and the screen stays open.
											showToast(message);

											finish();

										} catch (Exception e) {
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
					public void onFailure(int statusCode,
							String responseString, Throwable throwable) {
						showToast(throwable.getMessage());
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
		if (requestCode == REQ_ADDRESS & resultCode == REP_ADDRESS) {
			if (data != null && data.getExtras() != null) {
				mAddress = (Address) data.getExtras().getSerializable("address");

				// Clearing the names first means a level whose code is not found shows as empty
				// instead of keeping a name from an earlier address.
				mCurrentProviceName = "";
				mCurrentCityName = "";
				mCurrentDistrictName = "";
				if (mAddress.city_codes.size() != 0) {

					// 设置地址
					for (int i = 0; i < provinceList.size(); i++) {
						if (mAddress.city_codes.get(0).equals(
								provinceList.get(i).getCode())) {
							mCurrentProviceName = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i)
									.getCityList();
							for (int j = 0; j < cityList.size(); j++) {
								if (mAddress.city_codes.get(1).equals(
										cityList.get(j).getCode())) {
									mCurrentCityName = provinceList.get(i)
											.getCityList().get(j).getName();
									List<DistrictModel> districtList = cityList
											.get(j).getDistrictList();

									for (int k = 0; k < districtList.size(); k++) {
										if (mAddress.city_codes.get(2).equals(
												districtList.get(k).getCode())) {
											mCurrentDistrictName = provinceList
													.get(i).getCityList()
													.get(j).getDistrictList()
													.get(k).getName();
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

				// Same prefixing as in getAddress, applied to the address returned by the picker.
				mAddress.detailed_address = mCurrentProviceName
						+ mCurrentCityName + mCurrentDistrictName
						+ mAddress.detailed_address;
				setAddress();
			}
		}

	}

	public void setAddress() {
		// Always switches to the filled view, even when consignee or mobile are empty.
		viewAddressDefault.setVisibility(View.VISIBLE);
		viewAddressNot.setVisibility(View.GONE);

		TextView userName = (TextView) viewAddressDefault
				.findViewById(R.id.text_user_name);
		TextView phone = (TextView) viewAddressDefault
				.findViewById(R.id.text_phone);
		TextView address = (TextView) viewAddressDefault
				.findViewById(R.id.text_address);

		userName.setText(mAddress.consignee);
		phone.setText(mAddress.mobile);
		address.setText(mAddress.detailed_address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;

		case R.id.line1:
		case R.id.rela_1:
			Intent intent = new Intent(this, AddressManagerActivity.class);
			// Opens the manager in non-manage mode with the current address id, and its result
			// comes back through onActivityResult under REQ_ADDRESS.
			intent.putExtra("isManageMode", false);
			if (mAddress != null) {
				intent.putExtra("id", mAddress.id);
			}
			startActivityForResult(intent, REQ_ADDRESS);
			break;

		case R.id.btn_action_get:
			// Sends the claim with whatever address is currently held; no address check happens
			// here first.
			applyDrawback();
			break;

		default:
			break;
		}
	}
}
