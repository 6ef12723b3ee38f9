/*
 * Covers rating a bought good and posting an experience report, both from the Deemo pillow's line
 * in my orders. orders walks from the shell through the mall to the order list and waits until the
 * pillow's line shows, and each test starts from the line that pillow picks out. The shell
 * activity is kept in a field, so a second orders call reopens the list from the same logged-in
 * session. That is how rateAGood sees the line change after the rating is sent.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyShoppingMallActivity;
import com.ixlaza.downloader.ac.ShoppingOrderListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Rating a bought good and writing an experience report, from its line in my orders (LY1003, a Deemo pillow). */
public class GoodsCommentTest extends AppTest {

    private MainActivity1 main;

    private ShoppingOrderListActivity orders() {
        // Logs in at most once per test; later calls reuse the shell and walk the mall path again,
        // which gives a freshly loaded order list.
        if (main == null) main = loggedIn();
        click(main, R.id.home_myshoppingmall_item);
        MyShoppingMallActivity mall = next(MyShoppingMallActivity.class);
        click(mall, R.id.layout_myshoppingmall_order);
        ShoppingOrderListActivity list = next(ShoppingOrderListActivity.class);
        idle(500);
        waitFor("the orders", () -> row((ListView) list.findViewById(R.id.mListView), "Deemo") != null);
        return list;
    }

    /** The goods line of the Deemo pillow (order LY1003). */
    private static View pillow(ShoppingOrderListActivity list) {
        return row((ListView) list.findViewById(R.id.mListView), "Deemo");
    }

    @Test
    public void rateAGood() {
        View line = pillow(orders());
        TextView rate = line.findViewById(R.id.m_textview_buy);
        assertEquals("前往评分", rate.getText().toString());
        rate.performClick();
        idle();
        CreateGoodsComment comment = next(CreateGoodsComment.class);
        // Tapping the third image picks the rating whose caption, 一般, is checked next.
        click(comment, R.id.img3);
        assertEquals("一般", ((TextView) comment.findViewById(R.id.info)).getText().toString());
        type(comment, R.id.edit, "做工还行，有点小");
        click(comment, R.id.btn_edit);
        waitFor("the rating sent", () -> "评价成功".equals(toast()));
        // A sent rating closes the screen; ratingNeedsText checks that the screen stays open when
        // the text is empty.
        assertTrue(comment.isFinishing());

        // The list reopened from the shell now labels the same line 已评分 where it showed 前往评分.
        assertEquals("已评分", ((TextView) pillow(orders()).findViewById(R.id.m_textview_buy)).getText().toString());
    }

    @Test
    public void ratingNeedsText() {
        pillow(orders()).findViewById(R.id.m_textview_buy).performClick();
        idle();
        CreateGoodsComment comment = next(CreateGoodsComment.class);
        click(comment, R.id.btn_edit);
        assertEquals("请输入评价内容", toast());
        // Without text, the screen stays open after the toast.
        assertTrue(!comment.isFinishing());
    }

    @Test
    public void writeAnExperienceReportWithAPhoto() throws Exception {
        pillow(orders()).findViewById(R.id.m_textview_review).performClick();
        idle();
        ProductReport report = next(ProductReport.class);
        assertEquals("Deemo 周边抱枕", ((TextView) report.findViewById(R.id.goods_title)).getText().toString());
        click(report, R.id.line_camera);
        ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        // Plays the camera app's part by writing a 64×48 JPEG into the cache file named by the
        // last segment of the EXTRA_OUTPUT Uri, before the OK result is delivered.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(BaseActivity.getCachePath(report) + ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        click(report, R.id.btn_edit);
        // Submitting while the title is still empty is refused with this toast, and nothing is
        // posted.
        assertEquals("标题格式不对！", toast());
        type(report, R.id.edit_title, "抱枕开箱");
        type(report, R.id.edit_content, "很软，颜色和图片一样。");
        click(report, R.id.btn_edit);
        waitFor("the report posted", () -> "发布成功".equals(toast()));
        assertTrue(report.isFinishing());
        // After posting, the screen finishes and sets result code 410.
        assertEquals(410, shadowOf(report).getResultCode());
    }
}
