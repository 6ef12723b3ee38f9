/*
 * Loads the province, city and district hierarchy from an assets JSON file into name arrays and
 * name-keyed maps for subclasses to use. initProvinceDatas must run before any of these fields are
 * read; until then they hold an empty array, empty maps and empty strings. It also makes the first
 * district of the first city of the first province the current selection.
 */
package com.ixlaza.downloader.ac;

import com.ixlaza.downloader.util.Json;
import com.selrivio.model.address.CityModel;
import com.selrivio.model.address.DistrictModel;
import com.selrivio.model.address.ProvinceModel;
import com.selrivio.util.ReadFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择的基类：从 assets/province_data.json 读出省、市、区三级数据，
 * 供子类的地址滚轮和地址显示使用。
 */
public class AddressBaseActivity extends BaseActivity {

	/** 省市区数据文件（assets 下） */
	private static final String PROVINCE_FILE = "province_data.json";

	/** 全部省份，按文件中的顺序 */
	public List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	/** 所有省的名称，与 provinceList 同序 */
	public String[] mProvinceDatas = new String[0];
	/** key - 省名，value - 该省的市名 */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** key - 市名，value - 该市的区名 */
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	/** 当前省的名称 */
	public String mCurrentProviceName = "";
	/** 当前市的名称 */
	public String mCurrentCityName = "";
	/** 当前区的名称 */
	public String mCurrentDistrictName = "";
	/** 当前区的编码 */
	public String mCurrentZipCode = "";

	/**
	 * 解析省市区数据，当前省市区默认为第一个
	 */
	public void initProvinceDatas() {
		// A null parse result becomes an empty list, so the loops below produce an empty names
		// array and empty maps.
		List<ProvinceModel> list = Json.StringToList(ReadFile.assetsRead(this, PROVINCE_FILE), ProvinceModel.class);
		provinceList = list == null ? new ArrayList<ProvinceModel>() : list;
		// The maps are cleared so that a repeated call keeps no entries from an earlier load.
		mCitisDatasMap.clear();
		mDistrictDatasMap.clear();

		// 默认选中第一个省、市、区
		if (!provinceList.isEmpty()) {
			ProvinceModel province = provinceList.get(0);
			mCurrentProviceName = province.getName();
			List<CityModel> cityList = province.getCityList();
			// When a province has no cities or a city has no districts, the current names further
			// down keep their earlier values, which start as empty strings.
			if (cityList != null && !cityList.isEmpty()) {
				CityModel city = cityList.get(0);
				mCurrentCityName = city.getName();
				List<DistrictModel> districtList = city.getDistrictList();
				if (districtList != null && !districtList.isEmpty()) {
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentZipCode = districtList.get(0).getCode();
				}
			}
		}

		// Filled in the same order as provinceList, so index i of a picker maps back to
		// provinceList.get(i).
		mProvinceDatas = new String[provinceList.size()];
		for (int i = 0; i < provinceList.size(); i++) {
			ProvinceModel province = provinceList.get(i);
			mProvinceDatas[i] = province.getName();
			List<CityModel> cityList = province.getCityList();
			// A null nested list is replaced by an empty one and written back into the model, so
			// later code can walk provinceList without null checks.
			if (cityList == null) {
				cityList = new ArrayList<CityModel>();
				province.setCityList(cityList);
			}
			String[] cityNames = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				CityModel city = cityList.get(j);
				cityNames[j] = city.getName();
				List<DistrictModel> districtList = city.getDistrictList();
				if (districtList == null) {
					districtList = new ArrayList<DistrictModel>();
					city.setDistrictList(districtList);
				}
				String[] districtNames = new String[districtList.size()];
				for (int k = 0; k < districtList.size(); k++) {
					districtNames[k] = districtList.get(k).getName();
				}
				// 市名 -> 区名
				mDistrictDatasMap.put(city.getName(), districtNames);
			}
			// 省名 -> 市名
			mCitisDatasMap.put(province.getName(), cityNames);
		}
	}
}
