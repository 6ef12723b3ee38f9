package com.selrivio.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixlaza.downloader.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The shared task queue as the list screens use it: they hand it a TaskItem whose listener's get() fetches the data;
 * the queue runs each get() off the UI thread, one after another in the order given, and goes on after one fails.
 */
public class TaskQueueTest extends AppTest {

    @Test
    public void runsGetOffTheUiThreadInOrderAndGoesOnAfterAFailure() throws Exception {
        List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(5);
        TaskQueue queue = TaskQueue.getInstance();
        for (int i = 0; i < 5; i++) {
            final int n = i;
            TaskItem item = new TaskItem();
            item.listener = new TaskListener() {
                @Override
                public void get() {
                    threads.add(Thread.currentThread());
                    ran.add(n);
                    done.countDown();
                    try {
                        if (n == 0) release.await(5, TimeUnit.SECONDS);   // a slow first load
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    if (n == 2) throw new IllegalStateException("网络错误");   // a load that fails
                }
            };
            queue.execute(item);
        }
        // execute did not wait for the slow first get(); the rest wait behind it
        Thread.sleep(200);
        assertEquals(Collections.singletonList(0), new ArrayList<>(ran));
        release.countDown();
        assertTrue("every task ran", done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), new ArrayList<>(ran));
        for (Thread t : threads) {
            assertNotSame("get() runs off the UI thread", Looper.getMainLooper().getThread(), t);
            assertEquals("one queue, one thread", threads.get(0), t);
        }
    }
}
