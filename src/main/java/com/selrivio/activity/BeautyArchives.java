/*
 * Shows a profile screen for a Star taken from the launching intent, with eleven text rows that
 * each show a label and one field of that Star. Long-pressing any row puts that row's tag on the
 * copy button and opens a small dialog. Pressing the copy button closes the dialog and puts the
 * tag on the clipboard. The collect button only restarts its animation. setFavor posts the star id
 * to a given URL and sets the favored flag on the in-memory Star when the response handler calls
 * back.
 */
package com.selrivio.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.selrivio.model.star.Star;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

/**
 * 明星档案界面
 */
public class BeautyArchives extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{

	private static final String TAG = "BeautyArchives";
	private HttpUtil mAbHttpUtil = null;
	/**
	 * Dialog that holds the copy button; onLongClick shows it and the copy branch of onClick
	 * cancels it.
	 */
	private Dialog alertCopy;
	/**
	 * Its tag carries the value to copy; onLongClick sets it from the pressed row just before
	 * showing the dialog, so it always matches the last row pressed.
	 */
	private Button btnCopy;
	/**
	 * Never null once initView has run, because both the exception path and the null path replace
	 * it with an empty Star.
	 */
	private Star star;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_archives);
		// Must follow setContentView, because initView looks up every view by id in that layout.
		initView();
	}

	/**
	 * Reads the Star from the intent extras. Missing extras throw here and a missing "star" entry
	 * yields null; either way an empty Star is used instead so the fields below can still be filled.
	 */
	public void initView(){
		try{
			star = (Star) getIntent().getExtras().getSerializable(
					"star");
		}catch(Exception e){
			star = new Star();
		}
		if (star == null) {
			star = new Star();
		}
		
		final ImageButton btn = (ImageButton) findViewById(R.id.btn_collect);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the button's drawable is an AnimationDrawable. Calling stop
				// before start makes the animation replay from its first frame, since start has no
				// effect on an animation that is already running.
				AnimationDrawable animationDrawable=(AnimationDrawable)btn.getDrawable();//重新播放按钮动画
				animationDrawable.stop();
				animationDrawable.start();
			}
		});
		
		// Inflated with no parent because the view becomes the dialog's content below, not part of
		// this activity's layout.
		View viewAlertCopy = (View) LayoutInflater.from(this).inflate(R.layout.view_alert_copy, null);
		btnCopy = (Button) viewAlertCopy.findViewById(R.id.btn_copy);
		btnCopy.setOnClickListener(this);
		// The dialog takes its look from R.style.dialog and is created once here and reused for
		// every long press.
		alertCopy = new Dialog(this, R.style.dialog);
		alertCopy.setContentView(viewAlertCopy);
		
		mAbHttpUtil = HttpUtil.newIntance();
		// The return button and the copy button both route to this activity's onClick, which tells
		// them apart by view id.
		findViewById(R.id.btn_return).setOnClickListener(this);
		
		
		//明星名字
		((TextView)findViewById(R.id.text_1)).setText(getResources().getString(R.string.text_star_name)+"："+star.getNames());
		((TextView)findViewById(R.id.text_1)).setTag(star.getNames());
		((TextView)findViewById(R.id.text_1)).setOnLongClickListener(this);
		//明星别名
		((TextView)findViewById(R.id.text_2)).setText(getResources().getString(R.string.text_star_nick)+"："+star.getNicks());
		((TextView)findViewById(R.id.text_2)).setTag(star.getNicks());
		((TextView)findViewById(R.id.text_2)).setOnLongClickListener(this);
		//生日
		((TextView)findViewById(R.id.text_3)).setText(getResources().getString(R.string.text_star_birthday)+"："+star.getBirthday());
		((TextView)findViewById(R.id.text_3)).setTag(star.getBirthday());
		((TextView)findViewById(R.id.text_3)).setOnLongClickListener(this);
		//星座
		((TextView)findViewById(R.id.text_4)).setText(getResources().getString(R.string.text_star_constellation)+"："+star.getConstellation());
		((TextView)findViewById(R.id.text_4)).setTag(star.getConstellation());
		((TextView)findViewById(R.id.text_4)).setOnLongClickListener(this);
		//出生地
		((TextView)findViewById(R.id.text_5)).setText(getResources().getString(R.string.text_star_birth_place)+"："+star.getBirthplace());
		((TextView)findViewById(R.id.text_5)).setTag(star.getBirthplace());
		((TextView)findViewById(R.id.text_5)).setOnLongClickListener(this);
		//血型
		((TextView)findViewById(R.id.text_6)).setText(getResources().getString(R.string.text_star_blood)+"："+star.getBlood());
		((TextView)findViewById(R.id.text_6)).setTag(star.getBlood());
		((TextView)findViewById(R.id.text_6)).setOnLongClickListener(this);
		//身高/体重
		((TextView)findViewById(R.id.text_7)).setText(getResources().getString(R.string.text_star_height_weight)+"："+star.getHeight()+"cm/"+star.getWeight()+"kg");
		((TextView)findViewById(R.id.text_7)).setTag(star.getHeight()+"cm/"+star.getWeight()+"kg");
		((TextView)findViewById(R.id.text_7)).setOnLongClickListener(this);
		//三围
		((TextView)findViewById(R.id.text_8)).setText(getResources().getString(R.string.text_star_bwh)+"："+star.getBwh());
		((TextView)findViewById(R.id.text_8)).setTag(star.getBwh());
		((TextView)findViewById(R.id.text_8)).setOnLongClickListener(this);
		//兴趣爱好
		((TextView)findViewById(R.id.text_9)).setText(getResources().getString(R.string.text_star_interest)+"："+star.getInterest());
		((TextView)findViewById(R.id.text_9)).setTag(star.getInterest());
		((TextView)findViewById(R.id.text_9)).setOnLongClickListener(this);
		//鞋子尺码
		((TextView)findViewById(R.id.text_10)).setText(getResources().getString(R.string.text_star_shoe)+"："+star.getShoe());
		((TextView)findViewById(R.id.text_10)).setTag(star.getShoe());
		((TextView)findViewById(R.id.text_10)).setOnLongClickListener(this);
		//出道年份
		((TextView)findViewById(R.id.text_11)).setText(getResources().getString(R.string.text_star_active_year)+"："+star.getActive_year());
		((TextView)findViewById(R.id.text_11)).setTag(star.getActive_year());
		((TextView)findViewById(R.id.text_11)).setOnLongClickListener(this);
	}
	
	/**
	 * The request sends star_id from the current Star. CheckResult.deal receives the status and
	 * body, and it decides whether the DoResult callback runs.
	 */
	public void setFavor(String url){
		YlRequestParams params = new YlRequestParams();
		params.put("star_id", star.getId());
		com.selrivio.util.http.HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, BeautyArchives.this, new DoResult() {
					@Override
					public void deal(String text) {
						// Only the in-memory flag changes; nothing here updates the collect button
						// or any other view.
						star.is_favored = true;
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			finish();
			break;
		case R.id.btn_copy:
			// The dialog is closed first, so it also closes on the API level check below that
			// skips the copy.
			alertCopy.cancel();
			// android.content.ClipboardManager, which is imported here, exists only from API 11,
			// so older devices close the dialog without copying.
			if (android.os.Build.VERSION.SDK_INT < 11) {
				return;
			} else {
				try {
					ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// v here is btnCopy, whose tag onLongClick set from the pressed row's tag,
					// which initView set to that row's value without its label.
					c.setText((String) v.getTag());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// All eleven info rows share one branch, since each one already holds its own value as its
		// tag.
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
				Integer bulid = android.os.Build.VERSION.SDK_INT;
				// The check uses the same threshold as the copy branch in onClick: bulid > 10 is
				// the same as SDK_INT >= 11. The dialog therefore opens only where copying can
				// work.
				if (bulid > 10) {
					btnCopy.setTag(v.getTag());
					alertCopy.show();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

}
