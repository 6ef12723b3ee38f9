/*
 * Lets the user change their nickname. The field is prefilled from the stored "account"
 * preference, and saving runs local checks, then a server existence check, then the update
 * request. A passing save calls checkNameIsRepeat, which calls httpSetCommunityNick when the name
 * is free. Only a zero code from that POST updates IxlazaAPP.user and userDetailBean, opens
 * MainActivity1 and finishes.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.po.XJResponseBean;
import com.ixlaza.downloader.util.Emoji;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.util.YlStrUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称界面
 */
public class XJChangeNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Upper and lower bounds, both inclusive, on the value YlStrUtil.strLength returns for the
	 * nickname.
	 */
	private static int MAX_SIZE = 14;
	/**
	 * For example, a name whose strLength is 3 fails against MIN_SIZE, 15 fails against MAX_SIZE,
	 * and 4 to 14 passes this rule.
	 */
	private static int MIN_SIZE = 4;

	private ImageButton back;
	private EditText input_accout;
	private TextView save;

	
	
	/*
	 * onCreate方法
	 * @see com.ixlaza.downloader.ac.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjname_change_activity);
		setHiddenActionBar(true);
		initView();
	}
	
	/*
	 * 初始化视图
	 */
	private void initView(){
		input_accout = (EditText) findViewById(R.id.edit_xjbl_name_change_input_account);
		save = (TextView) findViewById(R.id.imgbtn_xjbl_name_change_save);
		
		back = (ImageButton) findViewById(R.id.imgbtn_xjbl_name_change_back);
	
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		
		String preferences_account = sharedP.getString("account", null);
		if (preferences_account != null) {
			input_accout.setText(preferences_account);
		} else {
			input_accout.setText("");
		}
	}


	
	/*
	 * 点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_xjbl_name_change_back:
			onBackPressed();
			break;
		
		case R.id.imgbtn_xjbl_name_change_save:
			// The text is trimmed first, so input of only spaces becomes empty and is rejected by
			// the next check.
			String account = input_accout.getText().toString().trim();
			if (account == null || 
					account.equals("")|| 
					YlStrUtil.strLength(account) == 0) {
				showToast(getString(R.string.nikename_formal));
				return;
			}

			/**
			 *判断这个字符串有非法字符
			 *长度判断
			 *是否是表情
			 */
			if (StringUtil.checkStringIsSpecial(account) 
					|| YlStrUtil.strLength(account) < MIN_SIZE 
					|| YlStrUtil.strLength(account) > MAX_SIZE ) {
				showToast(getString(R.string.nikename_informal));
				return;
			}
			// Runs only after the special-character and length rules pass; any positive count
			// rejects the name.
			int exEmoji =  Emoji.isContainsEmoji(account);
			if (exEmoji > 0) {
				showToast(getString(R.string.nikename_informal1));
				return;
			}
			
			checkNameIsRepeat(account);
			break;
		}
	}
	
	/**
	 * 拦截实体返回键
	 */
	@Override
	public void onBackPressed() {

	}
	

	/**
	 * 交换服务器设置value
	 */
	private void httpSetCommunityNick(final String nickName){
		// Sends the nickname by POST as the "nick" parameter to the user edit endpoint.
		String urlSetNick = IxlazaCst.HOST + "/user/edit";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nick", nickName);
		HttpUtil.newIntance().post(this, urlSetNick, params, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object tag, String txt) {
				removeProgressDialog();
				XJResponseBean mXJResponseBean = (XJResponseBean) Json.StringToObj(txt, XJResponseBean.class);

				// A response that cannot be parsed shows a failure toast. A parsed response with a
				// nonzero code only dismisses the dialog, with no message.
				if(mXJResponseBean == null){
					showToast(R.string.request_failed);
				}else{
					if (mXJResponseBean.getCode() == 0) {
						showToast(getString(R.string.nikename_success));
					    // The in-memory user and detail beans change only after the server accepts
					    // the new name, and is_setnick becomes "1".
					    IxlazaAPP.user.setNick(nickName);
					    IxlazaAPP.userDetailBean.setIs_setnick("1");
					    goToPage(XJChangeNameActivity.this, MainActivity1.class);
					    finish();
					}
				}
			}

			@Override
			public void ReqNo(Object tag, SPException ex) {
				removeProgressDialog();
				showToast(R.string.request_failed);
			}
		});
		// The dialog is shown after the request is queued, and ReqYes or ReqNo dismisses it.
		showProgressDialog();
	}
	
	/**
	 * 检查起名是否重复
	 */
	private void checkNameIsRepeat(final String nickName){
		String urlExist = IxlazaCst.HOST + "/user/check_nick";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nick", nickName);
		// Uses a GET with the same "nick" parameter and shows no progress dialog.
		HttpUtil.newIntance().get(this, urlExist, params, new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object tag, String txt) {
				XJResponseBean mResponseBean = (XJResponseBean) Json.StringToObj(txt, XJResponseBean.class);
				// A response that cannot be parsed, or one with a nonzero code, ends here with no
				// message; only code 0 can lead to the update request.
				if(mResponseBean == null){
					return;
				}
					if (mResponseBean.getCode() == 0) {
						// exist is compared as the string "true", so any other value, null
						// included, is treated as a free name.
						if("true".equals(mResponseBean.getExist())){
							showToast(getString(R.string.nikename_repeate));
						}else{
							httpSetCommunityNick(nickName);
						}
					}
			}
			@Override
			public void ReqNo(Object tag, SPException ex) {
				showToast(R.string.request_failed);
			}
		});
	}
	
}
