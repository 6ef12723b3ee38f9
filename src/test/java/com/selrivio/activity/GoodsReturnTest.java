/*
 * Exercises the return request for received order LY1002 from the order list. orders opens the
 * list from the shell, which it keeps in a field for reuse. openReturn taps the return action in
 * that order's bottom bar and waits until the refund shows ￥118.00, two CDs at 59. tick, submit
 * and takePhoto act on the opened screen held in screen, so each test calls openReturn first;
 * takePhoto answers the screen's capture intent by writing an image of the given width into the
 * file the intent names.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyShoppingMallActivity;
import com.ixlaza.downloader.ac.ShoppingOrderListActivity;
import com.selrivio.view.ImgPhotoLarge;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Returning goods of a received order (LY1002: two Cytus CDs at 59), with a photo from the camera. */
public class GoodsReturnTest extends AppTest {

    private MainActivity1 main;
    /**
     * Set by openReturn; list, text, tick, submit and takePhoto all read it.
     */
    private ActivityGoodsReturn screen;

    private ShoppingOrderListActivity orders() {
        if (main == null) main = loggedIn();
        click(main, R.id.home_myshoppingmall_item);
        MyShoppingMallActivity mall = next(MyShoppingMallActivity.class);
        click(mall, R.id.layout_myshoppingmall_order);
        ShoppingOrderListActivity list = next(ShoppingOrderListActivity.class);
        idle(500);
        waitFor("the orders", () -> row((ListView) list.findViewById(R.id.mListView), "LY1002") != null);
        return list;
    }

    /** The bottom bar of an order: the first bar after the order's head. */
    private static View bar(ListView lv, String no) {
        // An order's head, its goods and its bar are separate list children, so the scan starts
        // just after the head and stops at the first child holding a status bar. It gives null
        // when no laid-out child after the head has one.
        View head = row(lv, "订单号:" + no);
        for (int i = lv.indexOfChild(head) + 1; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.status_bar) != null) return lv.getChildAt(i);
        }
        return null;
    }

    private void openReturn() {
        ShoppingOrderListActivity list = orders();
        bar((ListView) list.findViewById(R.id.mListView), "LY1002").findViewById(R.id.m_textview_return_goods).performClick();
        idle();
        screen = next(ActivityGoodsReturn.class);
        // 118.00 is 2 × 59, so all goods of the order start ticked.
        waitFor("the refund", () -> "￥118.00".equals(text(R.id.price)));
    }

    private ListView list() {
        return screen.findViewById(R.id.mListView);
    }

    private String text(int id) {
        row(list(), "");
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tick(String good) {
        // Tapping a line toggles its tick: one tap on Cytus takes the refund to ￥0.00, and a
        // second tap brings back ￥118.00.
        row(list(), good).findViewById(R.id.lv_parent).performClick();
        idle();
    }

    private void submit() {
        row(list(), "");
        screen.findViewById(R.id.btn_update).performClick();
        idle();
    }

    /** A photo of the given width from the camera. */
    private void takePhoto(int width) throws Exception {
        row(list(), "");
        screen.findViewById(R.id.btn_camera).performClick();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app takes the picture into the file the screen asked for
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the width differs between photos, so the kept files can later be told apart by it;
        // the height stays 48.
        ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(BaseActivity.getCachePath(screen) + out.getLastPathSegment()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void returnWithReasonAndPhoto() throws Exception {
        openReturn();
        takePhoto(64);
        // A received photo makes the photo strip visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_scroll).getVisibility());

        ((TextView) screen.findViewById(R.id.edit_msg)).setText("包装破损");
        submit();
        waitFor("the return requested", () -> "退货申请已提交".equals(toast()));
        assertTrue(screen.isFinishing());

        ShoppingOrderListActivity list = orders();
        ListView lv = list.findViewById(R.id.mListView);
        // In a freshly opened order list, the order's head now shows 退货中.
        assertEquals("退货中", ((TextView) row(lv, "订单号:LY1002").findViewById(R.id.order_status)).getText().toString());
    }

    @Test
    public void twoPhotosFromTheCameraAreBothKept() throws Exception {
        openReturn();
        takePhoto(64);
        idle(5000);   // the second a moment later
        takePhoto(32);
        ViewGroup slots = screen.findViewById(R.id.line_imgs);
        // Slot 0 must read 64 wide and slot 1 32 wide, so the check fails if the second capture
        // overwrote or replaced the first file.
        for (int i = 0; i < 2; i++) {
            // p.path_absolute is the file the slot shows; reading that file's width ties each slot
            // back to its capture.
            String kept = ((ImgPhotoLarge) slots.getChildAt(i).findViewById(R.id.img_1)).p.path_absolute;
            assertEquals(i == 0 ? 64 : 32, ImageIO.read(new File(kept)).getWidth());
        }
    }

    @Test
    public void refundFollowsTheTickedGoodsAndTheRequestNeedsReasonAndGoods() {
        openReturn();
        tick("Cytus");
        waitFor("no refund", () -> "￥0.00".equals(text(R.id.price)));
        // The reason is checked before the goods: with nothing ticked and no reason, the reason
        // message comes first.
        submit();
        assertEquals("退货原因至少写2个字", toast());
        ((TextView) screen.findViewById(R.id.edit_msg)).setText("不想要了");
        submit();
        // A four-character reason passes, so now the empty selection is what gets refused.
        assertEquals("请选择要退的商品", toast());
        tick("Cytus");
        waitFor("the refund again", () -> "￥118.00".equals(text(R.id.price)));
    }
}
