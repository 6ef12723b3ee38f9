/*
 * Feeds push messages straight to the app's push message handler, then checks the notification
 * each one posts, the screen a tap opens and the message tab's unread mark. It also checks that
 * push settings hold back some kinds. push sends a custom message whose JSON payload carries an
 * id, a numeric subtype, a title and a text. The tests show the subtype choosing both the
 * notification id and the target screen, for 10, 1000 and 1020. Notifications are looked up by id
 * in the shadowed NotificationManager.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.ToggleButton;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /** The SDK hands the app's handler a custom message whose payload is a message as JSON. */
    static void push(Context context, int subtype, String title, String text) {
        UmengMessageHandler handler = PushAgent.getInstance(context).getMessageHandler();
        UMessage msg = new UMessage();
        // The title and text are placed between quotes as they are, so they must hold no quote or
        // backslash, or the payload is not valid JSON.
        msg.custom = "{\"id\":\"m9\",\"subtype\":" + subtype + ",\"title\":\"" + title + "\",\"text\":\"" + text + "\"}";
        // Handing the message to the handler directly involves no network. idle then runs whatever
        // the handler posted to the main looper.
        handler.dealWithCustomMessage(context, msg);
        idle();
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under this id; the tests use that to show a kind
        // was not notified.
        return shadowOf(nm).getNotification(id);
    }

    /** What the notification shows. */
    static String shows(Notification n) {
        StringBuilder sb = new StringBuilder();
        // Inflates the notification's RemoteViews into a throwaway parent and appends the texts
        // found, in the order texts visits them. For the reply this gives the title followed by
        // the text.
        texts(n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())), sb);
        return sb.toString();
    }

    /** The screen a tap on the notification opens. */
    static Intent tap(Notification n) {
        // The intent saved in the notification's PendingIntent is the one a tap would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aReplyIsNotifiedAndOpensTheMessageTab() throws Exception {
        MainActivity1 main = loggedIn();
        // a plain notification from the push service marks the message tab
        main.unread.setVisibility(View.INVISIBLE);
        // An empty UMessage is enough for the plain notification path to mark the message tab.
        PushAgent.getInstance(main).getMessageHandler().dealWithNotificationMessage(RuntimeEnvironment.getApplication(), new UMessage());
        idle();
        assertEquals(View.VISIBLE, main.unread.getVisibility());
        main.unread.setVisibility(View.INVISIBLE);
        push(RuntimeEnvironment.getApplication(), 10, "新回复", "小明回复了你的话题");
        assertEquals(View.VISIBLE, main.unread.getVisibility());
        Notification n = notification(10);
        assertEquals("新回复小明回复了你的话题", shows(n));
        Intent open = tap(n);
        assertEquals(MainActivity1.class.getName(), open.getComponent().getClassName());
        // reached delivers the tap's intent to the running shell, where tab 4 is the message tab.
        assertEquals(4, ((TabHost) reached(main, open).findViewById(android.R.id.tabhost)).getCurrentTab());   // in the running shell
        // a collected topic's news opens my topics
        push(RuntimeEnvironment.getApplication(), 1000, "收藏的话题有更新", "新手攻略");
        assertEquals(MyTopicActivity.class.getName(), tap(notification(1000)).getComponent().getClassName());
        // a new version's notice opens the update check
        push(RuntimeEnvironment.getApplication(), 1020, "新版本", "2.0 已发布");
        // The new-version push first makes the home show its own update offer. That offer is
        // dismissed so the one opened by the tap can be told apart.
        waitFor("the home's own offer", () -> UpdateTest.updateDialog() != null);
        UpdateTest.updateDialog().dismiss();
        reached(main, tap(notification(1020)));
        waitFor("the update offer", () -> UpdateTest.updateDialog() != null);
        // a message of a kind the app doesn't know is not shown
        push(RuntimeEnvironment.getApplication(), 99, "?", "?");
        assertNull(notification(99));
    }

    @Test
    public void anEarlierNotificationOpensItsOwnTab() throws Exception {
        MainActivity1 main = loggedIn();
        push(RuntimeEnvironment.getApplication(), 10, "新回复", "小明回复了你的话题");
        // Posting a second kind afterwards must leave the earlier notification's intent unchanged.
        push(RuntimeEnvironment.getApplication(), 80, "热门话题", "本周最热的攻略");
        // the reply's notification still opens the message tab, not the home of the later one
        assertEquals(4, ((TabHost) reached(main, tap(notification(10))).findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void pushSettingsAreKeptAndHonoured() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_setting_item);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.layout_setting_push_setting);
        PushSettingActivity push = next(PushSettingActivity.class);
        assertTrue(((ToggleButton) push.findViewById(R.id.setting_collect_topic)).isChecked());
        // Tapping a row flips its switch. The collected-topic switch starts checked and ends
        // unchecked.
        click(push, R.id.layout_setting_collect_topic);
        click(push, R.id.layout_setting_at);
        assertFalse(((ToggleButton) push.findViewById(R.id.setting_collect_topic)).isChecked());
        // kept: the screen shows them again
        push = start(PushSettingActivity.class, new Intent());
        assertFalse(((ToggleButton) push.findViewById(R.id.setting_collect_topic)).isChecked());
        assertFalse(((ToggleButton) push.findViewById(R.id.setting_at)).isChecked());
        assertTrue(((ToggleButton) push.findViewById(R.id.setting_my_topic)).isChecked());
        // honoured: no notification for those kinds, but a mention still marks the message tab
        main.unread.setVisibility(View.INVISIBLE);
        push(RuntimeEnvironment.getApplication(), 1000, "收藏的话题有更新", "新手攻略");
        push(RuntimeEnvironment.getApplication(), 11, "有人@你", "小红@了你");
        // Neither switched-off kind posts a notification, yet the mention still makes the unread
        // mark visible. A reply, still switched on, is shown as before.
        assertNull(notification(1000));
        assertNull(notification(11));
        assertEquals(View.VISIBLE, main.unread.getVisibility());
        push(RuntimeEnvironment.getApplication(), 10, "新回复", "小明回复了你的话题");
        assertEquals("新回复小明回复了你的话题", shows(notification(10)));
    }
}
