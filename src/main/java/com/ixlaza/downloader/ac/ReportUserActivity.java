/*
 * Lets the user report another user with a free-text reason. The target User comes in the
 * serializable "user" extra, and the report button posts its id with the text to the host's report
 * endpoint. The screen closes after the success toast.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.selrivio.model.user.User;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

public class ReportUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate from the extras; report reads its id, so the activity expects the
	 * "user" extra to be present.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_report_user);
		
		user = (User) getIntent().getExtras().getSerializable("user");
		findViewById(R.id.btn_return).setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);
	}

	public void report() {
		String url = IxlazaCst.HOST + "/report/report";
		String reason = ((EditText)findViewById(R.id.edit_reason)).getText().toString().trim();
		// The text is trimmed first, so an empty or whitespace-only reason shows a prompt and
		// sends nothing.
		if(TextUtils.isEmpty(reason)) {
			showToast("请输入举报理由");
			return;
		}
		YlRequestParams params = new YlRequestParams();
		// The reason field is always the fixed category "other"; the user's own text goes in
		// description.
		params.put("reason", "other");
		params.put("object_id", user.id);
		params.put("object_type", "user");
		params.put("description", reason);
		HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String body) {
				// The DoResult given to CheckResult.deal shows the success toast and closes the
				// screen.
				CheckResult.deal(statusCode, body, ReportUserActivity.this, new DoResult() {
					@Override
					public void deal(String t) {
						showToast(R.string.info_report_success);
						finish();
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
		case R.id.btn_report:
			report();
			break;

		default:
			break;
		}
	}
	
}
