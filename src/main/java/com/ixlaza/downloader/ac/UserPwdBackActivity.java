/*
 * Lets a user reset a forgotten password with an SMS verification code. sendAuthCode checks the
 * phone, posts a signed request and at once starts a 60-second countdown on a background thread,
 * whose ticks reach the UI through handler1. changePwd checks the code and the new password, posts
 * them, and opens the login screen on success. The countdown thread and the network callbacks
 * share isContinue and the send button's state, so a failed send stops the countdown and restores
 * the button. onDestroy stops the thread and drops queued ticks.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixlaza.downloader.util.RegexTools;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 */
public class UserPwdBackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 手机号输入框
	 */
	private EditText in_phone;
	/**
	 * 验证码输入框
	 */
	private EditText in_auth_code;
	/**
	 * 发送验证码按钮
	 */
	private Button send_auth_code;
	/**
	 * 确认按钮
	 */
	private Button btn_sure;
	/**
	 * 输入新密码框
	 */
	private EditText in_new_pwd;
	/**
	 * 确认新密码框
	 */
	private EditText in_sure_pwd;
	/**
	 * 倒计时
	 */
	private TextView txt_pwd_send_authcode;
	/**
	 * Kept so measuredTitleHeight can measure the title bar after onCreate has set it up.
	 */
	private ActionBarSp actionBarSp;
	/**
	 * Inclusive bounds on the new password's length, checked in changePwd after trimming: 6 to 16
	 * characters pass.
	 */
	private static int MAX_SIZE = 16;
	private static int MIN_SIZE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_forget);
		actionBarSp = getActionBarSp();
		actionBarSp.setTitle("忘记密码");
		SystemStatus.setStatus(this,actionBarSp.getTitleLayout());
		initView();
		send_auth_code.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		measuredTitleHeight();
	}
	/**
	 * UNSPECIFIED specs put no size limit on the title bar, so the measured height is its natural
	 * one, which is stored app-wide in IxlazaAPP.TITLE_HEIGHT.
	 */
	private void measuredTitleHeight() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		actionBarSp.getTitleBar().measure(w, h);
		IxlazaAPP.TITLE_HEIGHT = actionBarSp.getTitleBar().getMeasuredHeight();
	}
	private void initView() {
		in_phone = (EditText) findViewById(R.id.edit_pwd_forget_input_phonenum);
		in_auth_code = (EditText) findViewById(R.id.edit_pwd_forget_input_authcode);
		send_auth_code = (Button) findViewById(R.id.btn_pwd_forget_send_authcode);
		btn_sure = (Button) findViewById(R.id.btn_pwd_forget_sure);
		in_new_pwd = (EditText) findViewById(R.id.edit_pwd_forget_input_pwd);
		in_sure_pwd = (EditText) findViewById(R.id.edit_pwd_forget_pwd_verify);
		txt_pwd_send_authcode = (TextView) findViewById(R.id.txt_pwd_send_authcode);
		IxlazaAPP.getInstance().addActivity(this);
		in_sure_pwd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN submits, so one Enter press triggers one attempt rather than
				// two (down and up); returning true consumes the key.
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
		case R.id.btn_pwd_forget_send_authcode:
			sendAuthCode();
			break;
		case R.id.btn_pwd_forget_sure:
			changePwd();
			break;
		}
	}
	/**
	 * Set by countDown and cleared by failed send responses and onDestroy; volatile because the
	 * countdown thread reads it while the UI thread writes it.
	 */
	private volatile boolean isContinue;
	/**
	 * The thread of the latest countdown; older countdown threads stop when they see a newer one.
	 */
	private volatile Thread countDownThread;
	/**
	 * 发送验证码
	 */
	private void sendAuthCode() {
		String phone = in_phone.getText().toString().trim();
		if (phone.isEmpty()) {
			showToast(getString(R.string.unboundactivity_input_phone));
			return;
		} else if (!RegexTools.mobilePhoneInvidate(phone)) {
			showToast(getString(R.string.pwdback_input_correct_phone));
			return;
		} else if (IxlazaAPP.userDetailBean != null && !phone.equals(IxlazaAPP.userDetailBean.getPhone())) {
			showToast(getString(R.string.pwdback_nouser));
			return;
		}
		//sign
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone",phone);
		// The request carries only the encoded JSON {"phone":...} as sign, plus a version field.
		String sign = JSONObject.toJSONString(param);
		params.put("sign", encodeData(sign));
		params.put("version", "201602");
		//发送请求
		send_auth_code.setClickable(false);
		send_auth_code.setText("");
		txt_pwd_send_authcode.setVisibility(View.VISIBLE);
		//计时器
		countDown(60);
		HttpUtil.newIntance().post(UserPwdBackActivity.this, IxlazaCst.UCenter.pwd_sms_send, params,
				new RJsonReqHandler<Map<String, String>>(params) {
					@Override
					public void ReqYes(Object obj, String data) {
						ImbarJsonResp ir = (ImbarJsonResp) Json.StringToObj(data, ImbarJsonResp.class);
						// A body that cannot be parsed shows a toast but leaves the countdown
						// running to its end.
						if (ir == null) {//请求失败
							showToast(R.string.request_failed);
						} else if (ir.getErrno() == 200) {//请求成功
							showToast(R.string.auth_code_send_success);
						} else {
							// Errno 300 shows the no-user message and any other non-200 code a
							// generic one; both restore the button and stop the countdown.
							if (ir.getErrno() == 300) {
								showToast(getString(R.string.pwdback_nouser));
								send_auth_code.setClickable(true);
								send_auth_code.setText(getString(R.string.authcode_send));
								txt_pwd_send_authcode.setVisibility(View.GONE);
								// The countdown thread sees this at its next check, at most about
								// a second later, and exits without sending the -1 tick, so the
								// reset is done here.
								isContinue = false;
							} else {
								//发送失败
								showToast(getString(R.string.pwdback_authcode_send_error));
								send_auth_code.setClickable(true);
								send_auth_code.setText(getString(R.string.authcode_send));
								txt_pwd_send_authcode.setVisibility(View.GONE);
								isContinue = false;
							}
						}
					}
					@Override
					public void ReqNo(Object obj, SPException error) {
						// A transport failure restores the button without any toast.
						send_auth_code.setClickable(true);
						send_auth_code.setText(getString(R.string.authcode_send));
						txt_pwd_send_authcode.setVisibility(View.GONE);
						isContinue = false;
					}

				});
	}
	/**
	 * 确认修改密码
	 */
	private void changePwd() {
		String authCode = in_auth_code.getText().toString().trim();
		String phone = in_phone.getText().toString().trim();
		String new_pwd = in_new_pwd.getText().toString().trim();
		String sure_pwd = in_sure_pwd.getText().toString().trim();
		// The first failing check wins; e.g. a matching "abc12" passes down to the length check,
		// where 5 < MIN_SIZE shows pwd_input_type.
		if (phone.isEmpty()) {
			showToast(getString(R.string.pwdback_input_correct_phone));
			return;
		} else if (!RegexTools.mobilePhoneInvidate(phone)) {
			showToast(getString(R.string.unboundactivity_phone_format_error));
			return;
		} else if (authCode.isEmpty()) {
			showToast(getString(R.string.unboundactivity_code_input));
			return;
		} else if ("".equals(new_pwd) || "".equals(sure_pwd)) {
			showToast(getString(R.string.loginactivity_enter_password));
			return;
		} else if (!new_pwd.equals(sure_pwd)) {
			showToast(getString(R.string.pwdback_pwd_unlikeness));
			return;
		} else if (sure_pwd.length() > MAX_SIZE || sure_pwd.length() < MIN_SIZE) {
			showToast(getResources().getString(R.string.pwd_input_type));
			return;
		}else if (StringUtil.checkStringIsChinese(sure_pwd)
				|| StringUtil.checkStringIsSpecial(sure_pwd)
				|| StringUtil.checkBlank(sure_pwd)) {
			showToast(getResources().getString(R.string.pwd_input_type_informal));
			return;
		}else if(Emoji.isContainsEmoji(sure_pwd)>0){
			showToast(getString(R.string.pwdback_pwd_informal));
			return;
		}
		//sign
		Map<String, String> params = new HashMap<String, String>();
		// The signed JSON holds phone, verify_code and password; new_pwd and sure_pwd are equal
		// here.
		Map<String, String> paramsSign = new HashMap<String, String>();
		paramsSign.put("phone", phone);
		paramsSign.put("verify_code", authCode);
		paramsSign.put("password", new_pwd);
		String sign = JSONObject.toJSONString(paramsSign);
		params.put("sign", encodeData(sign));
		params.put("version", "201602");
		//发送请求
		HttpUtil.newIntance().post(UserPwdBackActivity.this, IxlazaCst.UCenter.pwd_forget, params,
				new RJsonReqHandler<Map<String, String>>(params) {
					@Override
					public void ReqYes(Object obj, String data) {
						ImbarJsonResp ir = (ImbarJsonResp) Json.StringToObj(data, ImbarJsonResp.class);
						if (ir == null) {//请求失败
							showToast(R.string.request_failed);
						} else if (ir.getErrno() != 200) {//请求失败
							// Errno 312 and 315 are both reported as a wrong verification code.
							if (ir.getErrno() == 312 || ir.getErrno() == 315) {
								showToast(getString(R.string.unboundactivity_code_input_error));
							} else {
								showToast(getString(R.string.pwdback_fail));
							}
						} else {//修改成功
							goToPage(UserPwdBackActivity.this,LoginActivity.class);
							finish();
							ToastUtils.showToast(R.string.pwdback_success, UserPwdBackActivity.this, false);
						}
					}
					@Override
					public void ReqNo(Object obj, SPException error) {
						// Transport failures show the exception's own message.
						showToast(error.getMessage());
					}

				});
	}
	/**
	 * 验证码计时器
	 * @param countDownTime 设置计时器总时长
	 */
	protected void countDown(final int countDownTime) {
		// countDown(60) sends 60, 59, … 0, then -1, one per second: 62 messages, the last telling
		// handler1 to hide the timer and re-enable the button.
		isContinue = true;
		countDownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int seconds = countDownTime; seconds >= -1; seconds--) {
					// A later countDown call replaces countDownThread, so an older thread quits
					// here instead of sending numbers that alternate with the new one's.
					if (!isContinue || countDownThread != Thread.currentThread())
						break;
					Message msg = handler1.obtainMessage();
					msg.arg1 = seconds;
					handler1.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		countDownThread.start();

	}
	/**
	 * 使用Handler设置倒计时 ，给子线程传递倒计时信息
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int second = msg.arg1;
			if (second >= 0) {
				txt_pwd_send_authcode.setText(second + "s");
			} else {
				txt_pwd_send_authcode.setVisibility(View.GONE);
				send_auth_code.setClickable(true);
				send_auth_code.setText(getString(R.string.authcode_send));
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Clearing both fields makes the thread exit at its next check; removing queued messages
		// keeps already-sent ticks from reaching views after destruction.
		isContinue = false;
		countDownThread = null;
		handler1.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
