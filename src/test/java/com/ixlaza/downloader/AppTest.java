package com.ixlaza.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part for every test: Android (Robolectric) starts IxlazaAPP, then the test drives the app's screens
 * as a user would, against the stand-in servers (started by the build), each test from their seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The threads there were before the test's app started (the stand-ins', the test runner's). */
    private final java.util.Set<Thread> before = new java.util.HashSet<>();

    @Before
    public void host() throws Exception {
        before.addAll(Thread.getAllStackTraces().keySet());
        SoLoader.setInTestMode();
        // the user has granted what the app asks for at its start (camera, storage, phone)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.RECORD_AUDIO);
        // each test is a fresh start of the app: what an earlier login or link left in its statics is gone
        IxlazaAPP.user = new com.selrivio.model.user.User();
        IxlazaAPP.userDetailBean = null;
        IxlazaAPP.GOOD_ID = "";
        // each test is a fresh start of the app: its shared HTTP clients, task queue, download manager, customer-service
        // account manager and install id (static, so they outlive a test here) are made again, the clients with the
        // cookie store of this test's app, and the file provider forgets the directories of the last test's app
        for (String[] client : new String[][]{{"com.ixlaza.downloader.util.http.HttpUtil", "intance"},
                {"com.selrivio.util.http.HttpUtil", "mAbHttpUtil"}, {"com.selrivio.util.task.TaskQueue", "instance"},
                {"com.ixlaza.downloader.download.DownloadService", "downloadManager"},
                {"com.zaltetro.lib.xmpp.XmppAccountManager", "instance"}, {"com.zaltetro.OpenUDID.OpenUDID_manager", "openUDID"}}) {
            java.lang.reflect.Field f = Class.forName(client[0]).getDeclaredField(client[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.bbs.downloader.example/__standin/reset").openConnection();
        c.setRequestMethod("POST");
        c.getResponseCode();
        c.disconnect();
    }

    /**
     * At the end of each test the app's process ends, as it would on a device: its pending HTTP requests are cancelled,
     * its background work is let finish (at most 5 s), and what still runs then (a thread that loops for ever) is
     * stopped, so that no late answer or thread of this test reaches into the next one.
     */
    @After
    public void processEnds() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        java.lang.reflect.Field yl = Class.forName("com.selrivio.util.http.HttpUtil").getDeclaredField("mAbHttpUtil");
        java.lang.reflect.Field ylClient = yl.getType().getDeclaredField("client");
        java.lang.reflect.Field loopj = ylClient.getType().getDeclaredField("mClient");
        java.lang.reflect.Field ix = Class.forName("com.ixlaza.downloader.util.http.HttpUtil").getDeclaredField("intance");
        for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{yl, ylClient, loopj, ix}) f.setAccessible(true);
        Object shared = yl.get(null);
        for (Object c : new Object[]{ix.get(null), shared == null ? null : loopj.get(ylClient.get(shared))}) {
            if (c == null) continue;
            com.loopj.android.http.AsyncHttpClient client = (com.loopj.android.http.AsyncHttpClient) c;
            client.cancelAllRequests(true);
            client.getThreadPool().shutdown();
            client.getThreadPool().awaitTermination(Math.max(1, end - System.currentTimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        java.util.concurrent.CountDownLatch queued = new java.util.concurrent.CountDownLatch(1);   // the task queue's items
        com.selrivio.util.task.TaskItem last = new com.selrivio.util.task.TaskItem();
        last.listener = new com.selrivio.util.task.TaskListener() {
            @Override
            public void get() {
                queued.countDown();
            }
        };
        com.selrivio.util.task.TaskQueue.getInstance().execute(last);
        queued.await(Math.max(1, end - System.currentTimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS);
        java.util.List<Thread> busy;
        int quiet = 0;   // twice in a row: a thread that starts the next one as it ends is gone from a look before the new one is in it
        while (((busy = appThreads()).isEmpty() ? ++quiet : (quiet = 0)) < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        for (Thread t : busy) {
            System.err.println("the process ends: stopping " + t.getName() + " in " + java.util.Arrays.stream(t.getStackTrace())
                    .filter(e -> e.getClassName().startsWith("com.")).findFirst().orElse(null));
            t.stop();
        }
    }

    /**
     * The threads the test's app started that run its code or hold a task of its timers that is due later (threads
     * that wait in a queue for work are idle).
     */
    private java.util.List<Thread> appThreads() {
        java.util.List<Thread> busy = new java.util.ArrayList<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (before.contains(t.getKey()) || t.getKey() == Thread.currentThread()) continue;
            if (t.getValue().length == 0) busy.add(t.getKey());   // just started: its work is still to come
            for (StackTraceElement e : t.getValue()) {
                String c = e.getClassName();
                if (c.startsWith("java.util.concurrent.") && (e.getMethodName().equals("take") || e.getMethodName().equals("poll"))) break;
                if (c.equals("java.util.TimerThread") && t.getKey().getName().startsWith("Timer-") && t.getKey().getState() == Thread.State.TIMED_WAITING
                        || c.startsWith("com.ixlaza.") || c.startsWith("com.selrivio.") || c.startsWith("com.allalio.") || c.startsWith("com.zaltetro.")
                        || c.startsWith("com.lidroid.") || c.startsWith("com.loopj.")) {   // its downloads and requests
                    busy.add(t.getKey());
                    break;
                }
            }
        }
        return busy;
    }

    /** Idles until the app is quiet: none of its requests or threads runs, and the main looper holds nothing due. */
    protected void untilQuiet() {
        int[] quiet = {0};
        waitFor("the app to settle", () -> (appThreads().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
                ? ++quiet[0] : (quiet[0] = 0)) >= 3);
    }

    /** Runs what the main looper holds. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock (the app's delayed posts run). */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The user drags the view's content up by most of its height, slowly (no fling), and lets go. */
    protected static void swipeUp(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, from = v.getHeight() * 0.9f, to = v.getHeight() * 0.1f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 1000, android.view.MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 12000, android.view.MotionEvent.ACTION_UP, x, to, 0));
        idle(1000L);
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The screen an intent of this app reaches, as Android starts it: a running screen the manifest starts singleTask
     * gets it through its onNewIntent; any other is made anew.
     */
    protected static Activity reached(Activity running, Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (cls != running.getClass() || running.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
            return Robolectric.buildActivity(cls, intent).setup().get();
        }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, intent);
        idle();
        return running;
    }

    /** The next screen the app started, created as Android would; null when none. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Class<A> expected) {
        Intent intent;
        do {   // screens of other apps (the browser, the installer) are not this app's
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) return null;
        } while (intent.getComponent() == null);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but the app started " + intent.getComponent().getClassName());
        }
        return (A) Robolectric.buildActivity(expected, intent).setup().get();
    }


    /** The text of the latest toast (the app's toasts carry their own view). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder sb = new StringBuilder();
        texts(t.getView(), sb);
        return sb.toString();
    }

    /** How many toasts with this text (in their own view) the app has shown. */
    protected static int toastsShown(String text) {
        int n = 0;
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            StringBuilder sb = new StringBuilder();
            if (t.getView() != null) texts(t.getView(), sb);
            if (sb.toString().equals(text)) n++;
        }
        return n;
    }

    protected static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /**
     * Logs in from the login screen as the user would (the stand-in's one partner account, whose community user is
     * seeded), sets a nickname when the app asks for one, and gives the shell that opens.
     */
    protected static com.ixlaza.downloader.ac.MainActivity1 loggedIn() {
        return loggedIn(start(com.ixlaza.downloader.ac.LoginActivity.class, new Intent()));
    }

    /** The same, from a login screen that is already open. */
    protected static com.ixlaza.downloader.ac.MainActivity1 loggedIn(com.ixlaza.downloader.ac.LoginActivity login) {
        type(login, R.id.edt_login_account, "player01");
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        Activity[] screen = new Activity[1];
        waitFor("the screen after login", () -> (screen[0] = nextAny()) != null);
        if (screen[0] instanceof com.ixlaza.downloader.ac.XJChangeNameActivity) {
            type(screen[0], R.id.edit_xjbl_name_change_input_account, "玩家一号");
            click(screen[0], R.id.imgbtn_xjbl_name_change_save);
            waitFor("the shell", () -> (screen[0] = nextAny()) != null);
        }
        // the shell's announcement (its answer comes while the shell opens) has shown, before what the test opens
        waitFor("the announcement", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.img) != null));
        return (com.ixlaza.downloader.ac.MainActivity1) screen[0];
    }

    /** The next screen of this app that was started, whatever it is, created as Android would; null when none. */
    protected static Activity nextAny() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) return null;
        } while (intent.getComponent() == null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Does what sends an SMS and gives the code the account stand-in sent (it prints each code it issues). */
    protected static String smsCode(Runnable send) {
        PrintStream console = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                seen.write(b);
            }
        }, true));
        Matcher[] sms = new Matcher[1];
        try {
            send.run();
            waitFor("the SMS", () -> (sms[0] = Pattern.compile("SMS code \\(\\w+\\): (\\d+)").matcher(seen.toString())).find());
        } finally {
            System.setOut(console);
        }
        return sms[0].group(1);
    }

    /** The row of a list that shows the text (the list laid out as on a tall screen); null when none does. */
    protected static View row(android.widget.AbsListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            shown(list.getChildAt(i), sb);
            if (sb.toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void shown(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Hands the result of a screen that has finished back to the screen that started it for a result. */
    protected static void returnTo(Activity caller, Activity finished) {
        if (!finished.isFinishing()) fail(finished.getClass().getName() + " has not finished");
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }
}
