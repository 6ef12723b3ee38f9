/*
 * Application subclass that sets up process-wide state at startup and offers shared helpers to the
 * rest of the app. onCreate stores itself in two static references, registers for push messages,
 * builds the cookie store and user-agent string, configures the image loader, records screen
 * metrics in Si, seeds default settings and selects the server environment. Much of the state
 * lives in public static fields, such as the current user, token, open screens and update info, so
 * any class can read or replace it. Settings go through getVal/setVal overloads over named
 * SharedPreferences files. The exit helpers finish every activity registered through addActivity.
 */
package com.ixlaza.downloader;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.GuideActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.OtherIndexConverActivity;
import com.ixlaza.downloader.po.PushDefaultSettingBean;
import com.ixlaza.downloader.po.UpdateBean;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.util.NetReceiver;
import com.ixlaza.util.update.ApkDownLoadDialog;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.selrivio.global.Si;
import com.selrivio.model.user.User;
import com.selrivio.view.PersistentCookieStore;

import java.io.File;
import java.util.LinkedList;
import java.util.UUID;

public class IxlazaAPP extends Application {
    public static final int GAME_NOTIFICATION_ID = 100;
    /**
     * Derived as 100 + 1 = 101, so the two notification ids never collide.
     */
    public static final int MESSAGE_NOTIFICATION_ID = GAME_NOTIFICATION_ID + 1;
    /**
     * Names of SharedPreferences files, passed as the SpName argument of getVal and setVal.
     */
    public static final String FIELD_CONFIG = "FieldConfig";
    public static final String FIELD_CACHE = "FieldCache";
    public static final String KEY_CONFIG_REFUSE = "keyConfigRefuse";

    public static int TITLE_HEIGHT = 0;
    public static final String KEY_SIZE_WIDTH = "size_width";
    public static final String KEY_SIZE_HEIGHT = "size_height";
    public static final String KEY_SIZE_BAR = "size_bar";
    public static final String KEY_SIZE_DENSITY = "size_density";
    public static final String KEY_SIZE_DPI = "size_dpi";


    public static final String FIELD_USER = "FieldUser";
    public static final String KEY_USER = "user_str";
    public static final String KEY_APP_HAS_RUNED = "AppRuned";
    public static final String KEY_DAILY_STAR_CANCEL_DATE = "ds_cancel";
    public static final String KEY_PUSH_SETTING = "KEY_PUSH_SETTING";
    public static final String KEY_PUSH_IM = "keyPushIm";
    public static final String KEY_PUSH_TOPIC = "keyPushTopic";
    public static final String KEY_BLOCK_DATA = "photoInfo";//本地保存屏蔽用户的数据


    public static boolean FLAG_REFRESH_PERSONAL = false;
    public static boolean ISLOADEDSURFACE = false;

    public static boolean SETHEADER = false;
    public static GuideActivity guideActivity;
    /**
     * Starts as an empty User. setUser replaces it and also persists it as JSON.
     */
    public static User user = new User();
    public static MainActivity1 main;
    public static String GOOD_ID = "";
    public static String USER_ID = "";
    public static String Acc_Lanuage = "";

    public static String installPath = "";

    public static PersistentCookieStore cstore;

    /**
     * Set in onCreate and null before the framework creates the application.
     */
    public static IxlazaAPP ixlazaAPP;
    public static NotificationManager mNotifiManager;

    /**
     * Cached user-agent string. getUA rebuilds it when it is null or empty.
     */
    private String USER_AGENT = "";
    public static String ACCESS_TOKEN = "";
    private static boolean isNight;


    //对话
    public static OtherIndexConverActivity myLettersConversations;

    public static ApkDownLoadDialog apkDownLoadDialog;


    public static UserDetailBean userDetailBean;

    //更新
    public static UpdateBean updateBean;

    //自定义缓存的大小固定为40M
    public static int cacheSize = 1024 * 1024 * 40;
    private NetReceiver netReceiver;
    public static final String CHANNEL_LITE = "lite";

