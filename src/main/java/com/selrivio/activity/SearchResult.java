/*
 * Runs face recognition on one image and shows the matching stars. initView reads the type and
 * filePath intent extras and shows a thumbnail; for album photos it also writes a downscaled JPEG
 * copy that replaces filePath. It then starts a worker thread for httpUpload, which posts the
 * image as multipart and hands the reply to getFace on the UI handler. getFace asks the
 * recognition service about the uploaded image id, puts the best match in a list header and the
 * rest in list1. The scanning layout stays visible until a reply or failure hides it, and
 * onDestroy deletes the file at filePath.
 */
package com.selrivio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.BeautyInfo;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.selrivio.adapter.SearchResultItemAdapter;
import com.selrivio.global.Si;
import com.selrivio.model.star.Face;
import com.selrivio.model.star.Star;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloader;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.util.task.TaskQueue;
import com.selrivio.zero.pullview.PullListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 识别结果界面
 */
public class SearchResult extends BaseActivity implements
		View.OnClickListener
{
	public static final int PHOTOZOOM = 2;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String TAG = "SearchResult";

	/**
	 * Matches after the best one; created in initListView and shown by plAdapter1.
	 */
	private List<Face> list1 = null;
	private PullListView plView1 = null;
	private SearchResultItemAdapter plAdapter1 = null;
	private int pageSize = 15;
	TaskQueue mTaskQueue = null;
	private HttpUtil mAbHttpUtil = null;

	/**
	 * 用于截屏的图片
	 */
	public File fileScreenShoot;
	private Handler handler = new Handler();
	private RelativeLayout rlSearchingPage;
	private LinearLayout lvNoLu;
	private LinearLayout lineParent;// 最外层布局
	private ImageDownloader imgLoader;
	/**
	 * Image to upload; for album photos initView switches it to the downscaled copy, and onDestroy
	 * deletes whatever it names at that point.
	 */
	private String filePath = "";// 路径；
	/**
	 * Recognition id from the getFace reply, sent back by feedback(); empty until a reply arrives.
	 */
	private String id = "";
	/**
	 * Best match from the reply, shown in the header; null until then, which makes a header image
	 * click do nothing.
	 */
	private Face faceBig;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// initView must run first because it assigns plView1, which initListView configures.
		// getFace, which uses list1 and plAdapter1, only runs from a handler post, and a post
		// cannot run before onCreate returns, so initListView has finished by then.
		initView();
		initAnim();// 识别的动画效果
		initListView();
		initScreenSize();
	}
	
	// 初始化识别动画效果
	public void initAnim()
	{
		final ImageView img_anim = (ImageView) findViewById(R.id.img_anim);
		// Slides the scan image down by anim_height pixels over 1200 ms and restarts from the top,
		// repeating Integer.MAX_VALUE times.
		TranslateAnimation mAnimation = new TranslateAnimation(0f, 0f, 0f,
				getResources().getDimensionPixelOffset(R.dimen.anim_height));
		mAnimation.setDuration(1200);
		mAnimation.setStartTime(0);
		mAnimation.setRepeatCount(Integer.MAX_VALUE);
		mAnimation.setRepeatMode(TranslateAnimation.RESTART);
		img_anim.startAnimation(mAnimation);
	}

	public void initView()
	{
		imgLoader = new ImageDownloader(this);
		imgLoader.setType(0);
		imgLoader.setLoadingImage(R.drawable.image_loading);
		imgLoader.setErrorImage(R.drawable.image_error);
		imgLoader.setNoImage(R.drawable.image_error);
		ImageView img_no_lu = (ImageView) findViewById(R.id.img_no_star);
		int width = this.getResources().getDimensionPixelOffset(R.dimen.img_search_width);
		int hight = this.getResources().getDimensionPixelOffset(R.dimen.img_search_height);
		String type = this.getIntent().getStringExtra("type");
		this.filePath = this.getIntent().getStringExtra("filePath");
		// Camera shots are only thumbnailed; the file at filePath is uploaded as it is.
		if (type.equals("camera"))// 照相机拍摄
		{
			File img = new File(filePath);
			img_no_lu.setImageBitmap(YlImageUtil.scaleImg(img, width, hight));
		} else if (type.equals("photo"))// 相册选择
		{
			File img = new File(filePath);
			img_no_lu.setImageBitmap(YlImageUtil.scaleImg(img, width, hight));

			// 给原图加压缩，压缩到640 X 360

			Bitmap searchBitmap = null;
			BitmapFactory.Options opt = YlImageUtil.getImgSize(filePath);
			// Orientation picks the target box: a landscape photo such as 1920x1080 is scaled with
			// 640 by 360, a portrait one with 360 by 640.
			if (opt.outWidth > opt.outHeight)
			{
				searchBitmap = YlImageUtil.scaleImg(img, 640, 360);
			} else
			{
				searchBitmap = YlImageUtil.scaleImg(img, 360, 640);
			}
			// The copy goes in the source's own directory, named by the current time in
			// milliseconds with no extension, so the source file is left untouched.
			String path = filePath.substring(0, filePath.lastIndexOf("/") + 1);
			File file = new File(path);
			if (!file.exists())
			{
				file.mkdirs();
			}
			filePath = path + System.currentTimeMillis();
			FileOutputStream fout = null;
			try
			{
				fout = new FileOutputStream(filePath);
				searchBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				YlImageUtil.releaseBitmap(searchBitmap);
				fout.flush();
				fout.close();
			} catch (Exception e1)
			{
				e1.printStackTrace();
				try
				{
					if (fout != null)
					{
						fout.close();
					}
				} catch (IOException e2)
				{
					e2.printStackTrace();
				}
				// On a write failure the partial copy is deleted but filePath still names it, so
				// httpUpload finds no file, shows a toast and closes the screen.
				new File(filePath).delete();
			}
		}

		rlSearchingPage = (RelativeLayout) findViewById(R.id.rl_searching_page);
		lvNoLu = (LinearLayout) findViewById(R.id.line_no_lu);
		lineParent = (LinearLayout) findViewById(R.id.line_parent);
		mAbHttpUtil = HttpUtil.newIntance();
		findViewById(R.id.btn_cancle).setOnClickListener(this);
		findViewById(R.id.btn_return).setOnClickListener(this);
		plView1 = (PullListView) findViewById(R.id.mListView);
		// The upload makes blocking HttpClient calls, so it runs off the UI thread; every view
		// change it causes is posted back through handler.
		new Thread(new Runnable()
		{
			public void run()
			{
				httpUpload();
			}
		}).start();
	}

	public void getFace(String result)
	{
		YlRequestParams params = new YlRequestParams();
		String face_id = "";
		try
		{
			// Only the first entry of the reply's files array is used; if it cannot be read,
			// face_id stays empty and the request goes out with an empty image_id.
			JSONObject resultJson = new JSONObject(result);
			JSONArray arry = resultJson.getJSONArray("files");
			face_id = arry.getJSONObject(0).getString("id");

		} catch (Exception e)
		{
			face_id = "";
			e.printStackTrace();
		}
		String url = IxlazaCst.HOSTFACE + "/face/recognize_star?image_id="
				+ face_id;
		mAbHttpUtil.get(this, url, new RJsonReqHandler(params)
		{
			@Override
			public void ReqYes(Object obj, String responseContent)
			{
				CheckResult.deal(responseContent, SearchResult.this, new DoResult()
				{
					@Override
					public void deal(String text)
					{
						try
						{
							JSONObject json = new JSONObject(text);
							// Kept for feedback(); optString gives an empty string when the reply
							// has no id.
							id = json.optString("id");
							List<Face> faces = new Gson().fromJson(json.getString("faces"), new TypeToken<List<Face>>()
							{
							}.getType());
							// The scanning layout is hidden on every parsed reply; an empty faces
							// array shows the no-result layout instead of a list.
							rlSearchingPage.setVisibility(View.GONE);
							if (faces.isEmpty())
							{
								lvNoLu.setVisibility(View.VISIBLE);
								return;
							}
							// the best match heads the list; the others follow as NO.2, NO.3 ...
							faceBig = faces.remove(0);
							// The header is added above the list rows, which shifts their
							// positions as seen in onItemClick.
							View head = LayoutInflater.from(SearchResult.this).inflate(R.layout.view_header_search_result, null);
							((TextView) head.findViewById(R.id.text_name)).setText(YlStrUtil.getFirstName(faceBig.star.getNames()));
							((TextView) head.findViewById(R.id.text_tag)).setText(BeautyInfo.paseList(faceBig.star.getTags()));
							ImageView img = (ImageView) head.findViewById(R.id.result_img_left);
							int size = getResources().getDimensionPixelOffset(R.dimen.img_search_width);
							imgLoader.display(img, faceBig.star.avatar.getUrl(), size, size, 2);
							img.setOnClickListener(SearchResult.this);
							head.findViewById(R.id.btn_feedback).setOnClickListener(SearchResult.this);
							head.findViewById(R.id.btn_lu).setOnClickListener(SearchResult.this);
							plView1.addHeaderView(head);
							// After remove(0), faces no longer holds the best match, so list1
							// receives only the runners-up.
							list1.addAll(faces);
							plAdapter1.notifyDataSetChanged();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void ReqNo(Object obj, SPException e)
			{
				// A failed recognition request ends like an empty result, after showing the error.
				showToast(e.getMessage());
				rlSearchingPage.setVisibility(View.GONE);
				lvNoLu.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 图片上传到服务器
	 */
	private void httpUpload()
	{
		DefaultHttpClient httpclient = null;
		httpclient = new DefaultHttpClient();
		// Reuses the application's cookie store when one exists, so the upload carries the same
		// session cookies as other requests.
		if (IxlazaAPP.cstore != null)
		{
			httpclient.setCookieStore(IxlazaAPP.cstore);// 保存Cookie
		}
		HttpPost httppost = new HttpPost(IxlazaCst.HOSTFILEUP + "/storage/upload");
		httppost.addHeader("charset", "UTF-8");
		MultipartEntity entity = new MultipartEntity();// 实体对象
		try
		{
			httppost.addHeader("User-Agent",
					((IxlazaAPP) SearchResult.this.getApplication()).getUA());

			List<File> files = new ArrayList<File>();
			File file = new File(filePath);
			// A missing file, including an album copy that failed to write, ends the screen with a
			// message instead of an upload.
			if (!file.exists())
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						SearchResult.this.showToast(getResources().getString(
								R.string.text_searchresult2));
						finish();
					}
				});
				return;
			}
			files.add(file);
			// 文件体
			for (int i = 0; i < files.size(); i++)
			{
				String filePath = files.get(i).getAbsolutePath();
				// Name and extension are the text after the last slash and the last dot; the
				// timestamp copy has no dot, so ext is the whole name and the type stays
				// image/jpeg. Only a png ending switches it to image/png.
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
				String type = "image/jpeg";
				if (ext.equals("png"))
				{
					type = "image/png";
				}
				InputStreamBody fileBody = new InputStreamBody(new FileInputStream(
						filePath), type, fileName);
				entity.addPart("file", fileBody);
			}
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			// Only status 200 passes the body on; any other status shows an upload-failed message
			// and the no-result layout.
			if (response.getStatusLine().getStatusCode() == 200)
			{
				org.apache.http.HttpEntity resultEntity = response.getEntity();
				final String result = EntityUtils.toString(resultEntity);
				handler.post(new Runnable()
				{
					public void run()
					{
						getFace(result);
					}
				});
			} else
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						removeProgressDialog();
						SearchResult.this.showToast(getResources().getString(
								R.string.text_searchresult3));
						rlSearchingPage.setVisibility(View.GONE);
						lvNoLu.setVisibility(View.VISIBLE);
					}
				});
			}
		} catch (Exception e)
		{
			// Any exception, from opening the file to reading the reply, leads to the no-result
			// layout on a white background.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					removeProgressDialog();
					try
					{
						lvNoLu.setVisibility(View.VISIBLE);
						rlSearchingPage.setVisibility(View.GONE);
						lineParent.setBackgroundColor(getResources().getColor(
								R.color.white));
					} catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
			});

			e.printStackTrace();

		} finally
		{
			// Runs on every path, including the early return for a missing file, so the client's
			// connections are released each time.
			httpclient.getConnectionManager().shutdown();
		}

	}

	public void initListView()
	{
		mTaskQueue = TaskQueue.getInstance();
		plView1.setPullRefreshEnable(false);
		plView1.setPullLoadEnable(false);
		list1 = new ArrayList<Face>();
		plAdapter1 = new SearchResultItemAdapter(SearchResult.this, list1,
				R.layout.item_face_search);
		plView1.setAdapter(plAdapter1);
		plView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int index,
					long position)
			{
				// Positions are offset by two from list1, so position 2 opens list1[0] and
				// position 3 opens list1[1]; lower positions and those past the list's end are
				// ignored.
				if (index - 2 < 0 || index - 2 > list1.size() - 1)
				{
					return;
				}
				if (list1.get(index - 2) == null)
				{
					return;
				}
				if (index - 1 == 0)
				{
					return;
				}
				Intent intent = new Intent(SearchResult.this, BeautyInfo.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("star", list1.get(index - 2).star);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	public void onResume()
	{
		super.onResume();
	}

	public void onPause()
	{
		super.onPause();
	}


	public void onDestroy()
	{
		super.onDestroy();
		// 删除原图，不占用空间。
		File file = new File(filePath);
		// For camera shots this deletes the captured image itself; for album photos only the
		// downscaled copy, because filePath was switched to it.
		if (file.exists())
		{
			file.delete();
		}
	}

	/**
	 * 重新识别
	 */
	public void luAgin()
	{
		// Camera results go to a new ShowCanmera screen and close this one; album results just
		// close this screen.
		String type = this.getIntent().getStringExtra("type");
		if (type.equals("camera"))// 照相机拍摄
		{
			Intent intent = new Intent(this, ShowCanmera.class);
			startActivity(intent);
			finish();
		} else if (type.equals("photo"))// 相册选择
		{
			MainActivity1 main = IxlazaAPP.main;
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_return:
			finish();
			break;
		// 识别取消后，进入重新识别界面
		case R.id.btn_lu:
		case R.id.btn_cancle: // 重新取景
			luAgin();
			break;
		case R.id.btn_feedback:
			this.feedback();
			break;
		// The header image opens the best match's star; before a result, or when it has no star,
		// the tap is ignored.
		case R.id.result_img_left:
			Intent intent = new Intent(this, BeautyInfo.class);
			Bundle bundle = new Bundle();
			Star star = null;
			if (faceBig == null)
			{
				star = null;
			} else
			{
				star = faceBig.star;
			}
			if (star == null)
			{
				return;
			}
			bundle.putSerializable("star", star);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void feedback()
	{
		// Sends score 1 for the recognition id from getFace; the reply's message text is shown as
		// a toast.
		YlRequestParams params = new YlRequestParams();
		params.put("id", this.id);
		params.put("score", "1");
		String url = IxlazaCst.HOST + "/face/score_star_recognize";
		com.selrivio.util.http.HttpUtil.getInstance(this).post(url, params, new YlStringHttpResponseListener()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				CheckResult.deal(statusCode, content, SearchResult.this, new DoResult()
				{
					@Override
					public void deal(String text)
					{
						try
						{
							showToast(new JSONObject(text).getString("message"));
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void savePic(Bitmap b, File out)
	{

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(out);
			if (null != fos)
			{
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (IOException e)
		{
		}
	}

	// 获取屏幕尺寸和状态栏高度
	public DisplayMetrics initScreenSize()
	{
		int statusBarHeight = 0;
		try
		{
			// The status bar height is looked up by reflection on the internal dimension resource
			// and converted to pixels; any failure leaves it 0.
			final Class<?> c = Class.forName("com.android.internal.R$dimen");
			final Object obj = c.newInstance();
			final Field field = c.getField("status_bar_height");
			final int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();
		// 获取整个窗口可见大小
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Density is cast to int here, so 2.75 becomes 2, while densityDpi is passed as it is.
		Si.si().setValue(dm.widthPixels, dm.heightPixels, statusBarHeight,
				(int) dm.density, dm.densityDpi);

		return dm;
	}

}
