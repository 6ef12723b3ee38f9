package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.OtherIndexCenterActivity;
import com.ixlaza.downloader.ac.ReportUserActivity;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.selrivio.model.user.User;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;

public class SetConversation extends BaseActivity implements View.OnClickListener{

	private ImageView imgHeader;
	
	private TextView txtUserName;
	private ImageDownloader imgLoader1;
	
	private User user;
	
	private String strIm = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IxlazaAPP mApplication = (IxlazaAPP)getApplication();
		try {
			// If the lookup throws, strIm stays "" and the action URLs below have no host.
			strIm=mApplication.getVal("FieldConfig", "domainim");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_set_conversation);
		HttpUtil.newIntance();
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.rl_report).setOnClickListener(this);
		findViewById(R.id.rl_user).setOnClickListener(this);
		
		imgHeader = (ImageView)findViewById(R.id.img_header);
		
		int imgLoginWidth = getResources().getDimensionPixelOffset(R.dimen.img_group_header_normal);
		
		imgLoader1 = new ImageDownloader(SetConversation.this);
		imgLoader1.setWidth(imgLoginWidth);
		imgLoader1.setHeight(imgLoginWidth);
		imgLoader1.setType(0);
		imgLoader1.setLoadingImage(R.drawable.default_head);
		imgLoader1.setErrorImage(R.drawable.default_head);
		imgLoader1.setNoImage(R.drawable.default_head);
		
		// The "user" extra must be present: the avatar and name below are read from it without a
		// null check.
		user = (User)getIntent().getExtras().getSerializable("user");
		
		getUserInfo();
		imgLoader1.display(imgHeader, user.getAvatar().getUrl(), imgLoginWidth, imgLoginWidth,2);
		
		txtUserName = (TextView)findViewById(R.id.tv_user_name);
		// An empty nick falls back to username; nick itself must not be null.
		txtUserName.setText(user.nick.equals("") ? user.username : user.nick);
		
	}

	private void setAttention(){
		if(user == null)
			return;
		
		YlRequestParams params = new YlRequestParams();
		String strAction = "";
		// The action is the opposite of the current state: follow when not following, unfollow
		// when following.
		boolean is_following = !user.is_following;
		strAction = "http://" + strIm + (is_following  ?  "/user/follow" : "/user/unfollow");
		params.put("following_user_id", user.id);
	}
	
	public void getUserInfo(){
		YlRequestParams requestParams = new YlRequestParams();
        String url = IxlazaCst.HOST + "/user/info?id=" + user.id;
	}
	
	private void setBlack(){
		if(user == null)
			return;
		
		YlRequestParams params = new YlRequestParams();
		String strAction = "";
		// Toggles in the same way: create a shield when not shielding, delete it when shielding.
		boolean is_shielding = !user.is_shielding;
		strAction = "http://" + strIm + (is_shielding  ?  "/im/imshield_create" : "/im/imshield_delete");
		params.put("sender_id", user.id);
	}

	@Override
	public void onClick(View v) {
		

		Intent intent = null;
		// The report and profile screens both get the same user under the "user" key.
		switch(v.getId()){
		case R.id.btn_return:
			finish();
			break;
		case R.id.rl_report:
			intent = new Intent(this,ReportUserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.rl_user:
			intent = new Intent(this,OtherIndexCenterActivity.class);
			Bundle bundleuser = new Bundle();
			bundleuser.putSerializable("user", user);
			intent.putExtras(bundleuser);
			startActivity(intent);
			break;
		
		}
	}
}
