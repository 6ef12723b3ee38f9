/*
 * Binds a phone number to the signed-in account in two steps: sendAuthCode requests an SMS code
 * for the entered number, and boundSure posts the number, the code and the user's access token.
 * Requesting a code disables the send button and starts a 60-second countdown on a worker thread,
 * which posts each remaining second to handler1. isContinue and countDownGen are shared between
 * those threads. A failure clears isContinue, and each new countdown bumps the generation so that
 * a stale thread and its queued messages are ignored. A successful bind updates the shared user
 * bean and closes the screen.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.RegexTools;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.HashMap;
import java.util.Map;

public class UserBoundActivity extends BaseActivity implements View.OnClickListener {

	private EditText in_phone_num;
	private EditText in_auth_code;
	private Button send_auth_code;
	private Button btn_sure;
	private TextView txt_auth_code_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound);
		
		getActionBarSp().setTitle("绑定手机");
		// Status bar styling is applied to the action bar's title layout, since this screen keeps
		// its action bar.
		SystemStatus.setStatus(this, getActionBarSp().getTitleLayout());
		initView();

		btn_sure.setOnClickListener(this);
		send_auth_code.setOnClickListener(this);
	}

	/**
	 * Read from the intent, though boundSure takes the token from the shared user bean instead.
	 */
	private String access_token;
	private void initView() {
		in_phone_num = (EditText) findViewById(R.id.edit_bound_input_phonenum);
		in_auth_code = (EditText) findViewById(R.id.edit_bound_input_authcode);
		send_auth_code = (Button) findViewById(R.id.btn_bound_send_authcode);
		btn_sure = (Button) findViewById(R.id.btn_bound_sure);
		txt_auth_code_time = (TextView) findViewById(R.id.txt_bound_send_authcode_time);
		access_token = getIntent().getStringExtra("access_token");
		IxlazaAPP.getInstance().addActivity(this);
		in_auth_code.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					boundSure();
					return true;
				}
				return false;
			}});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bound_send_authcode:
			sendAuthCode();
			break;
		case R.id.btn_bound_sure:
			boundSure();
			break;
		}
	}

	private void sendAuthCode() {

		String phoneNum = in_phone_num.getText().toString();

		// An empty number and one that fails the RegexTools check show the same toast and send
		// nothing.
		if (phoneNum.isEmpty()) {
			showToast("请输入正确的手机号码");
			return;
		}

		if (!RegexTools.mobilePhoneInvidate(phoneNum)) {
			showToast("请输入正确的手机号码");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();

		params.put("mobile", phoneNum);

		String body = JSONObject.toJSONString(params);

		// The button is locked and the countdown started before the request goes out, so repeated
		// taps cannot send a second request while one is pending.
		send_auth_code.setClickable(false);
		send_auth_code.setText("");
		txt_auth_code_time.setVisibility(View.VISIBLE);
		countDown(60);

		HttpUtil.newIntance().postLogin(UserBoundActivity.this,
				IxlazaCst.UCenter.bound_sms_send, encodeData(body),
				new RJsonReqHandler(params) {

					@Override
					public void ReqYes(Object obj, String value) {

						ImbarJsonResp res = Json.StringToObj(value,
								ImbarJsonResp.class);
						if (res == null)
							return;
						// Other errnos neither toast nor stop the countdown, and the button
						// unlocks only when the countdown reaches -1.
						if (res.getErrno() == 200)
							showToast(R.string.auth_code_send_success);
						// On 311 the button is restored and the countdown is stopped at once
						// instead of running out.
						if (res.getErrno() == 311) {
							showToast("该手机号已绑定其他账号");

							send_auth_code.setClickable(true);
							send_auth_code.setText("发送验证码");
							txt_auth_code_time.setVisibility(View.GONE);
							isContinue = false;
							return;
						}

					}

					@Override
					public void ReqNo(Object obj, SPException msg) {
						send_auth_code.setClickable(true);
						send_auth_code.setText("发送验证码");
						txt_auth_code_time.setVisibility(View.GONE);
						// Clearing isContinue makes the countdown thread exit at its next check. A
						// tick already queued may still set the timer text, which is hidden by
						// then.
						isContinue = false;
					}
				});
	}

	private void boundSure() {
		final String authCode = in_auth_code.getText().toString();
		final String phone_num = in_phone_num.getText().toString();

		if (phone_num.isEmpty()) {
			showToast("请输入手机号码");
			return;
		}

		if (authCode.isEmpty()) {
			showToast("请输入验证码");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		
		// The token comes from the shared user bean, not from the access_token extra read in
		// initView.
		params.put("access_token", IxlazaAPP.userDetailBean.getAccess_token());
		params.put("mobile", phone_num);
		params.put("verify_code", authCode);

		String body = JSONObject.toJSONString(params);

		HttpUtil.newIntance().postLogin(UserBoundActivity.this,
				IxlazaCst.UCenter.bound_phone, encodeData(body),
				new RJsonReqHandler(params) {
					@Override
					public void ReqYes(Object obj, String value) {
						Log.i("TAG", "content-sms_code->" + value);
						ImbarJsonResp res = Json.StringToObj(value,
								ImbarJsonResp.class);
						if (res == null)
							return;
						// 200 stores the number on the shared bean and closes the screen. 311 and
						// 312 only show a toast, and any other errno does nothing.
						if (res.getErrno() == 200) {
							showToast("绑定成功");
							IxlazaAPP.userDetailBean.setPhone(phone_num);
							IxlazaAPP.userDetailBean.setIsPhoneBind("1");
							finish();
						} else if (res.getErrno() == 311) {
							showToast("该手机号已绑定其他账号");
						} else if (res.getErrno() == 312) {
							showToast(R.string.auth_in_error);
						}
					}

					@Override
					public void ReqNo(Object obj, SPException msg) {
						// On failure the exception's message is used as the toast text.
						showToast(msg.getMessage());
					}
				});
	}

	/**
	 * arg1 carries the seconds left and arg2 the countdown generation. A message from an older
	 * generation is dropped, so two countdowns never both drive the views.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.arg2 != countDownGen)
				return;
			int i = msg.arg1;

			// Values from 60 down to 0 are shown as text. The final -1 hides the timer and
			// re-enables the send button.
			if (i >= 0) {
				txt_auth_code_time.setText(i + "s");
			} else {
				txt_auth_code_time.setVisibility(View.GONE);
				send_auth_code.setClickable(true);
				send_auth_code.setText("发送验证码");
			}
		}
	};

	private volatile boolean isContinue;
	private volatile int countDownGen;

	protected void countDown(final int countDownTime) {
		isContinue = true;
		// Each call takes a new generation number. Any earlier thread sees the mismatch on its
		// next pass and stops, even though isContinue is true again.
		final int gen = ++countDownGen;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts from countDownTime down to -1 inclusive, so countDown(60) sends up to 62
				// messages one second apart, and the last one ends the countdown.
				for (int i = countDownTime; i >= -1; i--) {
					if (isContinue == false || gen != countDownGen) {
						break;
					}

					Message msg = handler1.obtainMessage();
					msg.arg1 = i;
					msg.arg2 = gen;
					handler1.sendMessage(msg);
					try {
						// The sleep comes after each send, so the first tick shows at once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		isContinue = false;
		// Dropping pending messages keeps queued ticks from touching views after destruction. The
		// worker thread ends at its next check of isContinue.
		handler1.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
