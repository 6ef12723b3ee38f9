/*
 * Runs the settings screen. Each row opens another screen, starts an update check, or, after
 * confirmation, wipes all downloads. onCreate reads the user detail from the launching intent. It
 * then calls init to bind the views, and only after that attaches this activity as click listener
 * to each row. The user detail is passed on to the feedback and QA screens. The cache wipe stops
 * the download manager, deletes the stored DownloadInfo rows and then deletes the download folder
 * on external storage.
 */
package com.ixlaza.downloader.ac;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.lidroid.xutils.DbUtils;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst.QA;
import com.ixlaza.downloader.download.DownloadInfo;
import com.ixlaza.downloader.download.DownloadManager;
import com.ixlaza.downloader.download.DownloadService;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.thread.FileDownloader;
import com.ixlaza.downloader.util.CacheClearTool;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.util.update.CheckTools;
import com.selrivio.activity.SetFeedBack;

import java.io.File;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout layout_setting_about;// 关于

	private RelativeLayout layout_setting_qa;// 客户服务中心
	private RelativeLayout layout_setting_update;// 检查更新
	private RelativeLayout layout_setting_cache_clear;// 清除缓存、

	private RelativeLayout layout_setting_push_setting;// 推送服务
	private TextView txt_cache_size, txt_setting_ver, txt_title;
	/**
	 * Computed once, when the class loads, from the external storage root. deleteDir() always
	 * targets this folder.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/IxlazaDownload/";
	/**
	 * 下载管理器
	 */
	private DownloadManager downloadManager;
	private DbUtils db;

	private UserDetailBean userDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		setHiddenActionBar(true);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		db = DbUtils.create(this);
		downloadManager = DownloadService.getDownloadManager(
				getApplicationContext());
		// The launching intent must carry extras holding a serializable under "userdetail". This
		// value is only forwarded, never read here.
		userDetailBean = (UserDetailBean) getIntent().getExtras()
				.getSerializable("userdetail");
		// init assigns every row field, so it must run before the setOnClickListener calls below.
		init();

		layout_setting_about.setOnClickListener(this);
		layout_setting_qa.setOnClickListener(this);
		layout_setting_update.setOnClickListener(this);
		layout_setting_cache_clear.setOnClickListener(this);

		layout_setting_push_setting.setOnClickListener(this);
		findViewById(R.id.imgbtn_setting_back).setOnClickListener(this);

		findViewById(R.id.layout_setting_feedback).setOnClickListener(this);

	}

	private void init() {
		layout_setting_about = (RelativeLayout) findViewById(
				R.id.layout_setting_about);
		layout_setting_qa = (RelativeLayout) findViewById(
				R.id.layout_setting_qa);
		layout_setting_update = (RelativeLayout) findViewById(
				R.id.layout_setting_update);
		// The field name differs from the view id. onClick matches on
		// R.id.layout_setting_clear_cache.
		layout_setting_cache_clear = (RelativeLayout) findViewById(
				R.id.layout_setting_clear_cache);
		txt_cache_size = (TextView) findViewById(R.id.txt_setting_cache);
		txt_setting_ver = (TextView) findViewById(R.id.txt_setting_ver);
		txt_title = (TextView) findViewById(R.id.txt_setting_title_text);
		layout_setting_push_setting = (RelativeLayout) findViewById(
				R.id.layout_setting_push_setting);
		txt_title.setText(getString(R.string.setting));
		txt_setting_ver.setText(getVersion());
		try {
			// If computing the size throws, the exception is printed and the label keeps its
			// layout text.
			txt_cache_size.setText(CacheClearTool.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		IxlazaAPP.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_setting_back:// 返回
			finish();
			break;
		case R.id.layout_setting_about:// 关于
			Intent intent = new Intent(this, WebViewActivty.class);
			intent.putExtra("title_value",
					getResources().getString(R.string.about));
			intent.putExtra("TAG_URL", QA.about_ixlaza);
			startActivity(intent);
			break;
		case R.id.layout_setting_feedback:
			// The stored access token, or an empty string if none is saved, is sent to the
			// feedback screen along with the user detail.
			SharedPreferences her = PreferenceManager
					.getDefaultSharedPreferences(this);
			String token = her.getString("access_token", "");
			Bundle bundle = new Bundle();
			bundle.putSerializable("userdetail", userDetailBean);
			bundle.putString("access_token", token);
			goToPage(this, SetFeedBack.class, bundle);
			break;
		case R.id.layout_setting_qa:// 客户服务中心
			Bundle qa = new Bundle();
			qa.putSerializable("userdetail", userDetailBean);
			goToPage(this, QAActivity.class, qa);
			break;

		case R.id.layout_setting_push_setting:// 推送设置
			goToPage(this, PushSettingActivity.class);
			break;
		case R.id.layout_setting_clear_cache:// 清除缓存

			// The confirm button runs clearCache. It then finishes this screen, so the user leaves
			// settings after a wipe. Cancel does nothing here.
			DialogShowUtil.showWrongDialog(this, "自动修复", "是否确定删除所有已下载文件？", 
					"取消", "确定", true, new OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							clearCache();
							finish();
							sweetAlertDialog.dismissWithAnimation();
						}
					});

			break;
		case R.id.layout_setting_update:// 检查更新

			// The second argument is passed as false, unlike any other call shown.
			CheckTools.checkUpdate(this, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 清楚缓存
	 */
	private void clearCache() {

		// Downloads are stopped before their records and files are removed. Any exception skips
		// the remaining steps and is printed and reported to the user, so the cache may end up
		// partly cleared.
		try {
			// These steps run in order. Notification 100 is cancelled, downloads are removed from
			// the manager, then their database rows, then the files on disk.
			IxlazaAPP.mNotifiManager.cancel(100);
			downloadManager.removeDownloadAll();
			db.deleteAll(DownloadInfo.class);
			deleteDir();
			// Shows a fixed "0KB" instead of recomputing, which matches the folder having just
			// been deleted.
			txt_cache_size.setText("0KB");
			FileDownloader.fileDLoader = null;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "清除缓存失败", Toast.LENGTH_SHORT).show();
		}
	}

	public static void deleteDir() {
		deleteDir(new File(SDPATH));
	}

	private static void deleteDir(File dir) {
		// Returns silently for null, a missing path or a plain file, so wiping a folder that was
		// never created is a no-op.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;

		// Works depth first: each subfolder is emptied and removed before its parent. For
		// SDPATH/tmp/b.part, b.part is deleted, then tmp, then the top folder. The boolean results
		// of the delete calls are ignored.
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteDir(file); // 递规的方式删除文件夹
		}
		// The directory is deleted only after its contents, because a non-empty directory cannot
		// be deleted.
		dir.delete();// 删除目录本身
	}
}
