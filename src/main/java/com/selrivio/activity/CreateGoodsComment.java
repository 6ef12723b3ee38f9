/*
 * Lets the user rate a good by tapping one of five star images and writing a comment, then posts
 * good_id, content and score to the mall comment endpoint. A tap selects that image and every
 * image before it, clears the rest, and sets score to that image's position plus one. Sending
 * first checks that the text is not empty and not too long. A successful response shows a toast
 * and closes the screen.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

//评价商品
public class CreateGoodsComment extends BaseActivity implements
		View.OnClickListener {
	
	private TextView tinfo;
	private Handler handler = new Handler();
	/**
	 * Parallel to strs: index x holds the image and description for a score of x+1. Both arrays
	 * are filled by initView.
	 */
	private ImageView[] imgs= new ImageView[5];
	private String[] strs = new String[5];
	/**
	 * Holds a value from 1 to 5; the default of 5 matches initView selecting all five images.
	 */
	private int score = 5;//评价优秀
	private String good_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_create_goods_comment);
		SystemStatus.setStatus(this, findViewById(R.id.status));
		
		// Replaces the empty default with the extra's value, which is null if the intent has no
		// "good_id".
		good_id = getIntent().getStringExtra("good_id");
		
		initView();
	}
	
	// 发送评论
	private void sendComment() {
		// 评论
		String edit = ((EditText) findViewById(R.id.edit)).getText().toString()
				.trim();
		// 判断内容是否为空
		if (edit==null||edit.equals("")) {
			showToast(R.string.txt_input_comments);
			return;
		}
		// 判断文字
		if (YlStrUtil.getLength(edit) > 1000) {
			// Rejected when YlStrUtil.getLength reports more than 1000; that helper decides how
			// characters are counted.
			showToast(R.string.msg_content_too_long);
			return;
		}

		String url = IxlazaCst.HOST + "/mall/comment_good";
		YlRequestParams params = new YlRequestParams();
		params.put("good_id", good_id);
		params.put("content", edit);
		// Sent as a decimal string; for example, a score of 3 becomes "3".
		params.put("score", ""+score);
		
		HttpUtil.getInstance(this).post(url, params,
				new YlStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						CheckResult.deal(statusCode, content,
								CreateGoodsComment.this, new DoResult() {
									@Override
									public void deal(String result) {
										try {
											showToast(R.string.msg_send_comment_success);
											// The screen closes only after CheckResult runs this
											// callback.
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast(error.getMessage());
						// The progress dialog is removed here and again in onFinish, so it is gone
						// whichever callbacks run.
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});

	}
	
	private void initView(){
		// 评分
		int[] ids = new int[]{R.id.img1,R.id.img2,R.id.img3,R.id.img4,R.id.img5};
		// Kept in the same order as ids, so index x pairs each image with its description.
		int[] sids = new int[]{R.string.star_info_1,R.string.star_info_2,
				R.string.star_info_3,R.string.star_info_4,R.string.star_info_5};
		for(int x=0;x<ids.length;x++){
			imgs[x] = (ImageView) findViewById(ids[x]);
			imgs[x].setOnClickListener(this);
			strs[x] = getString(sids[x]);
			// All images start selected to match the default score of 5.
			imgs[x].setSelected(true);
		}
		tinfo = (TextView)findViewById(R.id.info);
		// 发送
		findViewById(R.id.btn_edit).setOnClickListener(this);
		// 返回上一页
		findViewById(R.id.btn_return).setOnClickListener(this);
	}
	
	private void setTextInfo(int pos){
		tinfo.setText(strs[pos]);
	}
	
	//设置选择
	private void setSelect(int selectId){
		// pos is the number of images, which is 5.
		int pos = imgs.length;
		
		for(int x=0;x<pos;x++){
			ImageView img = imgs[x];
			// Every image up to and including the tapped one is selected. For example, tapping
			// img3 selects indexes 0 to 2, sets score to 3, clears indexes 3 and 4, and shows
			// strs[2].
			img.setSelected(true);
			if(img.getId()==selectId){
				score = x+1;
				for(int y=x+1;y<pos;y++){
					ImageView img_temp = imgs[y];
					img_temp.setSelected(false);
				}
				setTextInfo(x);
				// Stops the outer loop so the images that were just cleared are not selected
				// again.
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
		case R.id.img4:
		case R.id.img5:
			setSelect(v.getId());
			break;
		case R.id.btn_edit:
			sendComment();
			break;
		case R.id.btn_return:
			finish();
			break;
		default:
			break;
		}
	}
}
