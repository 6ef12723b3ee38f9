/*
 * Shows product comments as list rows with avatar, name, time, text and a half-step score image,
 * and offers per-comment actions through a bottom dialog. A row tap passes the GoodComment stored
 * as the row's tag to showDialog. showDialog tags each dialog button with that comment, or with
 * its id for report, and routes the buttons back to onClick. onClick starts the reply or
 * user-profile screen, or sends a report through setReport, whose HTTP callbacks drive the
 * activity's progress dialog and toasts. The dialog field holds the most recently shown dialog,
 * and hideDialog cancels that one.
 */
package com.selrivio.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.activity.CreateGoodsComment;
import com.selrivio.activity.SetPersonCenter;
import com.selrivio.global.Si;
import com.selrivio.global.TimeFormating;
import com.selrivio.model.GoodComment;
import com.selrivio.upload.localphoto.util.UniversalImageLoadTool;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.util.List;

public class AdapterReview extends BaseAdapter implements View.OnClickListener {

	/**
	 * Read by getCount and getView; getItem and getItemId do not consult it.
	 */
	private List<GoodComment> data;
	private BaseActivity baseActivity;
	/**
	 * Replaced by each showDialog call and null until the first one, which is why hideDialog
	 * checks it.
	 */
	private Dialog dialog;
	public AdapterReview(List<GoodComment> data, BaseActivity context) {
		this.data = data;
		this.baseActivity = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read comments from the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holdView;
		if (convertView == null) {
			convertView = LayoutInflater.from(baseActivity).inflate(R.layout.layout_reviews, null);
			holdView = new ViewHolder();
			convertView.setTag(holdView);
			holdView.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);
			holdView.tuname = (TextView) convertView.findViewById(R.id.tuname);
			holdView.imgScore = (ImageView) convertView.findViewById(R.id.img_score);
			holdView.textTime = (TextView) convertView.findViewById(R.id.text_time);
			holdView.content = (TextView) convertView.findViewById(R.id.content);
			holdView.parrentView = (View) convertView.findViewById(R.id.lv_parent);
			// The listener is set once per inflated row. The comment it acts on comes from the
			// tag, which is refreshed on each bind.
			holdView.parrentView.setOnClickListener(this);
		} else {
			holdView = (ViewHolder) convertView.getTag();
		}
		// Exceptions while binding, such as a null publisher or avatar, are printed and swallowed.
		// The row then shows the default avatar and an empty name for this item.
		try {
			GoodComment gc = data.get(position);
			holdView.parrentView.setTag(gc);
			holdView.tuname.setText("");
			holdView.imgHeader.setImageResource(R.drawable.default_head);
			holdView.textTime.setText(TimeFormating.getLocalTime(gc.create_time));
			holdView.content.setText(gc.content);
			// Scores below 0.5 have no matching image, so the score view is hidden. Otherwise
			// setImgScore picks one of ten images.
			if(gc.score < 0.5){
				holdView.imgScore.setVisibility(View.GONE);
			}else{
				holdView.imgScore.setVisibility(View.VISIBLE);
				setImgScore(holdView.imgScore, gc.score);
			}
				
			UniversalImageLoadTool.disPlay(gc.publisher.avatar.url, holdView.imgHeader, R.drawable.default_head, 360);
			// An empty nick falls back to the username.
			holdView.tuname.setText(gc.publisher.nick.length() < 1? gc.publisher.username:gc.publisher.nick);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void setImgScore(ImageView view, float score) { 
		int a[] = new int[]{R.drawable.small0_5,R.drawable.small1_0,R.drawable.small1_5,R.drawable.small2_0,
				R.drawable.small2_5,R.drawable.small3_0,R.drawable.small3_5,R.drawable.small4_0,R.drawable.small4_5,R.drawable.small5_0};
		// The cast applies to score*10 before the integer division, so each image covers a
		// half-step band, rounded down. For example, 3.5 gives 35/5 = 7, index 6, small3_5; 3.8
		// also gives 7; 5.0 gives 10, index 9, small5_0.
		int s = (int) (score*10)/5;
		// Clamps to the first image so the array index never drops below zero.
		if(s<1)
			s = 1;
		view.setImageResource(a[s -1]);
	}

	private void hideDialog() {
		if (dialog != null)
			dialog.cancel();
	}

	private void showDialog(GoodComment gooComment) {

		View viewDialog = LayoutInflater.from(baseActivity).inflate(R.layout.alert_dialog_review, null);
		// Each call builds a new dialog from the layout instead of reusing the previous one.
		dialog = new Dialog(baseActivity, R.style.dialog_77000000);
		dialog.setContentView(viewDialog);

		View btnReply = viewDialog.findViewById(R.id.btn_reply);
		View btnUserinfo = viewDialog.findViewById(R.id.btn_userinfo);
		View btnReport = viewDialog.findViewById(R.id.btn_report);
		View btnCancel = viewDialog.findViewById(R.id.btn_cancel);
		View btnTrans = viewDialog.findViewById(R.id.btn_trans);
		
		btnReply.setTag(gooComment);
		btnUserinfo.setTag(gooComment);
		// The report button carries only the comment id, since onClick casts its tag to String;
		// the other buttons carry the whole comment.
		btnReport.setTag(gooComment.id);
		btnCancel.setTag(gooComment);
		btnTrans.setTag(gooComment);

		btnReply.setOnClickListener(this);
		btnUserinfo.setOnClickListener(this);
		btnReport.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnTrans.setOnClickListener(this);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sizes the dialog window to the width and height stored in Si and anchors it to the
		// bottom edge.
		lp.width = Si.si().sWidth;
		lp.height = Si.si().sHeight;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
	
	}

	@Override
	public void onClick(View v) {
        switch(v.getId()){
            case R.id.lv_parent:
                showDialog((GoodComment) v.getTag());
                break;
            case R.id.btn_reply: //回复评论
                Intent it = new Intent(baseActivity,CreateGoodsComment.class);
                Bundle bu=new Bundle();
                // The comment id goes under the key "good_id".
                bu.putSerializable("good_id", ((GoodComment)v.getTag()).id);
                it.putExtras(bu);
                baseActivity.startActivity(it);
                hideDialog();
                break;
            case R.id.btn_userinfo: //查看用户信息
                Intent intent = new Intent(baseActivity,SetPersonCenter.class);
                Bundle bundle =new Bundle();
                // Passes the publisher object itself, which putSerializable requires to be
                // Serializable.
                bundle.putSerializable("user", ((GoodComment)v.getTag()).publisher);
                intent.putExtras(bundle);
                baseActivity.startActivity(intent);
                hideDialog();
                break;
            case R.id.btn_report:  //举报
                // The dialog stays open here; it is cancelled only in the success callback of the
                // report request.
                setReport((String)v.getTag());
                break;
            case R.id.btn_cancel:  // 取消刚才的操作
                hideDialog();
                break;
            case R.id.btn_trans:
                hideDialog();
                break;
        }
	}

	
	//为评论举报
	private void setReport(String objId){
		String url = IxlazaCst.HOST + "/report/report";
		YlRequestParams params = new YlRequestParams();
		// The report is typed "good_comment", with the comment id as its object, and is posted to
		// the report path under IxlazaCst.HOST.
		params.put("object_type", "good_comment");
		params.put("object_id", objId);
		HttpUtil.getInstance(baseActivity).post(url, params, new YlStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String body) {
				// Status and body go to CheckResult.deal together with a DoResult callback that
				// shows the success toast and cancels the dialog.
				CheckResult.deal(statusCode, body, baseActivity, new DoResult() {

					@Override
					public void deal(String t) {
						try {
							baseActivity.showToast(R.string.info_report_success);
							hideDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onStart() {
				// The progress dialog opens when the request starts and is removed in both
				// onFailure and onFinish.
				baseActivity.showProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String body, Throwable error) {
				// The throwable's message is shown directly as the toast text.
				baseActivity.showToast(error.getMessage());
				baseActivity.removeProgressDialog();
			}

			@Override
			public void onFinish() {
				baseActivity.removeProgressDialog();
			}
		});
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		ImageView imgHeader,imgScore;
		TextView tuname,textTime,content;
		View parrentView;
	}
}
