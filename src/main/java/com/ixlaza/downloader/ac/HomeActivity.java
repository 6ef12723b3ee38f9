/*
 * Home screen that loads the user's game packages from the server into a grid, with
 * pull-to-refresh, a long-press "wobble" edit mode and navigation to the other screens. onCreate
 * looks up the views, wires the grid and click listeners and builds the notification objects.
 * onResume then schedules onRefresh, which sends the package request and reloads the avatar. Each
 * successful response builds a new HomeGameAdapter over a fresh list, so adapter stays null until
 * the first success. pDataBean holds the last item opened in the detail screen, and
 * onActivityResult reads it back when that screen returns.
 */
package com.ixlaza.downloader.ac;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.adapter.HomeGameAdapter;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.HomeGridView;
import com.ixlaza.downloader.view.RippleView;
import com.ixlaza.downloader.view.animview.ExplosionField;
import com.selrivio.activity.ShoppingMallActivity;
import com.selrivio.view.MySimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	public static final int REQUEST_CODE = 0;
	private TextView home_txt_title, home_txt_username;
	private ImageButton home_img_setting;
	private RelativeLayout home_layout_bottom1;
	private ImageView home_img_name_change;
	private HomeGridView gridView;
	private HomeGameAdapter adapter;
	private ImageButton img_home_alarm;
	private FrameLayout home_layout_frame1;
	private RelativeLayout home_layout_bottom2;
	private RelativeLayout layout_home_dashboard;
	/**
	 * List from the latest successful response; it is replaced, not merged, on every refresh and
	 * is the list the current adapter wraps.
	 */
	private List<PDataBean> pDataBeans;
	/** 点击爆炸 */
	private ExplosionField explosionField;
	/**
	 * Last item clicked through onClick or onItemClick; onActivityResult updates it when the
	 * detail screen returns BEGIN_DOWNLOAD.
	 */
	private PDataBean pDataBean;
	public static final String SELECT_REQUSET_FOR_HEADER_IMG = "SELECT_REQUSET_FOR_HEADER_IMG";
	private String access_token;
	private MySimpleDraweeView img_home_user_header;
	/** 为了消息对象* */
	private Bundle bundle;
	private RippleView rip_alarm, rip_setting;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout latout_home;
	/**
	 * Notification pieces built in initNotification; they are only created here and not posted.
	 */
	public  RemoteViews romoteViews;
	public  TextView txt_progress;
	public  Notification mNotification;
	public  NotificationManager mNotifiManager;
	// 动画
	private List<ObjectAnimator> mWobbleAnimators = new LinkedList<ObjectAnimator>();
	/**
	 * Consumed by whichever comes first with a non-null adapter, onResume or the response
	 * callback, so adapter.isGoOn is set true only once per activity.
	 */
	boolean isFirstLoad =true;
 
	
	private int detailStatus;
	private PDataBean click_Bean;
	
	
	/** 重写onBackPressed 双击返回退出程序**/
	private long exitTime = 0;
	/**
	 * Compared against the resultCode in onActivityResult; NOT_BEGIN_DOWNLOAD is also the request
	 * code used when opening the detail screen.
	 */
	private final int BEGIN_DOWNLOAD = 200;
	private final int NOT_BEGIN_DOWNLOAD = 100;
	private final int FINISH_PAGE=-1;
	/**
	 * Stays -1 until the detail screen returns BEGIN_DOWNLOAD with a "gameDownloadID" extra;
	 * checkClickPackage matches items against it.
	 */
	private int download_id=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHiddenActionBar(true);
		setContentView(R.layout.activity_home);
		if (IxlazaCst.isHomeFirst) {
			IxlazaCst.isHomeFirst = false;
		}
		// init must run first because setGridViewListener and setData use the views it looks up.
		init();
		setGridViewListener();
		setData();
		initNotification();
		// Posted so the spinner is switched on after the layout is attached; the request itself is
		// started from onResume.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
	}

	private void initNotification() {
		 	mNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotification = new Notification();
	        romoteViews = new RemoteViews(getPackageName(), R.layout.download_progress_state_view);
			mNotification.icon = R.drawable.ic_launchers;
			romoteViews.setImageViewResource(R.id.download_progress_img, R.drawable.ic_launchers); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IxlazaAPP.user != null) {
			home_txt_username.setText(IxlazaAPP.user.getNick());
		}
		// adapter is null until the first successful response, so on the first resume only the
		// delayed refresh below runs.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
			if(isFirstLoad){
				adapter.isGoOn=true;
				isFirstLoad=false;
			}
		}
		// The Handler is bound to the main thread, so the refresh runs on the UI thread; every
		// resume, including return from a child screen, reloads the grid and avatar 500 ms later.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 开始执行
				onRefresh();
			}
		};
		handler.postDelayed(runnable, 500);// 0.5s后执行
	}

	private void init() {
		home_txt_title = (TextView) findViewById(R.id.txt_home_title);
		home_txt_username = (TextView) findViewById(R.id.txt_home_username);
		home_img_setting = (ImageButton) findViewById(R.id.imgbtn_home_setting);
		rip_setting = (RippleView) findViewById(R.id.layout_rip_home_setting);
		home_layout_bottom1 = (RelativeLayout) findViewById(R.id.layout_home_bottom1);
		home_img_name_change = (ImageView) findViewById(R.id.img_home_name_change);
		gridView = (HomeGridView) findViewById(R.id.grid_home);
		img_home_alarm = (ImageButton) findViewById(R.id.img_home_alarm);
		rip_alarm = (RippleView) findViewById(R.id.layout_rip_home_alarm);
		home_layout_frame1 = (FrameLayout) findViewById(R.id.layout_home_frame1);
		home_layout_bottom2 = (RelativeLayout) findViewById(R.id.layout_home_bottom2);
		layout_home_dashboard = (RelativeLayout) findViewById(R.id.layout_home_dashboard);
		img_home_user_header = (MySimpleDraweeView) findViewById(R.id.img_home_user_header);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_home);
		latout_home = (RelativeLayout) findViewById(R.id.latout_home);
		// The pull gesture calls onRefresh on this activity.
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright);
		explosionField = new ExplosionField(this);
		IxlazaAPP.getInstance().addActivity(this);
		IxlazaAPP.getInstance().killGuide();		
	}

	private void setData() {
		// The token defaults to "" when not stored; the bundle built below is what the notice and
		// settings screens receive.
		access_token =sharedP.getString("access_token", "");
		
		bundle = new Bundle();
		bundle.putSerializable("userdetail", IxlazaAPP.userDetailBean);
		bundle.putString("access_token", access_token);
		
		// msg_status 0 shows the bg_arlam_num icon; any other value, or no user detail, shows
		// bg_alarm.
		if (IxlazaAPP.userDetailBean != null) {
			if (IxlazaAPP.userDetailBean.getMsg_status() == 0) {
				img_home_alarm.setImageResource(R.drawable.bg_arlam_num);
			} else {
				img_home_alarm.setImageResource(R.drawable.bg_alarm);
			}
		} else {
			img_home_alarm.setImageResource(R.drawable.bg_alarm);
		}
		home_layout_bottom1.setOnClickListener(this);
		home_img_name_change.setOnClickListener(this);
		home_txt_username.setOnClickListener(this);
		home_layout_frame1.setOnClickListener(this);
		home_layout_bottom2.setOnClickListener(this);
		layout_home_dashboard.setOnClickListener(this);
		// Navigation waits for the ripple to finish instead of firing on the raw click.
		rip_alarm.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView arg0) {
				goToPage(HomeActivity.this ,NoticeActivity.class,bundle);
			}
		});
		rip_setting.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView arg0) {
				goToPage(HomeActivity.this ,SettingActivity.class,bundle);
			}
		});

	}

	@SuppressLint("ClickableViewAccessibility")
	private void setGridViewListener() {
		// Pull-to-refresh is enabled only while the grid is at its top (getScrollY() == 0);
		// returning false leaves the touch to the grid.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View paramView, MotionEvent e) {
				 if(getScrollY() == 0)    
			            swipeRefreshLayout.setEnabled(true);    
			        else    
			        	swipeRefreshLayout.setEnabled(false);    
				return false;
			}
		});
			// Vibrates for 100 ms, starts the wobble on visible cells and puts the adapter in
			// wobble mode; returning true consumes the press so onItemClick does not also fire.
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> paramAdapterView,
							View paramView, int paramInt, long paramLong) {
						Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						Vibrator vib1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vib = vib1;
						vib.vibrate(100);
						startWobbleAnimation();
						adapter.updateWobbleStatus(true);
						return true;
					}
			});	 
	}
	
	private void animateWobble(View view) {
		ObjectAnimator preWobble = createBaseWobble(view);
		// Rotation swings between -2 and +2 degrees.
		preWobble.setFloatValues(-2f, 2f);
		preWobble.start();
		mWobbleAnimators.add(preWobble);
	}

	private void animateWobbleInverse(View view) {
		ObjectAnimator preWobble = createBaseWobble(view);
		preWobble.setFloatValues(2f, -2f);
		preWobble.start();
		mWobbleAnimators.add(preWobble);//rotate
	}

	/**
	 * Only visible children are animated. Child i maps to data index firstVisiblePosition + i; for
	 * example, child 2 with first visible 6 is item 8. The delete icon appears only where openCLD
	 * returns true for the package. Even children swing -2→2 and odd ones 2→-2, so neighbours move
	 * in opposite directions.
	 */
	private void startWobbleAnimation() {
		View view = null;
		for (int i = 0; i < gridView.getChildCount(); i++) {
			view = (View) gridView.getChildAt(i);
			if (view != null) {
				// The child index is offset by the first visible position to get the data index.
				PDataBean p =adapter.data.get(gridView.getFirstVisiblePosition() + i);
				boolean open = openCLD(p.getPackage_name(),this);
				if(open)
				{
					view.findViewById(R.id.img_gameitem_delete).setVisibility(View.VISIBLE);
				}
				if (i % 2 == 0) {
					animateWobble(view);
				} else {
					animateWobbleInverse(view);
				}
			}
		}
	}

	/**
	 * Each swing lasts 180 ms and reverses forever, so the wobble runs until stopWobbleAnimation
	 * cancels it.
	 */
	private ObjectAnimator createBaseWobble(View view) {
		ObjectAnimator preWobble = new ObjectAnimator();
		preWobble.setDuration(180);
		preWobble.setRepeatMode(ValueAnimator.REVERSE);
		preWobble.setRepeatCount(ValueAnimator.INFINITE);
		preWobble.setPropertyName("rotation");
		preWobble.setTarget(view);
		return preWobble;
	}

	// delete apk
	public void deleteGameApk() {
		// Cancels the wobble and tells the adapter to leave wobble mode.
		stopWobbleAnimation();
		adapter.updateWobbleStatus(false);
	}

	private void stopWobbleAnimation() {
		// Cancel leaves each view at its current angle, so the loop below resets rotation to 0 and
		// hides the delete icons; clearing the list lets the next long press start fresh.
		for (Animator animator : mWobbleAnimators) {
			animator.cancel();
		}
		mWobbleAnimators.clear();
		View chlid = null;
		for (int i = 0; i < gridView.getChildCount(); i++) {
			chlid = (View) gridView.getChildAt(i);
			if (chlid != null) {
				chlid.findViewById(R.id.img_gameitem_delete).setVisibility(View.GONE);
				chlid.setRotation(0);
			}
		}
	}

 
	// gridview 滑动距离
	private int getScrollY() {
		// Estimates the scroll offset as if every row had the first child's height. For example,
		// first visible position 3, top -20 and height 100 give 20 + 300 = 320. With no children
		// the result is 0.
		View c = gridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = gridView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}
	
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.layout_home_dashboard:
			 // With no user detail nothing happens. A null is_setnick opens the rename screen, "1"
			 // opens the community screen, and any other value is shown in a toast.
			 if (IxlazaAPP.userDetailBean != null) {
				 if(IxlazaAPP.userDetailBean.getIs_setnick() ==null){
					 goToPage(HomeActivity.this ,XJChangeNameActivity.class);
				 }else if("1".equals(IxlazaAPP.userDetailBean.getIs_setnick())){
						goToPage(this , CommunityHomeActivity.class);
				 }else{
					 showToast("异常："+IxlazaAPP.userDetailBean.getIs_setnick());
				 }
			 }
			break;
		case R.id.layout_home_bottom2:
			goToPage(HomeActivity.this, ShoppingMallActivity.class);
			break;
		case R.id.layout_home_frame1:
			goToPage(HomeActivity.this, UserCenterActivity.class);
			break;
		// The clicked view's tag is cast to the item's PDataBean; its download id is copied into
		// current_id before the detail screen opens.
		case R.id.layout_left:
			pDataBean = (PDataBean)paramView.getTag();
			pDataBean.setCurrent_id(pDataBean.getDownload_id());
			Bundle bundle = new Bundle();
			bundle.putSerializable("gameDataBean", pDataBean);
			Intent intent = new Intent(this,GameDetailActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, NOT_BEGIN_DOWNLOAD);
			break;
		default:
			break;
		}
	}
	
	private void getUserHeadBg() {
		if(IxlazaAPP.user!=null){
			// A logged-in user's avatar URL is used directly; otherwise the URL is built from
			// USER_HEAD with the uid and size=big.
			img_home_user_header.setImageURI(Uri.parse(IxlazaAPP.user.avatar.url));
		}else{
			ImageDisplayTools.displayImage(IxlazaCst.USER_HEAD+ "uid="+ IxlazaAPP.userDetailBean.getId() + "&size=big",
					img_home_user_header);
		}
	}
	
	private void getPackageData() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("from", "android");// android
		// Nothing is requested while IxlazaAPP.userDetailBean is null.
		if (IxlazaAPP.userDetailBean == null) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		params.put("id",  IxlazaAPP.userDetailBean.getId());
		params.put("name",  IxlazaAPP.userDetailBean.getName());
		// Asynchronous GET; both ReqYes and ReqNo stop the spinner.
		HttpUtil.newIntance().get(HomeActivity.this, IxlazaCst.GetData.PACKAGE_DATA, params,
				new RJsonReqHandler(params) {

					@Override
					public void ReqYes(Object reObj, String reStr) {
						// An unparsable body only stops the spinner, and the grid keeps its
						// previous adapter.
						ImbarJsonResp resp = Json.StringToObj(reStr,ImbarJsonResp.class);
						swipeRefreshLayout.setRefreshing(false);
						if (resp == null) {
							return;
						}
						// "1" shows the bg_arlam_num icon; the status is also written back to the
						// shared user detail.
						if ("1".equals(resp.getMsg_status())) {
							img_home_alarm.setImageResource(R.drawable.bg_arlam_num);
						} else {
							img_home_alarm.setImageResource(R.drawable.bg_alarm);
						}
						IxlazaAPP.userDetailBean.setMsg_status(resp.getMsg_status());

						// Only errno 200 rebuilds the grid. A null list becomes empty, and a new
						// adapter replaces the old one, so wobble state held by the old adapter is
						// lost. Other codes just toast errinfo.
						if (resp.getErrno() == 200) {
							pDataBeans = Json.StringToList(resp.getData(),PDataBean.class);
							if (pDataBeans == null) {pDataBeans = new ArrayList<PDataBean>();}
							adapter = new HomeGameAdapter(pDataBeans, HomeActivity.this,gridView);
							if(isFirstLoad){
								adapter.isGoOn=true;
								isFirstLoad=false;
							}
							gridView.setAdapter(adapter);
							gridView.setOnItemClickListener(HomeActivity.this);
							gridView.setFocusable(false);
							// A fully transparent selector hides the press highlight.
							gridView.setSelector(new ColorDrawable(0));
							adapter.notifyDataSetChanged();
						} else {showToast(resp.getErrinfo());}
					}
					@Override
					public void ReqNo(Object reObj, SPException spe) {
						showToast(spe.getMessage());
						swipeRefreshLayout.setRefreshing(false);
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// In wobble mode Back only ends the wobble. Otherwise two presses within 2000 ms finish
		// the activity: a press at 10000 shows the toast, one at 11500 finishes, but one at 12500
		// shows the toast again.
		if (adapter != null && adapter.status) {
			stopWobbleAnimation();
			adapter.updateWobbleStatus(false);
		} else {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitTime = 0;
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,int paramInt, long paramLong) {
		// Priority order: an item flagged for install gets installAPK with its download path, an
		// openable item launches its package and class, and anything else opens the detail screen.
		pDataBean = (PDataBean)adapter.getItem(paramInt);
		if(pDataBean.isInstall()){
			installAPK(pDataBean.getFiledown_path());
		}else if(pDataBean.isOpen()){
			openAPP(pDataBean.getPackage_name(),pDataBean.getClass_name());
		}else if(pDataBean.isOpen==true){
			openAPP(pDataBean.getPackage_name(),pDataBean.getClass_name());
		}else{  //进入详情
			Bundle bundle = new Bundle();
			bundle.putSerializable("gameDataBean", pDataBean);
			Intent intent = new Intent(this,GameDetailActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, NOT_BEGIN_DOWNLOAD);
		}
	}

	//触发下拉刷新
	@Override
	public void onRefresh() {
		// Called both by the pull gesture and by the delayed runnable from onResume.
		getPackageData(); // get request
		getUserHeadBg(); // frech data
	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. BEGIN_DOWNLOAD pushes the last clicked item's
		// new current id into the adapter and stores the returned download id, defaulting to -1.
		switch (resultCode) {
		case NOT_BEGIN_DOWNLOAD:    //点击项
			break;
		case BEGIN_DOWNLOAD:
			if(pDataBean!=null){
				pDataBean.setCurrent_id(pDataBean.getDownload_id());
				adapter.setPdataBean(pDataBean);
				adapter.notifyDataSetChanged();
			}
			download_id = data.getIntExtra("gameDownloadID", -1);
			break;
		}
	}
	 
	 /**
	  * Finds the first item whose download id equals download_id, keeps it in click_Bean, notes
	  * the index of the first waiting item and redraws the grid. With no match only the redraw
	  * happens. Needs pDataBeans and adapter to be set.
	  */
	 private void checkClickPackage() {
			int chooseSelect_id = 0;
			for (int i = 0; i < pDataBeans.size(); i++) {
				if (pDataBeans.get(i).getDownload_id() == download_id) {
					click_Bean = pDataBeans.get(i);
					for (int j = 0; j < pDataBeans.size(); j++) { // selected_Bean
																	// position ;
						if (pDataBeans.get(j).isWaiting) {
							chooseSelect_id = j;
							break;
						}
					}
					pDataBeans.set(i, click_Bean);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	 
}
