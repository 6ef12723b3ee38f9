/*
 * Changes a logged-in user's password. changePwd checks the old password and the twice-entered new
 * one, then posts the access token, new and old password as one encoded sign value; on success it
 * blanks the saved password and opens the login screen. The forgot-password link opens
 * UserPwdBackActivity only when the user's profile marks a phone as bound. access_token comes from
 * the launching intent.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.Emoji;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class UserPwdChangeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 输入新密码框
	 */
	private EditText in_newpwd;
	/**
	 * 再次输入新密码框
	 */
	private EditText in_newpwd_again;
	/**
	 * 输入旧密码框
	 */
	private EditText in_oldpwd;
	/**
	 * 确认按钮
	 */
	private Button btn_sure;
	/**
	 * 忘记密码
	 */
	private TextView pwd_forget;
	/**
	 * Read from the "access_token" intent extra in initView and sent as is; it is null if the
	 * caller supplied none.
	 */
	private String access_token;
	/**
	 * Inclusive length bounds for the new password, 6 to 16 characters, checked after trimming.
	 */
	public static int MAX_SIZE = 16;
	public static int MIN_SIZE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_change);
		getActionBarSp().setTitle("修改密码");
		SystemStatus.setStatus(this,getActionBarSp().getTitleLayout());
		initView();
		btn_sure.setOnClickListener(this);
		pwd_forget.setOnClickListener(this);
	}

	private void initView() {
		in_newpwd = (EditText) findViewById(R.id.edit_pwd_change_inputpwd);
		in_newpwd_again = (EditText) findViewById(R.id.edit_pwd_change_sure_pwd);
		in_oldpwd = (EditText) findViewById(R.id.edit_pwd_change_input_oldpwd);
		btn_sure = (Button) findViewById(R.id.btn_pwd_change_sure);
		pwd_forget = (TextView) findViewById(R.id.txt_pwd_change_pwdforget);
		access_token = getIntent().getStringExtra("access_token");
		IxlazaAPP.getInstance().addActivity(this);

		// Enter (key down only) on the second new-password field submits like the confirm button.
		in_newpwd_again.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {//修改回车键功能
					changePwd();
					return true;
				}
				return false;
			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pwd_change_sure://确认修改密码
			changePwd();
			break;
		case R.id.txt_pwd_change_pwdforget://忘记密码
			// IxlazaAPP.userDetailBean must already be loaded here; comparing against the literal
			// keeps a null flag on the toast branch.
			if ("1".equals(IxlazaAPP.userDetailBean.getIsPhoneBind())) {
				goToPage(this, UserPwdBackActivity.class);
			} else {
				showToast(getString(R.string.pwdchange_bound_phone));
			}
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePwd() {
		String new_pwd = in_newpwd.getText().toString().trim();
		String new_pwd_again = in_newpwd_again.getText().toString().trim();
		String old_pwd = in_oldpwd.getText().toString().trim();
		// The first failing check wins; e.g. old "secret12" and new "secret12" stop at the
		// same-password check before any length or character test.
		if ("".equals(old_pwd)) {
			showToast(getString(R.string.pwdchange_input_pwd_init));
			return;
		} else if ("".equals(new_pwd) || "".equals(new_pwd_again)) {
			showToast(getString(R.string.pwdchange_input_newpwd));
			return;
		} else if (!new_pwd.equals(new_pwd_again)) {
			showToast(getString(R.string.pwdback_pwd_unlikeness));
			return;
		} else if (new_pwd.equals(old_pwd)) {
			showToast(getString(R.string.pwdchange_input_again));
			return;
		} else if (new_pwd.length() < MIN_SIZE || new_pwd.length() > MAX_SIZE) {
			showToast(getResources().getString(R.string.pwd_input_type));
			return;
		} else if (StringUtil.checkStringIsChinese(new_pwd)
				|| StringUtil.checkStringIsSpecial(new_pwd)
				|| StringUtil.checkBlank(new_pwd)) {
			showToast(getString(R.string.pwdchange_pwd_informal));
			return;
		} else if(Emoji.isContainsEmoji(new_pwd)>0){
			showToast(getString(R.string.pwdback_pwd_informal));
			return;
		}
		// The map itself is serialised to JSON and encoded into the single sign argument of
		// postLogin; the same map is also handed to the response handler.
		Map<String, String> params = new HashMap<String, String>();
		//sign参数
		params.put("access_token", access_token);
		params.put("password", new_pwd);
		params.put("old_password", old_pwd);

		//发送网络请求
		String sign = JSONObject.toJSONString(params);
		HttpUtil.newIntance().postLogin(UserPwdChangeActivity.this, IxlazaCst.UCenter.pwd_change, encodeData(sign),
				new RJsonReqHandler<Map<String, String>>(params) {
					@Override
					public void ReqYes(Object obj, String data) {
						ImbarJsonResp ir = (ImbarJsonResp) Json.StringToObj(data, ImbarJsonResp.class);
						if (ir == null) {
							showToast(getString(R.string.request_failed));
						} else if (ir.getErrno() == 200) {//修改成功后回到登录界面
							showToast(getString(R.string.pwdchange_success));
							// Blanks the value stored under "PASSWORD" in sharedP; commit writes
							// it synchronously before the login screen opens.
							sharedP.edit().putString("PASSWORD", "").commit();
							goToPage(UserPwdChangeActivity.this, LoginActivity.class);
							finish();
						} else {
							// Errno 301 is reported as a wrong old password; any other code shows
							// the server's errinfo text.
							if (ir.getErrno() == 301) {
								showToast(getString(R.string.pwdchange_pwd_error));
							} else {
								showToast(ir.getErrinfo());
							}
						}
					}
					@Override
					public void ReqNo(Object obj, SPException error) {
						// Transport failures show a generic message rather than the exception's
						// text.
						showToast(getString(R.string.request_failed));
					}
				});

	}
}
