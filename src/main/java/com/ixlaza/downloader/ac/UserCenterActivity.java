/*
 * Lets the signed-in user view their profile, manage the bound phone and account name, change the
 * password, log out, and replace their avatar. onResume reloads the on-screen profile from the
 * user data held on IxlazaAPP, so changes made on the screens opened from here appear on return.
 * The avatar flow goes from the photo pop-up to ImageProvider (album or camera, with a camera
 * permission request when needed), then onActivityResult and onTabActivityResult, then upload,
 * which stores the file, then getEdit, which links the returned file id to the user. Both HTTP
 * calls share one progress dialog.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaza.downloader.ImageProvider;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircleImageView;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.activity.PicSearchPerview;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private CircleImageView user_head;
	private ImageProvider ipro;
	/**
	 * Copied from userDetailBean in initData and put into every bundle that onClick sends to
	 * another screen; it stays null until initData finds a user.
	 */
	private String access_token;
	private TextView text_change_head;
	private TextView name, userId;
	private TextView account;
	private TextView sign_message;
	private TextView bound_phone;
	/**
	 * Also handed to onTabActivityResult, and additionally resolved to a file path and opened in
	 * PicSearchPerview.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	private PopupWindow popwindow;
	private RelativeLayout change_pwd, change_phone, change_account,
			account_exit;
	private TextView change_bound;
	private ImageView accountRightIcon;
	/**
	 * Snapshot of IxlazaAPP.userDetailBean, taken on each resume; null means no user data, and the
	 * phone and account rows then do nothing.
	 */
	private UserDetailBean userDetailBean;
	/**
	 * Request codes passed to ImageProvider; only REQ_HEADER results are routed to
	 * onTabActivityResult and uploaded.
	 */
	public static final int REQ_HEADER = 100;
	public static final int REQ_BG = 103;
	/**
	 * Passed to upload and on to getEdit as the type argument.
	 */
	private static final String TYPE_HEADER = "type_header";
	private static final String TYPE_BG = "type_bg";
	public static final int REP_REFRESH = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter);
		getActionBarSp().setTitle("个人中心");
		SystemStatus.setStatus(this, getActionBarSp().getTitleLayout());
		initView();
		initPopWindow();

		// These views are looked up in initView, so the listeners can only be attached after it
		// runs.
		change_account.setOnClickListener(this);
		change_phone.setOnClickListener(this);
		change_pwd.setOnClickListener(this);
		account_exit.setOnClickListener(this);

	}

	/**
	 * Builds the photo-source pop-up once; each of its three rows reports to onClick, and
	 * dismissing it by any route restores full window opacity.
	 */
	private void initPopWindow() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_change_photo, null);
		view.findViewById(R.id.layout_dialog_change_photo_fromcamera)
				.setOnClickListener(this);
		view.findViewById(R.id.layout_dialog_change_photo_cancle)
				.setOnClickListener(this);
		view.findViewById(R.id.layout_dialog_change_photo_fromalbum)
				.setOnClickListener(this);

		// The semi-transparent background is needed for setOutsideTouchable to dismiss the window
		// on an outside tap.
		popwindow = new PopupWindow(this);

		// 设置弹出窗体的背景
		ColorDrawable drawable = new ColorDrawable(0xb0000000);
		popwindow.setBackgroundDrawable(drawable);

		popwindow.setContentView(view);// 为弹出窗体设置View

		popwindow.setWidth(LayoutParams.MATCH_PARENT);// 为弹出窗体设置宽和高

		popwindow.setHeight(LayoutParams.WRAP_CONTENT);

		popwindow.setFocusable(true);// 获取点击事件

		popwindow.setOutsideTouchable(true);// 点击外面的控件也可以使得PopUpWindow dimiss

		popwindow.setAnimationStyle(R.style.popWindow_animation);// 为PopupWindow设置动画效果

		popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * 设置窗口的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {

		// Alpha applies to the whole activity window; 0.7 dims it while the pop-up shows and 1
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 在窗口底部显示弹出窗体,并调暗背景.
	 */
	private void showPopWindow() {
		// Anchored to user_head only to obtain a window token; the gravity places it at the
		// bottom, centred.
		popwindow.showAtLocation(user_head, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		backgroundAlpha(0.7f);
	}

	private void initView() {
		user_head = (CircleImageView) findViewById(R.id.img_personal_user_headerbg);
		name = (TextView) findViewById(R.id.name);
		userId = (TextView) findViewById(R.id.user_id);
		account = (TextView) findViewById(R.id.account);
		accountRightIcon = (ImageView) findViewById(R.id.change_bound_iv);
		change_pwd = (RelativeLayout) findViewById(R.id.layout_personal_change_pwd);
		change_phone = (RelativeLayout) findViewById(R.id.layout_personal_change_bound);
		change_account = (RelativeLayout) findViewById(R.id.layout_personal_change_account);
		account_exit = (RelativeLayout) findViewById(R.id.layout_personal_exit);
		bound_phone = (TextView) findViewById(R.id.txt_personal_center_phonenum);
		change_bound = (TextView) findViewById(R.id.txt_personal_center_change_bound);
		text_change_head = (TextView) findViewById(R.id.text_change_head);

		sign_message = (TextView) findViewById(R.id.sign_message);
		Log.e(getClass().getSimpleName(), "sign_message..is" + sign_message);
		user_head.setOnClickListener(this);
		text_change_head.setOnClickListener(this);
		// ImageProvider launches the album and camera for this activity; its toast callback fires
		// when the picked file is not an acceptable image.
		ipro = new ImageProvider(this);
		ipro.setonBackaToastListener(new ImageProvider.onBackaToastListener() {
			@Override
			public void makeToast() {
				showToast("请选择正确的图片");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume rather than once in onCreate, so data changed on another screen is
		// shown after returning.
		initData();
	}

	private void initData() {
		userDetailBean = IxlazaAPP.userDetailBean;
		if (userDetailBean != null) {
			access_token = userDetailBean.getAccess_token();
			name.setText(IxlazaAPP.user != null ? IxlazaAPP.user.getNick() : "");
			account.setText("云帆账号：" + userDetailBean.getName());
			userId.setText("用户ID:" + userDetailBean.getId());

			if (null != IxlazaAPP.user) {
				// An empty avatar URL falls back to the bundled default image.
				if (IxlazaAPP.user.avatar.getUrl().isEmpty()) {
					user_head.setImageDrawable(getResources().getDrawable(
							R.drawable.default_head));
				} else {
					ImageDisplayTools.displayImage(
							IxlazaAPP.user.avatar.getUrl(), user_head);
				}
			} else {
				user_head.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
			}

			// isPhoneBind and isNamed are compared as the strings "0" and "1".
			if (userDetailBean.getIsPhoneBind().equals("0")) {
				change_bound.setText("绑定手机");
				bound_phone.setText("未绑定");
			} else {
				String s_phone = userDetailBean.getPhone();
				change_bound.setText("更改绑定手机:");
				// Keeps the first three and the characters from index 7 on, so "12345678901"
				// becomes "123****8901".
				String phone = s_phone.substring(0, 3) + "****"
						+ s_phone.substring(7, s_phone.length());
				bound_phone.setText(phone);
			}

			// The arrow beside the bound-phone row shows only for an unnamed account with a bound
			// phone, the one case where that row opens a screen.
			if (userDetailBean.getIsNamed().equals("0")
					&& userDetailBean.getIsPhoneBind().equals("1")) {
				accountRightIcon.setVisibility(View.VISIBLE);
			} else {
				accountRightIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			showToast("获取用户信息失败");
		}
		// Registers with the application on each resume, not only on first creation.
		IxlazaAPP.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Only the password-change case uses this bundle; the phone and account cases build their
		// own with extra fields.
		Bundle bunde = new Bundle();
		bunde.putString("access_token", access_token);
		switch (v.getId()) {
		case R.id.img_personal_user_headerbg:
			showPopWindow();
			break;

		case R.id.text_change_head:
			showPopWindow();
			break;

		case R.id.layout_personal_change_bound:

			Bundle bundle = new Bundle();
			bundle.putString("access_token", access_token);
			bundle.putString("type", "bound");
			// Leaves without navigating when user data failed to load.
			if (userDetailBean == null) {
				break;
			}
			bundle.putString("phone_num", userDetailBean.getPhone());
			if (userDetailBean.getIsNamed().equals("0")
					&& userDetailBean.getIsPhoneBind().equals("1")) {
				goToPage(this, UserAccountChangeActivity.class, bundle);
			}
			break;

		case R.id.layout_personal_change_account:

			Bundle bun = new Bundle();
			bun.putString("access_token", access_token);
			bun.putString("type", "bound");
			if (userDetailBean == null) {
				break;
			}
			bun.putString("phone_num", userDetailBean.getPhone());
			// Unnamed but phone-bound shows a toast; named and phone-bound opens the unbind
			// screen; no bound phone opens the bind screen. Any other combination does nothing.
			if (userDetailBean.getIsNamed().equals("0")
					&& userDetailBean.getIsPhoneBind().equals("1")) {
				showToast("解绑手机请先更改云帆账号");
			} else if (userDetailBean.getIsNamed().equals("1")
					&& userDetailBean.getIsPhoneBind().equals("1")) {
				goToPage(this, UserUnboundActivity.class, bun);
			} else if (userDetailBean.getIsPhoneBind().equals("0")) {
				goToPage(this, UserBoundActivity.class, bun);
			}
			break;
		case R.id.layout_personal_change_pwd:

			goToPage(this, UserPwdChangeActivity.class, bunde);
			break;

		case R.id.layout_personal_exit:
			// Logout clears the saved password and token and the in-memory user detail before
			// showing the login screen.
			editor = sharedP.edit();
			editor.putString("PASSWORD", "");
			editor.putString("access_token", null);
			editor.commit();
			IxlazaAPP.userDetailBean = null;

			goToPage(this, LoginActivity.class);
			break;

		case R.id.layout_dialog_change_photo_fromalbum:
			popwindow.dismiss();
			// The request code depends on ImageProvider's type: REQ_HEADER for type 0,
			// otherwise REQ_BG. openCamera follows the same rule, so the result is routed
			// the same way whether the image came from the album or the camera.
			if (ipro.getType() == 0) {
				ipro.onPhoto(REQ_HEADER);
			} else {
				ipro.onPhoto(REQ_BG);
			}

			break;
		case R.id.layout_dialog_change_photo_fromcamera:
			popwindow.dismiss();

			// CHECK_PERMISSION must match the code checked in doNext. Otherwise the camera never opens after
			// the user grants permission.
			if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
				PermissionUtil.requestPermission(this, new String[] { Manifest.permission.CAMERA },
						CHECK_PERMISSION);
			} else {
				openCamera();
			}
			break;
		case R.id.layout_dialog_change_photo_cancle:
			// Any exception from dismiss is caught and printed.
			try {
				popwindow.dismiss();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode, grantResults);
	}

	private void doNext(int requestCode, int[] grantResults) {
		// A result for any other request code is ignored; an empty grantResults, as when the
		// request is cancelled, counts as denied.
		if (requestCode == CHECK_PERMISSION) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				showToast("请授予访问相机权限");
			}
		}
	}

	private void openCamera() {
		// Uses the same type-to-request-code mapping as the album branch of onClick.
		if (ipro.getType() == 0) {
			ipro.onCamera(REQ_HEADER);
		} else {
			ipro.onCamera(REQ_BG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A PHOTOZOOM result goes through both this call and the gallery-path branch
		// below, so ImageProvider sees it before the preview screen opens.
		if (requestCode == PHOTOZOOM || requestCode == 3
				|| requestCode == REQ_HEADER) {
			onTabActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == PHOTOZOOM) {
			// Declared outside the try so the finally block can close it even when the query or a
			// read throws.
			Cursor cursor = null;
			try {
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// 查询所选图片的文件路径
				cursor = getContentResolver().query(originalUri, proj,
						null, null, null);
				// Each failure in this block, including a null data intent from a cancelled pick,
				// is caught and printed, and no preview opens.
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头
				cursor.moveToFirst();
				// 根据索引值获取图片路径
				String resultPath = cursor.getString(column_index);
				// The file path found in MediaStore is passed to the preview screen with type
				// "photo".
				Intent intent = new Intent(this, PicSearchPerview.class);
				intent.putExtra("filePath", resultPath);
				intent.putExtra("type", "photo");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
	}

	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// ImageProvider sees every result routed here first, whatever its code.
		ipro.onResult(requestCode, resultCode, data);

		// Only a header request that finishes with REP_IMAGE starts an upload. REQ_BG
		// results are passed to ImageProvider but never uploaded here.
		if (requestCode == REQ_HEADER && resultCode == ImageProvider.REP_IMAGE) {
			String filePath = data.getStringExtra("filePath");
			// If the returned file does not exist, nothing is uploaded, but SETHEADER is still set
			// and the pop-up dismissed.
			File upfile = new File(filePath);
			if (upfile.exists()) {
				// Decoding checks that the file is a readable image; on failure the method returns
				// before setting SETHEADER or dismissing the pop-up.
				Bitmap b = BitmapFactory.decodeFile(filePath);
				if (b == null) {
					Toast.makeText(this, "图片格式错误！", Toast.LENGTH_LONG).show();
					return;
				} else {
					YlRequestParams params = new YlRequestParams();
					// The file is sent under its own file name as the form key, marked image/jpeg
					// whatever its real format.
					params.put(upfile.getName(), upfile, "image/jpeg");
					upload("avatar_id", TYPE_HEADER, params,
							(IxlazaAPP) getApplication());
				}
			}
			IxlazaAPP.SETHEADER = true;
			popwindow.dismiss();
		}
	}

	public void upload(final String key, final String type,
			YlRequestParams prams, IxlazaAPP app) {
		// First of two chained requests: on success getEdit sends the returned storage id under
		// key, so the profile only changes once both succeed.
		HttpUtil.getInstance(this).post(IxlazaCst.HOSTFILEUP + "/storage/upload", prams,
				new YlStringHttpResponseListener() {
					@Override
					public void onStart() {
						showProgressDialog();
					}

					@Override
					public void onProgress(int bytesRead, int totalSize) {
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							JSONObject res_json = new JSONObject(response);
							JSONArray jarr = res_json.getJSONArray("files");
							// Only the first entry of the files array is used; a missing array or
							// entry throws, is caught, and getEdit is not called.
							JSONObject jobject = jarr.getJSONObject(0);
							final String id_str = jobject.getString("id");
							final String res_url = jobject.getString("url");
							YlRequestParams params = new YlRequestParams();
							params.put(key, id_str);
							getEdit(params, res_url, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String response,
							Throwable error) {
						// Both failure paths show the error message and close the progress dialog
						// opened in onStart.
						showToast(error.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}

	public void getEdit(YlRequestParams prams, final String url, String type) {
		HttpUtil.getInstance(this).post(IxlazaCst.HOST + "/user/edit", prams,
				new YlStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							// Local profile state changes only on code 0; a code of 0 means the
							// edit succeeded.
							int code = new JSONObject(response).getInt("code");
							if (code == 0) {
								// urlSet and SETHEADER are set even when avatar is null; only the
								// avatar URL update is skipped.
								if (IxlazaAPP.user.avatar != null)
									IxlazaAPP.user.avatar.setUrl(url);
								IxlazaAPP.user.urlSet = url;
								ImageDisplayTools.displayImage(
										url,
										user_head);
								IxlazaAPP.SETHEADER = true;
							}
							// The server message is toasted for every code, success or not.
							String msg = new JSONObject(response)
									.getString("message");
							showToast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String response,
							Throwable error) {
						// No progress dialog is opened in this request's onStart; these calls
						// close the one that upload opened.
						showToast(error.getMessage());
						removeProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}
				});
	}
}
