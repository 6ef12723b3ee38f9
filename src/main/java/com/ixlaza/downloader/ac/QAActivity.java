/*
 * Collects a question or suggestion text and up to six local photos, then sends them as feedback
 * for the user passed in the launching intent. Photos come from the camera or from a picker
 * activity, and both routes end in setImgs. setImgs keeps list (the PhotoInfo data) aligned by
 * index with listImg (six thumbnail slots created up front). On submit, each photo is posted on
 * its own, and once every upload has returned a server file name, upload sends the text and the
 * names in one feedback request. The submit button stays unclickable and the progress dialog stays
 * up until a request fails or the feedback is accepted.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.dialog.SelectImagePopWindow;
import com.ixlaza.downloader.po.UserDetailBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.model.topic.Group;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own buttons and on the thumbnails' delete buttons, and receives the camera
 * or album choice from SelectImagePopWindow.
 */
public class QAActivity extends BaseActivity implements View.OnClickListener,
		SelectImagePopWindow.SelectImagePopWindowListener {
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared with resultCode in onActivityResult; 0 is the value of Activity.RESULT_CANCELED, so
	 * a cancelled camera, picker or crop result is dropped.
	 */
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult: PHOTOHRAPH for the camera capture and PHOTORESOULT
	 * for the crop, while a PHOTOZOOM result launches the crop.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int GROUP = 4;
	private EditText edt_qa;
	/**
	 * Shared decode settings for thumbnails; the size is fixed in init and imageUrl is overwritten
	 * before each bitmap load.
	 */
	private ImageDownloadItem item;
	/**
	 * Selected photos in display order; entry i is shown in listImg slot i. Saved across
	 * recreation and passed to the picker as the preselection.
	 */
	private ArrayList<PhotoInfo> list;
	private UserDetailBean userDetailBean;
	/**
	 * Six slots inflated once in init; slots at or beyond list.size() are hidden.
	 */
	private ArrayList<ImgPhotoLarge> listImg;
	private SelectImagePopWindow selectImagePopWindow;
	public static final String SELECT_REQUSET_FOR_QA_IMG = "SELECT_REQUSET_FOR_QA_IMG";
	private Button btn_add;
	private Button imgbtn_qa_query;
	private RelativeLayout rl_qa_input;
	private ArrayList<ImageDownloadItem> items;
	private Group group = null;
	/**
	 * Target file of the pending camera capture, saved in onSaveInstanceState so the path is still
	 * known if the activity is recreated before the result arrives.
	 */
	private String cameraImagePath;
	private String imageName;
	/**
	 * Server file names for the current submit round; a fresh list replaces it at each submit.
	 */
	private ArrayList<String> fileList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		getActionBarSp().setTitle(getResources().getString(R.string.question_and_suggest));
		// The launching intent must carry a UserDetailBean under "userdetail"; its id goes into
		// every upload and feedback request.
		userDetailBean = (UserDetailBean) getIntent().getExtras().getSerializable("userdetail");
		// init creates the views and the pop window, so it must run before the listeners below are
		// attached.
		init();
		btn_add.setOnClickListener(this);
		imgbtn_qa_query.setOnClickListener(this);
		rl_qa_input.setOnClickListener(this);
		selectImagePopWindow.setSelectImagePopWindowListener(this);
		// Restoring comes after init because setImgs needs the six slots to exist.
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
			ArrayList<PhotoInfo> saved = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("list");
			if (saved != null && !saved.isEmpty()) setImgs(saved);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
		outState.putSerializable("list", list);
	}

	/**
	 * Looks up views, creates the empty collections, and sizes the shared decode item to a square
	 * of img_select_pic_height_large. It then inflates exactly six thumbnail slots into line_imgs.
	 */
	private void init() {
		btn_add = (Button) findViewById(R.id.btn_add);

		edt_qa = (EditText) findViewById(R.id.edt_qa);
		rl_qa_input = (RelativeLayout) findViewById(R.id.rl_qa_input);
		imgbtn_qa_query = (Button) findViewById(R.id.imgbtn_qa_query);

		list = new ArrayList<PhotoInfo>();
		listImg = new ArrayList<ImgPhotoLarge>();
		items = new ArrayList<ImageDownloadItem>();
		fileList = new ArrayList<>();

		selectImagePopWindow = new SelectImagePopWindow(this);
		item = new ImageDownloadItem();
		this.item.height = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
		this.item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
		this.item.type = 0;

		LinearLayout linesImg = (LinearLayout) findViewById(R.id.line_imgs);

		LayoutInflater inflater = LayoutInflater.from(this);
		View child;
		// Six slots match the add limit in onClick (more than five blocks adding) and the k < 6
		// loops in setImgs.
		for (int i = 0; i < 6; i++) {
			child = inflater.inflate(R.layout.view_img_selected_item_large, null);

			final ImgPhotoLarge img = (ImgPhotoLarge) child.findViewById(R.id.img_1);

			img.btnCancle = (MyButton) child.findViewById(R.id.btn_cancle);
			img.rv = (RelativeLayout) child;
			// img.p is read at click time, so the detail page shows whatever photo setImgs last
			// put in this slot.
			img.rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putSerializable("pic", img.p.getPath_absolute());
					goToPage(QAActivity.this, PicDetailActivity.class, data);
				}
			});
			linesImg.addView(child);

			listImg.add(img);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hides the keyboard first. With 5 photos, 5 > 5 is false, so a sixth may still be
			// added; with 6, the max-count toast shows instead.
			case R.id.btn_add:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (list.size() > 5) {
					showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
				} else {
					selectImagePopWindow.show(SELECT_REQUSET_FOR_QA_IMG);
				}
				break;
			// Tapping anywhere in the input area focuses the text, puts the cursor at its end and
			// toggles the soft keyboard.
			case R.id.rl_qa_input:

				edt_qa.requestFocus();
				edt_qa.setSelection(edt_qa.getText().toString().length());
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				break;
			case R.id.imgbtn_qa_query:
				// Text that is blank after trimming is rejected before any network call.
				final String str = edt_qa.getText().toString().trim();
				if (TextUtils.isEmpty(str) || "".endsWith(str)) {
					showToast(getResources().getString(R.string.text_topic_reply_content_format_hint_1));
					return;
				}

				showProgressDialog();
				// Blocks a second submit while requests are in flight; every failure branch below
				// makes the button clickable again.
				imgbtn_qa_query.setClickable(false);
				if (list.size() > 0) {
					// results of an earlier, failed round must not count towards this one
					final ArrayList<String> roundFiles = new ArrayList<>();
					fileList = roundFiles;
					for (int i = 0; i < list.size(); i++) {
						// 1-based number for the failure toast, so the third photo reports 3.
						final int num = i + 1;
						Map<String, Object> parambody = new HashMap<String, Object>();
						parambody.put("id", userDetailBean.getId());
						parambody.put("upload", new File(list.get(i).getPath_absolute()));
						// Each photo goes out as its own post with the user id. Completion is
						// detected by counting returned names, not by index.
						HttpUtil.newIntance().post(this, IxlazaCst.QA.pic_upload, parambody,
								new RJsonReqHandler(parambody) {

									@Override
									public void ReqYes(Object context, String responseInfo) {
										ImbarJsonResp resp = Json.StringToObj(responseInfo, ImbarJsonResp.class);
										if (resp == null) {
											showToast("第" + num + "张图片上传失败");
											removeProgressDialog();
											imgbtn_qa_query.setClickable(true);
										} else {
											// errno 200 marks success; data is a JSON string whose
											// "file" field holds the server-side name.
											if (resp.getErrno() == 200) {
												try {
													JSONObject json = new JSONObject(resp.getData());
													// Names are added in the order responses are
													// handled. When the count reaches list.size(), for
													// example 3 of 3, the feedback request is sent.
													roundFiles.add(json.getString("file"));
													if (roundFiles.size() == list.size()) {
														upload(str, roundFiles);
													}
												} catch (JSONException e) {
													e.printStackTrace();
													showToast("第" + num + "张图片上传失败");
													removeProgressDialog();
													imgbtn_qa_query.setClickable(true);
												}
											} else {
												showToast("第" + num + "张图片上传失败");
												removeProgressDialog();
												imgbtn_qa_query.setClickable(true);
											}
										}
									}

									@Override
									public void ReqNo(Object context, SPException e) {
										showToast("第" + num + "张图片上传失败");
										removeProgressDialog();
										imgbtn_qa_query.setClickable(true);
									}
								});
					}
				} else {
					// With no photos the feedback is sent directly with a null list, which upload
					// treats as having no pics[] parameters.
					upload(str, null);
				}
				break;
			default:
				break;
		}
		// Delete buttons carry their slot in param1. The slot root, two parents up, is hidden and
		// its photo is removed from list.
		if (v instanceof MyButton) {// 删除图片
			View parentView = (View) v.getParent().getParent();
			parentView.setVisibility(View.GONE);
			ImgPhotoLarge image = (ImgPhotoLarge) ((MyButton) v).param1;
			list.remove(image.p);
		}
	}

	/**
	 * Puts the whole feedback request into the URL: id, the description with blanks removed, and
	 * from=android via getMapToGetUrl, followed by one pics[] pair per file. For example, files
	 * a.jpg and b.jpg add &pics[]=a.jpg&pics[]=b.jpg. The POST body map stays empty.
	 */
	protected void upload(String str, List<String> fileList) {
		Map<String, Object> parambody = new HashMap<String, Object>();
		str = StringUtil.replaceBlank(str);
		String url = IxlazaCst.QA.feedback;
		parambody.put("id", userDetailBean.getId());
		parambody.put("description", str);
		parambody.put("from", "android");
		Log.i("TAG", str);
		url = HttpUtil.newIntance().getMapToGetUrl(url, parambody);

		if (fileList != null) {
			StringBuilder builder = new StringBuilder();
			builder.append(url);
			for (String file : fileList) {
				builder.append("&pics[]=" + file);
			}
			url = builder.toString();
		}

		Map<String, Object> param = new HashMap<String, Object>();
		HttpUtil.newIntance().post(this, url, param, new RJsonReqHandler(param) {

			@Override
			public void ReqYes(Object context, String responseInfo) {
				ImbarJsonResp resp = Json.StringToObj(responseInfo, ImbarJsonResp.class);
				if (resp == null) {
					showToast(getResources().getString(R.string.feedback_fail));
					imgbtn_qa_query.setClickable(true);
					removeProgressDialog();
				} else {
					// Only errno 200 closes the screen; every other outcome keeps the text and
					// photos so the user can submit again.
					if (resp.getErrno() == 200) {
						showToast(getResources().getString(R.string.feedback_success));
						imgbtn_qa_query.setClickable(true);
						removeProgressDialog();
						finish();
					} else {
						showToast(getResources().getString(R.string.feedback_fail));
						imgbtn_qa_query.setClickable(true);
						removeProgressDialog();
					}
				}
			}

			@Override
			public void ReqNo(Object context, SPException e) {
				showToast(getResources().getString(R.string.feedback_fail));
				imgbtn_qa_query.setClickable(true);
				removeProgressDialog();
			}
		});
	}

	/**
	 * The size-taking callback variants do nothing here; the one-argument versions below do the
	 * work.
	 */
	@Override
	public void takePhoto(String requestTag, int screenWidth, int screenHeight) {

	}

	@Override
	public void selectPhoto(String requestTag, int screenWidth, int screenHeight) {

	}

	@Override
	public void takePhoto(String requestTag) {

		// With the permission already held the camera opens at once; otherwise it is requested and
		// doNext opens the camera when the grant arrives.
		if (PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
			openCamera();
		} else {
			PermissionUtil.requestPermission(this, new String[] {Manifest.permission.CAMERA}, CHECK_PERMISSION);
		}

	}

	private void openCamera() {
		// A timestamp in the name gives each capture its own file in the cache path.
		cameraImagePath = getCachePath(this) + System.currentTimeMillis() + "icon.jpg";
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(cameraImagePath);
		Uri uri_album;
		// Up to API 23 a plain file URI is passed. Above that, the file is exposed through the
		// FileProvider authority packageName + ".provider", because API 24+ rejects file URIs
		// handed to other apps.
		if (Build.VERSION.SDK_INT <= 23) {
			uri_album = Uri.fromFile(file);
		} else {
			uri_album = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
		}
		camera.putExtra(MediaStore.EXTRA_OUTPUT, uri_album);
		startActivityForResult(camera, PHOTOHRAPH);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		doNext(requestCode, grantResults);
	}

	private void doNext(int requestCode, int[] grantResults) {
		// CHECK_PERMISSION matches the code passed to requestPermission in takePhoto. An empty result array
		// counts as denied.
		if (requestCode == CHECK_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				showToast("请授予访问相机权限");
			}
		}
	}

	@Override
	public void selectPhoto(String requestTag) {

		// Opens SelectPhotoActivity with the current list as the preselection; onActivityResult
		// accepts its answer only for request 100 with result code 30.
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		Bundle b = new Bundle();

		b.putSerializable("photos", list);
		intent.putExtras(b);
		startActivityForResult(intent, 100);

	}

	@Override
	public void backInitPicture() {
	}

	@Override
	public void backInitBgPictrue() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is dropped before any branch, including the camera one.
		if (resultCode == NONE)
			return;
		// The photo is read from cameraImagePath, not from data, so this case is handled before
		// the data null check.
		if (requestCode == PHOTOHRAPH) {
			final PhotoInfo p = new PhotoInfo();
			p.path_absolute = cameraImagePath;
			setImgs(p);
		}
		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop returns its bitmap under "data". It is written as JPEG at quality 75 to
			// header.jpg in the cache path, replacing the previous file, and then the global
			// header flag is set.
			Bundle extras = data.getExtras();
			if (extras != null) {

				Bitmap photo = extras.getParcelable("data");
				try {
					File mPicture = new File(getCachePath(this) + "header.jpg");
					if (!mPicture.exists()) {
						mPicture.createNewFile();
					}
					FileOutputStream out = new FileOutputStream(mPicture);
					photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				IxlazaAPP.SETHEADER = true;
			}
		}
		// The picker's result replaces the whole selection with listSec.
		if (requestCode == 100 && resultCode == 30) {
			Log.e("eee", "eee1");
			ArrayList<PhotoInfo> list2 = (ArrayList<PhotoInfo>) data.getExtras().getSerializable("listSec");
			Log.e("eee", "eee");

			setImgs(list2);
		}

		// An edited photo comes back with oldPath naming the entry it replaces. The matching slot
		// gets the new PhotoInfo and a reloaded thumbnail, and the matching list entry takes the
		// new and old paths.
		if (requestCode == 401 && resultCode == 402) {
			if (data != null) {
				try {
					Bundle b = data.getExtras();
					PhotoInfo sec = (PhotoInfo) b.getSerializable("photoInfo");
					for (int i = 0; i < listImg.size(); i++) {
						final ImgPhotoLarge img = listImg.get(i);
						if (img.p != null && img.p.path_absolute.equals(sec.oldPath)) {
							img.p = sec;
							img.rv.setVisibility(View.VISIBLE);
							img.btnCancle.setOnClickListener(this);
							img.btnCancle.param1 = img;
							item.imageUrl = sec.getPath_absolute();
							Bitmap bit = YlFileUtil.getBitmapFromSD(new File(img.p.getPath_absolute()), item);
							if (bit != null) {
								img.setImageBitmap(bit);
							}

						}
					}
					for (int i = 0; i < list.size(); i++) {
						PhotoInfo sec1 = list.get(i);

						if (sec1.path_absolute.equals(sec.oldPath)) {

							sec1.oldPath = sec.oldPath;
							sec1.path_absolute = sec.path_absolute;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks, returns all the bytes and closes both
	 * streams.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * Returns null for null bytes. With null opts it decodes at full size in RGB_565, two bytes
	 * per pixel.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts == null) {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		}
		return null;
	}

	/**
	 * Writes bmp as JPEG at quality 80, recycles it and returns the file's absolute path; any
	 * exception returns null.
	 */
	private String saveBitmap(Bitmap bmp, File file) {

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			bmp.recycle();
			return file.getAbsolutePath();

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// Uses the system crop action. It asks for a square crop at 300 by 300, returned inline as
		// a bitmap that the PHOTORESOULT branch saves.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Replaces the selection, then redraws. Slot i gets photo i with its delete button wired to
	 * this activity, and the remaining slots up to six are hidden. list2 must hold at most six
	 * entries, one per slot.
	 */
	public void setImgs(ArrayList<PhotoInfo> list2) {
		// Clearing and refilling keeps the same list object that onSaveInstanceState and
		// selectPhoto hand out.
		this.list.clear();
		this.list.addAll(list2);
		for (int i = 0; i < this.list.size(); i++) {
			PhotoInfo p = this.list.get(i);
			final ImgPhotoLarge img = listImg.get(i);
			img.p = p;
			img.rv.setVisibility(View.VISIBLE);
			img.btnCancle.setOnClickListener(this);
			img.btnCancle.param1 = img;
			item.imageUrl = p.getPath_absolute();
			Bitmap bit = YlFileUtil.getBitmapFromSD(new File(p.getPath_absolute()), item);
			if (bit != null) {
				img.setImageBitmap(bit);
			}

		}

		for (int k = this.list.size(); k < 6; k++) {
			final ImgPhotoLarge img = listImg.get(k);
			img.rv.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends one photo and redraws every slot like the list version, so the list must hold fewer
	 * than six entries beforehand. For example, adding a third photo shows slots 0 to 2 and hides
	 * slots 3 to 5.
	 */
	public void setImgs(PhotoInfo p) {

		list.add(p);
		for (int i = 0; i < list.size(); i++) {
			PhotoInfo p2 = list.get(i);
			final ImgPhotoLarge img = listImg.get(i);
			img.p = p2;
			img.rv.setVisibility(View.VISIBLE);
			img.btnCancle.setOnClickListener(this);
			img.btnCancle.param1 = img;
			item.imageUrl = p2.getPath_absolute();
			Bitmap bit = YlFileUtil.getBitmapFromSD(new File(p2.getPath_absolute()), item);
			if (bit != null) {
				img.setImageBitmap(bit);
			}

		}
		for (int k = list.size(); k < 6; k++) {
			final ImgPhotoLarge img = listImg.get(k);
			img.rv.setVisibility(View.GONE);
		}

	}

}
