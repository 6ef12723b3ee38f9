/*
 * Drives a coin-reward dialog. The constructor binds three checkboxes and OK/Cancel buttons from
 * the given view; the boxes are kept mutually exclusive. OK maps the checked box to 1, 2 or 5
 * coins and posts that amount to /coin/reward_post for poster_id; on a result accepted by
 * CheckResult the server's message is shown and the dialog cancelled. Cancel just closes the
 * dialog.
 */
package com.selrivio.add.topic;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import org.json.JSONObject;

public class ManagTip implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private BaseActivity activity;

	private String poster_id;
	private String topicId = "";
	private Dialog dialog;
	private CheckBox[] boxes;
	private Button btnOk;
	private Button btnCancel;

	public ManagTip(BaseActivity activity, String poster_id, View view,
			Dialog mDialog, String topicId) {
		super();
		this.activity = activity;
		this.poster_id = poster_id;
		this.topicId = topicId;
		this.dialog = mDialog;

		// With no view, only the fields are stored; boxes stays null, which both listener methods
		// check before use.
		if (view == null) {
			return;
		}

		CheckBox box1 = (CheckBox) view.findViewById(R.id.checkbox_1);
		CheckBox box2 = (CheckBox) view.findViewById(R.id.checkbox_2);
		CheckBox box3 = (CheckBox) view.findViewById(R.id.checkbox_3);
		btnOk = (Button) view.findViewById(R.id.btn_ok);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		boxes = new CheckBox[] { box1, box2, box3 };
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setOnCheckedChangeListener(this);
		}

	}

	/**
	 * Prepares a coin reward for the post; only 1, 2 or 5 coins are accepted.
	 * 
	 * @param amount
	 */
	public void setCoin(int amount) {
		// Any other amount, including the 0 that onClick passes when no box is checked, only shows
		// a toast and sends nothing.
		if (amount != 1 && amount != 2 && amount != 5) {
			activity.showToast(R.string.text_wealth_11);
			return;
		}
		YlRequestParams params = new YlRequestParams();
		params.put("post_id", poster_id);
		params.put("amount", amount + "");
		String url = IxlazaCst.HOST + "/coin/reward_post";
		HttpUtil.getInstance(activity).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, activity, new DoResult() {
					@Override
					public void deal(String text) {
						// The dialog is cancelled even when the response has no readable message
						// field.
						try {
							activity.showToast(new JSONObject(text).getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
					}
				});
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored, so the setChecked(false) calls below re-enter this method and
		// return here at once.
		if (isChecked == false) {
			return;
		}
		if (boxes == null || boxes.length == 0) {
			return;
		}
		// keep the boxes mutually exclusive
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = boxes[i];
			if (box != buttonView)
				box.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			if (boxes == null || boxes.length == 0) {
				return;
			}
			// Box index selects the amount: the second box gives 2 coins; with none checked coin
			// stays 0 and setCoin rejects it.
			int coin = 0;
			for (int i = 0; i < boxes.length; i++) {
				CheckBox box = boxes[i];
				if (box.isChecked()) {
					switch (i) {
					case 0:
						coin = 1;
						break;
					case 1:
						coin = 2;
						break;
					case 2:
						coin = 5;
						break;
					}
				}
			}
			setCoin(coin);
			break;
		}
		case R.id.btn_cancel: {
			// Closes the dialog without sending any request.
			dialog.cancel();
			break;
		}
		}
	}
}
