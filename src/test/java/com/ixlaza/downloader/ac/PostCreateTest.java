/*
 * Writes topics in a group through the new-topic screen and checks them against the group's topic
 * list. Covered: title and content checks, video links from allowed and refused sites, photos
 * picked and unpicked, a draft that keeps title, content and group, a photo that cannot be read,
 * and a region masked with a block before upload. The tall screen qualifier and native graphics
 * let views lay out with real sizes and bitmaps be decoded, so touch positions and pixels can be
 * checked. write() and link() are the shared steps: open the screen from the group, and enter a
 * link through its dialog.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.DevicePhotos;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.CommunityTabsTest;
import com.selrivio.model.topic.Topic;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A new topic in a group with photos, a video link and a draft; masking a photo before upload. */
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCreateTest extends AppTest {

    static PostCreateActivity write(ForumActivity forum) {
        click(forum, R.id.write_posts);
        PostCreateActivity create = next(PostCreateActivity.class);
        // A short idle lets the screen finish setting up before the test types into it.
        idle(100);
        return create;
    }

    static void link(PostCreateActivity create, String url) {
        click(create, R.id.line_link);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.link)).setText(url);
        // Submits the URL typed into the link dialog. The result is shown by toast or by the video
        // card.
        d.findViewById(R.id.submit).performClick();
        idle();
    }

    @Test
    public void createsATopicWithPhotosAndAVideoLink() throws Exception {
        // Puts two photos on the device for the picker to list.
        DevicePhotos.put(2);
        ForumActivity forum = CommunityTabsTest.group("Cytus");
        ListView topics = (ListView) forum.findViewById(R.id.mListView);
        waitFor("the group's topics", () -> row(topics, "Cytus 新曲包评测") != null);
        PostCreateActivity create = write(forum);
        assertEquals("Cytus", ((TextView) create.findViewById(R.id.tv_group_name)).getText().toString());
        type(create, R.id.edit_title, "新曲包全连心得");
        type(create, R.id.edit_content, "分享一下全连的录像");

        // Text that is not a URL, then a URL from a site that is not allowed, each give their own
        // refusal toast.
        link(create, "abc");
        assertEquals("请输入正确的网址", toast());
        link(create, "http://www.example.com/video/id/1");
        assertEquals("请输入已授权的网址", toast());
        link(create, "http://www.66play.com/Home/share/video/id/123");
        // The allowed link is looked up and shown as a card with the video's title.
        waitFor("the video card", () -> create.findViewById(R.id.card).getVisibility() == View.VISIBLE);
        assertEquals("Cytus 全连演示", ((TextView) create.findViewById(R.id.video_title)).getText().toString());

        click(create, R.id.line_pic);
        SelectPhotoActivity picker = next(SelectPhotoActivity.class);
        PostDetailTest.pick(picker, 2);
        click(picker, R.id.btn_update);
        returnTo(create, picker);
        // Two picked and four left means the screen allows six photos.
        assertEquals("已选2张，还能选4张", ((TextView) create.findViewById(R.id.text_select_num)).getText().toString());

        click(create, R.id.btn_edit);
        waitFor("the topic created", () -> create.isFinishing());
        // Back on the group screen, the list reloads and shows the new topic with its video card.
        returnTo(forum, create);
        waitFor("the new topic in the group", () -> row(topics, "新曲包全连心得") != null);
        View row = row(topics, "新曲包全连心得");
        assertEquals("Cytus 全连演示", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void checksTheTopicKeepsADraftAndPostsToTheChosenGroup() {
        ForumActivity forum = CommunityTabsTest.group("Cytus");
        PostCreateActivity create = write(forum);
        click(create, R.id.btn_edit);   // it checks the topic on a thread of its own
        waitFor("the title refused", () -> "标题请输入至少1个汉字,2个表情或字符".equals(toast()));
        type(create, R.id.edit_title, "攻略");
        click(create, R.id.btn_edit);
        // The content refusal is the format hint resource followed by a full-width exclamation
        // mark.
        waitFor("the content refused", () -> (create.getString(R.string.text_topic_content_format_hint1) + "！").equals(toast()));

        click(create, R.id.tv_group_name);   // another group
        Dialog groups = ShadowDialog.getLatestDialog();
        waitFor("the groups", () -> PostDetailTest.entry(groups, "Deemo") != null);
        ((View) PostDetailTest.entry(groups, "Deemo").getParent()).performClick();
        assertEquals("Deemo", ((TextView) create.findViewById(R.id.tv_group_name)).getText().toString());
        type(create, R.id.edit_content, "第一章的伏笔");

        click(create, R.id.btn_return);   // leave it as a draft
        // Confirming the leave dialog keeps the typed topic as a draft.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertTrue(create.isFinishing());

        PostCreateActivity again = write(forum);
        // A new screen in the same group restores title, content and chosen group from the draft.
        assertEquals("攻略", ((TextView) again.findViewById(R.id.edit_title)).getText().toString());
        assertEquals("第一章的伏笔", ((TextView) again.findViewById(R.id.edit_content)).getText().toString());
        assertEquals("Deemo", ((TextView) again.findViewById(R.id.tv_group_name)).getText().toString());
        click(again, R.id.btn_edit);
        waitFor("the topic created", () -> again.isFinishing());
        // A created topic closes the screen with result code 300.
        assertEquals(300, shadowOf(again).getResultCode());

        PostCreateActivity fresh = write(forum);   // the draft is gone
        assertEquals("", ((TextView) fresh.findViewById(R.id.edit_title)).getText().toString());
        assertEquals("Cytus", ((TextView) fresh.findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void photosUnpickedAgainAreNotPosted() throws Exception {
        DevicePhotos.put(2);
        ForumActivity forum = CommunityTabsTest.group("Cytus");
        ListView topics = (ListView) forum.findViewById(R.id.mListView);
        PostCreateActivity create = write(forum);
        type(create, R.id.edit_title, "还是不配图");
        type(create, R.id.edit_content, "两张图又取消了");
        for (int round = 0; round < 2; round++) {   // two photos picked, then both unpicked
            click(create, R.id.line_pic);
            SelectPhotoActivity picker = next(SelectPhotoActivity.class);
            PostDetailTest.pick(picker, 2);
            click(picker, R.id.btn_update);
            returnTo(create, picker);
        }

        click(create, R.id.btn_edit);
        waitFor("the topic created", () -> create.isFinishing());
        returnTo(forum, create);
        waitFor("the new topic in the group", () -> row(topics, "还是不配图") != null);
        Topic posted = null;
        for (int i = 0; i < topics.getAdapter().getCount(); i++) {
            Object t = topics.getAdapter().getItem(i);
            if (t instanceof Topic && "还是不配图".equals(((Topic) t).title)) posted = (Topic) t;
        }
        // Found through the adapter's Topic items, and the posted topic carries no images.
        assertEquals(0, posted.images.size());
    }

    static int[] at(View v) {
        int[] xy = new int[2];
        // Window coordinates, so the frame and the image can be compared in one system.
        v.getLocationInWindow(xy);
        return xy;
    }

    @Test
    public void aPhotoThatCannotBeReadIsNotMarkedPicked() throws Exception {
        java.nio.file.Files.write(DevicePhotos.put(2).get(1).toPath(), "not a photo".getBytes());   // the newest, first in the grid
        PostCreateActivity create = write(CommunityTabsTest.group("Cytus"));
        click(create, R.id.line_pic);
        SelectPhotoActivity picker = next(SelectPhotoActivity.class);
        PostDetailTest.pick(picker, 1);
        android.widget.GridView grid = (android.widget.GridView) picker.findViewById(R.id.gridview);
        // Picking the grid's first photo leaves it unmarked, because the file cannot be decoded.
        assertTrue(!((com.selrivio.upload.localphoto.bean.PhotoInfo) grid.getAdapter().getItem(0)).isChoose());
    }

    @Test
    public void masksARegionOfAPhotoBeforeUploadingIt() throws Exception {
        java.io.File photo = DevicePhotos.put(1).get(0);
        ForumActivity forum = CommunityTabsTest.group("Cytus");
        PostCreateActivity create = write(forum);
        type(create, R.id.edit_title, "打码测试");
        type(create, R.id.edit_content, "挡住了一块");
        click(create, R.id.line_pic);
        SelectPhotoActivity picker = next(SelectPhotoActivity.class);
        PostDetailTest.pick(picker, 1);
        click(picker, R.id.btn_update);
        returnTo(create, picker);

        click(create, R.id.btn_block);
        BlockActivity block = next(BlockActivity.class);
        // Adds a block frame over the screen. The short idle lays it out so its position can be
        // read.
        click(block, R.id.btn_add);
        idle(100);
        View frame = block.findViewById(R.id.lv_block);
        View image = block.findViewById(R.id.rootImg);
        int[] f = at(frame), i = at(image);
        // The finger starts 10 px inside the frame and moves by dy. If the frame follows, its top
        // lands 20 px below the image's top: frame top 500 and image top 200 give dy −280.
        float x = f[0] + 10, y = f[1] + 10, dy = i[1] + 20 - f[1];   // drag the block onto the photo
        long t = android.os.SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
        f = at(frame);
        // The block's centre relative to the image's top-left. The assert needs its y inside the
        // image's height.
        int cx = f[0] + frame.getWidth() / 2 - i[0], cy = f[1] + frame.getHeight() / 2 - i[1];
        assertTrue("the block lies on the photo", cy > 0 && cy < image.getHeight());
        click(block, R.id.btn_ok);
        returnTo(create, block);

        // The photo shown in the first slot keeps the original file in oldPath and the masked copy
        // in path_absolute.
        com.selrivio.upload.localphoto.bean.PhotoInfo masked = ((com.selrivio.view.ImgPhotoLarge) create.findViewById(R.id.img_1)).p;
        assertEquals(photo.getAbsolutePath(), masked.oldPath);
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(masked.path_absolute);
        // The saved copy, read at the block's centre as measured on screen, has the fixed colour
        // the test expects inside the block.
        assertEquals(0xFF555555, saved.getPixel(cx, cy));
        // A point near the bottom-right corner, outside the block, keeps the photo's own colours.
        assertTrue("outside the block the photo shows", android.graphics.Color.blue(saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2)) > 150);

        // Creating the topic uploads the masked copy.
        click(create, R.id.btn_edit);   // and it goes up masked
        waitFor("the topic created", () -> create.isFinishing());
    }
}
