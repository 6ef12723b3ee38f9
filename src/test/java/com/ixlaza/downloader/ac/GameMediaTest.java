/*
 * Opens GameDetailActivity for a game built in the test, then follows its screenshot grid into
 * ShowPhoto and its video tile into VideoActivity. cytus() returns only once the screenshot grid
 * is visible, which both tests take as the sign the detail has loaded.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.po.PDataBean;

import org.junit.Test;

/** A game's screenshots (ShowPhoto with ViewPagerMain) and video (VideoActivity), from its detail page. */
public class GameMediaTest extends AppTest {

    /**
     * Only the download id and the name are set. Everything the tests check afterwards, such as
     * three screenshots and the video URL, is loaded by the detail screen.
     */
    private static GameDetailActivity cytus() {
        PDataBean game = new PDataBean();
        game.setDownload_id(1);
        game.setName("Cytus");
        GameDetailActivity detail = start(GameDetailActivity.class, new Intent().putExtra("gameDataBean", game));
        waitFor("the detail", () -> detail.findViewById(R.id.grid_game_imgs).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void screenshotsOpenLargeAndPage() {
        GameDetailActivity detail = cytus();
        AbsListView shots = detail.findViewById(R.id.grid_game_imgs);
        // Without an explicit measure and layout the grid has no child views to click. 720 by 4000
        // pixels is tall enough for every screenshot cell.
        shots.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        shots.layout(0, 0, 720, 4000);
        shots.performItemClick(shots.getChildAt(1), 1, 1);
        ShowPhoto photo = next(ShowPhoto.class);
        TextView counter = photo.findViewById(R.id.text_title);
        // Clicking position 1 opens the viewer at that page, and the counter reads position plus
        // one over the count, so 1 gives "2/3".
        assertEquals("2/3", counter.getText().toString());
        ViewPager pager = photo.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);   // the user swipes to the last one
        idle();
        assertEquals("3/3", counter.getText().toString());
        click(photo, R.id.btn_return);
        assertEquals(true, photo.isFinishing());
    }

    @Test
    public void videoPlaysAndTheSpinnerGoes() {
        GameDetailActivity detail = cytus();
        waitFor("the video", () -> detail.findViewById(R.id.layout_game_video).getVisibility() == View.VISIBLE);
        click(detail, R.id.layout_game_video);
        VideoActivity video = next(VideoActivity.class);
        VideoView view = video.findViewById(R.id.videoView);
        assertEquals("http://api.downloader.example/files/cytus.mp4", shadowOf(view).getVideoURIString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.pb_loading).getVisibility());
        // Seeking moves the player's position, which is what makes the loading spinner go away.
        view.seekTo(1000);   // playback has moved on
        waitFor("the spinner gone", () -> video.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        video.onBackPressed();
        assertEquals(true, video.isFinishing());
    }
}
