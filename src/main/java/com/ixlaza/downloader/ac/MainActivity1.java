/*
 * Runs the app's main screen: a five-tab FragmentTabHost wrapped in a sliding side menu. If no
 * logged-in user exists, it hands off to the login screen and stops building. onCreate fills the
 * tab labels, sets up the side menu and then the tabs, since the tab indicators read those labels
 * and the last indicator supplies the unread badge view. Broadcasts and new intents carrying
 * extras switch tabs, close the menu or show the badge. Two background requests on startup show a
 * horn announcement and publish the sign-in status through a "SIGN" broadcast.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.dialog.HornMenu;
import com.ixlaza.downloader.fragment.FragmentPageCommunity;
import com.ixlaza.downloader.fragment.FragmentPageGame;
import com.ixlaza.downloader.fragment.FragmentPageHome;
import com.ixlaza.downloader.fragment.FragmentPageNews;
import com.ixlaza.downloader.fragment.MenuFragment;
import com.ixlaza.downloader.fragment.ShoppingMallFragment;
import com.ixlaza.downloader.handler.MessageHandler;
import com.ixlaza.downloader.handler.NotificationClickHandler;
import com.ixlaza.downloader.po.HornBean;
import com.ixlaza.downloader.sliding.SlidingFragmentActivity;
import com.ixlaza.downloader.sliding.SlidingMenu;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.util.update.CheckTools;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity1 extends SlidingFragmentActivity implements View.OnClickListener{

	private FragmentTabHost mTabHost;
	
	private LayoutInflater layoutInflater;  

	//各ImageView索引
	private int[] mImageViewArray = {R.drawable.tab_home_btn, R.drawable.tab_community_btn, R.drawable.tab_game_btn, R.drawable.tab_store_btn, R.drawable.tab_news_btn};
	/**
	 * Static, so it is shared by every instance; it becomes true when the side menu closes and
	 * false when it opens, but only after smSwitchListener has attached those listeners.
	 */
	public static boolean bannerSwitch = true;
	public SlidingMenu sm;
	
	//文字索引
	private String mTextviewArray[];
	/**
	 * Read from the default shared preferences in initData, and an empty string when nothing was
	 * stored.
	 */
	private String access_token;
	public SharedPreferences sharedP;
	/**
	 * Holds the user detail and the access token; it is built in initData, so it is null until
	 * onCreate reaches that step.
	 */
	public Bundle bundle;
	
	//Fragment索引
	private Class<?> fragmentArray[] = {FragmentPageHome.class, FragmentPageCommunity.class, FragmentPageGame.class, ShoppingMallFragment.class, FragmentPageNews.class}; 
	
	/**
	 * ACTION_MALL and ACTION_MESSAGE are the broadcast actions the receiver filters on. They also
	 * act as intent extra keys: ACTION_MESSAGE is an int type code, while ACTION_NOTICE and
	 * ACTION_MALL are boolean tab flags.
	 */
	public static final String ACTION_MESSAGE = "ams";
	public static final String ACTION_NOTICE	= "an";
	public static final String ACTION_MALL		= "am";
	
	// 退出时间
	private long exitTime = 0;
	//未读取消息view
	public TextView unread;
	
	public static final String KEY_SIGNIN_DAY			= "signin_day";	//签到resid
	/**
	 * Codes compared with the ACTION_MESSAGE int extra in notificationHandler;
	 * KEY_MSG_TYPE_DEFAULT and KEY_MSG_COLLECT have no case there and fall to default.
	 */
	public static final int KEY_MSG_TYPE_DEFAULT		= 0;
	public static final int KEY_MSG_TYPE_DELETE			= 44;		//您的评论被删除
	public static final int KEY_MSG_AT					= 11;		//@消息
	public static final int KEY_MSG_FEEDBACK			= 50;		//您的反馈有新回复
	public static final int KEY_MSG_COLLECT				= 1000;		//收藏推送
	public static final int KEY_MSG_COMMUNITY			= 10;		//社区推送
	public static final int KEY_MSG_TYPE_UPGRADE		= 60;
	public static final int KEY_MSG_TYPE_UPDATE			= 1020;		//版本更新推送
	public static final int KEY_MSG_POPULAR				= 80;		//热门文章推送
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. When no user is logged in it finishes and opens login, so
		// isFinishing below returns true and no layout, tabs or receiver get set up.
		checkLogin();
		
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.activity_main1);
		
		// initTabView needs mTextviewArray from initTabTxt for the tab tags and labels. onKeyDown
		// and the receiver use sm, which initSliding sets.
		initTabTxt();
		initSliding();
		initTabView();
		initData();
		registerBoradcastReceiver();
		
		IxlazaAPP.getInstance().addActivity(this);
		// 启动MainActivity后，kill掉GuideActivity
		IxlazaAPP.getInstance().killGuide();
		
		Fresco.initialize(this);
		initUmengMessage();
		// Opens ProductReviews when the app-level GOOD_ID is non-empty.
		isFromWeb();
		
		// Both requests are asynchronous, so their results arrive in callbacks after onCreate has
		// returned.
		getHornData();
		getSign();
	}

	private void initUmengMessage() {
		try {
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
			mPushAgent.setMessageHandler(new MessageHandler(this));
			mPushAgent.setNotificationClickHandler(new NotificationClickHandler());
			// Reached only when checkLogin passed, so user.id is non-empty here. Any exception
			// from the push setup is printed and startup continues.
			mPushAgent.setAlias(IxlazaAPP.user.id, "LUSIR_ID", new UTrack.ICallBack() {
				
				@Override
				public void onMessage(boolean success, String message) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkLogin() {
		// A null user and an empty id both count as logged out.
		if (IxlazaAPP.user == null || IxlazaAPP.user.id.isEmpty()) {
			Intent intent		= new Intent(this, LoginActivity.class);
			finish();
			startActivity(intent);
		}
	}

	private void isFromWeb() {
		if (!IxlazaAPP.GOOD_ID.isEmpty()) {
			goToPage(this, ProductReviews.class);
		}
	}

	private void initTabTxt() {
		// Indices line up with fragmentArray and mImageViewArray, so tab i gets label i, icon i
		// and fragment i.
		mTextviewArray = new String[5];
		mTextviewArray[0] = getString(R.string.home_title_txt);
		mTextviewArray[1] = getString(R.string.home_tab_community_txt);
		mTextviewArray[2] = getString(R.string.home_tab_game_txt);
		mTextviewArray[3] = getString(R.string.home_tab_mall_txt);
		mTextviewArray[4] = getString(R.string.home_tab_message_txt);
	}

	private void setCurrentTab() {
		try {
			// getExtras() returns null when the intent has no extras; the resulting exception is
			// caught and the tab stays as it was. If both flags are set, the mall tab (3) wins
			// because it is applied second.
			if (this.getIntent().getExtras().getBoolean(ACTION_NOTICE, false)) {
				mTabHost.setCurrentTab(2);
			}
			if (this.getIntent().getExtras().getBoolean(ACTION_MALL, false)) {
				mTabHost.setCurrentTab(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The receiver is registered here and unregistered in onDestroy.
	 */
	public void registerBoradcastReceiver(){  
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction(ACTION_MALL);  
	    filter.addAction(ACTION_MESSAGE);
	    //注册广播  
	    registerReceiver(mBroadcastReceiver, filter);  
	}

 	@Override  
	protected void onDestroy(){  
	    super.onDestroy();  
	    //销毁时反注册广播  
	    // a start without a logged-in user returns from onCreate before the tabs and the receiver are set up
	    if (mTabHost != null) {
	    	unregisterReceiver(mBroadcastReceiver);
	    }
	}  
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that setCurrentTab and notificationHandler read the new
		// intent's extras instead of those of the intent that started the activity.
		setIntent(intent);
		setCurrentTab();//判断是否有当前tab
		notificationHandler();
	}
	
	/**
	 * 初始化左边菜单
	 */
	@SuppressLint("NewApi")
	private void initSliding(){
		// With no main_left_fragment container in the content layout, the menu layout becomes the
		// behind view and sliding is on. Otherwise an empty view is used and sliding is off.
		if (findViewById(R.id.main_left_fragment) == null) {
			// set the Behind View
			setBehindContentView(R.layout.main_left_layout);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(1);
		} else {
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(2);
		}
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.8f);
		// 系数，过度渐变度
		sm.setFadeDegree(0.8f);
		sm.setBehindOffsetRes(R.dimen.shadow_width1);
		try {
			sm.setBackground(getResources().getDrawable(R.drawable.bg_usercenter));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks as the menu opens: at percentOpen 0 the scale is 1.0, at 0.5
				// it is 0.875 and at 1 it is 0.75, pivoting on the left edge at mid-height.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
		// Puts MenuFragment into main_left_fragment, which in the first branch comes from
		// main_left_layout.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_left_fragment, new MenuFragment()).commit();
	}
	
	//关闭"我"画面，切换"me"图标
	public void smSwitchListener(final ImageView meBtn) {
		// Each call replaces any open and close listeners set earlier; meBtn is the caller's icon,
		// which both listeners update.
		sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				bannerSwitch = true;
				meBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_me_nor));
			}
		});
		
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				bannerSwitch = false;
				meBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_me_nor));
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initData(){
		sharedP 				= PreferenceManager.getDefaultSharedPreferences(this);
		access_token			= sharedP.getString("access_token", "");
		bundle					= new Bundle();
		bundle.putSerializable("userdetail", IxlazaAPP.userDetailBean);
		bundle.putString("access_token", access_token);
	}
	
	/**
     * 点击两次退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, nothing happens while the download dialog is showing, and an open menu
        // is closed. Otherwise the first press shows a toast and stamps exitTime, and a second
        // press within 2000 ms exits. Presses at t=0 and t=1500 exit; presses at t=0 and t=2500
        // only toast twice. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!IxlazaAPP.apkDownLoadDialog.isShowing()) {
            	if (!sm.isMenuShowing()) {
            		if ((System.currentTimeMillis() - exitTime) > 2000) {
            			showToast(getString(R.string.home_exit));
            			exitTime = System.currentTimeMillis();
            		} else {
            			finish();
            			System.exit(0);
            			super.onBackPressed();
            		}
            	} else {
            		sm.showContent();
            	}
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void initTabView() {
    	layoutInflater 			= LayoutInflater.from(this);
    	//实例化TabHost对象，得到TabHost  
        mTabHost 				= (FragmentTabHost)findViewById(android.R.id.tabhost);  
        // setup must run before addTab; fragments are placed in realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        
        int count 				= fragmentArray.length;		
		for(int i = 0; i < count; i++){	
			//为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec 		= mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			//将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().setTag("fragment" + i);
			mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.black));
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
     * 给Tab按钮设置图标和文字
     */
	private View getTabItemView(int index){
		View view 				= layoutInflater.inflate(R.layout.tab_item_view, null);
		
		ImageView imageView		= (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		
		TextView textView		= (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		
		//最后一个Tab持有未读消息标记
		if (index == fragmentArray.length - 1) {
			unread	= (TextView) view.findViewById(R.id.unreadmessage);
		}
		return view;
	}

	public void getMessageData(){
		params 						= new HashMap<String, String>();
		// Asks for up to 50 non-official messages with status 0. A non-empty list shows the badge
		// and an empty one hides it; a failed request (ReqNo) leaves the badge as it is.
		String url 					= IxlazaCst.HOST + "/message/list?limit=50";
		url 						= url + "&is_official=false&status=0";
		
		HttpUtil.newIntance().get(this,url,new RJsonReqHandler(params) {
			
			@Override
			public void ReqYes(Object tag, String response) {
				
				CheckResult.deal(response, MainActivity1.this,new DoResult() {
					
					@Override
					public void deal(String result) {
						
						try {
							JSONObject json 			= new JSONObject(result);
							JSONArray jsonArr			= json.getJSONArray("messages");
							if (jsonArr.length() > 0) {
								unread.setVisibility(View.VISIBLE);
							}else {
								unread.setVisibility(View.INVISIBLE);
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
				      
					}
				});
				
			}
			
			@Override
			public void ReqNo(Object tag, SPException exception) {
				
			}
		}); 
	}
	
	@Override
	public void onClick(View v) {
		
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // Only the two filtered actions arrive here. ACTION_MALL closes the menu with
	        // animation when it is open, and ACTION_MESSAGE shows the badge.
	        String action = intent.getAction();
	        if(action.equals(ACTION_MALL)){
	        	if (sm.isMenuShowing()) {
					sm.showContent(true);
				}
	        		
	        }else if (action.equals(ACTION_MESSAGE)) {
	        	unread.setVisibility(View.VISIBLE); 
			}
	    }  
	}; 
	
	/**
	 * Does nothing before initSliding has set sm; true selects touch mode 2 and false selects 1.
	 */
	public void gestureSlideSwitch(boolean showContent) {
		if (sm != null) {
			if (showContent)
				sm.setTouchModeAbove(2);
			else
				sm.setTouchModeAbove(1);
		}
	}
	
	private void notificationHandler() {
		try {
			// -1 is the default when the key is absent, which matches no case. An intent without
			// extras throws here; the exception is caught and printed.
			int custom = getIntent().getExtras().getInt(ACTION_MESSAGE, -1);
			switch (custom) {
			case KEY_MSG_COMMUNITY:
				mTabHost.setCurrentTab(4);
				break;
			case KEY_MSG_AT:
				mTabHost.setCurrentTab(4);
				break;
			case KEY_MSG_POPULAR:
				mTabHost.setCurrentTab(0);
    			// The fragment is looked up by the home label, the same string initTabView used as
    			// the tab tag, and its data is reloaded.
    			FragmentPageHome home = (FragmentPageHome)getSupportFragmentManager().findFragmentByTag(getString(R.string.home_title_txt));
    			home.initData();
				break;

			// These codes take no action here.
			case KEY_MSG_TYPE_DELETE:
			case KEY_MSG_FEEDBACK:
			case KEY_MSG_TYPE_UPGRADE:
				
				break;
			case KEY_MSG_TYPE_UPDATE:
				CheckTools.checkUpdate(this, true);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public void showSignInPrompt() {
		IxlazaAPP application		= (IxlazaAPP) getApplication();
		// Compares the stored sign-in day with today's date formatted by the time_y_m_d pattern.
		// When they differ, it shows the toast and stores today, so the toast appears at most once
		// per stored day value.
		String today				= application.getVal("FieldUser", KEY_SIGNIN_DAY);
		Calendar c 					= Calendar.getInstance();
		SimpleDateFormat sdf		= new SimpleDateFormat(getString(R.string.time_y_m_d));
		String lastDay				= sdf.format(c.getTime());
		if (!today.equals(lastDay)) {
			showToast(R.string.signin_success);
			application.setVal("FieldUser", KEY_SIGNIN_DAY, lastDay);
		}
	}
	
	public void getHornData(){
		params 					= new HashMap<String, String>();
		StringBuffer url 		= new StringBuffer();
		url.append(IxlazaCst.HOST);
		url.append("/horn/horn_ad_newest");
		
		HttpUtil.newIntance().get(this,url.toString(),new RJsonReqHandler(params) {
			
			@Override
			public void ReqYes(Object tag, String response) {
				
				CheckResult.deal(response, MainActivity1.this,new DoResult() {
					
					@Override
					public void deal(String result) {
						try {
							HornBean bean		= Json.StringToObj(result, HornBean.class);
							// A HornMenu is constructed only when the parsed bean is non-null and
							// its code is 0; a parse failure is caught and printed.
							if (bean != null && bean.getCode() ==0) {
								new HornMenu(MainActivity1.this, bean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
			
			@Override
			public void ReqNo(Object tag, SPException exception) {
				
			}
		}); 
	}
	
	public void getSign(){
		params 					= new HashMap<String, String>();
		StringBuffer url 		= new StringBuffer();
		url.append(IxlazaCst.HOST);
		url.append("/user/login_status");
		
		HttpUtil.newIntance().get(this,url.toString(),new RJsonReqHandler(params) {
			
			@Override
			public void ReqYes(Object tag, String response) {
				
				CheckResult.deal(response, MainActivity1.this,new DoResult() {
					
					@Override
					public void deal(String result) {
						try {
							// Saves the login status in the static IxlazaCst.firstSigin, then
							// broadcasts "SIGN" so receivers can read the new value.
							boolean status		= Json.StringToObj(result, ImbarJsonResp.class).isStatus();
							IxlazaCst.firstSigin		= status;
							Intent intent 				= new Intent("SIGN");
							sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
			
			@Override
			public void ReqNo(Object tag, SPException exception) {
				
			}
		}); 
	}
}
