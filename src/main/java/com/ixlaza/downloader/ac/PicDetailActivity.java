/*
 * Shows the image decoded from the file path passed in the "pic" extra.
 */
package com.ixlaza.downloader.ac;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixlaza.downloader.R;

public class PicDetailActivity extends BaseActivity {

    private ImageView detail;
    private String picFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pic_detail);

        Bundle extras = getIntent().getExtras();
        // The path is stored as a Serializable and cast back to String.
        picFile = (String) extras.getSerializable("pic");

        detail = (ImageView) findViewById(R.id.detail);
        // If decodeFile cannot decode the file it returns null, and the ImageView shows nothing.
        detail.setImageBitmap(BitmapFactory.decodeFile(picFile));
    }

}
