/*
 * Parses a server reply holding an integer code and a message, then routes it. Code 0 goes to the
 * DoResult's deal. A nonzero code goes to the static DoErrorCode if one is set; otherwise it gets
 * per-code UI handling on the given screen. The BaseActivity and SlidingFragmentActivity overloads
 * share the same logic, and the third overload adds an HTTP status check. Every overload clears
 * doErr after using it, so a caller must set it again before each request whose error it wants to
 * handle.
 */
package com.selrivio.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.LoginActivity;
import com.ixlaza.downloader.sliding.SlidingFragmentActivity;

import org.json.JSONObject;

/**
 * 检查结果 失败：处理错误信息 | 成功：回调接口
 *
 */

public class CheckResult {

	/**
	 * Read from YlAppData.DEBUG once, when the class loads.
	 */
	public static boolean D = YlAppData.DEBUG;

	// 静态错误处理辅助类
	public static DoErrorCode doErr;

	/**
	 * @param json 结果
	 * @param act 当前界面
	 * @param result 结果的DoResult回调
	 */
	public static void deal(String json, BaseActivity act, DoResult result) {
		try {
			JSONObject jsonobj2 = new JSONObject(json);
			// A missing or non-integer code throws to the outer catch, so no callback runs.
			int code = jsonobj2.getInt("code");
			String msg = "";
			// The message is optional: if it is absent or fails to convert, msg stays empty and
			// handling goes on by code alone.
			try {
				msg = YlStrUtil.Unicode2GBK(jsonobj2.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A registered doErr takes over any nonzero code and skips both the per-code handling
			// and doCode. Without it, doCode runs after the branch for every code, including 0.
			if (code != 0 && doErr != null) {
				doErr.deal(json);
				doErr = null;
				return;
			} else {

				// 错误码
				if (code != 0){

					switch (code) {
						case 2:
							act.showToast(R.string.text_topic_title_format_hint1);
							break;
						// Opens LoginActivity with optionShowIndex 1 and action "finish". The
						// current screen is left open.
						case 4:
							Intent intent = new Intent(act, LoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("optionShowIndex", 1);
							bundle.putSerializable("action", "finish");
							intent.putExtras(bundle);
							act.startActivity(intent);
							break;
						// There is no break here, so 5000 logs and then runs the 5001 branch,
						// which toasts the not-exist text and finishes act.
						case 5000:
							Log.i("topic","帖子不存在");
						case 5001:
							Log.i("topic","帖子不可见");
							act.showToast(act.getResources().getString(R.string.text_topic_not_exsit_info));
							act.finish();
							break;
						case 12000:// 无可用优惠券
							act.showToast(R.string.mall_coupon_text_6);// 无可优惠券
							break;
						// Codes 8000 to 8003 toast the server message and still pass the JSON to
						// result.deal; other error codes do not reach deal.
						case 8000:
							act.showToast(msg);
							result.deal(json);
							break;
						case 8001:
							act.showToast(msg);
							result.deal(json);
							break;
						case 8002:
							act.showToast(msg);
							result.deal(json);
							break;
						case 8003:
							act.showToast(msg);
							result.deal(json);
							break;
						// Unlisted codes toast msg, which can be empty, and log the code.
						default:
							act.showToast(msg);
							Log.e("Message", code + ", " + msg);
							break;
					}
				}else {
					// 成功结果json处理
					result.deal(json);
				}



				//回调接口
				result.doCode(code, msg);
			}
		} catch (Exception e) {
			// Exceptions thrown by result.deal or doCode are also caught and printed here, so a
			// failing deal prevents doCode.
			e.printStackTrace();
		}
	}

	/**
	 * Matches the BaseActivity overload step for step, so a change to either one needs repeating
	 * in the other.
	 */
	public static void deal(String json, SlidingFragmentActivity act, DoResult result){
		try {
			JSONObject jsonobj2 = new JSONObject(json);
			int code = jsonobj2.getInt("code");
			String msg = "";
			try {
				msg = YlStrUtil.Unicode2GBK(jsonobj2.getString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (code != 0 && doErr != null) {
				doErr.deal(json);
				doErr = null;
				return;
			} else {

				// 错误码
				if (code != 0){

					switch (code) {
						case 2:
							act.showToast(R.string.text_topic_title_format_hint1);
							break;
						case 4:
							Intent intent = new Intent(act, LoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("optionShowIndex", 1);
							bundle.putSerializable("action", "finish");
							intent.putExtras(bundle);
							act.startActivity(intent);
							break;
						case 5000:
							Log.i("topic","帖子不存在");
						case 5001:
							Log.i("topic","帖子不可见");
							act.showToast(act.getResources().getString(R.string.text_topic_not_exsit_info));
							act.finish();
							break;
						case 12000:// 无可用优惠券
							act.showToast(R.string.mall_coupon_text_6);// 无可优惠券
							break;
						case 8000:
							act.showToast(msg);
							result.deal(json);
							break;
						case 8001:
							act.showToast(msg);
							result.deal(json);
							break;
						case 8002:
							act.showToast(msg);
							result.deal(json);
							break;
						case 8003:
							act.showToast(msg);
							result.deal(json);
							break;
						default:
							act.showToast(msg);
							Log.e("Message", code + ", " + msg);
							break;
					}
				}else {
					// 成功结果json处理
					result.deal(json);
				}



				//回调接口
				result.doCode(code, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * @param statusCode HTTP 状态码
	 * @param json 结果
	 * @param act 当前界面
	 * @param result 结果的DoResult回调
	 */
	public static void deal(int statusCode, String json, Activity act, DoResult result) {
		try {

			{
				JSONObject jsonobj2 = new JSONObject(json);
				// 从描述中获取失败原因
				String msg = "";
				// Unlike the other overloads, a missing message aborts here, before code is read,
				// and only the outer catch logs it.
				msg = YlStrUtil.Unicode2GBK(jsonobj2.getString("message"));
				int code = jsonobj2.getInt("code");
				// With status 200, code 0 calls result.deal and a nonzero code goes to doErr if
				// set, clearing it, or is only logged. doCode is not called in this overload.
				if (statusCode == 200) {
					if (code == 0) {
						result.deal(json);
					} else if (code == 4) {
						// The outer catch logs this exception, so for code 4 the doErr step below
						// is skipped.
						throw new RuntimeException("未登录");
					} else {
						Log.e("Message", code + ", " + msg);
					}

					if (code != 0) {
						if (doErr == null) {
							Log.e("CheckResult deal", "错误处理对象为空！, code = " + json);
						} else {
							doErr.deal(json);
							doErr = null;
						}
					}
				} else {
					// For a non-200 status, only the parsed message is toasted; result and doErr
					// are untouched.
					Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
					Log.e("statusCode", statusCode + ", ");
				}
			}
		} catch (Exception e) {
			Log.e("CheckResult", json + "\n" + e.toString());
		}
	}
}
