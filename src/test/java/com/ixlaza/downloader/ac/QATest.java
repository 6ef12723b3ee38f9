/*
 * Tests the feedback screen opened from settings' customer-service row: typing text, taking a
 * photo, previewing it and sending. It also checks that blank text is refused. takePicture plays
 * the camera app's part: it writes a JPEG into the output URI from the screen's capture intent,
 * then returns RESULT_OK.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;

import java.io.OutputStream;

public class QATest extends AppTest {

    /** Settings as the side menu opens it, then its customer service row. */
    private static QAActivity openQA() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_setting_item);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.layout_setting_qa);
        return next(QAActivity.class);
    }

    /** The camera app takes a picture into the file the app gave it and returns. */
    private static void takePicture(QAActivity qa) throws Exception {
        click(qa, R.id.btn_add);
        // The choice of photo source is a popup window, which the application shadow keeps as the
        // latest one shown.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.layout_dialog_change_photo_fromcamera).performClick();
        idle();
        Intent camera = shadowOf(qa).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries no data, so the picture must be written to this URI, as a camera app
        // does.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Any small bitmap serves. It is written as JPEG at quality 90, and the stream is closed
        // before the result is returned.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream os = qa.getContentResolver().openOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result intent is null, so the screen has to read the photo from the file written
        // above.
        shadowOf(qa).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void feedbackWithAPhotoFromTheCustomerServiceRow() throws Exception {
        QAActivity qa = openQA();
        click(qa, R.id.rl_qa_input);
        // the field the user tapped has the focus (Robolectric's activity reports it only when told)
        shadowOf(qa).setCurrentFocus(qa.findViewById(R.id.edt_qa));
        type(qa, R.id.edt_qa, "下载总是中断");
        takePicture(qa);

        // the photo is in the first slot; a tap shows it large
        View slot = ((android.view.ViewGroup) qa.findViewById(R.id.line_imgs)).getChildAt(0);
        assertEquals(View.VISIBLE, slot.getVisibility());
        slot.performClick();
        PicDetailActivity detail = next(PicDetailActivity.class);
        // The preview holds a bitmap, so the file written above was readable.
        assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.detail)).getDrawable()).getBitmap());

        click(qa, R.id.imgbtn_qa_query);
        // Sending finishes the screen; only then is the success toast checked.
        waitFor("the feedback sent", qa::isFinishing);
        assertEquals(qa.getString(R.string.feedback_success), toast());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        QAActivity qa = openQA();
        // Text made only of spaces counts as empty. The hint toast appears and the screen stays
        // open.
        type(qa, R.id.edt_qa, "   ");
        click(qa, R.id.imgbtn_qa_query);
        assertEquals(qa.getString(R.string.text_topic_reply_content_format_hint_1), toast());
        assertFalse(qa.isFinishing());
    }
}
