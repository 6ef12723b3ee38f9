/*
 * Tests the daily sign-in reached from the logged-in shell and the task screen it leads to. The
 * first test renders every group and child row of the expanded task list into one string and
 * compares it whole. It then checks the sign-in calendar for this month and the month before, and
 * taps a reward marker. The second test counts sign-in toasts across restarts on the same day and
 * on a later day, the later day made by backdating KEY_SIGNIN_DAY in the FieldUser preferences. It
 * then clears IxlazaAPP.cstore so the task list shows the server's login refusal.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.view.KCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TaskTest extends AppTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInTasksAndCalendar() {
        MainActivity1 main = loggedIn();
        assertEquals(1, toastsShown("签到成功"));
        click(main, R.id.home_task_item);
        MyTaskActivity tasks = next(MyTaskActivity.class);
        idle(1000);
        // the task list, its groups named by the keys of the strings: today's sign-in done, no reply yet, the
        // nickname set, a topic made (t5), then the notes
        android.widget.ExpandableListView elv = tasks.findViewById(R.id.explistview);
        android.widget.ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        // The wait for three groups keeps the rows from being read before the list has loaded.
        waitFor("the task list", () -> adapter.getGroupCount() == 3);
        StringBuilder list = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            assertTrue(elv.isGroupExpanded(g));
            // Passing null as convertView builds a fresh view for every group and child, so all
            // rows are read whether or not they are laid out on screen.
            texts(adapter.getGroupView(g, true, null, elv), list);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) texts(adapter.getChildView(g, c, false, null, elv), list);
        }
        // The texts are joined with no separator. The string runs: daily group, sign-in done,
        // reply 0/5, newcomer group, nickname done, first topic done, notes group.
        assertEquals("每日任务每日签到( + 5经验值  )已完成回复话题( + 2经验值  )0/5新手任务设置昵称( + 10经验值  )已完成"
                + "发表第一个话题( + 20经验值  )已完成任务说明完成任务可以获得经验值", list.toString());
        // the calendar marks today, one day this month; the month before has none
        click(tasks, R.id.txt_sign_top);
        waitFor("this month's sign-ins", () -> text(tasks, R.id.sign_count).equals("本月已签到1天"));
        // The expected mark and title follow the date the test runs on; Calendar.MONTH is
        // zero-based, hence the +1.
        Calendar today = Calendar.getInstance();
        KCalendar calendar = tasks.findViewById(R.id.calendar);
        assertTrue(calendar.isMarked(today.get(Calendar.DAY_OF_MONTH)));
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(tasks, R.id.title_calendar));
        assertEquals("进行中", text(tasks, R.id.tv_sign1));
        click(tasks, R.id.last);
        idle(1000);
        waitFor("last month's sign-ins", () -> text(tasks, R.id.sign_count).equals("本月已签到0天"));
        // Subtracting a month also rolls the year back in January, for example to December of the
        // previous year.
        today.add(Calendar.MONTH, -1);
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(tasks, R.id.title_calendar));
        // a reward marker tells what it gives
        click(tasks, R.id.iv_sign5);
        assertEquals("完成可获得6积分", toast());
    }

    @Test
    public void theSignInToastShowsOncePerDayAndTheTaskListReportsTheServersRefusal() {
        MainActivity1 main = loggedIn();
        // A second start on the same day must not add a toast, so the count stays 1.
        start(MainActivity1.class, new android.content.Intent());   // the shell again the same day
        assertEquals(1, toastsShown("签到成功"));
        // commit writes synchronously, so the backdated day is stored before the next start reads
        // it.
        main.getSharedPreferences("FieldUser", 0).edit().putString(MainActivity1.KEY_SIGNIN_DAY, "2000-01-01").commit();
        start(MainActivity1.class, new android.content.Intent());   // a later day
        assertEquals(2, toastsShown("签到成功"));
        // The store is cleared before the task screen opens, so its request goes out without the
        // session.
        IxlazaAPP.cstore.clear();   // the session has expired
        click(main, R.id.home_task_item);
        next(MyTaskActivity.class);
        idle(1000);
        waitFor("the refusal", () -> "请先登录".equals(toast()));
    }
}
