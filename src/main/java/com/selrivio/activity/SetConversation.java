/*
 * Shows chat settings for one user passed in the "user" extra, with actions to report, open the
 * profile, follow or unfollow, and block or unblock. The avatar and name are set from that object,
 * and getUserInfo may then replace the field with the server's copy, which later clicks use.
 * Follow and block requests go to the "domainim" host and flip the local flag only after
 * CheckResult accepts the response.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.OtherIndexCenterActivity;
import com.ixlaza.downloader.ac.ReportUserActivity;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import org.json.JSONObject;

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
			strIm=mApplication.getVal("FieldConfig", "domainim");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_set_conversation);
		HttpUtil.newIntance();
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.rl_report).setOnClickListener(this);
		findViewById(R.id.rl_user).setOnClickListener(this);
		findViewById(R.id.rl_follow).setOnClickListener(this);
		findViewById(R.id.rl_black).setOnClickListener(this);
		
		imgHeader = (ImageView)findViewById(R.id.img_header);
		
		int imgLoginWidth = getResources().getDimensionPixelOffset(R.dimen.img_group_header_normal);
		
		imgLoader1 = new ImageDownloader(SetConversation.this);
		imgLoader1.setWidth(imgLoginWidth);
		imgLoader1.setHeight(imgLoginWidth);
		imgLoader1.setType(0);
		imgLoader1.setLoadingImage(R.drawable.default_head);
		imgLoader1.setErrorImage(R.drawable.default_head);
		imgLoader1.setNoImage(R.drawable.default_head);
		
		// getExtras() must be non-null, and the user must carry an avatar and a non-null nick, or
		// onCreate throws.
		user = (User)getIntent().getExtras().getSerializable("user");
		
		// Issued before the avatar and name are set; its response only replaces the user field and
		// does not refresh these views.
		getUserInfo();
		imgLoader1.display(imgHeader, user.getAvatar().getUrl(), imgLoginWidth, imgLoginWidth,2);
		
		txtUserName = (TextView)findViewById(R.id.tv_user_name);
		// An empty nick falls back to the username.
		txtUserName.setText(user.nick.equals("") ? user.username : user.nick);
		
	}

	private void setAttention(){
		if(user == null)
			return;
		
		YlRequestParams params = new YlRequestParams();
		String strAction = "";
		// Requests the opposite of the current state. Example: with is_following false the request
		// goes to "/user/follow", and once accepted the flag becomes true, so a second tap sends
		// unfollow.
		boolean is_following = !user.is_following;
		strAction = "http://" + strIm + (is_following  ?  "/user/follow" : "/user/unfollow");
		params.put("following_user_id", user.id);
		post(strAction, params, new Runnable() {
			@Override
			public void run() {
				user.is_following = is_following;
			}
		});
	}

	/** Sends a follow or block change; when it is taken, its message is shown and the change is kept. */
	private void post(String url, YlRequestParams params, final Runnable taken){
		com.selrivio.util.http.HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// CheckResult.deal decides whether the response is accepted and calls deal with
				// its text only in that case.
				CheckResult.deal(statusCode, content, SetConversation.this, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							showToast(new JSONObject(text).getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when the message could not be read or shown.
						taken.run();
					}
				});
			}
		});
	}
	
	public void getUserInfo(){
		YlRequestParams requestParams = new YlRequestParams();
        // Uses IxlazaCst.HOST and the other HttpUtil, not the strIm host that follow and block
        // use.
        String url = IxlazaCst.HOST + "/user/info?id=" + user.id;
        HttpUtil.newIntance().get(this, url, new RJsonReqHandler(requestParams) {
            @Override
            public void ReqYes(Object obj, String responseContent) {
                CheckResult.deal(responseContent, SetConversation.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        try {
                            // If parsing fails, the field keeps the user from the intent.
                            user = new Gson().fromJson(new JSONObject(text).getString("user"), User.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void ReqNo(Object obj, SPException error) {
            }
        });
	}
	
	private void setBlack(){
		if(user == null)
			return;
		
		YlRequestParams params = new YlRequestParams();
		String strAction = "";
		// Same toggle as setAttention, but with sender_id as the parameter and the is_shielding
		// flag.
		boolean is_shielding = !user.is_shielding;
		strAction = "http://" + strIm + (is_shielding  ?  "/im/imshield_create" : "/im/imshield_delete");
		params.put("sender_id", user.id);
		post(strAction, params, new Runnable() {
			@Override
			public void run() {
				user.is_shielding = is_shielding;
			}
		});
	}

	@Override
	public void onClick(View v) {
		

		Intent intent = null;
		switch(v.getId()){
		case R.id.btn_return:
			finish();
			break;
		case R.id.rl_report:
			intent = new Intent(this,ReportUserActivity.class);
			Bundle bundle = new Bundle();
			// Passes the current user field, which is the server copy once getUserInfo has
			// succeeded.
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
		case R.id.rl_follow:
			setAttention();
			break;
		case R.id.rl_black:
			setBlack();
			break;
		}
	}
}
