/*
 * Static counterpart of the reward request: checks that coin is 1, 2 or 5, posts it for p_id to
 * /coin/reward_post, and shows the server's message once CheckResult accepts the response.
 */
package com.selrivio.add.topic;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import org.json.JSONObject;

public class ManageTopicReq {

	public static void setCoin(final BaseActivity activity, int coin, String p_id,
			String poster_id) {
		// Rejected amounts only show a toast; no request is sent.
		if (coin != 1 && coin != 2 && coin != 5) {
			activity.showToast(R.string.text_wealth_11);
			return;
		}
		YlRequestParams params = new YlRequestParams();
		params.put("post_id", p_id);
		params.put("amount", coin + "");
		String url = IxlazaCst.HOST + "/coin/reward_post";
		HttpUtil.getInstance(activity).post(url, params, new YlStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				CheckResult.deal(statusCode, content, activity, new DoResult() {
					@Override
					public void deal(String text) {
						try {
							// Only the message is shown; with no dialog here, nothing is closed
							// afterwards.
							activity.showToast(new JSONObject(text).getString("message"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

}
