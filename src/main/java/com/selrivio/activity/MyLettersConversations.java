/*
 * Shows a one-to-one letter thread with another user, pages through its history, polls on a timer
 * for new letters, and sends text, image and coin-reward letters. onCreate reads the poll interval
 * and the IM host from app config, builds six reusable image slots and calls initView. The task
 * items created in initView fetch pages through getMessage and doMessage, which stage rows in
 * newList1 before they are merged into list1, the adapter's backing list. Once the first page has
 * arrived, autoSwitch calls getMessageLatest every DURATION milliseconds. Picked or captured
 * photos fill the slots through setImgs and are uploaded on a worker thread, and the returned file
 * ids go out as an image letter through sendP2p.
 */
package com.selrivio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.BlockActivity;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.adapter.ImP2pAdapter;
import com.selrivio.model.ImP2p;
import com.selrivio.model.user.User;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.util.task.TaskItem;
import com.selrivio.util.task.TaskListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;
import com.selrivio.zero.listener.YlOnListViewListener;
import com.selrivio.zero.pullviewup.PullListViewUp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLettersConversations extends BaseActivity implements View.OnClickListener{

	public static final int NONE = 0;
	// 拍照
	public static final int PHOTOHRAPH = 1;

	/**
	 * Staging list for one page. Each get() replaces it, doMessage swaps in a freshly parsed
	 * buffer, and update() moves its rows into list1 and then clears it.
	 */
	private List<ImP2p> newList1 =new ArrayList<ImP2p>();
	/**
	 * The adapter holds this same list, so every change to it must be followed by
	 * notifyDataSetChanged before the view reflects it.
	 */
	private List<ImP2p> list1 =new ArrayList<ImP2p>();

	private PullListViewUp plView1=null;
	private ImP2pAdapter plAdapter1 ;

	/**
	 * Sent as the limit parameter of every page request built in getMessage.
	 */
	private int pageSize1 = 8;
	private TaskQueue mTaskQueue;// 任务队列

	public static final String TAG = "ActivityQA";
	/**
	 * IM host from app config. If the lookup throws it stays empty, and then getMessage,
	 * getMessageLatest and sendP2p all return without making a request.
	 */
	private String strIm = "";
	/**
	 * Lets the first completed refresh start the poll loop exactly once. onDestroy clears it so
	 * that a page arriving late cannot start polling again.
	 */
	private boolean isFirstRun = true;

	private User user;
	private EditText editReward,editPingLun;
	private LinearLayout llComments,llReward,lvSelect;
	private TextView title;
	private int colorC6,colorFF;
	private Button btnSendSong,btnReward;

	 /**
	  * Poll interval in milliseconds, 10 seconds by default. onCreate overwrites it with
	  * p2p_seconds times 1000, so "5" gives 5000. Because the field is static, a failed parse
	  * keeps whatever value an earlier instance set.
	  */
	 private static int DURATION=10 * 1000;
	    /**
	     * Marker placed on every slot's cancel button. onClick checks it to tell a cancel tap
	     * apart from other MyButton taps.
	     */
	    private static final String TYPE_SELECT="select";
	    //选择图片的集合
	    private  ArrayList<PhotoInfo> list=new ArrayList<PhotoInfo>();

	    /**
	     * The six slots built in onCreate. setImgs shows list entry i in slot i, so the selection
	     * must not grow beyond six entries.
	     */
	    private ArrayList<ImgPhotoLarge> listImg = new ArrayList<ImgPhotoLarge>();
		/**
		 * Decode settings shared by every getBitmapFromSD call: the width and height of the large
		 * slot, plus an imageUrl that is overwritten before each decode.
		 */
		private ImageDownloadItem item = new ImageDownloadItem();//为了显示图片的参数
	    /**
	     * Set to 1 once any letter has been accepted. Back and the return button then report
	     * result 419 to the caller.
	     */
	    private int flagSend=0;
	    /**
	     * Built in initView. In both items, get() posts the page request and update() merges
	     * newList1 into list1.
	     */
	    TaskItem item1Refresh;
	    TaskItem item1More;
	/**
	 * Wires the inputs, panels and slots, then opens the progress dialog. That dialog is closed by
	 * whichever request answers first, the profile fetch or the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing or non-numeric p2p_seconds throws here and the exception is swallowed, so
		// DURATION keeps its previous value.
		IxlazaAPP app = (IxlazaAPP) getApplication();
		try {
			String dur = app.getVal("FieldConfig", "p2p_seconds");
			DURATION = Integer.valueOf(dur)*1000;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			strIm = app.getVal("FieldConfig", "domainim");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The caller must put a serializable User under "user". If the Intent has no extras,
		// getExtras() returns null and this line throws.
		user = (User) this.getIntent().getExtras().getSerializable("user");
		// Restores the pending capture path, because the activity can be recreated while the
		// camera app is in front and onActivityResult reads ImageName.
		if (savedInstanceState != null)
			ImageName = savedInstanceState.getString("ImageName");
		setContentView(R.layout.activity_more_letters_conversations);

        editPingLun=(EditText) findViewById(R.id.edit_pinglun);
        editReward=(EditText)findViewById(R.id.edit_reward);
        llReward=(LinearLayout)findViewById(R.id.ll_reward);
        llComments=(LinearLayout)findViewById(R.id.ll_comments);
		findViewById(R.id.btn_send_song).setOnClickListener(this);
		findViewById(R.id.btn_reply_plus).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.line_pic).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.line_camera).setOnClickListener(this);
		findViewById(R.id.line_reward).setOnClickListener(this);
		setAlertPic();
		findViewById(R.id.btn_follow).setOnClickListener(this);

		item.height = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
		item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_width_large);
	         item.type = 0;
	         LayoutInflater mInflater = LayoutInflater.from(this);
	 		// Inflates six slot views without attaching them to a parent. Each slot keeps its own
	 		// root in rv so it can be shown or hidden, and each cancel button is marked
	 		// TYPE_SELECT.
	 		for (int i = 0; i < 6; i++) {
				View convertView = mInflater.inflate(R.layout.view_img_selected_item_large, null);
				ImgPhotoLarge img = (ImgPhotoLarge) convertView.findViewById(R.id.img_1);
				img.btnCancle = (MyButton) convertView.findViewById(R.id.btn_cancle);
				img.btnCancle.type = TYPE_SELECT;
				img.btnBlock=(Button)convertView.findViewById(R.id.btn_block);
				img.btnBlock.setOnClickListener(this);
				img.rv = (RelativeLayout) convertView ;
				listImg.add(img);
			}
	         colorC6=getResources().getColor(R.color.line_content_info);
	         colorFF=getResources().getColor(R.color.text_msg_num);
	         // lvSelect is assigned further down in onCreate. These listeners read the field only
	         // when they fire, which is after it has been set.
	         editPingLun.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	 			@Override
	 			public void onFocusChange(View v, boolean hasFocus) {
	 				if(hasFocus){
	 					lvSelect.setVisibility(View.GONE);
	 				}
	 			}
	 		});
	 		editPingLun.setOnClickListener(new View.OnClickListener() {

	 			@Override
	 			public void onClick(View v) {
	 				if(lvSelect.getVisibility()==View.VISIBLE){
	 					lvSelect.setVisibility(View.GONE);
	 				}
	 			}
	 		});
			btnSendSong=(Button)findViewById(R.id.btn_send_song);
			btnSendSong.setOnClickListener(this);
			btnReward=(Button)findViewById(R.id.btn_reward);
			btnReward.setOnClickListener(this);
		 editPingLun.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				// Only the text colour changes: colorC6 while the trimmed text is empty, colorFF
				// otherwise. The button stays clickable either way, and onClick rejects empty text
				// itself.
				@Override
				public void afterTextChanged(Editable s) {
					 if(s.toString().trim().equals("")){
						 btnSendSong.setTextColor(colorC6);
					 }else{
						 btnSendSong.setTextColor(colorFF);
					 }
				}
			});
		 // Applies the same colour rule to the reward button, driven by the amount field.
		 editReward.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					 if(s.toString().trim().equals("")){
						 btnReward.setTextColor(colorC6);
					 }else{
						 btnReward.setTextColor(colorFF);
					 }
				}
			});
	  	mTaskQueue = TaskQueue.getInstance();

		showProgressDialog();

		title = (TextView) findViewById(R.id.text_title);
		// Shows the nick, or the username when the nick is the empty string. A null nick would
		// throw here.
		title.setText(user.nick.equals("") ? user.username : user.nick);
		lvSelect=(LinearLayout)findViewById(R.id.line_select);

		initView();
	}

	/**
	 * Refetches the profile on every resume, which also redraws the follow button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageName", ImageName);
	}

	@Override
	public void onDestroy() {
		// Removes the pending poll tick. Clearing isFirstRun keeps a page that arrives later from
		// starting a new loop.
		isFirstRun = false;
		handler.removeCallbacks(autoSwitch);
		super.onDestroy();
	}

	/**
	 * Only fetches the letters newer than the current first row. It does not reload the whole
	 * thread.
	 */
	public void refresh() {
		getMessageLatest();
	}

		/**
		 * Replaces the user field with the server copy. The adapter keeps the User it was given in
		 * initView, while later requests read this field. A failed request only closes the dialog.
		 */
		public void getUserInfo(){
			 params = new HashMap<String, String>();
			    String changeUrl =IxlazaCst.HOST+"/user/info?id="+user.id;
			    mAbHttpUtil.get(this, changeUrl, params, new RJsonReqHandler(params){
			        @Override
			        public void ReqYes(Object obj, String responseContent) {
			            removeProgressDialog();
			          CheckResult.deal(responseContent, MyLettersConversations.this, new DoResult() {
			                @Override
			                public void deal(String responseContent) {
			                	try{
			                        JSONObject jsonobject=new JSONObject(responseContent);
			                        String userInfo=jsonobject.getString("user");
			                        Gson s=new Gson();
			                        Type type=new TypeToken<User>(){}.getType();
			                        user = s.fromJson(userInfo, type);
				                        Button btn = (Button) findViewById(R.id.btn_follow);
				        				// is_following decides which follow drawable is shown.
				        				// setAttention also reads it to choose between follow and
				        				// unfollow.
				        				if(user.is_following){
				        					btn.setBackgroundResource(R.drawable.conversation_followed);
				        				}else{
				        					btn.setBackgroundResource(R.drawable.conversation_follow);
				        				}
			                	}catch(JSONException e){
			                		e.printStackTrace();
			                	}

			                }
			            });
			        }
			        @Override
			        public void ReqNo(Object data, SPException error) {
			            removeProgressDialog();
			        }
			    });
		}
	public void initView() {
		plView1 = (PullListViewUp)this.findViewById(R.id.mListView);
		// The adapter and list1 share the same list object, which is why the code mutates list1 in
		// place and never reassigns it.
		plAdapter1 = new ImP2pAdapter(this,list1,user);
		plView1.setAdapter(plAdapter1);

		item1Refresh = new TaskItem();
		item1Refresh.listener = new TaskListener() {

			@Override
			public void update() {

				// A refresh replaces list1 wholesale with the staged page, so an empty page leaves
				// the list empty.
				list1.clear();
				if (newList1 != null && newList1.size() > 0) {
					list1.addAll(newList1);
					newList1.clear();
				}

				plAdapter1.notifyDataSetChanged();
				plView1.stopRefresh();
				 plView1.setSelection(plView1.getBottom());
					// The first refresh to complete starts the poll loop. The flag then blocks any
					// further starts.
					if(isFirstRun){
						handler.post(autoSwitch);
						isFirstRun = false;
					}
			}

			@Override
			public void get() {
				try {
					// Starts a fresh staging list, then posts the request to the handler. The
					// handler was created with the activity, so it belongs to the main thread.
					newList1 = new ArrayList<ImP2p>();

					handler.post(new Runnable(){

						@Override
						public void run() {
							getMessage(0, item1Refresh, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		item1More = new TaskItem();
		item1More.listener = new TaskListener() {

			@Override
			public void update() {
					// j counts the rows appended at the end, and the list is then positioned at
					// index j. Example: eight older rows appended give setSelection(8).
					int j = 0;
					if (newList1 != null && newList1.size() > 0) {
						list1.addAll(newList1);
						j = newList1.size();
						plAdapter1.notifyDataSetChanged();
						newList1.clear();
					}

				plView1.stopLoadMore();
				plView1.setSelection(j);
			}

			@Override
			public void get() {
				try {
					newList1 = new ArrayList<ImP2p>();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// getMessage only tests whether the offset is zero. A non-empty list1
							// makes it page from the last row's create_time.
							getMessage(list1.size(), item1More, false);
						}
					});

				} catch (Exception e) {
					newList1.clear();
					e.printStackTrace();
				}
			}
		};

		// 设置监听器
		plView1.setAbOnListViewListener(new YlOnListViewListener() {
			@Override
			public void onRefresh() {
				mTaskQueue.execute(item1More);
			}

			@Override
			public void onLoadMore() {
				mTaskQueue.execute(item1Refresh);
			}
		});
		// Starts the first page load as soon as the view is built.
		mTaskQueue.execute(item1Refresh);

		// Any scroll-state change collapses the reward and attachment panels, brings back the
		// comment bar and hides the keyboard.
		plView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				llReward.setVisibility(View.GONE);
      		 	lvSelect.setVisibility(View.GONE);
      		 	llComments.setVisibility(View.VISIBLE);
				IxlazaAPP.hideSoft(MyLettersConversations.this);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Passes scroll positions on to the pull list view's own onScroll.
				plView1.onScroll(arg0, arg1, arg2, arg3);
			}
		});
	}

	// 更新数据
	  private Message msgSwitch =new Message();
	  /**
	   * Calls handleMessage directly on the current thread instead of sending the message. Because
	   * the message is never queued, the one shared msgSwitch can be reused on every tick.
	   */
	  private Runnable autoSwitch = new Runnable() {
	        @Override
	        public void run() {
	        	msgSwitch.what=100;
					handler.handleMessage(msgSwitch);
	        }
	    };
	    /**
	     * Code 100 is the only case handled. It fetches the newest letters while isActivityRun is
	     * true, then always schedules the next tick, so the loop keeps going until onDestroy
	     * removes it.
	     */
	    private Handler handler = new Handler()
	    {
	        public void handleMessage(Message m)
	        {
	            if(m.what == 100)
	            {
	            	       if(isActivityRun){
	            	    		getMessageLatest();
	            	       }
	        				postDelayed(autoSwitch,DURATION);
	            }
	        }
	    };

		/**
		 * Asks for letters received since list1's first row by sending that row's URL-encoded
		 * create_time as last_sort. With an empty list no last_sort is sent. Failures are ignored,
		 * and the next tick asks again.
		 */
		public void getMessageLatest(){
				if(strIm.equals("")){return;}
				String changeUrl="https://"+strIm+"/im/p2p_recent_receive?other_id="+user.id;
				if(list1.size()>0){
					changeUrl+="&last_sort="+URLEncoder.encode(list1.get(0).create_time);
				}
				mAbHttpUtil.get(this, changeUrl, new RJsonReqHandler(params){
					@Override
					public void ReqYes(Object obj, String responseContent) {
						CheckResult.deal(responseContent, MyLettersConversations.this, new DoResult() {
							@Override
							public void deal(String responseContent) {
								doMessageLatest(responseContent);
							}
						});
					}
					@Override
					public void ReqNo(Object data, SPException error) {
					}
				});
			 }

		/**
		 * An empty reply returns at once. Otherwise every row in imp2ps is inserted at index 0.
		 */
		public void doMessageLatest(String result){
			try{
				if(result.equals("")){return;}
				Gson s=new Gson();
				Type type=new TypeToken<ImP2p>(){}.getType();
				JSONArray array=new JSONObject(result).getJSONArray("imp2ps");
				for(int i=0;i<array.length();i++){
					ImP2p p2p=s.fromJson(array.getString(i), type);
					// Each row is compared with whatever is at index 0 at that moment. Example: a
					// reply [B, C] onto [A], with all times different, yields [C, B, A].
					if(list1.size()>0){
						if(!p2p.create_time.equals(list1.get(0).create_time)){
							list1.add(0, p2p);
						}
					}else{
						list1.add(0, p2p);
					}
				}
				// The list is redrawn and scrolled only when the reply held at least one row.
				if(array.length()!=0){
					plAdapter1.notifyDataSetChanged();
					plView1.setSelection(plView1.getBottom());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Builds a text letter, msg_type 1, in the shared params field. sendP2p reads params, so
		 * params must be filled before the call.
		 */
		public void sendMessage(){
			params = new HashMap<String, String>();
			params.put("receiver_id", user.id);
			params.put("text", editPingLun.getText().toString().trim());
			params.put("msg_type", "1");
			sendP2p();
		}

		/**
		 * Sends the letter in params to the IM host; when it is taken, the input is cleared and the newest letters
		 * are fetched.
		 */
		private void sendP2p(){
			// With no IM host there is no request, so the dialog opened by the caller is closed
			// here.
			if(strIm.equals("")){removeProgressDialog();return;}
			mAbHttpUtil.post(this, "https://"+strIm+"/im/p2p_send", params, new RJsonReqHandler(params){
				@Override
				public void ReqYes(Object obj, String responseContent) {
					removeProgressDialog();
					CheckResult.deal(responseContent, MyLettersConversations.this, new DoResult() {
						@Override
						public void deal(String responseContent) {
							// On acceptance, marks that a letter was sent, clears both inputs and
							// the photo selection, then polls at once instead of waiting for the
							// next tick.
							flagSend=1;
							editPingLun.setText("");
							editReward.setText("");
							list.clear();
							refresh();
						}
					});
				}
				@Override
				public void ReqNo(Object data, SPException error) {
					showToast(error.getMessage());
					removeProgressDialog();
				}
			});
		}

		/**
		 * An offset of zero asks for the newest page. Any other offset adds last_sort from list1's
		 * last row. pageSize1 of 8 gives limit=8. On failure only a toast is shown and the dialog
		 * is closed, so the item's update() never runs.
		 */
		public void getMessage(final int offset,final TaskItem item,final boolean isRefresh){
			if(strIm.equals("")){return;}
			 params = new HashMap<String, String>();
			String changeUrl="https://"+strIm+"/im/p2p_receive?limit="+pageSize1+"&other_id="+user.id;
		    if(offset!=0){
		    	changeUrl+="&last_sort="+URLEncoder.encode(list1.get(list1.size()-1).create_time);
		    }
		    mAbHttpUtil.get(this, changeUrl, new RJsonReqHandler(params){
		        @Override
		        public void ReqYes(Object obj, String responseContent) {
		            removeProgressDialog();
		            // Both pull indicators are stopped before parsing, because only the item's
		            // update() knows which one was active.
		            plView1.stopLoadMore();
		            plView1.stopRefresh();
		            CheckResult.deal(responseContent, MyLettersConversations.this, new DoResult() {
		                @Override
		                public void deal(String responseContent) {
		                	doMessage(responseContent,item,isRefresh);
		                }
		            });
		        }
		        @Override
		        public void ReqNo(Object data, SPException error) {
		        	showToast(error.getMessage());
		            removeProgressDialog();
		        }
		    });

		}
		/**
		 * Parses imp2ps into a fresh buffer, publishes it as newList1 and then calls the item's
		 * update() to merge it into list1.
		 */
		public void doMessage(String result,TaskItem item,boolean isRefresh){
			try{
				newList1.clear();
				List<ImP2p> buffer=new ArrayList<ImP2p>();
				// An empty reply returns here, after newList1 has been cleared but before list1 is
				// touched, so update() is not called.
				if(result.equals("")){return;}
	    		Gson s=new Gson();
	    		Type type=new TypeToken<ImP2p>(){}.getType();
				JSONObject jsonobject=new JSONObject(result);
				JSONArray array=jsonobject.getJSONArray("imp2ps");
				// For a refresh, list1 is emptied before parsing; the refresh update() clears it
				// again before adding the page.
				if(isRefresh){list1.clear();}
				for(int i=0;i<array.length();i++){
					// This local shadows the field; the rows go into this response's own buffer.
					ImP2p newList1=s.fromJson(array.getString(i), type);
					buffer.add(newList1);
				}
				this.newList1=buffer;
				item.listener.update();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Back reports result 419 when a letter was sent, just as the return button does.
		 */
		@Override
		public void onBackPressed() {
			if(1==flagSend){setResult(419);}
			super.onBackPressed();
		}
		/**
		 * One handler serves the toolbar, the send and reward buttons, avatar taps, and the slots'
		 * block and cancel buttons. After the switch, a MyButton marked TYPE_SELECT also drops its
		 * photo.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			  case R.id.btn_return:
				    if(1==flagSend){setResult(419);}
					MyLettersConversations.this.finish();
				  break;
			  case R.id.line_pic:
	    			// Opens the picker with the current selection under request 100. A result code
	    			// of 30 then replaces the whole selection.
	    			Intent in=new Intent(MyLettersConversations.this,SelectOnePhotoActivity.class);
	    			Bundle b=new Bundle();
				    b.putSerializable("photos",list);
	    			in.putExtras(b);
	    			startActivityForResult(in, 100);
	    			break;
			  case R.id.line_camera:
				  // Without camera permission, asks for it under CHECK_PERMISSION, and doNext
				  // resumes with openCamera once it is granted.
				  if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
					  PermissionUtil.requestPermission(this, new String[]{Manifest.permission.CAMERA}, CHECK_PERMISSION);
				  } else {
					  openCamera();
				  }
	    			break;
			  case R.id.btn_reply_plus:
				  lvSelect.setVisibility(View.VISIBLE);
	    			break;
				  case R.id.btn_send_song:
					  IxlazaAPP.hideSoft(MyLettersConversations.this);
					  showProgressDialog();
					  String content=editPingLun.getText().toString().trim();
					  // Length is measured with YlStrUtil.getLength, not String.length. Over 1000
					  // or exactly 0 shows a toast and closes the dialog opened just above.
					  if(YlStrUtil.getLength(content)>1000){
							showToast(getResources().getString(R.string.text_topic_reply_content_format_hint_2));
							removeProgressDialog();
							return;
						}else if(YlStrUtil.getLength(content)==0){
							showToast("内容不能为空");
							removeProgressDialog();
							return;
						}
						// The new thread only posts sendMessage back to the handler, so the
						// request itself starts on the main thread.
						new Thread(new Runnable(){
				            public void run(){
				            	handler.post(new Runnable(){

				    				@Override
				    				public void run() {
				    					sendMessage();
				    				}
				    			});
				            }
				        }).start();
				  break;
				  case R.id.btn_follow:
					  // Toggles follow state. The button is redrawn only after the profile has
					  // been reloaded.
					  setAttention();
					  break;
				  case R.id.btn_more:
					  Intent intMore=new Intent(this,SetConversation.class);
					  Bundle bundle=new Bundle();
					  bundle.putSerializable("user", user);
					  intMore.putExtras(bundle);
					  startActivity(intMore);
					  break;
				  // Swaps the comment bar for the reward bar and opens the keyboard on the amount
				  // field.
				  case R.id.line_reward:
					  llReward.setVisibility(View.VISIBLE);
            		 	llComments.setVisibility(View.GONE);
            		 	lvSelect.setVisibility(View.GONE);
            		 	InputMethodManager inputManager = (InputMethodManager) editReward.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(editReward,0);
            		 	break;
				  case R.id.btn_reward:
						IxlazaAPP.hideSoft(MyLettersConversations.this);
				  showProgressDialog();
				  // As with send, the thread only hands sendReward to the main-thread handler.
				  new Thread(new Runnable(){
			            public void run(){
			            	handler.post(new Runnable(){

			    				@Override
			    				public void run() {
			    					sendReward();
			    				}
			    			});
			            }
			        }).start();
					  break;
				  case R.id.chatlist_image_other:
					  // The view's tag is cast to User, so any view routed here with this id must
					  // carry a User tag.
					  User tempUser=(User)v.getTag();
					  Intent intentPerson=new Intent(this,SetPersonCenter.class);
					  Bundle bundle1=new Bundle();
					  bundle1.putSerializable("user", tempUser);
					  intentPerson.putExtras(bundle1);
					  startActivity(intentPerson);
					  break;
				  case R.id.btn_block:
					  // setImgs sets this tag to the slot itself. The slot's photo opens
					  // BlockActivity under request 401, and a result of 402 brings back the
					  // edited photo.
					  Object oj=v.getTag();
					  if(oj instanceof ImgPhotoLarge){
						   ImgPhotoLarge imgP=(ImgPhotoLarge)oj;
						   PhotoInfo photoInfo=imgP.p;
						   Intent intent=new Intent(this,BlockActivity.class);
						   Bundle bundleBlock=new Bundle();
						   bundleBlock.putSerializable("photoInfo", photoInfo);
						   intent.putExtras(bundleBlock);
						   startActivityForResult(intent, 401);
					  } break;
			}
			// Hides the slot and removes its photo from list. The other slots keep their positions
			// until the next setImgs redraws them.
			if(v instanceof MyButton){
				MyButton  button= (MyButton)v;
				if(button.type.equals(TYPE_SELECT)){
				((RelativeLayout)v.getParent()).setVisibility(View.GONE);
				ImgPhotoLarge  imgLarge=(ImgPhotoLarge) button.param1;
				list.remove(imgLarge.p);
				}

			}


		}

		private Dialog alertPic;
	    /**
	     * Builds a two-choice dialog once. The album choice opens the same picker as line_pic. The
	     * camera choice asks for permission under CHECK_PERMISSION1 or calls openCamera1, which
	     * also cancels this dialog.
	     */
	    public void setAlertPic() {
	        final String[] items = {                                    // 可选项
	                getResources().getString(R.string.text_xiangce),
	                getResources().getString(R.string.text_paizhao),

	        };
	        alertPic = new AlertDialog.Builder(this)
	            .setTitle(getResources().getString(R.string.text_caozuo))
	            .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    switch(which) {
	                    case 0:
	                        Intent in=new Intent(MyLettersConversations.this,SelectOnePhotoActivity.class);
    		    			Bundle b=new Bundle();
    					    b.putSerializable("photos",list);
    		    			in.putExtras(b);
    		    			startActivityForResult(in, 100);
                            alertPic.cancel();
                            break;
	                    case 1:
	                    	  if (!PermissionUtil.checkPermission(MyLettersConversations.this, Manifest.permission.CAMERA)) {
	                              PermissionUtil.requestPermission(MyLettersConversations.this, new String[]{Manifest.permission.CAMERA}, CHECK_PERMISSION1);
	                          } else {
	                              openCamera1();
	                          }
	                        break;
	                    }
	                }
	            }).create();
	    }
	    /**
	     * Appends one captured photo, redraws slots 0 to size-1, hides the rest and uploads the
	     * whole list on a new thread. Example: two picked photos plus one capture show slots 0-2,
	     * hide 3-5 and upload all three files.
	     */
	    public void setImgs(PhotoInfo info){
	    	 lvSelect.setVisibility(View.GONE);
			   list.add(info);
	        	 for(int i=0;i<list.size();i++){
		             PhotoInfo p=list.get(i);
		             ImgPhotoLarge imgLarge=listImg.get(i);
		        	 imgLarge.p=p;
		        	 imgLarge.rv.setVisibility(View.VISIBLE);
		        	 imgLarge.btnCancle.setOnClickListener(this);
		        	 imgLarge.btnBlock.setOnClickListener(this);
			        	imgLarge.btnBlock.setTag(imgLarge);
			        	imgLarge.btnCancle.param1=imgLarge;
		        	 // The block button appears only for paths that isImage accepts. It is hidden
		        	 // for everything else.
		        	 if (isImage(p.path_absolute)) {
		        		 imgLarge.btnBlock.setVisibility(View.VISIBLE);
		             } else {
		            	 imgLarge.btnBlock.setVisibility(View.GONE);
		             }
		        	// imageUrl is set before each decode because item is shared by all slots.
		        	item.imageUrl = p.getPath_absolute();
			        Bitmap bm = YlFileUtil.getBitmapFromSD(new File(
			        		p.getPath_absolute()), item);
			        if (bm != null) {
			        	imgLarge.setImageBitmap(bm);
			        }
	         }
	         //遍历出空的图片
	         for(int j=list.size();j<6;j++){
	        	 ImgPhotoLarge img= listImg.get(j);
	         	 img.rv.setVisibility(View.GONE);
	         }
	         	//传送图片
				      new Thread(new Runnable(){
				            public void run(){
				            	httpUpload();
				            }
				        }).start();
	    }

	    /**
	     * Only paths ending in a lower-case .jpg or .png count. null and any release below
	     * Honeycomb give false, so "photo.jpeg" is false.
	     */
	    public boolean isImage(String path) {//判断是否是图片
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	            // 2.x未实现
	            return false;
	        } else {
	            if (path == null) {
	                return false;
	            }
	            return path.endsWith(".jpg") || path.endsWith(".png");
	        }
	    }

	    //=======================照相及把照片发送到服务器==/=================
	    private String ImageName;
		/**
		 * Up to M the camera gets a file Uri. Later releases go through FileProvider with the
		 * authority "<package>.provider", which the app must declare. The camera writes to this
		 * file, and onActivityResult takes the path from ImageName.
		 */
		private void openCamera()   //开始照相
		{
		    // Named from the capture time, as in openCamera1, so a capture never overwrites an
		    // earlier one.
		    ImageName=getCachePath(MyLettersConversations.this)+"icon"+System.currentTimeMillis()+".jpg";        //为文件“icon”设置路径
		    Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        //调系统照相机
		    File file = new File(ImageName);
		    Uri mUri;
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
				mUri = Uri.fromFile(file);
			} else {
				mUri = FileProvider.getUriForFile(MyLettersConversations.this, getApplicationContext().getPackageName() + ".provider", file);
			}
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		    startActivityForResult(intent, PHOTOHRAPH);
		}

		/** 打开相机，拍照 */
		private void openCamera1() {
			// Builds the same capture as openCamera but without the "icon" prefix. It is reached
			// from the chooser, so it closes that dialog too.
			ImageName=getCachePath(MyLettersConversations.this)+System.currentTimeMillis()+".jpg";
		    Intent intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        //调系统照相机
		    File file = new File(ImageName);
		    Uri mUri;
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
				mUri = Uri.fromFile(file);
			} else {
				mUri = FileProvider.getUriForFile(MyLettersConversations.this, getApplicationContext().getPackageName() + ".provider", file);
			}
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		    startActivityForResult(intent, PHOTOHRAPH);
		    alertPic.cancel();
		}
	    /**
	     * Replaces the selection with the picker's list instead of appending, then redraws and
	     * uploads just like the single-photo overload. The parameter shadows the list1 field.
	     */
	    public void setImgs(ArrayList<PhotoInfo> list1){
	    	 lvSelect.setVisibility(View.GONE);
			   list.clear();
			   list.addAll(list1);
	        	 for(int i=0;i<list.size();i++){
		             PhotoInfo p=list.get(i);
		             ImgPhotoLarge imgLarge=listImg.get(i);
		        	 imgLarge.p=p;
		        	 imgLarge.rv.setVisibility(View.VISIBLE);
		        	 imgLarge.btnCancle.setOnClickListener(this);
		        	 imgLarge.btnBlock.setOnClickListener(this);
			        	imgLarge.btnBlock.setTag(imgLarge);
			        	imgLarge.btnCancle.param1=imgLarge;
		        	 if (isImage(p.path_absolute)) {
		        		 imgLarge.btnBlock.setVisibility(View.VISIBLE);
		             } else {
		            	 imgLarge.btnBlock.setVisibility(View.GONE);
		             }
		        	item.imageUrl = p.getPath_absolute();
			        Bitmap bm = YlFileUtil.getBitmapFromSD(new File(
			        		p.getPath_absolute()), item);
			        if (bm != null) {
			        	imgLarge.setImageBitmap(bm);
			        }
	         }
	         //遍历出空的图片
	         for(int j=list.size();j<6;j++){
	        	 ImgPhotoLarge img= listImg.get(j);
	         	 img.rv.setVisibility(View.GONE);
	         }
	         	//传送图片
				      new Thread(new Runnable(){
				            public void run(){
				            	httpUpload();
				            }
				        }).start();
	 }

		/**
		 * Joins the uploaded file ids with commas: ids a and b give "a,b", and no files give an
		 * empty string. It then sends msg_type 2 together with the current text.
		 */
		public void getReply(String str) {
			try{
				JSONArray files=new JSONObject(str).getJSONArray("files");
				String ids="";
				for(int i=0;i<files.length();i++){
					ids+=(i==0?"":",")+files.getJSONObject(i).getString("id");
				}
				params = new HashMap<String, String>();
				params.put("receiver_id", user.id);
				params.put("image_id", ids);
				params.put("text", editPingLun.getText().toString().trim());
				params.put("msg_type", "2");
				sendP2p();
			}catch(JSONException e){
				e.printStackTrace();
			}
		}

		//***********处理上传照片********

		private void httpUpload() {
			// Runs on a worker thread, so all UI work goes through handler.post. It compresses
			// every photo in list and posts each one as a multipart part named file, with
			// is_watermark true, the shared cookie store and the app user agent.
			ArrayList<File> files = null;
			ArrayList<FileInputStream> streams = new ArrayList<FileInputStream>();
			DefaultHttpClient httpClient = null;
			try{
				try{
					files = YlImageUtil.compressImg(list);
				}catch(OutOfMemoryError e){//内存溢出了
					handler.post(new Runnable(){
						@Override
						public void run() {
							showToast(getResources().getString(R.string.text_topic_content_pic_to_big_hint));
						}
					});
					e.printStackTrace();
					return;
				}
				httpClient = new DefaultHttpClient();
					if (null != IxlazaAPP.cstore) {
						httpClient.setCookieStore(IxlazaAPP.cstore);// 为httpClient设置cookie
					}
				HttpPost httpPost = new HttpPost(IxlazaCst.HOSTFILEUP+"/storage/upload");
				httpPost.addHeader("charset", "UTF-8");

				MultipartEntity entity = new MultipartEntity();

				entity.addPart("is_watermark",new StringBody("true"));
				httpPost.addHeader("User-Agent",((IxlazaAPP)getApplication()).getUA());
				for (int i = 0; i < files.size(); i++) {
					String path= files.get(i).getAbsolutePath();
					String fileName=path.substring(path.lastIndexOf("/")+1);
					// The MIME type comes from the text after the last dot. Example: photo.gif
					// gives image/gif, and photo.jpeg falls through to image/jpeg.
					String type=fileName.substring(fileName.lastIndexOf(".")+1);
					String typeNew="image/jpeg";
					if(type.equals("png")){
						typeNew="image/png";
					}else if(type.equalsIgnoreCase("gif")){
						typeNew="image/gif";
					}

					// Each stream is kept so that the finally block can close it even when execute
					// throws.
					FileInputStream stream = new FileInputStream(path);
					streams.add(stream);
					entity.addPart("file", new InputStreamBody(stream, typeNew, fileName));
				}
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				// Only status 200 goes on to getReply on the main thread. Any other status, and
				// any exception, shows a toast and closes the dialog.
				if (code == 200) {
					//获得反映结果
					final String result = EntityUtils.toString(response.getEntity());

						handler.post(new Runnable() {
							@Override
							public void run() {
								getReply(result);
							}
						});

				} else {
					handler.post(new Runnable(){
						@Override
						public void run() {
							removeProgressDialog();
							showToast(getResources().getString(R.string.text_topic_content_pic_upfalse_hint)+"！");
						}
					});
				}
			}catch (Exception e){
				handler.post(new Runnable(){
					@Override
					public void run() {
						showToast(getResources().getString(R.string.text_topic_content_pic_upfalse_hint));
						removeProgressDialog();
					}
				});
				e.printStackTrace();
			}finally{
				for (FileInputStream stream : streams) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Shutting down the connection manager releases the connections of this one-off
				// client.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		/**
		 * Posts follow or unfollow according to the current is_following, then reloads the profile
		 * so that both the flag and the button come from the server. Errors are ignored.
		 */
		private void setAttention(){
			if(user==null){return;}
			/**
			 * 加关注
			 */
			params = new HashMap<String, String>();
			params.put("following_user_id", user.id);
			mAbHttpUtil.post(this, IxlazaCst.HOST+(user.is_following?"/user/unfollow":"/user/follow"), params, new RJsonReqHandler(params){
				@Override
				public void ReqYes(Object obj, String responseContent) {
					CheckResult.deal(responseContent, MyLettersConversations.this, new DoResult() {
						@Override
						public void deal(String responseContent) {
							getUserInfo();
						}
					});
				}
				@Override
				public void ReqNo(Object data, SPException error) {
				}
			});
		}

		/**
		 * 发送红包
		 */
		public void sendReward(){
			// The coin amount is the trimmed text of the reward field, sent as msg_type 3.
			params = new HashMap<String, String>();
			params.put("receiver_id", user.id);
			params.put("coin_amount", editReward.getText().toString().trim());
			params.put("msg_type", "3");
			sendP2p();
		}
		/*****
		 * 照相之后的返回
		 */

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
				// A cancel returns early. A capture is handled before the null-data check, because
				// a camera given EXTRA_OUTPUT may return no Intent.
				if(resultCode == RESULT_CANCELED)
		    {        //返回键取消事件
		        return;
		    }
		    if(requestCode == PHOTOHRAPH)
		    {
		    	PhotoInfo info=new PhotoInfo();
		    	info.path_absolute=ImageName;
		    	setImgs(info);

		    }
		    if(null==data)
		    {
		        return;
		    }

			// The picker reports result 30 and returns the new selection under "listSec".
			if(requestCode==100&&resultCode==30){
				@SuppressWarnings("unchecked")
				ArrayList<PhotoInfo> listNew=(ArrayList<PhotoInfo>) data.getExtras().getSerializable("listSec");
					setImgs(listNew);
			}
			if(requestCode==401&&resultCode==402){
				if(data!=null){
					try{
					PhotoInfo pInfo=(PhotoInfo)data.getExtras().getSerializable("photoInfo");
					// Finds the slot whose current path equals the edited photo's oldPath, puts
					// the edited photo in it and decodes it again.
					for(int i=0;i<listImg.size();i++){
						ImgPhotoLarge imgSmall=listImg.get(i);
						if(imgSmall.p!=null){
							 if(imgSmall.p.path_absolute.equals(pInfo.oldPath)){
								 imgSmall.p=pInfo;
								 imgSmall.rv.setVisibility(View.VISIBLE);
								 imgSmall.btnCancle.setOnClickListener(this);
								 imgSmall.btnBlock.setOnClickListener(this);
								 imgSmall.btnBlock.setTag(imgSmall);
								 imgSmall.btnCancle.param1=imgSmall;
								 item.imageUrl = pInfo.getPath_absolute();
								Bitmap bm = YlFileUtil.getBitmapFromSD(new File(
										imgSmall.p.getPath_absolute()), item);
								if (bm != null) {
									imgSmall.setImageBitmap(bm);
								}
							 }
						}
					}
					// Updates the matching list entries in place, so the next upload sends the
					// edited file.
					for(int i=0;i<list.size();i++){
						PhotoInfo p=list.get(i);
						if(p.path_absolute.equals(pInfo.oldPath)){
							p.oldPath=pInfo.oldPath;
							p.path_absolute=pInfo.path_absolute;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				}
			}
		    super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			doNext(requestCode, grantResults);
		}
		/**
		 * Routes a permission answer back to the camera method that asked for it.
		 */
		private void doNext(int requestCode, int[] grantResult) {

			// CHECK_PERMISSION comes from the toolbar camera button and CHECK_PERMISSION1 from the chooser dialog. Each one
			// reopens the matching camera method.
			if (requestCode == CHECK_PERMISSION) {
				// Only the first result is checked, because each request asks for the camera
				// permission alone.
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					showToast("请授予访问相机权限");
				}
			} else if(requestCode == CHECK_PERMISSION1){
				if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera1();
				} else {
					showToast("请授予访问相机权限");
				}
			}
		}

}
