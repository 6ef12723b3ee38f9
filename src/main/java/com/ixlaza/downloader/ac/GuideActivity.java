/*
 * Entry screen that either shows a short splash and moves on, or, on a first launch tied to a game
 * id, becomes a game download page. onCreate reads the game id from a VIEW intent's query or from
 * SDKMark. When a fresh id is found it calls getGameDetail, which themes the page. It then either
 * offers entry to an installed game, installs an existing file, resumes a recorded download or
 * starts a new one after a storage check. DownloadRequestCallBack calls downLoadStart first, which
 * creates the notification views, then downLoading and downLoadSuccess. A Timer task feeds speed
 * values to mHandler on the main thread.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.download.DownloadInfo;
import com.ixlaza.downloader.download.DownloadManager;
import com.ixlaza.downloader.download.DownloadService;
import com.ixlaza.downloader.download.XutilsDB;
import com.ixlaza.downloader.po.GameDetailBean;
import com.ixlaza.downloader.thread.DownloadProgressListener;
import com.ixlaza.downloader.thread.FileDownloader;
import com.ixlaza.downloader.thread.FileLenghtCallback;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SDKMark;
import com.ixlaza.downloader.util.SdCardTools;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: GuideActivity
 * @Description: 欢迎页
 * 
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class GuideActivity extends BaseActivity {

	static final String[] PERMISSIONS = new String[] {"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};
    private final static int REQUEST_CODE=0;
    private ImageView img_guide;
	private LinearLayout layout_guide;
	private Button btn_intoapp;
	/**
	 * Set to true in onPause and read by GoToHomeThread after its delay: if the screen was left
	 * during the splash, the thread only finishes the activity instead of navigating.
	 */
	private boolean isInterrupt = false;
	/** 启动页停留的时间 */
	public static final long SPLASH_DELAY_MILLIS = 2000;
	/**
	 * Sentinel for "no game id"; onCreate compares gameId against it to choose between the game
	 * download page and the plain splash.
	 */
	public static final String NO_CHANNEL = "-1";
	private Animation jlzz_loader_bg_w;
	private Animation jlzz_loader_bg_n;
	private Animation jlzz_loader_text_anim;
	private Notification mNotification;
	private String gameId = NO_CHANNEL;
	private AnimationDrawable animDrawable;
	private GameDetailBean gameDetailBean;
	private FileDownloader loader;
	private ImageView img_round_loader_w;
	private ImageView img_round_loader_n;
	private TextView txt_barrage;
	private TextView txt_progress;
	private TextView txt_download_speed;
	private TextView txt_loading;
	private ImageButton imgbtn_in_game;
	private ImageView img_gamebg;
	private int fileLength;
	private XutilsDB xdb;
	private DbUtils db;
	/**
	 * Built in downLoadStart or downloadRquest and then written to by downLoading, so one of those
	 * must run before any progress update.
	 */
	private RemoteViews romoteViews;
	private DownloadManager downloadManager;
	public String[] arrayGame;
	/**
	 * Running index into arrayGame for the rotating tip text; it grows on each tip animation start
	 * and is wrapped with modulo when used.
	 */
	private int ANIM_COUNT = 0;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Last speed value delivered by MyTimerTask through message 100; timeRequestCount counts those
	 * deliveries and stops at 16.
	 */
	private long downloadSpeed;
	private int timeRequestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getToWebData(getIntent());
		setHiddenActionBar(true);
		setContentView(R.layout.activity_guide);
		xdb = new XutilsDB();
		db = DbUtils.create(this);
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		mNotification = new Notification();
		initView();
		IxlazaAPP.getInstance().saveGuide(this);

		// The game page is shown once: after it is chosen, FIRST_CHL is stored as 200, so later
		// launches with the same or any id take the splash branch.
		if (!NO_CHANNEL.equals(gameId) && sharedP.getInt("FIRST_CHL", -1) != 200) {
			getGameDetail(gameId);
			img_guide.setVisibility(View.GONE);
			img_gamebg.setVisibility(View.VISIBLE);
			layout_guide.setVisibility(View.VISIBLE);
			editor = sharedP.edit();
			editor.putInt("FIRST_CHL", 200);
			editor.commit();
		} else {
			// Splash branch: a background thread sleeps SPLASH_DELAY_MILLIS (2000 ms) and then
			// navigates, unless onPause has set isInterrupt in the meantime.
			new Thread(new GoToHomeThread(GuideActivity.this, true)).start();
			img_guide.setVisibility(View.VISIBLE);
			img_gamebg.setVisibility(View.GONE);
			layout_guide.setVisibility(View.GONE);
		}
	}

	private void initView() {
		img_guide = (ImageView) findViewById(R.id.img_guide);
		layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
		btn_intoapp = (Button) findViewById(R.id.btn_intoapp);
		img_round_loader_w = (ImageView) findViewById(R.id.img_round_loader_w);
		img_round_loader_n = (ImageView) findViewById(R.id.img_round_loader_n);
		txt_barrage = (TextView) findViewById(R.id.txt_barrage);
		txt_progress = (TextView) findViewById(R.id.txt_progress);
		txt_download_speed = (TextView) findViewById(R.id.txt_download_speed);
		txt_loading = (TextView) findViewById(R.id.txt_loading);
		imgbtn_in_game = (ImageButton) findViewById(R.id.imgbtn_in_game);
		img_gamebg = (ImageView) findViewById(R.id.img_gamebg);
		imgbtn_in_game.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				goToPage(GuideActivity.this, LoginActivity.class);
			}
		});
		btn_intoapp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				goToPage(GuideActivity.this, LoginActivity.class);
			}
		});

		// A daemon Timer (argument true) does not keep the process alive; it runs MyTimerTask for
		// speed polling and is cancelled in onDestroy.
		mTimer = new Timer(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getToWebData(Intent intent) {
		// For a deep link, gameId comes from the data URI's gameId query parameter.
		// IxlazaAPP.GOOD_ID is only overwritten when goodid is present and non-empty. Any other
		// launch takes its id from SDKMark.
		if (intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			gameId = uri.getQueryParameter("gameId");
			String GoodId = uri.getQueryParameter("goodid");
			if (GoodId != null && !GoodId.isEmpty()) {
				IxlazaAPP.GOOD_ID = GoodId;
			}
		} else {
			gameId = SDKMark.getMark(GuideActivity.this);
		}
	}

	/** 检查有没有登录，登录后跳转商品页面，如果没有则跳转到登录页面 */
	private void checkLogin() {
		// With no user, or a user whose id is empty, the login page is opened; otherwise the
		// product page is opened.
		if (IxlazaAPP.user == null || IxlazaAPP.user.id.isEmpty()) {
			goToPage(GuideActivity.this, LoginActivity.class);
		} else {
			startActivity(new Intent(GuideActivity.this, ProductReviews.class));
		}
	}

	/**
	 * 获取游戏详情数据
	 * @param gameId
	 */
	private void getGameDetail(String gameId) {
		Map<String, Object> params = new HashMap<>();
		params.put("download_id", gameId);
		// Asynchronous request: ReqYes treats errno 200 as success, uses only the first
		// GameDetailBean of the returned list, and shows a toast for an empty list or any other
		// errno.
		HttpUtil.newIntance().get(this, IxlazaCst.GetData.GAME_DETAIL,params,new RJsonReqHandler(params) {
			@Override
			public void ReqYes(Object sender, String str) {
				ImbarJsonResp resp = Json.StringToObj(str, ImbarJsonResp.class);
				if (resp == null) return;
				if(resp.getErrno() == 200){
					List<GameDetailBean> record = Json.StringToList(resp.getData(), GameDetailBean.class);
					if (record == null || record.size() < 1) {
						showToast(getString(R.string.guideactivity_get_data_failure_txt));
						return;
					}
					gameDetailBean = record.get(0);

					// The local APK path combines pathGame with the name taken from the download
					// URL. It is stored on the bean so GameLenghtCallback and downLoadSuccess use
					// the same file.
					File filedown_path = new File(pathGame + "/" + getAPKNameStr(gameDetailBean.getUrl_download()));
					gameDetailBean.setFiledown_path(filedown_path);
					arrayGame = gameDetailBean.getDownload_tips();
					/** 处理相关数据，设置页面的背景颜色，游戏记录显示 */
					setPageColor();
					/** 判断游戏有没有已经安装在手机里面 */
					if (openCLD(gameDetailBean.getPackage_name(), GuideActivity.this)) {
						// Game already installed: the progress ring is hidden and the start button
						// is shown instead, with no download.
						txt_progress.setVisibility(View.GONE);
						img_round_loader_w.setVisibility(View.GONE);
						img_round_loader_n.setVisibility(View.GONE);
						imgbtn_in_game.setVisibility(View.VISIBLE);
						imgbtn_in_game.setImageResource(R.drawable.btn_start_anim);
						txt_download_speed.setText(getString(R.string.guideactivity_goin_game_txt));
						txt_loading.setText(getString(R.string.guideactivity_goin_lyfz_txt));
					} else {

						/** 判断游戏文件是否已经存在，不存在则下载 */
						if (!filedown_path.exists()) {
							// No file yet: downLoadApk first fetches the remote size, and
							// GameLenghtCallback starts the download only if storage allows it.
							downLoadApk(gameDetailBean);
						} else {
							// A file exists. A stored record for this download id means the file
							// is partial and is resumed; without a record the file is treated as
							// complete and installed.
							DownloadInfo downInfo = xdb.findByDownLoadUrl(
									gameDetailBean.getDownload_id(), db);
							/** 数据库中有未完成的下载记录，则继续下载 */
							if (downInfo != null) {
							 continueDownLoadApk(downInfo, gameDetailBean);
							} else {
								/** 数据库里面没有数据，安装游戏 */
								installAPK(filedown_path);
								txt_progress.setVisibility(View.GONE);
								img_round_loader_w.setVisibility(View.GONE);
								img_round_loader_n.setVisibility(View.GONE);
								imgbtn_in_game.setVisibility(View.VISIBLE);
								txt_download_speed
										.setText(getString(R.string.guideactivity_goin_game_txt));
								txt_loading.setText(getString(R.string.guideactivity_goin_lyfz_txt));
							}
						}
					}
				}else{
					showToast(getString(R.string.guideactivity_get_data_failure_txt));
				}
			}

			@Override
			public void ReqNo(Object sender, SPException exception) {
				showToast(exception.getMessage());
			}
		});

	}

	/**
	 * 设置页面背景和游戏记录颜色
	 */
	private void setPageColor() {
		// Colours are applied only when the strings are non-null and non-empty, because
		// Color.parseColor throws IllegalArgumentException on input it cannot parse.
		if(gameDetailBean == null) return;
		ImageDisplayTools.displayImage(IxlazaCst.WEB_URL + gameDetailBean.getBackground(), img_gamebg);
		if (gameDetailBean.getColor_process_rate() != null
				&& !"".equals(gameDetailBean.getColor_process_rate()))
			txt_progress.setTextColor(Color.parseColor(gameDetailBean.getColor_process_rate()));
		if (gameDetailBean.getColor_process_text() != null
				&& !"".equals(gameDetailBean.getColor_process_text())) {
			txt_barrage.setTextColor(Color.parseColor(gameDetailBean.getColor_process_text()));
			txt_loading.setTextColor(Color.parseColor(gameDetailBean.getColor_process_text()));
			txt_download_speed.setTextColor(Color.parseColor(gameDetailBean.getColor_process_text()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the activity as left so a pending splash thread finishes it rather than opening
		// the next page.
		isInterrupt = true;
	}

	/**
	 * 延时后跳转到登录页面或商品页面
	 * 
	 * @ClassName: GoToHomeThread
	 * 
	 */
	class GoToHomeThread implements Runnable {
		GuideActivity guideActivity;
		boolean isJump;

		public GoToHomeThread(GuideActivity guideActivity, boolean isJump) {
			this.guideActivity = guideActivity;
			this.isJump = isJump;
		}

		/**
		 * Both branches wait SPLASH_DELAY_MILLIS, but only isJump navigates. Pending HTTP calls
		 * are cancelled first. Without a GOOD_ID the login page opens directly; otherwise
		 * checkLogin picks login or the product page.
		 */
		public void run() {
			if (isJump) {
				SystemClock.sleep(SPLASH_DELAY_MILLIS);
				if (isInterrupt) {
					guideActivity.finish();
				} else {
					HttpUtil.newIntance().cancleSend();
					if (IxlazaAPP.GOOD_ID.isEmpty()) {
						goToPage(GuideActivity.this, LoginActivity.class);
					} else {
						checkLogin();
					}
					guideActivity.finish();
				}
			} else {
				SystemClock.sleep(SPLASH_DELAY_MILLIS);
			}
		}
	}

	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private GameDetailBean pDataBean;

		public DownloadRequestCallBack(GameDetailBean pDataBean) {
			this.pDataBean = pDataBean;
		}

		public void onStart() {
			super.onStart();
			downLoadStart(pDataBean.getName());
		}

		public void onSuccess(ResponseInfo<File> responseInfo) {
			try {
				// Removes the finished entry from the download manager by its id, then switches
				// the page to the finished state; any exception is only printed.
				downloadManager.removeDownload(String.valueOf(pDataBean.getDownload_id()));
				downLoadSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Forwards each progress tick to downLoading, which updates both the on-screen percentage
		 * and the notification.
		 */
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			downLoading(total, current);
		}

		public void onFailure(HttpException error, String msg) {
			// Stops speed polling. Animation listeners are cleared before clearAnimation, so their
			// onAnimationEnd handlers cannot restart the ring loops.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			if (jlzz_loader_bg_w != null && jlzz_loader_bg_n != null) {
				jlzz_loader_bg_w.setAnimationListener(null);
				jlzz_loader_bg_n.setAnimationListener(null);
				img_round_loader_w.clearAnimation();
				img_round_loader_n.clearAnimation();
			}
			showToast(getString(R.string.guideactivity_error_txt));
		}

	}

	@Override
	public void onBackPressed() {
		// Back is only answered on the game page; on the splash screen super is not called, so the
		// press does nothing. The dialog text differs depending on whether a download is in
		// progress.
		if (img_gamebg.getVisibility() == View.VISIBLE) {
			if(txt_progress.getVisibility() == View.VISIBLE) {
				showDialog(GuideActivity.this, getString(R.string.guideactivity_continue_download_txt), getString(R.string.guideactivity_heartless_exit_txt), getString(R.string.guideactivity_introduce_stop_txt));
			}else{
				showDialog(GuideActivity.this, getString(R.string.guideactivity_playing_games_txt), getString(R.string.guideactivity_heartless_exit_txt), getString(R.string.guideactivity_playing_games_prompt_txt));
			}
		}
	}

	/**
	 * 提示信息
	 * 
	 * @param baseAC
	 * @param cancel
	 * @param query
	 * @param str
	 */
	@SuppressLint("InlinedApi")
	public void showDialog(final BaseActivity baseAC, String cancel, String query,String str) {
		// The custom layout is set on the dialog's window after show(), because the dialog
		// installs its own content when it is first shown.
		final AlertDialog dialog = new AlertDialog.Builder(baseAC).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_update);
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		TextView txt_dialog_update_title = (TextView) window.findViewById(R.id.txt_dialog_update_title);
		txt_dialog_update_title.setText(str);
		Button btn_cancel = (Button) window.findViewById(R.id.cancle);
		btn_cancel.setText(cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_query = (Button) window.findViewById(R.id.query);
		btn_query.setText(query);
		btn_query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirm button commits the editor, finishes the calling activity and exits
				// the whole app through IxlazaAPP.
				int partid = sharedP.getInt("FIRST_CHL", -1);
				if (partid == 200) {
					finish();
				}
				editor.commit();
				baseAC.finish();
				IxlazaAPP.getApp().exitApp();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the file loader and the timer, and drops every queued handler message so none
		// reaches views after destruction.
		super.onDestroy();
		if (loader != null)
			loader.exit();
		if (mTimer != null)
			mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// The value comes from showNetSpeed via MyTimerTask and is read as Kb/s. Above
				// 1024 it is shown in Mb/s to two decimals: for 1536, 1536/1024 = 1.5,
				// round(150)/100 = 1.5 Mb/s.
				downloadSpeed = (Long) msg.obj;
				if (downloadSpeed > 1024) {
					txt_download_speed
							.setText(getString(R.string.guideactivity_download_speed_txt)
									+ Math.round(downloadSpeed / 1024.0f * 100)
									/ 100.0f + " Mb/s");
				} else
					txt_download_speed
							.setText(getString(R.string.guideactivity_download_speed_txt)
									+ downloadSpeed + " Kb/s");
				if (timeRequestCount < 16) {
					timeRequestCount++;
				}
				break;

			// Posted by the downloadRquest worker thread when FileDownloader.download throws.
			case -1:
				showToast(getString(R.string.guideactivity_error_txt));
				break;
			}

		};
	};

	/**
	 * 检查手机内存空间是否合适 下载此游戏
	 * 
	 * @param gameData
	 */
	private void downLoadApk(final GameDetailBean gameData) {
		try {
			// The size lookup is asynchronous; its result arrives in GameLenghtCallback.callback,
			// and any exception raised while starting it is only printed.
			SdCardTools.getFileSize(gameData.getUrl_download(),new GameLenghtCallback(gameData), GuideActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 利用工具类判断SD卡剩余空间，足够则继续下载
	 *
	 * @param downInfo
	 * @param pgameData
	 */
	private void continueDownLoadApk(DownloadInfo downInfo,
			final GameDetailBean pgameData) {
		try {
			// Remaining bytes are divided by 1048576 (1024 × 1024) to megabytes before the space
			// check; for example, 50 MB total with 10 MB done gives 40.
			if (SdCardTools.checkSDAvailable(GuideActivity.this,
					(downInfo.getFileLength() - downInfo.getProgress()) / 1048576)) {
				downloadManager.resumeDownload(
						String.valueOf(pgameData.getDownload_id()),
						new DownloadRequestCallBack(pgameData));
			} else {
				showToast(getString(R.string.home_game_not_sdcard_txt));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @ClassName: GameLenghtCallback
	 * @Description: 获取游戏文件大小的回调
	 *
	 */
	public class GameLenghtCallback extends FileLenghtCallback {

		private GameDetailBean gameDetailBean;

		public GameLenghtCallback(GameDetailBean deatilbean) {
			this.gameDetailBean = deatilbean;
		}

		@Override
		public void callback(long result) {
			super.callback(result);
			try {
				if (SdCardTools.checkSDAvailable(GuideActivity.this, result)) {
					// Starts a new download into the path stored on the bean. The callback object
					// drives the start, progress, success and failure UI for this game.
					downloadManager.addNewDownload(gameDetailBean.getUrl_download(), gameDetailBean.getName(),
												   gameDetailBean.getFiledown_path().toString(), true,
												   true, gameDetailBean.getDownload_id(),
												   1, new DownloadRequestCallBack(gameDetailBean));
				}else{
					showToast(getString(R.string.home_game_not_sdcard_txt));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 利用FileDownloader在线程中下载文件
	 * 
	 * @param path
	 * @param saveDir
	 */
	private void downloadRquest(String path, File saveDir) {
		// Prepares the same ring animation and speed polling as downLoadStart, then runs
		// FileDownloader on its own thread. Progress is passed to the main thread through mHandler
		// messages.
		setAnimation();
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			// A cancelled TimerTask cannot be scheduled again, so the old one is cancelled and a
			// new one created. It first runs after 1000 ms and then every 2000 ms.
			mTimer.schedule(mTimerTask, 1000, 2000);
		}
		romoteViews = new RemoteViews(getPackageName(),	R.layout.download_progress_state_view);
		mNotification.icon = R.anim.icon_down;
		romoteViews.setImageViewResource(R.id.download_progress_img,
				R.drawable.ic_launchers);
		new Thread(new Runnable() {
			public void run() {
				loader = new FileDownloader(GuideActivity.this, path, saveDir, 4);
				fileLength = loader.getFileSize();
				try {
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size, int length) {
							Log.i("TAG", "SIZE---" + size);
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							mHandler.sendMessage(msg);
						}
					}, -1);
				} catch (Exception e) {
					mHandler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 设置动画效果
	 */
	private void setAnimation() {
		// The animations are reloaded on every call, so listeners attached below belong to fresh
		// objects.
		jlzz_loader_bg_w = AnimationUtils.loadAnimation(this,R.anim.loader_bg_w);
		jlzz_loader_bg_n = AnimationUtils.loadAnimation(this,R.anim.loader_bg_n);
		jlzz_loader_text_anim = AnimationUtils.loadAnimation(this,
				R.anim.jlzz_loader_text_out);

		/** 如果动画正在运行则关闭 */
		if (animDrawable != null && animDrawable.isRunning())
			animDrawable.stop();

		imgbtn_in_game.setVisibility(View.GONE);
		txt_barrage.setVisibility(View.VISIBLE);
		txt_progress.setVisibility(View.VISIBLE);
		img_round_loader_w.setVisibility(View.VISIBLE);
		img_round_loader_n.setVisibility(View.VISIBLE);
		imgbtn_in_game.setClickable(false);
		img_round_loader_w.setClickable(true);
		img_round_loader_n.setClickable(true);
		img_round_loader_w.startAnimation(jlzz_loader_bg_w);
		img_round_loader_n.startAnimation(jlzz_loader_bg_n);
		txt_barrage.startAnimation(jlzz_loader_text_anim);
		txt_loading.setText(getString(R.string.guideactivity_game_resources_loading_txt));
		jlzz_loader_text_anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// With no tips the text is left as is. Otherwise tips cycle through the array:
				// with 3 tips the indexes go 0, 1, 2, 0 and so on.
				if (arrayGame.length == 0)
					return;
				txt_barrage.setText(arrayGame[ANIM_COUNT % arrayGame.length]);
				ANIM_COUNT++;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Restarts the tip animation 1000 ms after it ends, giving a pause between tips;
				// the loop runs as long as this listener stays attached.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						txt_barrage.startAnimation(jlzz_loader_text_anim);
					}
				}, 1000);
			}
		});

		jlzz_loader_bg_w.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Restarts the outer ring 10 ms after each end, making a continuous spin.
			// downLoadSuccess and onFailure break the loop by clearing the listener.
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						img_round_loader_w
								.startAnimation(jlzz_loader_bg_w);
					}
				}, 10);

			}
		});
		jlzz_loader_bg_n.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						img_round_loader_n
								.startAnimation(jlzz_loader_bg_n);
					}
				}, 10);
			}
		});

	}
	
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread, so the speed is only measured here and handed to mHandler
			// for display on the main thread.
			Message msg = mHandler.obtainMessage();
			msg.what = 100;
			msg.obj = showNetSpeed();
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * 下载成功
	 */
	private void downLoadSuccess() {
		// Clears the ring animations and their listeners so the restart loops stop. It then shows
		// the animated start button, stops speed polling, installs the APK and removes
		// notification 100.
		img_round_loader_w.clearAnimation();
		img_round_loader_n.clearAnimation();
		jlzz_loader_bg_w.cancel();
		jlzz_loader_bg_n.cancel();
		jlzz_loader_bg_w.setAnimationListener(null);
		jlzz_loader_bg_n.setAnimationListener(null);
		img_round_loader_w.setVisibility(View.GONE);
		img_round_loader_n.setVisibility(View.GONE);
		txt_progress.setVisibility(View.GONE);
		imgbtn_in_game.setClickable(true);
		imgbtn_in_game.setVisibility(View.VISIBLE);
		imgbtn_in_game.setImageResource(R.drawable.btn_start_anim);
		// The cast relies on btn_start_anim resolving to an AnimationDrawable.
		animDrawable = (AnimationDrawable) imgbtn_in_game.getDrawable();
		animDrawable.start();
		if(mTimerTask != null && mTimer != null){
        	 mTimerTask.cancel();
         }
		txt_download_speed.setText(getString(R.string.guideactivity_goin_game_txt));
		txt_loading.setText(getString(R.string.guideactivity_game_loading_complete_txt));
		installAPK(gameDetailBean.getFiledown_path());
		IxlazaAPP.mNotifiManager.cancel(100);
	}

	/**
	 * 下载中的状态。
	 * 
	 * @param total
	 * @param current
	 */
	private void downLoading(long total, long current) {
		// Multiplying before dividing keeps integer precision: total 2,000,000 and current 500,000
		// give 25. A total of 0 would throw ArithmeticException.
		int percent = (int) (current * 100 / total);
		romoteViews.setProgressBar(R.id.download_progressbar, (int) total,(int) current, false);
		romoteViews.setTextViewText(R.id.download_progress_text, percent + "%");
		txt_progress.setText(percent + "%");
		Intent detailIntent = new Intent(GuideActivity.this,
				MainActivity1.class);
		// Tapping the progress notification opens MainActivity1.
		PendingIntent pendingIntent = PendingIntent.getActivity(GuideActivity.this,
				0, detailIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		mNotification.contentIntent = pendingIntent;
		mNotification.contentView = romoteViews;
		// The same id, 100, is reused on every tick, so one notification is updated in place;
		// downLoadSuccess cancels that id.
		IxlazaAPP.mNotifiManager.notify(100, mNotification);

	}

	/**
	 * 刚开始下载显示的界面
	 * 
	 * @param name
	 */
	private void downLoadStart(String name) {
		setAnimation();
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 1000, 2000);
		}
		romoteViews = new RemoteViews(getPackageName(),R.layout.download_progress_state_view);
		mNotification.icon = R.anim.icon_down;
		romoteViews.setImageViewResource(R.id.download_progress_img,R.drawable.ic_launchers);
		// Unlike downloadRquest, this also puts the game name into the notification layout.
		romoteViews.setTextViewText(R.id.game_name, name);
	}
	
		@Override
	    public void onRequestPermissionsResult(int requestCode,  
	            String[] permissions, int[] grantResults) {  
	        super.onRequestPermissionsResult(requestCode, permissions,
	                grantResults);
	        doNext(requestCode, grantResults);  
	    }  
		
	 	 private void doNext(int requestCode, int[] grantResults) {  
	        // Only a denial of the first requested permission for CHECK_PERMISSION produces the
	        // toast; other request codes and granted results are ignored.
	        if(requestCode == CHECK_PERMISSION && grantResults.length > 0
	                && grantResults[0] != PackageManager.PERMISSION_GRANTED){  
	            showToast("请授予访问相机权限");   
	        }  
	    }  
}
