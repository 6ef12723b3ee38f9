/*
 * Shows one star's profile, taken from the "star" intent extra, as eleven labeled rows under the
 * shared title bar. Long-pressing a row copies its raw value: the value goes from the row's tag to
 * the copy button's tag, and a tap on that button puts it on the clipboard. The collect button
 * replays its animation and posts a favor or unfavor request; the local is_favored flag flips only
 * after CheckResult accepts the response.
 */
package com.ixlaza.downloader.ac;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.selrivio.model.star.Star;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

public class BeautyArchives extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private Star star;
    private static final String TAG = "BeautyArchives";
    /**
     * Private field with the same name as BaseActivity's public mAbHttpUtil, so code in this class
     * sees this one.
     */
    private HttpUtil mAbHttpUtil = null;
    private Button btnCopy;
    /**
     * A single copy dialog shared by all rows; whichever row was long-pressed last decides its
     * content through btnCopy's tag.
     */
    private Dialog alertCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_archives);
        initView();
    }

    public void initView() {
        // A missing bundle throws inside the try, and a missing extra returns null; either way an
        // empty Star is shown instead.
        try {
            star = (Star) getIntent().getExtras().getSerializable("star");
            if (star == null) {
                star = new Star();
            }
        } catch (Exception e) {
            star = new Star();
        }

        ImageButton btn = (ImageButton) findViewById(R.id.btn_collect);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping before starting makes the animation replay from its first frame on
                // every tap.
                AnimationDrawable animDrawable = (AnimationDrawable) btn.getDrawable();
                animDrawable.stop();
                animDrawable.start();
                setFavor(star.getId());
            }

        });

        View alertView = LayoutInflater.from(this).inflate(R.layout.view_alert_copy, null);
        btnCopy = (Button) alertView.findViewById(R.id.btn_copy);
        btnCopy.setOnClickListener(this);
        alertCopy = new Dialog(this, R.style.dialog);
        alertCopy.setContentView(alertView);

        mAbHttpUtil = HttpUtil.newIntance();

        this.findViewById(R.id.btn_return).setOnClickListener(this);
        ((TextView) findViewById(R.id.text_1)).setText(getResources().getString(R.string.text_star_name) + "：" + star.getNames());
        ((TextView) findViewById(R.id.text_1)).setTag(star.getNames());
        ((TextView) findViewById(R.id.text_1)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_2)).setText(getResources().getString(R.string.text_star_nick) + "：" + star.getNicks());
        ((TextView) findViewById(R.id.text_2)).setTag(star.getNicks());
        ((TextView) findViewById(R.id.text_2)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_3)).setText(getResources().getString(R.string.text_star_birthday) + "：" + star.getBirthday());
        ((TextView) findViewById(R.id.text_3)).setTag(star.getBirthday());
        ((TextView) findViewById(R.id.text_3)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_4)).setText(getResources().getString(R.string.text_star_constellation) + "：" + star.getConstellation());
        ((TextView) findViewById(R.id.text_4)).setTag(star.getConstellation());
        ((TextView) findViewById(R.id.text_4)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_5)).setText(getResources().getString(R.string.text_star_birth_place) + "：" + star.getBirthplace());
        ((TextView) findViewById(R.id.text_5)).setTag(star.getBirthplace());
        ((TextView) findViewById(R.id.text_5)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_6)).setText(getResources().getString(R.string.text_star_blood) + "：" + star.getBlood());
        ((TextView) findViewById(R.id.text_6)).setTag(star.getBlood());
        ((TextView) findViewById(R.id.text_6)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_7)).setText(getResources().getString(R.string.text_star_height_weight) + "：" + star.getHeight() + "cm/" + star.getWeight() + "kg");
        ((TextView) findViewById(R.id.text_7)).setTag(star.getHeight() + "cm/" + star.getWeight() + "kg");
        ((TextView) findViewById(R.id.text_7)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_8)).setText(getResources().getString(R.string.text_star_bwh) + "：" + star.getBwh());
        ((TextView) findViewById(R.id.text_8)).setTag(star.getBwh());
        ((TextView) findViewById(R.id.text_8)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_9)).setText(getResources().getString(R.string.text_star_interest) + "：" + star.getInterest());
        ((TextView) findViewById(R.id.text_9)).setTag(star.getInterest());
        ((TextView) findViewById(R.id.text_9)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_10)).setText(getResources().getString(R.string.text_star_shoe) + "：" + star.getShoe());
        ((TextView) findViewById(R.id.text_10)).setTag(star.getShoe());
        ((TextView) findViewById(R.id.text_10)).setOnLongClickListener(this);
        ((TextView) findViewById(R.id.text_11)).setText(getResources().getString(R.string.text_star_active_year) + "：" + star.getActive_year());
        ((TextView) findViewById(R.id.text_11)).setTag(star.getActive_year());
        ((TextView) findViewById(R.id.text_11)).setOnLongClickListener(this);

    }

    /**
     * Uses the current is_favored to pick the request: not favored posts star_id to /star/favor,
     * favored posts star_ids to /star/unfavor.
     */
    public void setFavor(String values) {
        final boolean favor = !star.is_favored;
        YlRequestParams mParams = new YlRequestParams();
        mParams.put(favor ? "star_id" : "star_ids", values);
        com.selrivio.util.http.HttpUtil.getInstance(this).post(IxlazaCst.HOST + (favor ? "/star/favor" : "/star/unfavor"), mParams, new YlStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The flag changes only in the success callback, so a failed request leaves the
                // next tap repeating the same action.
                CheckResult.deal(statusCode, content, BeautyArchives.this, new DoResult() {
                    @Override
                    public void deal(String text) {
                        star.is_favored = favor;
                    }
                });
            }
        });
    }

    //btn_return点击返回，copy点击复制
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_return:
                finish();
                break;
            // Here v is btnCopy, so its tag is the value onLongClick copied from the pressed row.
            case R.id.btn_copy:
                //复制
                alertCopy.cancel();
                //获取剪贴板管理器：
                if (Build.VERSION.SDK_INT < 11) {
                    return;
                }
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // 将tag里的文本内容放到系统剪贴板里。
                    cm.setText((String) v.getTag());
                } catch (java.lang.NumberFormatException e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every row id leads to the same path, so adding a row means adding its id here and
        // setting its tag and listener in initView.
        switch (v.getId()) {
            case R.id.text_1:
            case R.id.text_2:
            case R.id.text_3:
            case R.id.text_4:
            case R.id.text_5:
            case R.id.text_6:
            case R.id.text_7:
            case R.id.text_8:
            case R.id.text_9:
            case R.id.text_10:
            case R.id.text_11:
                try {
                    Integer i = Build.VERSION.SDK_INT;
                    if (i > 10) {
                        //设置长按按钮tag
                        btnCopy.setTag(v.getTag());

                        alertCopy.show();

                    }
                } catch (java.lang.NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Returning false leaves the long click unconsumed, so the view's default long-press
        // handling can still run.
        return false;
    }
}