    public static BaseActivity baseActivity;


    @Override
    public void onCreate() {
        super.onCreate();
        ixlazaAPP = this;
        // getInstance returns this object once it is set, so calls made after onCreate never reach
        // its fallback construction.
        instance = this;
        InitUMeng();
        cstore = new PersistentCookieStore(this);

        USER_AGENT = getUserAgent();

        mNotifiManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //获取状态栏的高度
        int statusBarHeight = 0;
        try {
            // Looks up the platform's status_bar_height dimension by name. If the lookup fails,
            // the height stays 0.
            statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置初始化的配制,以及缓存大小
        initImageLoaderConfiguration(this);

        //获得设备的屏幕宽高

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // (int) dm.density truncates, so a density of 2.75 is stored as 2, while densityDpi keeps
        // the exact dpi value.
        Si.si().setValue(dm.widthPixels,
                dm.heightPixels, statusBarHeight, (int) dm.density, dm.densityDpi);

        checkPushSetting();



        // Runs after checkPushSetting, which has already read IxlazaCst.HOST for the domainim
        // default. Swapping these two calls changes that default on a first run.
        setService(1);
    }

    /**
     * Registers the device with the push service. Both callbacks are empty, so success or failure
     * has no effect here.
     */
    private void InitUMeng() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(String s, String s1) {


            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

    }

    /**
     * Configures the shared ImageLoader once at startup: five worker threads, MD5-named files in
     * an unlimited disk cache under IxlazaCst.CACHE_PATH, and debug logging enabled.
     */
    private void initImageLoaderConfiguration(Context context) {
        File cacheDir =
                StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                        IxlazaCst.CACHE_PATH);
        {
            ImageLoaderConfiguration.Builder builder =
                    new ImageLoaderConfiguration.Builder(context);
            // NORM_PRIORITY is 5, so the loader threads run at priority 3, below the UI thread.
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            builder.threadPoolSize(5);
            builder.denyCacheImageMultipleSizesInMemory();
            // 6 * 10 * 1024 * 1024 is 62,914,560 bytes (60 MiB). The frequency-limited cache on
            // the next line is given 2 MiB.
            builder.memoryCacheSize(6 * 10 * 1024 * 1024);
            builder.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024));
            builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            // LIFO order loads the most recently requested images first, which suits
            // fast-scrolling lists.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            builder.discCache(new UnlimitedDiskCache(cacheDir));
            builder.writeDebugLogs();
            L.writeLogs(true);
            ImageLoader.getInstance().init(builder.build());
        }
    }

    /**
     * Points the static endpoint fields of IxlazaCst at one of three environments chosen by env
     * (1, 2 or 3); any other value changes nothing. All three set SERVICE from SERVICE_S.
     * Environment 2 leaves NOTIFY_URL as it was, and environment 3 derives it from WEB_URL.
     */
    public void setService(int env) {
        if (env == 1) {
            IxlazaCst.SERVICE_FORMAL = "http://api.downloader.example/index.php?";
            IxlazaCst.WEB_URL = "http://api.downloader.example";
            IxlazaCst.CONCEPT_S = "http://concept.example?";
            IxlazaCst.SERVICE = IxlazaCst.SERVICE_S;

            IxlazaCst.HOST = "http://api.bbs.downloader.example";
            IxlazaCst.HOSTFILEUP = "http://upload.bbs.downloader.example";

            IxlazaCst.NOTIFY_URL = "http://203.0.113.20:8030/pay/pay_notify";

        } else if (env == 2) {
            IxlazaCst.SERVICE_FORMAL = "http://api.downloader.example/index.php?";
            IxlazaCst.WEB_URL = "http://api.downloader.example";
            IxlazaCst.CONCEPT_S = "http://concept.example?";
            IxlazaCst.SERVICE = IxlazaCst.SERVICE_S;

            IxlazaCst.HOST = "http://stable.api.bbs.example";
            IxlazaCst.HOSTFILEUP = "http://stable.upload.bbs.example";

        } else if (env == 3) {
            IxlazaCst.SERVICE_FORMAL = "http://203.0.113.10/index.php?";
            IxlazaCst.WEB_URL = "http://203.0.113.10:8030";
            IxlazaCst.CONCEPT_S = "http://api.bbs.downloader.example?";
            IxlazaCst.SERVICE = IxlazaCst.SERVICE_S;

            IxlazaCst.HOST = "http://api.bbs.downloader.example";
            IxlazaCst.HOSTFILEUP = "http://upload.test.example";
            IxlazaCst.NOTIFY_URL = IxlazaCst.WEB_URL + "/pay/pay_notify";
        }
    }

    public static IxlazaAPP getApp() {
        return ixlazaAPP;
    }

    public boolean getVal(String SpName, String key, boolean defValue) {
        // Mode 0 is Context.MODE_PRIVATE, the same mode the String setter names explicitly.
        SharedPreferences preferences = getSharedPreferences(SpName, 0);
        return preferences.getBoolean(key, defValue);
    }

    public String getVal(String SpName, String key) {
        SharedPreferences preferences = getSharedPreferences(SpName, 0);
        // A missing key reads as the empty string. checkPushSetting relies on this to detect unset
        // values.
        return preferences.getString(key, "");
    }

    public String getVal(String SpName, String key, String defValue) {
        SharedPreferences preferences = getSharedPreferences(SpName, 0);
        return preferences.getString(key, defValue);
    }

    public void setVal(String SpName, String key, int defValue) {
        SharedPreferences Sp = getSharedPreferences(SpName, 0);
        SharedPreferences.Editor editor = Sp.edit();
        editor.putInt(key, defValue);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public int getVal(String SpName, String key, int defValue) {
        SharedPreferences preferences = getSharedPreferences(SpName, 0);
        return preferences.getInt(key, defValue);
    }

    public void setVal(String SpName, String key, boolean defValue) {
        SharedPreferences Sp = getSharedPreferences(SpName, 0);
        SharedPreferences.Editor editor = Sp.edit();
        editor.putBoolean(key, defValue);
        editor.commit();
    }

    //如果没有推送相关配置则设置默认推送
    public void checkPushSetting() {
        // Stores the default push settings, as fastjson text of the bean's map, only when no value
        // exists yet. Existing user choices are kept.
        if (getVal(FIELD_USER, KEY_PUSH_SETTING).isEmpty()) {
            PushDefaultSettingBean data = new PushDefaultSettingBean();
            this.setVal(FIELD_USER, KEY_PUSH_SETTING, new JSONObject(data.getMap()).toJSONString());
        }
        //私信的服务器和刷新间隔(秒)
        if (getVal(FIELD_CONFIG, "domainim").isEmpty()) {
            this.setVal(FIELD_CONFIG, "domainim", IxlazaCst.HOST.substring(IxlazaCst.HOST.indexOf("//") + 2));
        }
        if (getVal(FIELD_CONFIG, "p2p_seconds").isEmpty()) {
            // The default refresh interval is stored as the string "10", not as an int.
            this.setVal(FIELD_CONFIG, "p2p_seconds", "10");
        }
    }

    public String getUA() {
        // Rebuilds lazily when the cached value is null or empty. onCreate normally fills it
        // first.
        if (USER_AGENT == null || USER_AGENT.equals("")) {
            USER_AGENT = getUserAgent();
        }
        return USER_AGENT;
    }

    /**
     * Starts from the WebView's default user agent, then appends the app version (1.0.0 if the
     * package lookup fails), the manifest channel, and a device UUID. A failure anywhere in the
     * try block is caught, so the result may stop after whichever part was last appended.
     */
    public String getUserAgent() {

        // A WebView must be created on the main thread. onCreate calls this on that thread.
        WebView webView = new WebView(this);
        String ua = webView.getSettings().getUserAgentString();
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appVersion = info == null ? "1.0.0" : info.versionName;

        ua += "; DOWNLOADER/" + appVersion;

        try {

            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing UMENG_CHANNEL entry gives null, which string concatenation appends as the
            // text "null". A missing metaData bundle throws and skips the rest of the block.
            String apt_ch = applicationInfo.metaData.getString("UMENG_CHANNEL");

            ua += " " + apt_ch + ";";

            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Whatever this check returns, the code goes on to getDeviceId. Without the
            // permission, the resulting SecurityException is caught below and the Device part is
            // left out.
            ActivityCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
            String deviceId = tm.getDeviceId();
            String simSerialNumber =
                    tm.getSimSerialNumber() != null ? tm.getSimSerialNumber()
                            : "";


            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The high 64 bits come from the Android ID's hash. The low 64 bits put the device-id
            // hash in the upper half and the SIM-serial hash in the lower half; an empty SIM
            // serial hashes to 0.
            UUID deviceUuid =
                    new UUID(androidId.hashCode(),
                            ((long) deviceId.hashCode() << 32)
                                    | simSerialNumber.hashCode());

            ua += " Device/" + deviceUuid.toString() + ";";
        } catch (Exception e) {
            e.printStackTrace();

        }

        Log.d("TAG", ua);
        return ua;
    }

    // 获取API版本
    public static int getSDKVersion() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 手动隐藏键盘
    public static void hideSoft(Activity ac) {
        if (ac == null)
            return;
        try {
            InputMethodManager imm =
                    (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when nothing has focus. The resulting exception is caught,
            // so the call then does nothing.
            imm.hideSoftInputFromWindow(ac.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 手动切换键盘
    public static void switchSoft(Activity ac) {
        if (ac == null)
            return;
        try {
            InputMethodManager imm =
                    (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggling shows the keyboard when it is hidden and hides it when it is shown.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setNightMode(boolean si) {
        isNight = si;
    }

    public static boolean getNightMode() {
        return isNight;
    }

    public static int getIsNightColor() {
        if (isNight) {
            return R.drawable.image_loading;
        } else {
            return R.drawable.image_loading;
        }
    }

    public void setVal(String SpName, String key, String defValue) {
        SharedPreferences Sp = getSharedPreferences(SpName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Sp.edit();
        editor.putString(key, defValue);
        editor.commit();
    }

    public void setUser(User u) {
        // A null user is ignored. Otherwise the static user is replaced and saved as Gson JSON
        // under KEY_USER in the FieldUser file.
        if (u != null) {
            user = u;
            Gson gson = new Gson();
            setVal(FIELD_USER, KEY_USER, gson.toJson(user));
        }
    }


    public void exitApp() {
        // Finishes every tracked activity and then ends the process with System.exit(0), while
        // exit only finishes them.
        for (Activity activity : activityList) {
            activity.finish();
        }

        System.exit(0);
    }

    // 单例
    private static IxlazaAPP instance = null;

    public static IxlazaAPP getInstance() {
        // Returns the object stored by onCreate. If called before that, it constructs a separate
        // instance instead.
        if (instance == null) {
            instance = new IxlazaAPP();
        }
        return instance;
    }

    /**
     * Filled by addActivity and emptied by removeActivity; exit and exitApp walk this list.
     */
    private LinkedList<Activity> activityList = new LinkedList<Activity>();

    // 添加activity
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 移除已销毁的activity
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    // 关闭应用
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public void saveGuide(GuideActivity p) {
        // Keeps at most one guide screen: any previous one is finished before the new one is
        // stored.
        if (guideActivity != null) {
            guideActivity.finish();
        }
        guideActivity = p;
    }

    public void killGuide() {
        // Finishes the stored guide screen but keeps the reference, so a later saveGuide calls
        // finish on it again.
        if (guideActivity != null) {
            guideActivity.finish();
        }
    }


    public static String getUpdatePath(Context context) {
        // Returns the app's internal files directory as a path string, so the context must not be
        // null.
        return context.getFilesDir().toString();
    }

    public String getChannel() {
        // Always reports the lite channel, whatever manifest channel getUserAgent appends.
        return CHANNEL_LITE;
    }
}
