/*
 * Lets the user remove the phone number bound to their account by requesting an SMS verification
 * code and then submitting it. The masked phone number and the access token come from intent
 * extras. sendAuthCode posts the number to the unbind SMS endpoint and starts a 60-second
 * countdown on a background thread. That thread's ticks reach handler1 on the main thread, which
 * updates the timer label and re-enables the send button at the end. unbounPhone posts the token
 * and the entered code, and on errno 200 marks the cached user detail as unbound and opens
 * UserBoundActivity. isContinue and countDownId are shared between the UI thread and countdown
 * threads so that a cancelled or older timer stops posting.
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
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.RegexTools;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.CircularProgressView;

import java.util.HashMap;
import java.util.Map;

/**
 * 解除绑定手机
 */
public class UserUnboundActivity extends BaseActivity implements
		View.OnClickListener {
	private String phone_num;
	private String access_token;
	private TextView txt_phone;
	private Button btn_sure, send_auth_code;
	private EditText in_auth_code;
	private TextView txt_auth_code_time;
	/**
	 * Set by countDown and cleared by any failed SMS request or by onDestroy, which ends the
	 * running countdown loop; volatile because the countdown thread reads it.
	 */
	private volatile boolean isContinue;
	/**
	 * Incremented on each countDown call; a countdown thread exits once its captured id no longer
	 * matches, so only the newest timer keeps ticking.
	 */
	private volatile int countDownId;
	private CircularProgressView cpv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unbound);
		getActionBarSp().setTitle("解绑手机");
		SystemStatus.setStatus(this, getActionBarSp().getTitleLayout());
		initView();
		btn_sure.setOnClickListener(this);
		send_auth_code.setOnClickListener(this);
	}

	private void initView() {
		btn_sure = (Button) findViewById(R.id.btn_unbound_sure);
		in_auth_code = (EditText) findViewById(R.id.edit_unbound_input_authcode);
		txt_phone = (TextView) findViewById(R.id.txt_unbound_phonenum);
		send_auth_code = (Button) findViewById(R.id.btn_unbound_send_authcode);
		txt_auth_code_time = (TextView) findViewById(R.id.txt_unbound_send_authcode);
		cpv = (CircularProgressView) findViewById(R.id.pb_submit_loading);

		// 传递过来的手机号
		access_token = getIntent().getStringExtra("access_token");
		phone_num = getIntent().getStringExtra("phone_num");
		// Keeps the first three characters and everything from index 7 on, e.g. "13812345678"
		// becomes "138****5678"; phone_num must be non-null and at least seven characters long or
		// substring throws.
		String str = phone_num.substring(0, 3) + "****"
				+ phone_num.substring(7, phone_num.length());
		txt_phone.setText("   解除已绑定手机号" + str + "的绑定");
		IxlazaAPP.getInstance().addActivity(this);
		// Enter on key-down in the code field submits exactly like the confirm button, and
		// returning true consumes the event.
		in_auth_code.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					unbounPhone();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_unbound_send_authcode:
			sendAuthCode();
			break;

		case R.id.btn_unbound_sure:
			unbounPhone();
			break;

		default:
			break;
		}
	}

	/**
	 * Validates the number, then locks the send button and starts the countdown before the request
	 * returns, and posts {"mobile": phone_num} to the unbind SMS endpoint. An unparsable reply,
	 * any non-200 errno or a transport failure restores the button, hides the timer and clears
	 * isContinue so the countdown thread stops at its next check.
	 */
	private void sendAuthCode() {
		if (phone_num.isEmpty()) {
			showToast(getString(R.string.unboundactivity_input_phone));
		} else if (!RegexTools.mobilePhoneInvidate(phone_num)) {
			showToast(getString(R.string.unboundactivity_phone_format_error));
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", phone_num);
			String js = JSONObject.toJSONString(map);
			// Locking the button here keeps repeated taps from sending again while the timer runs.
			send_auth_code.setClickable(false);
			send_auth_code.setText("");
			txt_auth_code_time.setVisibility(View.VISIBLE);
			countDown(60);
			HttpUtil.newIntance().postLogin(this,
					IxlazaCst.UCenter.unbound_sms_send, encodeData(js),
					new RJsonReqHandler(map) {
						@Override
						public void ReqYes(Object tag, String data) {
							ImbarJsonResp jsonResp = Json.StringToObj(data,
									ImbarJsonResp.class);
							if (jsonResp == null) {
								send_auth_code.setClickable(true);
								send_auth_code
										.setText(getString(R.string.authcode_send));
								txt_auth_code_time.setVisibility(View.GONE);
								isContinue = false;
								showToast(getString(R.string.loginactivity_request_failed));
								return;
							}

							// Only 312 gets its own message; any other non-200 errno shows nothing
							// but still falls into the reset below.
							if (jsonResp.getErrno() == 200) {
								showToast(R.string.auth_code_send_success);
							} else if (jsonResp.getErrno() == 312) {
								showToast(getString(R.string.unboundactivity_code_send_error));
							}
							if (jsonResp.getErrno() != 200) {
								send_auth_code.setClickable(true);
								send_auth_code
										.setText(getString(R.string.authcode_send));
								txt_auth_code_time.setVisibility(View.GONE);
								isContinue = false;
							}
						}

						@Override
						public void ReqNo(Object tag, SPException e) {
							showToast(e.getMessage());
							send_auth_code.setClickable(true);
							send_auth_code
									.setText(getString(R.string.authcode_send));
							txt_auth_code_time.setVisibility(View.GONE);
							isContinue = false;
						}
					});
		}
	}

	/**
	 * Requires a non-empty trimmed code, replaces the button text with the spinner, and posts
	 * access_token and verify_code. On errno 200 it sets isPhoneBind to "0" on the shared user
	 * bean, opens UserBoundActivity and finishes. Every other outcome restores the button text and
	 * hides the spinner, with a toast for 312 and for request failures.
	 */
	private void unbounPhone() {
		String auth_code = in_auth_code.getText().toString().trim();
		if (auth_code.equals("") || auth_code == null) {
			showToast(getString(R.string.unboundactivity_code_input));
		} else {
			btn_sure.setText("");
			cpv.setVisibility(View.VISIBLE);
			cpv.startAnimation();
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("access_token", access_token);
			parameters.put("verify_code", auth_code);
			String js = JSONObject.toJSONString(parameters);
			HttpUtil.newIntance().postLogin(this,
					IxlazaCst.UCenter.unbound_phone, encodeData(js),
					new RJsonReqHandler(parameters) {
						@Override
						public void ReqYes(Object tag, String data) {
							ImbarJsonResp jsonResp = Json.StringToObj(data,
									ImbarJsonResp.class);
							if (jsonResp == null) {
								btn_sure.setText(getResources().getString(
										R.string.text_queding));
								cpv.setVisibility(View.GONE);
								showToast(getString(R.string.loginactivity_request_failed));
								return;
							}
							if (jsonResp.getErrno() == 200) {
								showToast(getString(R.string.unboundactivity_success));
								IxlazaAPP.userDetailBean.setIsPhoneBind("0");
								Bundle bundle = new Bundle();
								bundle.putString("access_token", access_token);
								UserUnboundActivity.this.goToPage(
										UserUnboundActivity.this,
										UserBoundActivity.class);
								finish();
							} else if (jsonResp.getErrno() == 312) {
								btn_sure.setText(getResources().getString(
										R.string.text_queding));
								cpv.setVisibility(View.GONE);
								showToast(getString(R.string.unboundactivity_code_input_error));
							} else {
								btn_sure.setText(getResources().getString(
										R.string.text_queding));
								cpv.setVisibility(View.GONE);
							}
						}

						@Override
						public void ReqNo(Object tag, SPException e) {
							btn_sure.setText(getResources().getString(
									R.string.text_queding));
							cpv.setVisibility(View.GONE);
							showToast(getString(R.string.loginactivity_request_failed));
						}
					});
		}
	}

	// 设置倒计时执行
	protected void countDown(final int countDownTime) {
		isContinue = true;
		// Taking a new id makes any earlier countdown thread see a mismatch and exit within one
		// sleep, so two timers never drive the label together.
		final int id = ++countDownId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				int time = countDownTime;
				// Sends every value from countDownTime down to -1, one per second: countDown(60)
				// posts 60, 59, … 0, then -1, which tells the handler to reset the button.
				while (time >= -1 && isContinue && id == countDownId) {
					// Ticks go through handler1 so that views are only touched on the main thread.
					Message message = handler1.obtainMessage();
					message.arg1 = time;
					handler1.sendMessage(message);
					time--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int time = msg.arg1;
			// Values 0 and above are shown as "Ns"; the final -1 tick hides the label and makes
			// the send button usable again.
			if (time >= 0) {
				txt_auth_code_time.setText(time + "s");
			} else {
				txt_auth_code_time.setVisibility(View.GONE);
				send_auth_code.setClickable(true);
				send_auth_code.setText(getString(R.string.authcode_send));
			}

		};
	};

	@Override
	protected void onDestroy() {
		// Stopping the loop and dropping queued ticks keeps handler1 from touching views after the
		// activity is gone.
		isContinue = false;
		handler1.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
