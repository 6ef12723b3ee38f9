package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BeautyArchives;
import com.ixlaza.downloader.ac.BeautyInfo;
import com.ixlaza.downloader.ac.UserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * A photo taken from the user centre is matched against the stars; the best match opens the star's profile, its
 * works and archive, and the star is favoured.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarsTest extends AppTest {

    /** The device's media store, as far as the app asks it: the file behind a picture's address. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static int rows(AbsListView lv) {
        Adapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * From the user centre's avatar menu the camera app takes a picture (here: a photo of 林小雨's avatar, fetched from
     * the file host), saves it in the gallery and returns its address; the app opens the clipping preview for the
     * search.
     */
    static PicSearchPerview photoOfStar(String file) throws Exception {
        UserCenterActivity center = start(UserCenterActivity.class, new Intent());
        click(center, R.id.img_personal_user_headerbg);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_dialog_change_photo_fromcamera).performClick();
        idle();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(center.getExternalCacheDir(), "DCIM-1.jpg");
        try (InputStream in = new URL("http://upload.bbs.downloader.example/files/" + file).openStream()) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        try (OutputStream out = center.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(center).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
        // two previews open: the avatar's cropper (noIntent) and the star search's
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent search = first.getBooleanExtra("noIntent", false) ? second : first;
        assertTrue((first == search ? second : first).getBooleanExtra("noIntent", false));
        return Robolectric.buildActivity(PicSearchPerview.class, search).setup().get();
    }

    @Test
    public void photoMatchesStarThenProfileWorksArchiveAndFavour() throws Exception {
        // the search screen's scanning line repeats for ever: views animate as they draw, as on a device
        ShadowView.setUseRealViewAnimations(true);
        loggedIn();
        PicSearchPerview preview = photoOfStar("star_lin.jpg");
        click(preview, R.id.btn_next_step);
        SearchResult result = next(SearchResult.class);
        AbsListView list = result.findViewById(R.id.mListView);
        waitFor("the match", () -> rows(list) == 2);   // NO.2 and NO.3 under the best match
        assertEquals(View.GONE, result.findViewById(R.id.rl_searching_page).getVisibility());
        assertEquals("林小雨", text(result, R.id.text_name));

        click(result, R.id.result_img_left);
        BeautyInfo star = next(BeautyInfo.class);
        AbsListView works = star.findViewById(R.id.mListView);
        waitFor("the star's photos", () -> rows(works) == 2);   // five photos, four to a row
        star.findViewById(R.id.line_group_btn).findViewById(R.id.btn_left).performClick();
        waitFor("the star's works", () -> works.getAdapter() != null && rows(works) == 2 && rowsAreWorks(works));
        click(star, R.id.btn_collect);
        BeautyInfo favoured = reopenedWith(() -> click(result, R.id.result_img_left), BeautyInfo.class, R.drawable.h04);   // the star again: favoured now
        click(favoured, R.id.line_info);
        BeautyArchives archive = next(BeautyArchives.class);
        assertTrue(text(archive, R.id.text_1).contains("林小雨,Lin Xiaoyu"));
        click(archive, R.id.btn_collect);   // the archive's heart takes the favour back
        reopenedWith(() -> click(result, R.id.result_img_left), BeautyInfo.class, R.drawable.btn_collects);
    }

    /** Opens the star's profile again (the favour's answer may still be on its way) until its heart shows the icon. */
    static <A extends Activity> A reopenedWith(Runnable open, Class<A> page, int icon) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            open.run();
            A star = next(page);
            waitFor("the profile", () -> star.findViewById(R.id.btn_collect).hasOnClickListeners());
            if (favourIcon(star) == icon) return star;
            assertTrue("the heart never showed the change", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    static boolean rowsAreWorks(AbsListView lv) {
        Adapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        return a instanceof com.selrivio.adapter.beauty.BinfoProductAdapter;
    }

    static int favourIcon(Activity star) {
        return shadowOf(((ImageButton) star.findViewById(R.id.btn_collect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void otherMatchesFeedbackAndUnfavour() throws Exception {
        ShadowView.setUseRealViewAnimations(true);
        loggedIn();
        PicSearchPerview preview = photoOfStar("chenxi.jpg");
        click(preview, R.id.btn_next_step);
        SearchResult result = next(SearchResult.class);
        AbsListView list = result.findViewById(R.id.mListView);
        waitFor("the match", () -> rows(list) == 2);
        assertEquals("陈曦", text(result, R.id.text_name));
        click(result, R.id.btn_feedback);
        waitFor("the thanks", () -> "感谢你的反馈".equals(toast()));

        Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View second = a.getView(0, null, list);
        assertTrue(((TextView) second.findViewById(R.id.text_name)).getText().toString().equals("苏梅"));
        list.performItemClick(second, 2, 0);   // NO.2, under the two header rows
        BeautyInfo star = next(BeautyInfo.class);
        waitFor("her profile", () -> star.findViewById(R.id.btn_collect).hasOnClickListeners());
        assertEquals(R.drawable.btn_collects, favourIcon(star));
        click(star, R.id.btn_collect);
        BeautyInfo favoured = reopenedWith(() -> list.performItemClick(second, 2, 0), BeautyInfo.class, R.drawable.h04);
        click(favoured, R.id.btn_collect);   // favoured: the heart takes it back
        reopenedWith(() -> list.performItemClick(second, 2, 0), BeautyInfo.class, R.drawable.btn_collects);
    }

    /** The older star page (selrivio BeautyInfo, which nothing opens), started by the host with the star it reads. */
    @Test
    public void olderStarPageShowsTheStarItsTopicsAndFavoursIt() throws Exception {
        loggedIn();
        com.selrivio.model.star.Star lin = new com.selrivio.model.star.Star();
        lin.id = "s1";
        Intent withStar = new Intent().putExtra("star", lin);
        com.selrivio.activity.BeautyInfo star = start(com.selrivio.activity.BeautyInfo.class, withStar);
        AbsListView list = star.findViewById(R.id.mListView);
        waitFor("the star's photos", () -> rows(list) == 2);   // five photos, four to a row
        assertTrue(row(list, "林小雨") != null);
        star.findViewById(R.id.line_group_btn).findViewById(R.id.btn_right).performClick();
        // the group's two topics: the newest as a row, the last one's place taken by the way to the group
        waitFor("the star's topics", () -> rows(list) == 2 && row(list, "低价代练") != null);
        star.findViewById(R.id.line_group_btn).findViewById(R.id.btn_left).performClick();
        waitFor("the star's works", () -> rows(list) == 2 && rowsAreWorks(list));   // four works, three to a row
        click(star, R.id.btn_collect);
        withStar.setClass(RuntimeEnvironment.getApplication(), com.selrivio.activity.BeautyInfo.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reopenedWith(() -> RuntimeEnvironment.getApplication().startActivity(withStar), com.selrivio.activity.BeautyInfo.class, R.drawable.h04);
    }

    /** The camera of a new search, paused (something shows over it) and back: its preview and shutter work again. */
    @Test
    public void cameraComesBackWithPreviewAndShutterAfterAPause() {
        ActivityController<ShowCanmera> camera = Robolectric.buildActivity(ShowCanmera.class, new Intent()).setup();
        idle(300);
        camera.pause().resume();
        idle(300);
        assertEquals(1, ((ViewGroup) camera.get().findViewById(R.id.rela_mySurfaceView)).getChildCount());
        assertTrue(camera.get().findViewById(R.id.btn_take_photo).hasOnClickListeners());
    }
}
