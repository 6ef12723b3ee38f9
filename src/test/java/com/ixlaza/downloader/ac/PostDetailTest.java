package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;

public class PostDetailTest extends AppTest {

    static PostDetailActivity open(String id) {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        i.putExtra("id", id);
        PostDetailActivity a = start(PostDetailActivity.class, i);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return a;
    }

    @Test
    public void readsTopicAndReplies() {
        long t0=System.currentTimeMillis();
        loggedIn();
        System.out.println("T login "+(System.currentTimeMillis()-t0));
        PostDetailActivity a = open("t1");
        System.out.println("T open "+(System.currentTimeMillis()-t0));
        ListView list = (ListView) a.findViewById(R.id.mListView);
        waitFor("the floors", () -> list.getAdapter().getCount() > 2);
        System.out.println("T floors "+(System.currentTimeMillis()-t0));
        waitFor("the title", () -> ((TextView) a.findViewById(R.id.text_title)).getText().length() > 0);
        System.out.println("COUNT " + list.getAdapter().getCount() + " " + ((TextView) a.findViewById(R.id.text_title)).getText());
    }
}
