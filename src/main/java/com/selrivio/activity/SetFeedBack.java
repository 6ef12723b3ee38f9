/*
 * Collects written feedback and posts it to the feedback endpoint. onCreate fills a hint with the
 * app name, version, OS release, device model and network type, and shows either the verified
 * email or an email field. On submit the text must pass a length check. A nonempty email must pass
 * isEmail and is bound to the account in a separate request that is not awaited. After that the
 * feedback is posted, and the screen closes once the reply is accepted.
 */
package com.selrivio.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.Emoji;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SetFeedBack extends BaseActivity implements View.OnClickListener {

	private EditText inputEditText;
	private EditText emailTxt;
	/**
	 * Set in initView and used by postFeedback and bindEmail, so initView must run before any
	 * click.
	 */
	private HttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);

		setContentView(R.layout.activity_set_feed_back);
		SystemStatus.setStatus(this, findViewById(R.id.main_linearLayout));
		getHardWareInfo();
		inputEditText = (EditText) findViewById(R.id.edit_content);
		emailTxt = (EditText) findViewById(R.id.edit_email_1);
		initView();
		setOnClick();

	}

	public void getHardWareInfo() {

		/* 获取网络类型 */
		int networkType = getNetWorkType(this); // 网络类型
		String net_type = null;
		// Only 3 and 4 get a name; for 0 or -1, net_type stays null and string concatenation
		// writes it as "null".
		switch (networkType) {
		case NETWORKTYPE_INVALID:
			break;
		case NETWORKTYPE_WIFI:
			net_type = "WIFI";
			break;
		case NETWORKTYPE_3G:
			net_type = "3G";
			break;
		}

		/* 获取系统版本 */
		String system_version = android.os.Build.VERSION.RELEASE;
		/* 获取手机型号 */
		String mobile_name = android.os.Build.MODEL;
		String app_name = this.getResources().getString(
				R.string.text_client_name);
		EditText textView = (EditText) findViewById(R.id.edit_add);
		// Result shape: app name directly followed by the version, then ", release, model, type";
		// the version is empty if the package lookup throws.
		textView.setHint(app_name + getVersion()
				+ ", " + system_version + ", " + mobile_name + ", " + net_type);
	}

	// 获取版本信息!
	@Override
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 未连接网络
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	/**
	 * 3G网络
	 */
	public static final int NETWORKTYPE_3G = 3;
	/**
	 * wifi网络
	 */
	public static final int NETWORKTYPE_WIFI = 4;

	/**
	 * Returns 4 for a "WIFI" type name, 3 for "MOBILE", -1 for any other connected type, and 0
	 * when there is no active network or it is not connected.
	 */
	public static int getNetWorkType(Context context) {
		int mNetWorkType = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();

			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				mNetWorkType = NETWORKTYPE_3G;
			} else {
				// 其他已连接的网络类型
				mNetWorkType = -1;
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		return mNetWorkType;
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Both the feedback post and the email binding go through this shared instance.
		mAbHttpUtil = HttpUtil.getInstance(this);
		EditText et_email = (EditText) findViewById(R.id.edit_email_1);
		TextView tv_email = (TextView) findViewById(R.id.text_email_2);
		// Needs IxlazaAPP.user and email_verified to be non-null. Verified users see their email
		// and line1 is hidden.
		if (IxlazaAPP.user.email_verified.equals("true")) {
			tv_email.setText(getString(R.string.text_feedback_2)
					+ IxlazaAPP.user.email);
			findViewById(R.id.line1).setVisibility(View.GONE);
		} else {
			et_email.setHint(getString(R.string.text_feedback_1));
			findViewById(R.id.text_email_2).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置监听
	 */

	public void setOnClick() {
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_collect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_collect:
			// Trimmed, so input made only of whitespace counts as empty.
			String content = inputEditText.getText().toString().trim();
			if ("".equals(content)) {
				showToast(this.getResources().getString(
						R.string.text_setfeedback1));
			} else {
				postFeedback(content);
			}
			break;
		}
	}

	/**
	 * 提交意见
	 * 
	 * @param content
	 */
	public void postFeedback(String content) {
		// Both measures use the text with blanks removed: the length from YlStrUtil.getLength
		// minus the number Emoji.isContainsEmoji returns must reach 10, or a toast is shown and
		// nothing is sent.
		if (YlStrUtil.getLength(StringUtil.replaceBlank(content))-Emoji.isContainsEmoji(StringUtil.replaceBlank(content)) < 10) {
			showToast(getString(R.string.text_feedback_3));
			return;
		}

		String email = emailTxt.getText().toString().trim();
		// An empty email skips binding; an invalid one stops the whole submit.
		if (!"".equals(email)) {
			if (isEmail(email)) {
				// Sent without waiting for its reply, so its outcome does not affect the feedback
				// post.
				bindEmail(email);
			} else {
				showToast(getString(R.string.email_text_error));
				return;
			}
		}

		YlRequestParams params = new YlRequestParams();
		String sendUrl = IxlazaCst.HOST + "/feedback/submit";
		params.put("content", content);

		// onStart shows the progress dialog, and both onFinish and onFailure remove it.
		mAbHttpUtil.post(sendUrl, params, new YlStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, SetFeedBack.this,
						new DoResult() {
							public void deal(String content) {
								try {
									JSONObject jo = new JSONObject(content);
									String message = jo.getString("message");
									showToast(message);
									// Finishing happens only when the reply parses and has a
									// "message"; otherwise the screen stays open.
									finish();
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
			public void onFailure(int statusCode, String content, Throwable e) {
				showToast(e.getMessage());
				removeProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	public void bindEmail(String email) {
		/*
		 * 传递email 进行绑定
		 */
		YlRequestParams postRequest = new YlRequestParams();
		String url = IxlazaCst.HOST + "/user/edit";
		postRequest.put("email", email);
		// Success only writes a log line, and the failure and progress callbacks do nothing, so
		// the user sees no binding result.
		mAbHttpUtil.post(url, postRequest, new YlStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, SetFeedBack.this,
						new DoResult() {
							public void deal(String content) {
								try {
									JSONObject jo = new JSONObject(content);
									String message = jo.getString("message");
									Log.i("tesxt",
											getResources()
													.getString(
															R.string.text_email_bind_success));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable e) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	// 邮箱合法性验证
	public boolean isEmail(String email) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		m = p.matcher(email);
		b = m.matches();
		return b;
	}

}
