/*
 * Lets the user attach an order by its number. The entered text is trimmed, rejected with a toast
 * when empty, and otherwise posted as extern_order_id to /mall/order_create. On success it shows a
 * confirmation and finishes, which returns to ShoppingOrderList, whose onResume reloads the list.
 */
package com.selrivio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingOrderListAddOrder extends BaseActivity implements View.OnClickListener {

	private HttpUtil mAbHttpUtil = null;

	private EditText inputEditText;

	private ImageButton mAddOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHiddenActionBar(true);
		setContentView(R.layout.activity_shopping_order_list_add_order);
		mAbHttpUtil = HttpUtil.getInstance(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		inputEditText = (EditText) findViewById(R.id.edit_order_id);
		mAddOrder = (ImageButton) findViewById(R.id.add_order);
		mAddOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means input made only of spaces counts as empty and is never
				// sent.
				String orderId = inputEditText.getText().toString().trim();
				if(! orderId.isEmpty()){
					postId(orderId);
				}else {
					showToast("请输入订单号");
				}
			}
		});
	}
	
	public void postId(String id) {
		YlRequestParams params = new YlRequestParams();

		String httpUrl = IxlazaCst.HOST + "/mall/order_create";
		params.put("extern_order_id", id);
		mAbHttpUtil.post(httpUrl, params, new YlStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// The activity closes only when the body parses and contains message; otherwise it
				// stays open with the input kept.
				CheckResult.deal(statusCode, content,
						ShoppingOrderListAddOrder.this, new DoResult() {
							@Override
							public void deal(String content) {
								try {
									JSONObject jsonObject = new JSONObject(
											content);
									String result = jsonObject
											.getString("message");
									showToast("订单添加成功");
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}

			@Override
			public void onStart() {
				// The progress dialog covers the request; both onFailure and onFinish remove it.
				showProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

				showToast(error.getMessage());
				removeProgressDialog();
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_return: {
				finish();
				break;
			}

			default:
				break;
		}
	}
}
