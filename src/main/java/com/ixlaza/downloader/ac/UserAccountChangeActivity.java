/*
 * Lets a signed-in user set an account name: the entered text is checked locally, then posted with
 * the access token to the account-change endpoint. On success the shared user bean is updated, the
 * saved password preference is blanked, and the user is sent to the login screen while this screen
 * closes. The save button and the Enter key both run the same submit path, changeAccount.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

public class UserAccountChangeActivity extends BaseActivity implements View.OnClickListener {

	private EditText in_account;
	private TextView save;
	/**
	 * Inclusive length bounds for the account name, 6 to 15 characters, checked against the
	 * untrimmed text.
	 */
	private static int MAX_SIZE=15;
	private static int MIN_SIZE=6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_change);
		setHiddenActionBar(true);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		initView();
		
		save.setOnClickListener(this);
		findViewById(R.id.imgbtn_account_change_back).setOnClickListener(this);
	}

	
	private String access_token;
	private String phone_num;
	private String type;
	
	private void initView() {
		
		in_account = (EditText) findViewById(R.id.edit_account_change_input_account);
		save = (TextView) findViewById(R.id.imgbtn_account_change_save);
		
		access_token = getIntent().getStringExtra("access_token");
		phone_num = getIntent().getStringExtra("phone_num");
		type = getIntent().getStringExtra("type");
		
		// The field starts empty rather than showing any current name.
		in_account.setText("");
		
		// A missing type extra falls back to "none", so the field is never null after this point.
		if(type == null)
			type = "none";
		
		IxlazaAPP.getInstance().addActivity(this);
		
		in_account.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to key-down makes one Enter press submit once. Returning true
				// consumes the key so the EditText does not also handle it.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					changeAccount();
					return true;
				}
				return false;
			}});
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgbtn_account_change_back:
			onBackPressed();
			break;
		case R.id.imgbtn_account_change_save:
			changeAccount();
			break;
		}
		
	}

	/**
	 * Checks run in a fixed order, and each failure stops the method with its own toast: empty,
	 * whitespace only, too long, too short, the StringUtil character checks, first character not a
	 * letter, emoji. For example "abc" fails the minimum length, and "1abcdef" passes the length
	 * checks but fails the leading-letter check.
	 */
	private void changeAccount() {
		final String account = in_account.getText().toString();
		if(account==null || account.equals("")){
			showToast("请输入账号");
			return;
		}
		
		
		if(account.trim().length()==0){
			showToast("账号不能为空格");
			return;
		}else if(account.length()>MAX_SIZE){
			showToast("用户名不能大于"+MAX_SIZE+"字符");
			return;
		}else if(account.length()<MIN_SIZE){
			showToast("用户名不能小于"+MIN_SIZE+"字符");
			return;
		}else if(StringUtil.checkStringIsChinese(account) || StringUtil.checkStringIsSpecial(account)){
			showToast("请输入合法云杉账号");
			return;
			
		}else if(!StringUtil.checkStringIsLetter(account.substring(0,1))){
			showToast("账号必须以字母开头");
			return;
		}else if(Emoji.isContainsEmoji(account.trim())>0){
			showToast("账号不能有图片或表情");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("username", account);
		
		
		// The body is the params map as JSON and goes through encodeData before posting. The same
		// map is also handed to the response handler.
		String body = JSONObject.toJSONString(params);

		HttpUtil.newIntance().postLogin(UserAccountChangeActivity.this, IxlazaCst.UCenter.account_change, encodeData(body), new RJsonReqHandler(params){

			@Override
			public void ReqYes(Object t, String value) {
				ImbarJsonResp res = Json.StringToObj(value, ImbarJsonResp.class);
				if (res == null) {
					showToast("请求失败");
					return ;
				}
				// Errno 200 is success. Every other errno shows the server's errinfo text.
				switch (res.getErrno()) {
				case 200:
					showToast("账号名设置成功");
					Intent intent = new Intent();
					intent.putExtra("account", account);
					IxlazaAPP.userDetailBean.setName(account);
					IxlazaAPP.userDetailBean.setIsNamed("1");
					// Blanks the PASSWORD preference before moving to login. commit writes it
					// synchronously.
					editor = sharedP.edit();
					editor.putString("PASSWORD", "");
					editor.commit();
					goToPage(UserAccountChangeActivity.this, LoginActivity.class);
					finish();
					return;
				default:
					showToast(res.getErrinfo());
					return;
				}
			}

			@Override
			public void ReqNo(Object t, SPException e) {
				// A transport failure gets a generic toast, and the entered text stays in the
				// field for a retry.
				showToast("请求失败");
				
			}
			
		});
		
	}
	

}
