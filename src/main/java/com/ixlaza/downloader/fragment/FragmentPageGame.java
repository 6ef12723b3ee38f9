/*
 * Shows the logged-in user's game packages from the server in a pull-to-refresh list, where a tap
 * launches, installs or opens the detail page for a game. onCreateView inflates the root view once
 * and keeps it. On that first pass it wires the views and listeners and schedules a refresh 800 ms
 * later. A refresh runs onRefresh, then getGamesData, which does an HTTP GET with the user's id
 * and name, parses the reply into PDataBean objects, starts background size lookups into the
 * static gameSize map (keyed by download URL) and hands the new list to the adapter. onResume
 * redraws the rows and shows or hides the sign message from a global flag.
 */
package com.ixlaza.downloader.fragment;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.GameDetailActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.adapter.HomeGamesAdapater;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.ListViewAnimation;
import com.ixlaza.downloader.util.SdCardTools;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPageGame extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	
	/**自定义的请求码，用于startActivityForResult*/
	private final int RESULT_CODE = 200;
	/**自定义的游戏状态*/
	public static String gameStatus = "-1";
	
    private Context context;
    
    private LayoutInflater inflater;
    private View rootView = null;
    /**
     * Set again by checkViewState on every onCreateView call; true only when the root view had to
     * be inflated.
     */
    private boolean isFirstLoad = false;

    private TextView sign_message;
    private ImageView meIV;
    
	private View toas;
	
    private SwipeRefreshLayout swipeRefreshLayoutGames;

    private ListView listView;
    private HomeGamesAdapater adapater;
    
    /**
     * Replaced wholesale by each successful response, so the adapter is given the new list
     * explicitly instead of sharing this reference.
     */
    private List<PDataBean> pDataBeans;
    
    /**游戏的apk大小，以下载地址为键*/
    public static Map<String,Long> gameSize;
    
    /**数据库操作类*/
    private DbUtils db;
    
    /**通知*/
	public Notification mNotification;
	/**通知视图*/
	public RemoteViews romoteViews;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be stored before checkViewState, which inflates with this inflater.
		this.inflater = inflater;
		
		checkViewState();
		
		// Later onCreateView calls reuse the cached view, whose listeners and data are still in
		// place, so setup runs only once.
		if(isFirstLoad){
			init();//初始化
			setListViewItemClickListener();
			
			initData();//初始化数据
			
			meBtnClick();//设置监听
			initNotification();
		}
		//设置/取消滑动屏幕打开--侧滑菜单--的监听
		((MainActivity1)context).smSwitchListener(meIV);
		
	    // The same cached view is returned on every call, after checkViewState has detached it
	    // from any earlier parent.
	    return rootView;
	}
	

	/**
    *加载ListView视图时设置列表动画（边入列表中）
    */
   private void setListViewAnimation(){
   	listView.setLayoutAnimation(ListViewAnimation.getListAnim());
   } 
	
	
	/**
	 * 检查view的状态是否第一次启动
	 * @return boolean
	 */
	private boolean checkViewState() {
		if(rootView == null){
			isFirstLoad = true;
			// Inflated without a parent so the view can later be detached and attached to a new
			// container.
			rootView = inflater.inflate(R.layout.fragment_games, null);
			
			toas = inflater.inflate(R.layout.dialog_toast, null);
		}else {
			isFirstLoad = false;
		}
		
		//缓存的rootView需要判断是否已经被加载过parentView，如果有移除掉
		ViewGroup parentView = (ViewGroup) rootView.getParent();
		// A view can have only one parent; adding the cached view to a new container while it is
		// still attached would throw IllegalStateException.
		if(parentView != null){
			parentView.removeView(rootView);
		}
		return isFirstLoad;//第一次加载页面时初始化
	}

	/**
	 * 初始化
	 */
	@SuppressLint("InlinedApi")
	public void init() {
		context = getActivity();
		db = DbUtils.create(context);//数据库操作类
		
		pDataBeans = new ArrayList<PDataBean>();
		// Synchronized because getGamesSize writes to it from one thread per game.
		gameSize = Collections.synchronizedMap(new HashMap<String,Long>());
		// The adapter starts with the empty list and also gets the database helper and this
		// fragment.
		adapater = new HomeGamesAdapater(this.context,pDataBeans,db,this);//数据适配器

		sign_message = (TextView)rootView.findViewById(R.id.sign_message);
		
		meIV = (ImageView) rootView.findViewById(R.id.me_btn);

		//游戏列表
		swipeRefreshLayoutGames = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_games);
		listView = (ListView)rootView.findViewById(R.id.listview);
		
		// 设置监听事件
		swipeRefreshLayoutGames.setOnRefreshListener(this);
		swipeRefreshLayoutGames.setColorSchemeResources(android.R.color.holo_blue_bright);
		
		//给listview设置适配器
		listView.setAdapter(adapater);
	}

	/**
	 * Builds a notification and its RemoteViews layout and exposes them as public fields. Nothing
	 * in this class posts the notification.
	 */
	private void initNotification() {
		// 实例化通知类
		mNotification = new Notification();
		// 建立视图
		romoteViews = new RemoteViews(((MainActivity1) context).getPackageName(), R.layout.download_progress_state_view);
		
		mNotification.icon = R.anim.icon_down;// 显示图标
		romoteViews.setImageViewResource(R.id.download_progress_img,R.drawable.ic_launchers);// 图标其他设置
	}


	/**
	 * 点击后打开侧滑菜单
	 */
	private void meBtnClick() {
		meIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity1) context).sm.showMenu(true);
			}
		});
	}
	
	
    /**
     * The spinner is set inside post() so it runs after the layout is attached. After 800 ms,
     * onRefresh runs the same path as a pull gesture.
     */
    private void initData() {
    	//让刷新的箭头自动转起来，设置刷新标志为true,
        swipeRefreshLayoutGames.post(new Runnable() {@Override public void run() {swipeRefreshLayoutGames.setRefreshing(true);} });
        
        //延迟800毫秒后刷新数据
        new Handler().postDelayed(new Runnable() {
			public void run() {
				onRefresh();
			}
		}, 800);
	}

	
	
	/*************************************************点击ListView***********************************************************/
    
    /**
     * 对ListView的item设置点击出发事件
     */
    private void setListViewItemClickListener() {
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int posit, long id) {
			    PDataBean bean = (PDataBean) adapater.getItem(posit);
			    
			    // By the labels, 2 is the launch case and 3 the install case; every other code
			    // opens the detail page with that code attached.
			    int status = adapater.checkStatus(bean,bean.getFiledown_path());//根据状态码处理各种状况
			    
			    switch (status) {
				case 2://点击"启动" 
					openAPP(bean.getPackage_name(),bean.getClass_name());
					break;
				case 3://点击"安装"
					adapater.installAPK(bean.getFiledown_path());
					break;
				default://其他状态跳转到详情页
					startActivity(bean,status);
					break;
				}
			}
    	});
    }
    /**跳转到详情页*/
    private void startActivity(PDataBean bean,int status){
    	// The status travels inside the serialized bean, so the detail activity receives it
    	// without an extra intent field.
    	bean.setCurrent_status(status);
    	Bundle bundle = new Bundle();
    	bundle.putSerializable("gameDataBean", bean);
    	Intent intent = new Intent(context, GameDetailActivity.class);
    	intent.putExtras(bundle);
    	// Request code 200; onActivityResult only calls super, so the result is not read here.
    	startActivityForResult(intent, RESULT_CODE);
    }
    
    
    /*************************************************网络 请求比数据***********************************************************/
	private void getGamesData() {
	    Map<String, String> paramMap = new HashMap<String, String>();
	    //获取用户信息
	    if(IxlazaAPP.userDetailBean == null || IxlazaAPP.userDetailBean.getId().isEmpty() ||
				IxlazaAPP.userDetailBean.getName().isEmpty() ){
			//用户未登录
			swipeRefreshLayoutGames.setRefreshing(false);
			// With no logged-in user no request is sent, but the spinner started by initData or a
			// pull still has to be stopped.
			return;
		}
	    
	    paramMap.put("from", "android");
	    paramMap.put("id", IxlazaAPP.userDetailBean.getId());
	    paramMap.put("name", IxlazaAPP.userDetailBean.getName());
	    
	    // ReqYes handles a reply that arrived; ReqNo handles a failed request. Both stop the
	    // refresh spinner.
	    HttpUtil.newIntance().get(context, IxlazaCst.GetData.PACKAGE_DATA, paramMap, new RJsonReqHandler(paramMap) {
			public void ReqYes(Object tag, String responseStr) {
				try {
					ImbarJsonResp rsp = Json.StringToObj(responseStr, ImbarJsonResp.class);
					
					swipeRefreshLayoutGames.setRefreshing(false);
					
					if(rsp.getErrno() == 200){
						// An errno of 200 means success; any other errno shows the server's
						// errinfo as a toast.
						pDataBeans = (List<PDataBean>) Json.StringToList(rsp.getData(), PDataBean.class);

						// When the list is null or empty the adapter is not updated, so the
						// previously shown rows stay.
						if(pDataBeans != null && pDataBeans.size() > 0){
							
							// The size threads are started before the list is redrawn, so sizes
							// may arrive after the rows first appear.
							getGamesSize();//计算游戏的大小保存到Map
					    	
							//数据源改变，刷新ListView
							adapater.notifyDataSetChanged(pDataBeans);
					    }
					}else{
						ToastUtils.showToast(rsp.getErrinfo(), context, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs even if parsing throws, so the spinner never stays on after a response.
					swipeRefreshLayoutGames.setRefreshing(false);
				}
			};
			public void ReqNo(Object tag,SPException e) {
				ToastUtils.showToast(e.getMessage(), context,true);
				swipeRefreshLayoutGames.setRefreshing(false);
			};
		});
	}
    
    /**----------------------------------计算游戏文件的大小----------------------------------------------*/
    private void getGamesSize(){
    	// Starts one thread per game. Each thread stores the size under the bean's url_download,
    	// so beans that share a URL overwrite the same entry.
    	for (final PDataBean bean : pDataBeans) {
			new Thread(new Runnable() {
				public void run() {
					gameSize.put(bean.getUrl_download(), SdCardTools.getFileSize(bean.getUrl_download()));
				}
			}).start();
		}
    }
	

	/**刷新 界面数据*/
	@Override
	public void onRefresh() {
		getGamesData();//获取数据
	} 
	
	
	@Override
	public void onClick(View v) {
		
    }
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void openAPP(String packgeName,String class_name){
		try{
			// Uses the package and activity class names taken from the bean. The launcher category
			// and these flags bring an existing task to the front instead of stacking a new copy.
			ComponentName component = new ComponentName(packgeName,class_name);
		    Intent newIntent = new Intent();
		    newIntent.setComponent(component);
		    newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
		    startActivity(newIntent);
		}catch(Exception e){
			// Failures such as an activity that cannot be found are only printed, so a tap on a
			// missing app does nothing visible.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// adapater is null until init has run. Otherwise the rows are redrawn on each resume, for
		// example after returning from the detail page.
		if(adapater!=null){
			adapater.notifyDataSetChanged();
		}
		// Visibility follows IxlazaCst.firstSigin. INVISIBLE keeps the view's space in the layout.
		if(IxlazaCst.firstSigin){
			sign_message.setVisibility(View.VISIBLE);
		}else{
			sign_message.setVisibility(View.INVISIBLE);
		}
	}
}
