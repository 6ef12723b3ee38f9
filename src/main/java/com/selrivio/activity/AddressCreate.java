/*
 * Provides a form for creating or editing a delivery address, with a three-level province, city
 * and district wheel picker. onCreate binds the wheels and registers this class for their change
 * events. It then fills the province wheel and cascades to cities and districts, and finally reads
 * the intent. The "isCreate" extra chooses the title and endpoint, and a serialized "addressEdit"
 * Address pre-fills the fields and wheel positions. Wheel changes update the current names and zip
 * code kept by the base class, and the summary text. Submitting validates input, skips an
 * unchanged edit, and posts the form.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.AddressBaseActivity;
import com.ixlaza.downloader.util.Emoji;
import com.ixlaza.downloader.util.RegexTools;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.model.Address;
import com.selrivio.model.address.CityModel;
import com.selrivio.model.address.DistrictModel;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.view.kankan.wheel.widget.OnWheelChangedListener;
import com.selrivio.view.kankan.wheel.widget.WheelView;
import com.selrivio.view.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.List;

public class AddressCreate extends AddressBaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private TextView mAddressTextView;
	private Address addrUpdate;
	private boolean isCreate;
	// 省份、城市和地区的WheelView
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	/**
	 * Wheel positions found from the edited address's codes; they stay 0 when no match is found.
	 */
	private int provinceIndex, cityIndex, districtIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_create_address);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		setUpViews();
		setUpListener();
		setUpData();
		initView();

	}

	private void initView() {
		Intent intent = this.getIntent();
		// Defaults to false, so without this extra the screen runs in edit mode.
		isCreate = intent.getBooleanExtra("isCreate", false);
		if (isCreate) {
			((TextView) findViewById(R.id.text_title)).setText(getString(R.string.mall_address_create_title2));
		}
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		mAddressTextView = (TextView) findViewById(R.id.tv_address);
		mAddressTextView.setOnClickListener(this);
		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				addrUpdate = (Address) bundle.getSerializable("addressEdit");
				if (addrUpdate != null) {
					EditText name = (EditText) findViewById(R.id.edit_name);
					EditText mobile = (EditText) findViewById(R.id.edit_mobile);
					EditText address = (EditText) findViewById(R.id.edit_addr);
					name.setText(addrUpdate.consignee);
					mobile.setText(addrUpdate.mobile);
					address.setText(addrUpdate.detailed_address);
					// With no codes, the method returns before the summary text is set, so
					// checkInput later requires the user to open the picker.
					if (addrUpdate.city_codes.size() == 0) {
						return;
					}

					// Codes are matched in order (province, city, district), and each level is
					// searched only inside the match found one level up.
					for (int i = 0; i < provinceList.size(); i++) {
						if (addrUpdate.city_codes.get(0).equals(provinceList.get(i).getCode())) {
							provinceIndex = i;
							List<CityModel> citys = provinceList.get(i).getCityList();
							for (int j = 0; j < citys.size(); j++) {
								if (addrUpdate.city_codes.get(1).equals(citys.get(j).getCode())) {
									cityIndex = j;
									List<DistrictModel> dis = citys.get(j).getDistrictList();
									for (int z = 0; z < dis.size(); z++) {
										if (addrUpdate.city_codes.get(2).equals(dis.get(z).getCode())) {
											districtIndex = z;
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}

					// The summary text uses the names current at this point, which come from
					// setUpData.
					mAddressTextView.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);

					mViewProvince.setCurrentItem(provinceIndex);
					mViewCity.setCurrentItem(cityIndex);
					mViewDistrict.setCurrentItem(districtIndex);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast. Example: name "A"
	 * passes the empty check, then fails the minimum length of 2 and shows msg_3.
	 */
	private boolean checkInput(String name, String phone, String addr) {
		if (name == null || name.length() == 0) {
			showToast(R.string.mall_address_msg_1);
			return false;
		}
		if (addr == null || addr.length() == 0) {
			showToast(R.string.mall_address_msg_2);
			return false;
		}
		// Lengths come from YlStrUtil.getLength rather than String.length; names must be 2 to 20,
		// addresses 2 to 500.
		int LengthName = YlStrUtil.getLength(name);
		if (LengthName < 2) {
			showToast(R.string.mall_address_msg_3);
			return false;
		}
		if (LengthName > 20) {
			showToast(R.string.mall_address_msg_4);
			return false;
		}
		int LengthAddr = YlStrUtil.getLength(addr);
		if (LengthAddr < 2) {
			showToast(R.string.mall_address_msg_5);
			return false;
		}
		if (RegexTools.mobilePhoneInvidate(phone) == false) {
			showToast(R.string.mall_address_msg_mobile);
			return false;
		}
		if (LengthAddr > 500) {
			showToast(R.string.mall_address_msg_6);
			return false;
		}
		// A blank region summary means no province, city or district has been picked.
		if (mAddressTextView.getText().toString().trim() == null || mAddressTextView.getText().toString().trim().equals("")) {
			showToast("请选择省市区");
			return false;
		}
		// 针对表情符
		if(Emoji.isContainsEmoji(name)>0){
			showToast(getString(R.string.input_chinese));
			return false;
		}
		
		if(Emoji.isContainsEmoji(addr)>0){
			showToast(getString(R.string.address_informal));
			return false;
		}
		return true;
	}

	/**
	 * 创建收件人地址
	 */
	public void createAddress() {
		String url = IxlazaCst.HOST + "/mall/address_create";
		// Edit mode posts to the edit endpoint instead of the create endpoint.
		if (!isCreate) {
			url = IxlazaCst.HOST + "/mall/address_edit";
		}
		EditText name = (EditText) findViewById(R.id.edit_name);
		EditText mobile = (EditText) findViewById(R.id.edit_mobile);
		EditText addr = (EditText) findViewById(R.id.edit_addr);

		String sName = name.getText().toString().trim();
		String sMobile = mobile.getText().toString().trim();
		String sAddress = addr.getText().toString().trim();

		// Invalid input stops here, before any request is made.
		if (!checkInput(sName, sMobile, sAddress)) {
			this.removeProgressDialog();
			return;
		}

		YlRequestParams params = new YlRequestParams();
		params.put("consignee", sName);
		params.put("mobile", sMobile);
		// mCurrentZipCode holds the district code from the last wheel change and is sent as the
		// single city_code.
		params.put("city_code", mCurrentZipCode);
		params.put("detailed_address", sAddress);

		if (!isCreate) {
			// An edit counts as unchanged when name, mobile and detail match and the district code
			// equals the last entry of city_codes; no request is sent then.
			if (sName.equals(addrUpdate.consignee) && sMobile.equals(addrUpdate.mobile)
					&& !addrUpdate.city_codes.isEmpty()
					&& mCurrentZipCode.equals(addrUpdate.city_codes.get(addrUpdate.city_codes.size() - 1))
					&& sAddress.equals(addrUpdate.detailed_address)) {
				showToast(getString(R.string.addresscreate_same));
				return;
			}
			params.put("id", addrUpdate.id);
			Bundle bundle = this.getIntent().getExtras();
			// Re-reads the Address from the intent extras only to send its is_default value.
			Address addrUpdate = (Address) bundle.getSerializable("addressEdit"); // 读出数据
			params.put("is_default", addrUpdate.is_default);
		} else {
			Bundle bundle = getIntent().getExtras();
			boolean isDefault = bundle.getBoolean("is_default", false);
			// For a new address, is_default comes from the intent as the string "true" or "false",
			// defaulting to false.
			params.put("is_default", isDefault + "");
		}
		HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, final String content) {
				CheckResult.deal(statusCode, content, AddressCreate.this, new DoResult() {
					@Override
					public void deal(String content) {
						try {
							Intent intent = getIntent();
							// Returns result code 101 together with the launching intent before
							// closing.
							setResult(101, intent);
							if (isCreate) {
								showToast(R.string.mall_address_msg_7);
							} else {
								showToast(R.string.mall_address_msg_8);
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onStart() {
				// The progress dialog is shown at request start and removed in onFinish whatever
				// the outcome.
				showProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				showToast(error.getMessage());
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:	
			this.finish();
			break;
		case R.id.btn_edit:
			createAddress();
			break;
		case R.id.tv_address:
			// Shows the picker layout, fills the summary from the current selection and hides the
			// soft keyboard.
			findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
			mAddressTextView.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
			IxlazaAPP.hideSoft(this);
			break;
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void setUpViews() {
		mViewProvince = (WheelView) findViewById(R.id.id_province);
		mViewCity = (WheelView) findViewById(R.id.id_city);
		mViewDistrict = (WheelView) findViewById(R.id.id_district);
	}

	/**
	 * 添加change事件
	 */
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * Adapters初始化
	 */
	private void setUpData() {
		// Loads the province names and the city and district maps that updateCities and
		// updateAreas read.
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		// updateCities already ends by calling updateAreas, so the next call repeats that step.
		updateCities();
		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
		// The district name and code are read from provinceList by the three wheel indices, so
		// provinceList must have the same order as the arrays behind the wheels.
		mCurrentDistrictName = provinceList.get(mViewProvince.getCurrentItem()).getCityList().get(mViewCity.getCurrentItem()).getDistrictList()
				.get(mViewDistrict.getCurrentItem()).getName();
		mCurrentZipCode = provinceList.get(mViewProvince.getCurrentItem()).getCityList().get(mViewCity.getCurrentItem()).getDistrictList()
				.get(mViewDistrict.getCurrentItem()).getCode();

		mAddressTextView.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);

	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		// The city name is found by index within the current province's city array.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no districts gets one empty entry, so the wheel always has an item at index
		// 0.
		if (areas == null) {
			areas = new String[] { "" };
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);

		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		// Changing the province resets the city to its first entry, then cascades to the
		// districts.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}
}
