/*
 * Base screen that wraps each subclass layout in a vertical container under a shared title bar,
 * then places that container in a full-size FrameLayout as the real content view. onCreate must
 * run before a subclass calls setContentView, because it builds rootContainer, the title bar, the
 * download folder, the HTTP helper and the run flag. Worker threads post toasts and loading-dialog
 * work to baseHandler, which was created on the thread that built the activity. Static helpers
 * handle cache paths, chunked RSA encryption of request text, and version, speed and money
 * formatting, so code without an instance can use them.
 */
package com.ixlaza.downloader.ac;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.loopj.android.http.RequestHandle;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.dialog.DataLoadDialog;
import com.ixlaza.downloader.thread.FileService;
import com.ixlaza.downloader.util.CLNetCheckUtil;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.ToastUtils;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.util.encode.RsaUtilLoad;
import com.ixlaza.util.update.ApkDownLoadDialog;
import com.umeng.analytics.MobclickAgent;
import com.selrivio.util.YlStrUtil;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Base for the app's screens. setContentView wraps each layout under the shared title bar inside
 * rootContainer, and onCreate registers this activity in IxlazaAPP.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Static, so every screen shares it; each onCreate reloads it from the stored "night_mode"
     * value.
     */
    public static boolean isNightMode = false;
    public File mFile;
    /**
     * Absolute path of the download folder chosen by setFilePath; being static, it holds the path
     * set by the most recently created screen.
     */
    public static String pathGame = "";
    public PackageInfo pi = null;
    public static final int CHECK_PERMISSION = 1002;
    public static final int CHECK_PERMISSION1 = 1003;
    public Map params;
    public Intent intent;
    private String IxlazaDL = "IxlazaDownload";
    public boolean isActivityRun = false;
    public SharedPreferences sharedP;
    public SharedPreferences.Editor editor;
    public PackageManager packageManager;
    public static boolean isFromSysSpace = false;

    public FileService fileService;// 文件下载
    private ActionBarSp actionBarSp;
    /**
     * Vertical stack with the title layout first and the current content view below it, built in
     * onCreate.
     */
    protected LinearLayout rootContainer;
    private RelativeLayout titleBar;
    private RelativeLayout titleLayout;

    /**
     * The layout inflated by the last setContentView(int) call; it is kept so the next call can
     * remove it.
     */
    private View contentView;
    private FrameLayout guideFrame;

    public DataLoadDialog dataLoadDialog;
    public Dialog mProgressDialog;
    /**
     * Replaced only by a non-empty message passed to showProgressDialog(String).
     */
    private String mProgressMessage = "请稍候...";

    public HttpUtil mAbHttpUtil = null;
    public boolean isWaiting = false;

    @Override
    protected void onDestroy() {
        // Cleared before the activity is torn down, so later showProgressDialog calls return
        // without touching a dead window.
        isActivityRun = false;
        IxlazaAPP.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The download folder and FileService are set up before anything else, so subclasses can
        // rely on mFile and pathGame as soon as super.onCreate returns.
        super.onCreate(savedInstanceState);
        setFilePath();
        IxlazaAPP.baseActivity = this;
        IxlazaAPP.apkDownLoadDialog = new ApkDownLoadDialog(this);
        checkNetworkAvailable();
        sharedP = PreferenceManager.getDefaultSharedPreferences(this);
        // This must exist before setContentView(int) runs; a subclass that sets its layout before
        // calling super.onCreate would hit a null container.
        rootContainer = new LinearLayout(this);
        mAbHttpUtil = HttpUtil.newIntance();
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        actionBarSp = new ActionBarSp(this, rootContainer);
        titleBar = actionBarSp.getTitleBar();
        titleLayout = actionBarSp.getTitleLayout();
        // The title layout is added first, so every content view that is added later sits below
        // it.
        rootContainer.addView(titleLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
//		设置夜间模式
        IxlazaCst.isNightMode = IxlazaAPP.getApp().getVal("FieldUser", "night_mode", false);

        Fresco.initialize(this);
        // From here on, showProgressDialog may open dialogs for this screen.
        isActivityRun = true;
        isNightMode = ((IxlazaAPP) getApplication()).getVal("FieldUser", "night_mode", false);
        setTheme(R.style.main_activity_white_mode);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Drops the previous layout, so repeated calls keep a single content view under the title
        // bar.
        rootContainer.removeView(contentView);
        // attachToRoot is false so the layout keeps the params from its XML root, and the view is
        // added explicitly on the next line.
        contentView = LayoutInflater.from(this).inflate(layoutResID, rootContainer, false);
        rootContainer.addView(contentView);
        guideFrame = new FrameLayout(this);
        // A view can have only one parent, so rootContainer is detached from the FrameLayout made
        // by an earlier call before it joins the new one; otherwise addView would throw.
        if (rootContainer.getParent() != null) ((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
        guideFrame.addView(rootContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This calls the View overload, not this method, so it does not recurse. A second call
        // replaces the content (ShowCanmera sets its layout again on every resume).
        setContentView(guideFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //ActionBar的一些针对需要修改地方写的方法，如添加按钮
    public ActionBarSp getActionBarSp() {

        return actionBarSp;

    }

    /**
     * When no network is found, shows a dialog whose confirm button opens the system settings
     * screen; nothing happens when a network is available.
     */
    public void checkNetworkAvailable() {
        if (!CLNetCheckUtil.isNetworkAvailable(this)) {
            DialogShowUtil.showWrongDialog(BaseActivity.this, getString(R.string.home_game_no_network_txt), getString(R.string.home_game_open_network_txt), getString(R.string.text_cancel), getString(R.string.text_queding),
                    true, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialogn) {
                            Intent wirelessSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(wirelessSettingsIntent);
                        }
                    });
        }
    }

    /**
     * Hides only titleBar, not the outer titleLayout that rootContainer holds.
     */
    public void setHiddenActionBar(boolean isHiddent) {
        if (isHiddent) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The typeface is loaded again from assets on every call.
     */
    public void setFontType(TextView mTextView) {
        String name = "fonts/FuturaLT-CondensedLight.otf";
        Typeface typeFace = Typeface.createFromAsset(getAssets(), name);
        mTextView.setTypeface(typeFace);
    }

    public void goToPage(Context context, Class<?> thisclass) {
        Intent intent = new Intent(context, thisclass);
        startActivity(intent);
    }

    public void goToPageForResult(Context context, Class<?> thisclass, int requestCode) {
        Intent intent = new Intent(context, thisclass);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the goToPage overload that takes a Bundle, extras is passed here without a null
     * check.
     */
    public void goToPageForResult(Context context, Class<?> thisclass, int requestCode, Bundle extras) {
        Intent intent = new Intent(context, thisclass);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    public void goToPage(Context context, Class<?> thisclass, Bundle mBundle) {
        Intent intent = new Intent(context, thisclass);
        if (mBundle != null)
            intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * 显示进度条
     */
    public void showProgressBar(String tipContent, RequestHandle handle, int textColor) {
        // Created lazily once and reused, so both overloads show the same dialog instance.
        if (dataLoadDialog == null) {
            dataLoadDialog = new DataLoadDialog(this);
        }
        dataLoadDialog.show(tipContent, handle, textColor);
    }

    public void showProgressBar(String tipContent, int textColor) {
        if (dataLoadDialog == null) {
            dataLoadDialog = new DataLoadDialog(this);
        }
        dataLoadDialog.show(tipContent, textColor);
    }

    /**
     * 隐藏进度条
     */
    public void hiddenProgressBar() {
        if (dataLoadDialog != null)
            dataLoadDialog.dismiss();
    }

    /**
     * Posting to baseHandler runs the dialog on the thread that created the activity, which lets
     * worker threads call this; passing null keeps the last message.
     */
    public void showProgressDialog() {
        if (!isActivityRun) {
            return;
        }
        baseHandler.post(new Runnable() {

            @Override
            public void run() {
                showProgressDialog(null);
            }
        });
    }

    public void showProgressDialog(String message) {
        try {
            /*判断当前的页面处于什么样的状态，如果不在运行状态，则不弹窗*/
            if (!isActivityRun) {
                return;
            }
            if (!YlStrUtil.isEmpty(message)) {
                mProgressMessage = message;
            }
            // Built once per activity; later calls only show it again.
            if (mProgressDialog == null) {
                mProgressDialog = createLoadingDialog(BaseActivity.this, "数据加载中...");
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            showDialog(0);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dismiss runs 500 ms later on baseHandler, so a loading dialog stays visible for at least
     * that long after this call.
     */
    public void removeProgressDialog() {
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }

    /**
     * Chooses the night or day layout from the "night_mode" flag in the "FieldUser" preferences
     * file.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        if (context.getSharedPreferences("FieldUser", Context.MODE_PRIVATE).getBoolean("night_mode", false)) {
            v = inflater.inflate(R.layout.view_progress_dialog_main_night, null);
        } else {
            v = inflater.inflate(R.layout.view_progress_dialog_main, null);
        }


        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

        // Back still cancels the dialog; showProgressDialog also stops outside touches from
        // closing it.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;

    }

    @SuppressLint("HandlerLeak")
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // What 0 carries as "Msg" in its data bundle; both showToastInThread overloads
                // send it. Codes 1 to 4 show fixed retry messages.
                case 0:
                    showToast(msg.getData().getString("Msg"));
                    break;
                case 1:
                    showToast(getString(R.string.baseactivity_file_error_retry));
                    break;
                case 2:
                    showToast(getString(R.string.baseactivity_no_response_retry));
                    break;
                case 3:
                    showToast(getString(R.string.baseactivity_no_network_retry));
                    break;
                case 4:
                    showToast(getString(R.string.baseactivity_download_failed_retry));
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Safe to call off the UI thread because the toast is shown when baseHandler handles message
     * 0.
     */
    public void showToastInThread(int str) {
        Message msg = baseHandler.obtainMessage(0);
        Bundle data = new Bundle();
        data.putString("Msg", getResources().getString(str));
        msg.setData(data);
        baseHandler.sendMessage(msg);
    }

    public void showToastInThread(String str) {
        Message msg = baseHandler.obtainMessage(0);
        Bundle data = new Bundle();
        data.putString("Msg", str);
        msg.setData(data);
        baseHandler.sendMessage(msg);
    }

    /**
     * Uses the external storage root, or the app cache directory when it is null or missing, then
     * creates an "IxlazaDownload" folder under it.
     */
    private void setFilePath() {
        File fileTemp = Environment.getExternalStorageDirectory();
        if (fileTemp == null || !fileTemp.exists()) {
            fileTemp = getCacheDir();
        }
        mFile = new File(fileTemp, IxlazaDL);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }

        pathGame = mFile.getAbsolutePath();

        fileService = new FileService(this);
    }

    public String getAPKNameStr(String urlStr) {
        if (TextUtils.isEmpty(urlStr) || urlStr == null) {
            return null;
        }
        String[] str = urlStr.split("/");
        return str[str.length - 1];
    }

    public void installAPK(File mFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + mFile.toString()), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns whether packName is installed; as a side effect it stores the PackageManager and, on
     * success, the PackageInfo in the public fields.
     */
    public boolean openCLD(String packName, Context context) {
        packageManager = context.getPackageManager();
        boolean isInstall = false;
        try {
            pi = packageManager.getPackageInfo(packName, 0);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }
        return isInstall;
    }

    public void openAPP(String packName, String name) {
        ComponentName cn = new ComponentName(packName, name);
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK starts the target app in its own task, and RESET_TASK_IF_NEEDED brings an
        // existing task back to its start state.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Non-cancelable dialog, so the user must pick the positive or the neutral button.
     */
    public void openDialogs(String title, String message, String buttonPositive, String buttonNeutral, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener clickListener1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonPositive, clickListener);

        builder.setNeutralButton(buttonNeutral, clickListener1).create().show();

    }

    /**
     * The returned path always ends with "/". If reading external storage throws, it falls back to
     * the internal files dir plus "ixlaza/" and sets isFromSysSpace.
     */
    public static String getCachePath(Context context) {
        String path = "";
        try {
            // With a context the app's external cache dir is used; without one, the external
            // storage root.
            if (context != null) {
                path = context.getExternalCacheDir().getAbsolutePath() + "/";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 外部存储不可用时存到内部
            path = context.getFilesDir() + "/ixlaza/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            isFromSysSpace = true;
            Log.e("getCachePath", path);
        }
        return path;
    }

    /**
     * RSA-encrypts str in 88-character chunks and joins the Base64 results with "|". For length
     * 200: 200 / 88 = 2 full chunks [0,88) and [88,176), then [176,200); the output is "c1|c2|c3".
     * For length 176, the last chunk is empty but is still encrypted and appended.
     */
    public static String encodeData(String str) {
        String MaxData = "";
        int MaxLength = 88;
        int length = str.length();
        StringBuilder strBuilder = new StringBuilder();

        if (length > MaxLength) {
            int start = 0;
            int end = MaxLength;
            // Number of full 88-character chunks; integer division drops the remainder, which the
            // call after the loop handles.
            int source = length / MaxLength;
            for (int i = 0; i < source; i++) {
                end = (i + 1) * 88;
                MaxData = getencodeData(str.substring(start, end));
                start = end;

                String en = "|";
                strBuilder.append(MaxData + en);
            }

            MaxData = getencodeData(str.substring(start, length));

            strBuilder.append(MaxData);

            return strBuilder.toString();
        } else {
            return getencodeData(str);
        }

    }

    public void showToast(String str) {
        ToastUtils.showToast(str, this, true);
    }

    public void showToast(int str) {
        ToastUtils.showToast(str, this, true);
    }

    private long speed;

    /**
     * Encrypts with the public key in IxlazaCst using RSA/ECB/PKCS1 padding and returns the Base64
     * text, or "" if any step throws.
     */
    public static String getencodeData(String data) {
        String encryptedData = "";
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, RsaUtilLoad.loadPublicKey(IxlazaCst.PUBLIC_KEY));
            // PKCS1 padding limits how many bytes fit in one block, and 88 characters can be more
            // than 88 bytes in UTF-8; encodeData relies on each chunk fitting.
            byte[] enBytes = cipher.doFinal(data.getBytes("UTF-8"));
            byte[] bytes_test = Base64.encode(enBytes);
            encryptedData = new String(bytes_test);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "encode data failed !!");
        }
        return encryptedData;

    }

    /*
    * 将文本写入SD卡文件
    */
    public void writeFileSdcard(String fileName, String message) {
        // Overwrites fileName at the external storage root with the message bytes in the platform
        // default charset; any error is only printed.
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName);
            byte[] bytes = message.getBytes();
//			 存储文件
            fout.write(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 获取程序的版本号
     */
    public String getVersion() {
        // Returns this app's versionName, or "" if the lookup throws.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getLusirPath() {
        // Creates "ixlaza/" under external storage if it is missing.
        String pathTemp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlaza/";
        File file = new File(pathTemp);
        if (!file.exists()) {
            file.mkdirs();
        }
        return pathTemp;
    }

    /*计算传输速率*/

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    /**
     * Returns 0 when per-uid counting reports UNSUPPORTED; otherwise the device-wide received
     * total in KB, not just this app's.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    /**
     * Gives KB per second since the previous call and stores the new baseline, so each value
     * depends on the last call's time and count.
     */
    public long showNetSpeed() {

        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Example: 500 KB more received over 2000 ms gives 500 * 1000 / 2000 = 250; integer
        // division truncates.
        speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;

        return speed;
    }


    /**
     * 获取栈顶应用activity
     */

    @SuppressWarnings("deprecation")
    public String getShowPageClass() {
        // Asks for a single running task and returns the class name of its top activity.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        return rti.get(0).topActivity.getClassName();
    }

    /**
     * Values below 1 keep a leading zero (0.5 gives "0.50"); others use "#.00" (12.3 gives
     * "12.30").
     */
    public String moneyFormatChange(double money) {
        DecimalFormat df;
        if (money < 1) {
            df = new DecimalFormat("0.00");
        } else {
            df = new DecimalFormat("#.00");
        }

        return df.format(money);
    }

}
