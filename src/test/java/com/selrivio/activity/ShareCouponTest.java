/*
 * Opens the share-coupon screen as a logged-in user and waits until its progress bar is gone,
 * which marks the QR image as ready. It then copies the image's pixels, decodes them with ZXing's
 * QR reader, and expects the user's register link with the inviting user's id.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes bitmaps hold real drawn pixels, which the QR decoder needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareCouponTest extends AppTest {

    @Test
    public void inviteQrCodeHoldsTheUsersRegisterLink() throws Exception {
        loggedIn();
        ActivityShareCoupon share = start(ActivityShareCoupon.class, new Intent());
        ImageView code = share.findViewById(R.id.img_code);
        waitFor("the QR code", () -> share.findViewById(R.id.progressBar1).getVisibility() == View.GONE);

        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // One int per pixel, row by row; for example, a 300 × 300 code fills 90000 ints.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns the pixels' luminance into black and white before the reader looks
        // for the code; decode throws if no code is found.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The id in the link is 1, the id of the user that loggedIn() signs in.
        assertEquals("http://web.tribe.example/register?invited_by_user_id=1", text);
    }
}
