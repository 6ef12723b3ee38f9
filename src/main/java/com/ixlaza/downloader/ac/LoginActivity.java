/*
 * Runs the login screen, where a user signs in by account and password and is then routed to the
 * main screen or a nickname setup screen. Input comes from the text fields, which are filled from
 * saved preferences or intent extras. goLogin checks the input and starts a chain of four
 * requests. Each request's success callback starts the next one: get a code, exchange it for an
 * access token, fetch the user detail, then bind the user on the app's own host. Every failure
 * branch resets the same widgets (hidden btn_login, hidden spinner, restored button text), so the
 * screen can be used again.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.po.LyCodeBean;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.po.UserInfoLBean;
import com.ixlaza.downloader.po.XJBindUserBean;
import com.ixlaza.downloader.po.XJResponseBean;
import com.ixlaza.downloader.util.AsteriskPasswordTransformationMethod;
import com.ixlaza.downloader.util.CLNetCheckUtil;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.view.CircularProgressView;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.model.user.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for the input rows, forgot-password, login and sign-up controls registered in
 * init.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Login response holding the access token and user id; written only by the token request's
	 * success callback.
	 */
	private UserInfoLBean userInfoL;
	/**
	 * User detail from the detail request; the bind callback later updates its nickname flag, so
	 * it must be set before getXJBLLogin runs.
	 */
	private UserDetailBean userDetailBean;
	private boolean isFirst = true;

	protected EditText edt_login_account;
	protected EditText edt_login_password;
	protected Button imgbtn_login_go;
	private Button pwd_forget;
	protected Button imgbtn_login_sign_in;
	/**
	 * Trimmed field values captured by goLogin (and first by onCreate); the bind callback saves
	 * these exact values to preferences, not the current field text.
	 */
	private String password;
	private String account;
	private CircularProgressView pb_login_loading;
	private Button btn_login;
	/**
	 * Read from the "isFinish" and "isBack" intent extras, defaulting to false when absent.
	 */
	private boolean isFinish;
	private boolean isBack;

	/**
	 * The order matters here: init must run first, because it fills the fields from preferences
	 * and extras before account and password are read below. If both permissions are already
	 * granted and both values are non-empty, login starts at once; otherwise auto-login waits for
	 * the permission result in doNext.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_login);
		setHiddenActionBar(true);
		// Calls exit() on the app object before this activity is added to it, so the registration
		// comes after that call.
		IxlazaAPP.getInstance().exit();
		IxlazaAPP.getInstance().addActivity(LoginActivity.this);

		init();
		btn_login = (Button) findViewById(R.id.btn_login);
		// btn_login starts hidden; goLogin shows it while a request is in flight and every failure
		// path hides it again.
		btn_login.setVisibility(View.GONE);
		password = edt_login_password.getText().toString().trim();
		account = edt_login_account.getText().toString().trim();
		if(!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			PermissionUtil.requestPermission(this,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					CHECK_PERMISSION);
		}else{
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				loginAuto();
			}
			isFirst = false;
		}

	}

	/**
	 * Cancels pending HTTP sends and restores the idle look, so a callback chain that was cut off
	 * leaves no spinner or blank button behind.
	 */
	protected void onPause() {
		super.onPause();
		HttpUtil.newIntance().cancleSend();
		pb_login_loading.setVisibility(View.GONE);
		imgbtn_login_go.setText(getString(R.string.loginactivity_login));
		btn_login.setVisibility(View.GONE);
	}


	/**
	 * Binds views and listeners, then fills the fields. Non-empty "mobile" and "password" extras
	 * override the saved ACCOUNT and PASSWORD values; null or empty extras leave the saved values
	 * in place.
	 */
	private void init() {
		edt_login_account = (EditText) findViewById(R.id.edt_login_account);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		pwd_forget = (Button) findViewById(R.id.imgbtn_login_password_forget);
		imgbtn_login_go = (Button) findViewById(R.id.imgbtn_login_go);
		imgbtn_login_go.setOnClickListener(this);
		pwd_forget.setOnClickListener(this);
		findViewById(R.id.layout_login_linear2).setOnClickListener(this);
		findViewById(R.id.layout_login_linear3).setOnClickListener(this);
		findViewById(R.id.imgbtn_login_sign_in).setOnClickListener(this);
		// Masks the password field with the project's asterisk transformation.
		edt_login_password.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		String savedAccount = sharedP.getString("ACCOUNT", "");
		String savedPassword = sharedP.getString("PASSWORD", "");
		edt_login_account.setText(savedAccount);
		edt_login_password.setText(savedPassword);
		pb_login_loading = (CircularProgressView) findViewById(R.id.pb_login_loading);
		
		isBack = getIntent().getBooleanExtra("isBack", false);
		isFinish = getIntent().getBooleanExtra("isFinish", false);
		String other_account = getIntent().getStringExtra("mobile");
		String other_password = getIntent().getStringExtra("password");
		if(other_account != null && !other_account.isEmpty()){
			edt_login_account.setText(other_account);
		}
		if(other_password != null && !other_password.isEmpty()){
			edt_login_password.setText(other_password);
		}
		// Enter on the password field toggles the soft keyboard and submits. Returning true
		// consumes the key-down, so the field does not also act on it; other keys return false and
		// are handled normally.
		edt_login_password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					IxlazaAPP.switchSoft(LoginActivity.this);
					goLogin();
					return true;
				}
				return false;
			}
		});
	}



	/**
	 * Automatic login follows the same path as a manual one, with the same validation and spinner.
	 */
	private void loginAuto() {
		goLogin();
	}

	/**
	 * First step: posts client_id and sign to the code endpoint. Errno 200 parses a LyCodeBean and
	 * sends its code as auth_code to getRequestLogin. Errno 301 shows the fixed
	 * wrong-account-or-password message. Any other errno, such as 500, shows the server's errinfo.
	 * An unparseable body resets the UI with no toast.
	 */
	private void postRequestLYLogin(Map<String, Object> querys) {
		HttpUtil.newIntance().post(this, IxlazaCst.User.login_getCode, querys,
				new RJsonReqHandler(querys) {

					@Override
					public void ReqYes(Object request, String result) {
						ImbarJsonResp imbar =  Json.StringToObj(result,
								ImbarJsonResp.class);
						if (imbar == null) {
							btn_login.setVisibility(View.GONE);
							imgbtn_login_go.setVisibility(View.VISIBLE);
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
							return;
						}
						if (imbar.getErrno() == 200) {
							// The querys declared here shadows the method parameter; only
							// auth_code goes to the next request.
							LyCodeBean lyCodeBean = Json.StringToObj(imbar.getData(), LyCodeBean.class);
							Map<String, Object> querys = new HashMap<>();
							querys.put("auth_code", lyCodeBean.getCode());
							getRequestLogin(querys);
						}else if(imbar.getErrno() == 301){
							btn_login.setVisibility(View.GONE);
							ToastUtils.showToast(getString(R.string.loginactivity_password_user_error), LoginActivity.this, false);
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
						}else {
							btn_login.setVisibility(View.GONE);
							ToastUtils.showToast(imbar.getErrinfo(), LoginActivity.this, false);
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
						}
					}

					@Override
					public void ReqNo(Object request, SPException obj) {
						ToastUtils.showToast(obj.getMessage(), LoginActivity.this, false);
						pb_login_loading.setVisibility(View.GONE);
						imgbtn_login_go.setText(getString(R.string.loginactivity_login));
						btn_login.setVisibility(View.GONE);
					}

				});
	}
	/**
	 * Second step: sends auth_code by GET. On errno 200 the token is stored in three places, so
	 * later code can read it from preferences or the static fields: the "access_token" preference,
	 * IxlazaAPP.ACCESS_TOKEN, and (with the user id) IxlazaAPP.USER_ID. Other errnos show the
	 * request-failed text followed by errinfo.
	 */
	private void getRequestLogin(Map<String, Object> querys) {
		HttpUtil.newIntance().get(this, IxlazaCst.GetData.LOGIN, querys,
				new RJsonReqHandler(querys) {

					@Override
					public void ReqYes(Object request, String result) {
						ImbarJsonResp imbar =  Json.StringToObj(result,
								ImbarJsonResp.class);
						if (imbar == null) {
							btn_login.setVisibility(View.GONE);
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
							return;
						}
						if (imbar.getErrno() == 200) {
							userInfoL = Json.StringToObj(imbar.getData(), UserInfoLBean.class);
							// commit() writes synchronously, so the token is on disk before the
							// next request is issued.
							sharedP.edit().putString("access_token", userInfoL.getAccess_token()).commit();
							IxlazaAPP.ACCESS_TOKEN = userInfoL.getAccess_token();
							IxlazaAPP.USER_ID = userInfoL.getId();
							getUserDetail(userInfoL.getAccess_token());
						}else {
							btn_login.setVisibility(View.GONE);
							ToastUtils.showToast(getString(R.string.loginactivity_request_failed) + imbar.getErrinfo(), LoginActivity.this, false);
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
						}
					}

					@Override
					public void ReqNo(Object request, SPException obj) {
						ToastUtils.showToast(obj.getMessage(), LoginActivity.this, false);
						pb_login_loading.setVisibility(View.GONE);
						imgbtn_login_go.setText(getString(R.string.loginactivity_login));
						btn_login.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * Third step: fetches the user detail with the token as the only query. On success it
	 * publishes the bean through IxlazaAPP.userDetailBean and passes the id and name to the bind
	 * step.
	 */
	private void getUserDetail(String access_token) {
		Map<String, Object> querys1 = new HashMap<>();
		querys1.put("access_token", access_token);
		HttpUtil.newIntance().get(this, IxlazaCst.User.access_detail, querys1,
				new RJsonReqHandler(querys1) {

					@Override
					public void ReqYes(Object request, String result) {
						ImbarJsonResp imbar =  Json.StringToObj(result,
								ImbarJsonResp.class);
						if (imbar == null) {
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
							return;
						}
						if (imbar.getErrno() == 200) {
							userDetailBean = Json.StringToObj(imbar.getData(), UserDetailBean.class);
							// A body that parses to null becomes an empty bean, so the statics and
							// the bind query are still set; id and name then come from that empty
							// bean.
							if (userDetailBean == null) {
								userDetailBean = new UserDetailBean();
							}
							IxlazaAPP.userDetailBean = userDetailBean;
							// The token is attached to the shared bean because the detail response
							// is not relied on to carry it.
							IxlazaAPP.userDetailBean.setAccess_token(access_token);
							Map<String, Object> querys = new HashMap<>();
							querys.put("id", userDetailBean.getId());
							querys.put("name", userDetailBean.getName());
							getXJBLLogin(querys, access_token);
						}else {
							btn_login.setVisibility(View.GONE);
							ToastUtils.showToast(imbar.getErrinfo(), LoginActivity.this, false);
							imgbtn_login_go.setText(getString(R.string.loginactivity_login));
							pb_login_loading.setVisibility(View.GONE);
						}
					}

					@Override
					public void ReqNo(Object request, SPException obj) {
						ToastUtils.showToast(obj.getMessage(), LoginActivity.this, false);
						imgbtn_login_go.setText(getString(R.string.loginactivity_login));
						pb_login_loading.setVisibility(View.GONE);
						btn_login.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * Final step: binds the user as third_party "ly", with the detail id as openid and the name as
	 * nick. The access_token parameter is not sent here. Success needs both a non-null response
	 * and a non-null binded_user.
	 */
	private void getXJBLLogin(final Map<String, Object> map, String access_token) {
		IxlazaAPP.getApp();
		final Map<String, Object> xjQuerys = new HashMap<String, Object>();
		// Clears the app's cookie store when it exists; otherwise it removes all WebView cookies
		// and syncs. Either way, the bind request is sent after the clearing.
		if(IxlazaAPP.cstore != null){
			IxlazaAPP.cstore.clear();
		}else{
			CookieSyncManager.createInstance(getApplicationContext());
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}
		String url = IxlazaCst.HOST + "/user/bind";
		xjQuerys.put("third_party", "ly");
		xjQuerys.put("openid", map.get("id"));
		xjQuerys.put("nick", map.get("name"));
		HttpUtil.newIntance().post(this, url, xjQuerys, new RJsonReqHandler(xjQuerys) {

			@Override
			public void ReqYes(Object request, String result) {
				XJResponseBean xjResponseBean = Json.StringToObj(result, XJResponseBean.class);
				if (xjResponseBean == null) {
					btn_login.setVisibility(View.GONE);
					imgbtn_login_go.setText(getResources().getString(R.string.loginactivity_login));
					pb_login_loading.setVisibility(View.GONE);
					return;
				}
				// A missing bind object becomes an empty bean, so getBinded_user can still be
				// called; a null User from it ends in the failure toast below.
				XJBindUserBean xjBindUserBean = Json.StringToObj(xjResponseBean.getBind(),XJBindUserBean.class);
				if(xjBindUserBean == null){
					xjBindUserBean = new XJBindUserBean();
				}
				User us = Json.StringToObj(xjBindUserBean.getBinded_user(), User.class);
				if(us == null){
					btn_login.setVisibility(View.GONE);
					ToastUtils.showToast(getString(R.string.loginactivity_obtain_user_failure), LoginActivity.this, false);
					imgbtn_login_go.setText(getResources().getString(R.string.loginactivity_login));
					pb_login_loading.setVisibility(View.GONE);
					return;
				}
				// Credentials are saved only after a full successful chain, so a failed login
				// keeps the previously saved pair for the next auto-fill.
				sharedP.edit().putString("ACCOUNT", account).commit();
				sharedP.edit().putString("PASSWORD", password).commit();
				// The nickname flag is copied to the local bean and the app-wide bean. The two
				// fields hold the same object whenever the detail step ran in this activity.
				userDetailBean.setIs_setnick(us.getIs_setnick());
				IxlazaAPP.userDetailBean.setIs_setnick(us.getIs_setnick());
				((IxlazaAPP) getApplication()).setUser(us);
				Bundle bundle = new Bundle();
				// A null is_setnick sends the user to nickname setup with an empty bundle; any
				// non-null value goes to MainActivity1.
				if(us.getIs_setnick() == null){
					goToPage(LoginActivity.this, XJChangeNameActivity.class,bundle);
				}else{
					goToPage(LoginActivity.this, MainActivity1.class);
				}
				imgbtn_login_go.setText(getResources().getString(R.string.loginactivity_login));
				pb_login_loading.setVisibility(View.GONE);
				// Finishing here removes the login screen from the back stack once the user is
				// routed.
				LoginActivity.this.finish();
			}

			@Override
			public void ReqNo(Object request, SPException obj) {
				pb_login_loading.setVisibility(View.GONE);
				imgbtn_login_go.setText(getResources().getString(R.string.loginactivity_login));
				ToastUtils.showToast(obj.getMessage(), LoginActivity.this, false);
				btn_login.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Tapping either input row focuses its field, puts the cursor at the end of the text and
	 * toggles the soft keyboard.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_login_linear2:
			edt_login_account.requestFocus();
		    edt_login_account.setSelection(edt_login_account.getText().toString().length());//将光标移至文字末尾
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.layout_login_linear3:
			edt_login_password.requestFocus();
		    edt_login_password.setSelection(edt_login_password.getText().toString().length());//将光标移至文字末尾
			InputMethodManager inputMethodManage = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManage.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.imgbtn_login_password_forget:
			goToPage(this, UserPwdBackActivity.class);
			break;
		case R.id.imgbtn_login_go:
			goLogin();
			
			break;
		case R.id.imgbtn_login_sign_in:
			goToPage(this, RegActivity.class);
			break;

		}
	}

	/**
	 * Validates the trimmed input and starts the chain. For an account typed as "  bob  ", the
	 * value sent is "bob". An empty account is checked before the password, so only one toast
	 * shows, and btn_login is hidden again on either early return.
	 */
	private void goLogin() {
		btn_login.setVisibility(View.VISIBLE);
		password = edt_login_password.getText().toString().trim();
		account = edt_login_account.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showToast(getResources().getString(R.string.loginactivity_please_enter_account), LoginActivity.this, false);
			btn_login.setVisibility(View.GONE);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(getString(R.string.loginactivity_enter_password), this, false);
			btn_login.setVisibility(View.GONE);
			return;
		}
		Map<String, Object> querys = new HashMap<>();
		Map<String , Object> user = new HashMap<>();
		user.put("username", account);
		user.put("password", password);
		// The credentials are serialized by fastjson into a two-key JSON object, and encodeData
		// turns that into the sign parameter; the password is sent only inside sign.
		String data = JSONObject.toJSONString(user);
		querys.put("client_id", "YOUR_CLIENT_ID");
		querys.put("sign", encodeData(data));
		postRequestLYLogin(querys);
		btn_login.setVisibility(View.VISIBLE);
		pb_login_loading.setVisibility(View.VISIBLE);
		pb_login_loading.startAnimation();
		// Blanking the button text lets the spinner show in its place until a callback restores
		// the text.
		imgbtn_login_go.setText("");
	}

	/**
	 * Checks connectivity. With a network and is3rd true, it shows a dialog whose first listener
	 * only dismisses and whose second dismisses and finishes this activity. With a network
	 * otherwise, isWifi is called and its result is ignored. With no network, the first listener
	 * opens system settings and the second dismisses and finishes.
	 */
	public void checkNetWork() {
		if (CLNetCheckUtil.isNetworkAvailable(this)) {
			if (CLNetCheckUtil.is3rd(this)) {
				DialogShowUtil.showWrongDialog(this,
						getString(R.string.home_game_no_wifi_txt),
						getString(R.string.home_game_flow_prompt_txt),
						getString(R.string.text_cancel),
						getString(R.string.home_game_continue_txt), true,
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetDialog) {
								sweetDialog.dismissWithAnimation();
							}
						},
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismissWithAnimation();
								LoginActivity.this.finish();

							}
						});
			} else {
				CLNetCheckUtil.isWifi(this);
			}
		} else {
			DialogShowUtil.showWrongDialog(this,
					getString(R.string.home_game_no_network_txt),
					getString(R.string.home_game_open_network_txt),
					getString(R.string.text_cancel),
					getString(R.string.loginactivity_confirm), true,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetDialog) {
							Intent i = new Intent(Settings.ACTION_SETTINGS);
							startActivity(i);
						}
					}, new SweetAlertDialog.OnSweetClickListener() {
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismissWithAnimation();
							LoginActivity.this.finish();
						}
					});
		}
	}

	/**
	 * Forwards the result to the base class first, then runs the deferred auto-login logic.
	 */
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(permsRequestCode,permissions,grantResults);
		doNext(permsRequestCode,grantResults);
	}

	/**
	 * Only results for CHECK_PERMISSION are handled, and only grantResults[0] (the camera entry,
	 * the first requested) decides. If camera is granted and storage denied, auto-login still
	 * runs. An empty result array takes the denial path and shows the warning toast.
	 */
	private void doNext(int requestCode, int[] grantResults) {
		if (requestCode == CHECK_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the account and password captured in onCreate, not the current field text,
				// so edits made while the permission dialog was open are ignored here.
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
					loginAuto();
				}
				isFirst = false;
			} else {
				showToast("若不授予访问权限，部分功能可能会失效");
			}
		}

	}

}
