/*
 * Lets a user write a titled report about a purchased item, attach up to six photos from the
 * gallery or the camera, and post it to the server. The item and order id arrive as intent extras.
 * initView builds six fixed photo slots and the source-choice dialog, and setImgs maps the shared
 * list of PhotoInfo onto those slots in order. Pressing the edit button checks the title, then on
 * a worker thread either uploads compressed photos through httpUpload or skips that step; both
 * paths end in getCreate on the main thread, which validates the text, adds the returned image ids
 * and posts the topic. Results from the picker, camera, crop and block screens all return through
 * onActivityResult, told apart by request code.
 */
package com.selrivio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.BlockActivity;
import com.ixlaza.downloader.ac.SelectPhotoActivity;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.model.Goods;
import com.selrivio.model.topic.Topic;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.util.http.HttpUtil;
import com.selrivio.util.http.YlRequestParams;
import com.selrivio.util.http.YlStringHttpResponseListener;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductReport extends BaseActivity implements View.OnClickListener {

    private String TAG = "InvitationDetail";
    /**
     * Photos chosen so far, in slot order: entry i is shown by listImg entry i. setImgs calls
     * listImg.get(i) for every index, so the size has to stay within the six slots.
     */
    private ArrayList<PhotoInfo> list;
    /**
     * The six slot views, created once in initView. A slot is never removed; it is shown or hidden
     * through its rv parent layout.
     */
    private ArrayList<ImgPhotoLarge> listImg;
    /**
     * Panel holding the photo strip. It is hidden when a text field is focused or clicked, and a
     * back press hides it before leaving the screen.
     */
    private LinearLayout lvScroll;
    private EditText editContent;
    private ScrollView scroll;
    /**
     * Size hints shared by every thumbnail decode. Its imageUrl is overwritten before each
     * getBitmapFromSD call, so it keeps no state for any one slot.
     */
    private ImageDownloadItem item;
    private HttpUtil mAbHttpUtil = null;
    private TextView textSelectNum;
    /**
     * Gallery-or-camera choice dialog, built once by setAlertPic and reused by the add button.
     */
    private Dialog alertPic;
    private final static String TYPE_SELECT = "select";
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Created during field initialisation on the main thread, so runnables posted to it from the
     * upload thread touch views on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Result code 0 is Activity.RESULT_CANCELED, so onActivityResult compares against NONE to drop
     * cancelled results. The other three are the request codes for camera capture, gallery pick
     * before cropping, and crop result.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;

    private Goods goods;
    /**
     * Stays "" when the intent carries no extras, and is sent as-is in the topic request.
     */
    private String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHiddenActionBar(true);
        setContentView(R.layout.activity_product_report);
        // The goods extra supplies the name shown in the header and the good_id sent with the
        // topic.
        Bundle args = getIntent().getExtras();
        try {
            if (args != null) {
                goods = (Goods) args.getSerializable("goods");
                order_id = args.getString("order_id");
            }
            // initView has to run before restoring photos, because setImgs needs the slots,
            // counter view and list it creates.
            initView();
            if (savedInstanceState != null) {
                // Restoring ImageName lets a camera capture started before the activity was
                // recreated still be found when PHOTOHRAPH returns.
                ImageName = savedInstanceState.getString("ImageName");
                ArrayList<PhotoInfo> saved = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("list");
                if (saved != null && !saved.isEmpty()) setImgs(saved);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ImageName", ImageName);
        // The photo list is saved so setImgs can rebuild the slots after recreation.
        outState.putSerializable("list", list);
    }

    /**
     * 校验标题和内容后提交话题，result 为图片上传接口的返回内容
     */
    public void getCreate(String result) {
        // Each early return below also dismisses the progress dialog opened in onClick, because no
        // request follows to close it.
        YlRequestParams params;
        params = new YlRequestParams();
        params.put("good_id", goods.id);
        params.put("order_id", order_id);

        String title = ((EditText) findViewById(R.id.edit_title)).getText().toString();
        editContent = (EditText) findViewById(R.id.edit_content);
        String content = editContent.getText().toString();
        if (title.length() < 1) {
            showToast(getResources().getString(R.string.text_topic_title_format_hint1) + "！");
            removeProgressDialog();
            return;
        }
        // Emptiness is tested with String.length, but the upper limits use YlStrUtil.getLength: 50
        // for the title, 1000 for the content.
        if (YlStrUtil.getLength(title) > 50) {
            showToast(getResources().getString(R.string.text_topic_title_format_hint2));
            removeProgressDialog();
            return;
        }

        if (content.length() < 1) {
            showToast(getResources().getString(R.string.text_topic_content_format_hint1) + "！");
            removeProgressDialog();
            return;
        }
        if (YlStrUtil.getLength(content) > 1000) {
            showToast(getResources().getString(R.string.text_topic_content_format_hint2));
            removeProgressDialog();
            return;
        }
        // When no photos were uploaded, onClick passes "", which makes new JSONObject throw; the
        // catch lets the post go ahead without image_ids.
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("files")) {
                JSONArray array = object.getJSONArray("files");
                String imageIds = "";
                // Joins the ids with commas. For example, files [{id:"7"},{id:"9"}] gives "7,9,",
                // which the trailing-comma trim turns into "7,9". An empty array gives "", which
                // is sent unchanged.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    imageIds += (obj.getString("id") + ",");
                }
                if (imageIds.endsWith(",")) params.put("image_ids", imageIds.substring(0, imageIds.length() - 1));
                else params.put("image_ids", imageIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("title", title);
        params.put("content", content);

        // The topic request goes out with good_id, order_id, optional image_ids, title and
        // content.
        mAbHttpUtil.post(IxlazaCst.HOST + "/topic/create", params,
                new YlStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // CheckResult.deal receives the status and body; the DoResult callback
                        // below parses the body it is handed.
                        CheckResult.deal(statusCode, content, ProductReport.this,
                                new DoResult() {

                                    @Override
                                    public void deal(String responseBody) {
                                        try {
                                            JSONObject jObject = new JSONObject(
                                                    responseBody);
                                            String message = jObject
                                                    .getString("message");
                                            showToast(message);
                                            Gson gson = new Gson();
                                            Type type = new TypeToken<Topic>() {
                                            }.getType();
                                            // Reading the topic key also acts as a check: if it is
                                            // missing, getString throws, and setResult and finish
                                            // are skipped while the toast has already shown.
                                            Topic topic = gson.fromJson(
                                                    new JSONObject(responseBody).getString("topic"), type);

                                            // Result code 410 tells the calling screen a report
                                            // was posted; the activity then closes.
                                            setResult(410);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        showToast(error.getMessage());
                        removeProgressDialog();
                    }

                    @Override
                    public void onFinish() {
                        // Dismissing here as well covers every outcome, including a success whose
                        // body fails to parse.
                        removeProgressDialog();
                    }
                });

    }

    /**
     * Binds the click handlers, creates the six photo slots and the choice dialog, and makes both
     * text fields collapse the photo strip.
     */
    public void initView() {
        ((TextView)findViewById(R.id.goods_title)).setText(goods.name);
        mAbHttpUtil = HttpUtil.getInstance(this);
        scroll = (ScrollView) findViewById(R.id.scroll);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.line_pic).setOnClickListener(this);
        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.line_imgs);
        findViewById(R.id.line_camera).setOnClickListener(this);
        textSelectNum = (TextView) findViewById(R.id.text_select_num);
        findViewById(R.id.btn_add).setOnClickListener(this);

        // 初始化图片列表
        item = new ImageDownloadItem();
        // Thumbnails decode at the large slot dimensions so the bitmaps match the slot views.
        item.height = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
        item.width = (int) getResources().getDimensionPixelOffset(R.dimen.img_select_pic_width_large);
        item.type = 0;
        listImg = new ArrayList<ImgPhotoLarge>();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Each inflated item's cancel button, block button and root layout are stored on its
        // ImgPhotoLarge, so later code reaches them through the slot.
        for (int i = 0; i < 6; i++) {
            View view = mInflater.inflate(R.layout.view_img_selected_item_large, null);
            ImgPhotoLarge img = (ImgPhotoLarge) view.findViewById(R.id.img_1);
            img.btnCancle = (MyButton) view.findViewById(R.id.btn_cancle);
            img.rv = (RelativeLayout) view;
            img.btnBlock = (Button) view.findViewById(R.id.btn_block);
            viewGroup.addView(view);
            listImg.add(img);
        }
        // The list is only created when absent, so an existing list is not replaced if initView
        // runs with one already set.
        if (list == null) {
            list = new ArrayList<PhotoInfo>();
        }
        lvScroll = (LinearLayout) findViewById(R.id.line_scroll);
        setAlertPic();
        EditText editContent = (EditText) findViewById(R.id.edit_content);
        // Gaining focus hides the photo strip; the scroll view returns to the top on both gaining
        // and losing focus.
        editContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean arg1) {
                if (arg1) {
                    lvScroll.setVisibility(View.GONE);
                }
                scroll.scrollTo(0, 0);
            }
        });
        editContent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lvScroll.getVisibility() == View.VISIBLE) {
                    lvScroll.setVisibility(View.GONE);
                }
                scroll.scrollTo(0, 0);
            }
        });
        EditText editTitle = (EditText) findViewById(R.id.edit_title);
        editTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lvScroll.getVisibility() == View.VISIBLE) {
                    lvScroll.setVisibility(View.GONE);
                }
                scroll.scrollTo(0, 0);
            }
        });
    }

    /**
     * Each block tests its own request code without else-chaining. The camera block comes before
     * the null-data return because it does not read the intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE) return;
        // A capture started with EXTRA_OUTPUT can return with no intent, so the photo is taken
        // from the ImageName path written by openCamera or openCamera1.
        if (requestCode == PHOTOHRAPH) {
            PhotoInfo p = new PhotoInfo();
            p.path_absolute = ImageName;
            setImgs(p);
        }
        if (data == null) {
            return;
        }
        if (requestCode == PHOTOZOOM) {
            // A gallery result is forwarded to the crop screen, whose output comes back under
            // PHOTORESOULT.
            startPhotoZoom(data.getData());
        }
        if (requestCode == PHOTORESOULT) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                // With return-data set, the crop screen places the bitmap in the "data" extra. It
                // is written as JPEG at quality 75 to header.jpg in the cache path, and
                // IxlazaAPP.SETHEADER is raised.
                Bitmap bitmap = extras.getParcelable("data");
                try {
                    File file = new File(getCachePath(this) + "header.jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IxlazaAPP.SETHEADER = true;
            }
        }
        // SelectPhotoActivity answers request 100 with result 30 and a listSec that replaces the
        // whole selection.
        if (requestCode == 100 && resultCode == 30) {
            Bundle bundle = data.getExtras();
            ArrayList<PhotoInfo> listSec = (ArrayList<PhotoInfo>) bundle.getSerializable(
                    "listSec");
            setImgs(listSec);
        }

        // BlockActivity answers request 401 with result 402 and a PhotoInfo whose oldPath names
        // the photo it came from. The slot showing that path switches to the new image.
        if (requestCode == 401 && resultCode == 402) {
            if (data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    PhotoInfo photo = (PhotoInfo) bundle.getSerializable("photoInfo");
                    for (int i = 0; i < listImg.size(); i++) {
                        ImgPhotoLarge pp = listImg.get(i);
                        if (pp.p != null && pp.p.path_absolute.equals(photo.oldPath)) {
                            pp.p = photo;
                            pp.rv.setVisibility(View.VISIBLE);
                            pp.btnCancle.setOnClickListener(this);
                            pp.btnBlock.setOnClickListener(this);
                            pp.btnBlock.setTag(pp);
                            pp.btnCancle.param1 = pp;
                            item.imageUrl = photo.getPath_absolute();
                            Bitmap bitmap = YlFileUtil.getBitmapFromSD(new File(pp.p.getPath_absolute()), item);
                            if (bitmap != null) {
                                pp.setImageBitmap(bitmap);
                            }
                        }
                    }
                    // The slot now holds the returned object, while the list still holds the old
                    // one, so the list entry is updated separately by copying oldPath and the new
                    // path_absolute.
                    for (int i = 0; i < list.size(); i++) {
                        PhotoInfo p = list.get(i);
                        if (p.path_absolute.equals(photo.oldPath)) {
                            p.oldPath = photo.oldPath;
                            p.path_absolute = photo.path_absolute;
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
     * Appends one photo and then redraws every slot from index 0, so slots always mirror list
     * order. The counter shows chosen and remaining out of six; for example, 2 chosen shows 2 and
     * 4.
     */
    public void setImgs(PhotoInfo p) {
        lvScroll.setVisibility(View.VISIBLE);
        list.add(p);
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo p1 = list.get(i);
            ImgPhotoLarge pp = listImg.get(i);
            pp.p = p1;
            pp.rv.setVisibility(View.VISIBLE);
            pp.btnCancle.setOnClickListener(this);
            pp.btnBlock.setOnClickListener(this);
            pp.btnBlock.setTag(pp);
            pp.btnCancle.param1 = pp;
            // Only .jpg and .png files get the block button; isImage also returns false on very
            // old API levels.
            pp.btnBlock.setVisibility(isImage(p1.path_absolute) ? View.VISIBLE : View.GONE);
            item.imageUrl = p1.getPath_absolute();
            // A null bitmap leaves whatever image the slot showed before.
            Bitmap bitmap = YlFileUtil.getBitmapFromSD(new File(p1.getPath_absolute()), item);
            if (bitmap != null) {
                pp.setImageBitmap(bitmap);
            }
        }
        // Slots past the list size are hidden, so a shorter list clears the slots left over from
        // earlier selections.
        for (int i = list.size(); i < 6; i++) {
            ImgPhotoLarge pp = listImg.get(i);
            pp.rv.setVisibility(View.GONE);
        }
        int selectedNum = list.size();
        textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1) + selectedNum + getResources().getString(R.string.text_topic_content_pic_part2) + (6 - selectedNum) + getResources().getString(R.string.text_topic_content_pic_part3));
    }

    /**
     * 判断路径是否为 jpg/png 图片
     */
    public boolean isImage(String path) {
        // Below API 11 every path is treated as not an image, which hides the block button for all
        // photos.
        if (Build.VERSION.SDK_INT < 11) {
            return false;
        }
        if (path == null) return false;
        return (path.endsWith(".jpg")
                || path.endsWith(".png"));
    }

    /**
     * Replaces the whole selection with listSec; clear runs first so the new photos are not
     * appended to the old ones. The rest of the redraw works as in the single-photo version.
     */
    public void setImgs(ArrayList<PhotoInfo> listSec) {
        lvScroll.setVisibility(View.VISIBLE);
        list.clear();
        list.addAll(listSec);
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo p = list.get(i);
            ImgPhotoLarge pp = listImg.get(i);
            pp.p = p;
            pp.btnBlock.setOnClickListener(this);
            pp.btnBlock.setTag(pp);
            pp.rv.setVisibility(View.VISIBLE);
            pp.btnCancle.setOnClickListener(this);
            pp.btnCancle.param1 = pp;
            pp.btnBlock.setVisibility(isImage(p.path_absolute) ? View.VISIBLE : View.GONE);
            item.imageUrl = p.getPath_absolute();
            Bitmap bitmap = YlFileUtil.getBitmapFromSD(new File(p.getPath_absolute()), item);
            if (bitmap != null) {
                pp.setImageBitmap(bitmap);
            }
        }
        for (int i = list.size(); i < 6; i++) {
            ImgPhotoLarge pp = listImg.get(i);
            pp.rv.setVisibility(View.GONE);
        }
        int selectedNum = list.size();
        textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1) + selectedNum + getResources().getString(R.string.text_topic_content_pic_part2) + (6 - selectedNum) + getResources().getString(R.string.text_topic_content_pic_part3));
    }

    /**
     * Asks the system crop screen for a 1:1 crop scaled to 300 by 300, returned inline as a bitmap
     * rather than a file; onActivityResult handles it under PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Multipart upload through HttpUtil: each file is keyed by its own file name and typed
     * image/jpeg, alongside is_watermark. On success, the response body goes to getCreate.
     */
    public void upload() {
        YlRequestParams params = new YlRequestParams();
        // 上传文件
        params.put("is_watermark", "true");
        try {
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i).getPath_absolute());
                params.put(file.getName(), file, "image/jpeg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAbHttpUtil.post(IxlazaCst.HOSTFILEUP + "/storage/upload", params,
                new YlStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        removeProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        showToast("onSuccess");
                        getCreate(content);
                    }

                    @Override
                    public void onProgress(int progress, int totalSize) {
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        showToast(error.getMessage());
                        removeProgressDialog();
                    }
                });
    }

    /**
     * Runs on the worker thread started in onClick. It compresses the chosen photos, posts them as
     * multipart, and hands the response to getCreate on the main thread through handler.
     */
    private void httpUpload() {
        DefaultHttpClient httpClient = null;
        try {
            ArrayList<File> listInco;
            try {
                // compressImg builds the files to send from the current list; running out of
                // memory ends the upload at this step.
                listInco = YlImageUtil.compressImg(list);
            } catch (java.lang.OutOfMemoryError e1) {
                showToast(getResources().getString(R.string.text_topic_content_pic_to_big_hint));
                e1.printStackTrace();
                return;
            }

            httpClient = new DefaultHttpClient();
            // Reusing the application's cookie store sends the same session as the app's other
            // requests.
            if (IxlazaAPP.cstore != null) {
                httpClient.setCookieStore(IxlazaAPP.cstore);
            }
            HttpPost post = new HttpPost(IxlazaCst.HOSTFILEUP + "/storage/upload");
            post.addHeader("charset", "UTF-8");
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart("is_watermark", new StringBody("true"));
            post.addHeader("User-Agent", ((IxlazaAPP) getApplication()).getUA());
            String str = "";
            // The content type comes from the extension. For example, ".../a.png" gives fname
            // "a.png" and fType "png", so image/png; "b.GIF" matches gif regardless of case; any
            // other extension stays image/jpeg.
            for (int i = 0; i < listInco.size(); i++) {
                File f = listInco.get(i);
                str = f.getAbsolutePath();
                String fname = str.substring(str.lastIndexOf("/") + 1);
                String fType = fname.substring(fname.lastIndexOf(".") + 1);
                String type = "image/jpeg";
                if (fType.equals("png")) {
                    type = "image/png";
                }
                if (fType.equalsIgnoreCase("gif")) {
                    type = "image/gif";
                }
                // Every file is added under the same part name "file", together with the
                // is_watermark part.
                reqEntity.addPart("file", new InputStreamBody(new FileInputStream(str), type, fname));
            }
            post.setEntity(reqEntity);
            HttpResponse response;
            response = httpClient.execute(post);
            // Only status 200 counts as success. The body is read here on the worker thread, and
            // only the getCreate call is posted to the main thread.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                final String result = EntityUtils.toString(entity);
                handler.post(new Runnable() {
                    public void run() {
                        getCreate(result);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        removeProgressDialog();
                        showToast(getResources().getString(
                                R.string.text_topic_content_pic_upfalse_hint) + "！");
                    }
                });
            }
        } catch (Exception e) {
            // Any network or stream error is reported through the main thread, where the progress
            // dialog is also dismissed.
            handler.post(new Runnable() {
                public void run() {
                    showToast(getResources().getString(
                            R.string.text_topic_content_pic_upfalse_hint) + "！");
                    removeProgressDialog();
                }
            });
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager releases the client's connections on every exit
            // path, including the early return after compression fails.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Routes clicks by view id. After the switch, any MyButton, which is what the slot cancel
     * buttons are, also removes its photo.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_edit:
                // The progress dialog opens first; every later path, whether a failed check,
                // upload error or getCreate outcome, has to dismiss it.
                showProgressDialog();
                String title = ((EditText) findViewById(R.id.edit_title)).getText().toString();
                // Requires a title length of at least 2 here, while getCreate itself only rejects
                // an empty title.
                if (YlStrUtil.getLength(title) < 2) {
                    showToast(getResources().getString(R.string.text_topic_title_format_hint1) + "！");
                    removeProgressDialog();
                    return;
                }
                // Uploading blocks on the network, so it runs off the main thread. Without photos,
                // getCreate is posted straight back through handler because it reads and updates
                // views.
                new Thread(new Runnable() {
                    public void run() {
                        if (list != null && list.size() > 0) {
                            httpUpload();
                        } else {
                            handler.post(new Runnable() {
                                public void run() {
                                    getCreate("");
                                }
                            });
                        }
                    }
                }).start();
                break;
            // 从相册选择图片
            case R.id.line_pic:
                // With photos already chosen, this only reveals the strip; with none, it opens the
                // picker under request 100, passing the current list.
                if (list.size() > 0) {
                    lvScroll.setVisibility(View.VISIBLE);
                } else {
                    if (list.size() > 5) {
                        showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                        break;
                    }
                    Intent intents = new Intent(this, SelectPhotoActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putSerializable("photos", list);
                    intents.putExtras(bundles);
                    startActivityForResult(intents, 100);
                }
                break;
            // 摄像机图片上传
            case R.id.line_camera:

                // More than five means all six slots are full.
                if (list.size() > 5) {
                    showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                    lvScroll.setVisibility(View.VISIBLE);
                    break;
                }

                // Request code CHECK_PERMISSION resumes in doNext with openCamera, and CHECK_PERMISSION1 resumes with
                // openCamera1, the variant that also closes the dialog.
                if (!PermissionUtil.checkPermission(this, Manifest.permission.CAMERA)) {
                    PermissionUtil.requestPermission(this, new String[]{Manifest.permission.CAMERA},
                            CHECK_PERMISSION);
                    break;
                }

                // Permission is already held, so the camera starts at once; otherwise doNext
                // starts it after the grant.
                openCamera();

                break;
            // setImgs stores the slot as the block button's tag, and the slot's PhotoInfo is sent
            // to BlockActivity under request 401.
            case R.id.btn_block:
                Object obj = view.getTag();
                if (obj instanceof ImgPhotoLarge) {
                    ImgPhotoLarge ff = (ImgPhotoLarge) obj;
                    PhotoInfo p = ff.p;
                    Intent iBlock = new Intent(this, BlockActivity.class);
                    Bundle bBlock = new Bundle();
                    bBlock.putSerializable("photoInfo", p);
                    iBlock.putExtras(bBlock);
                    startActivityForResult(iBlock, 401);
                }
                break;
            case R.id.btn_add:
                // The add button opens the choice dialog only while fewer than six photos are
                // chosen.
                if (list.size() > 5) {
                    showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                    break;
                }
                alertPic.show();

                break;
        }
        // Hides the cancel button's parent slot and removes that slot's PhotoInfo from list. The
        // remaining slots keep their positions until the next setImgs redraw, and the counter is
        // refreshed from the new size.
        if (view instanceof MyButton) {
            ViewParent vp = view.getParent();
            RelativeLayout v = (RelativeLayout) vp;
            v.setVisibility(View.GONE);
            MyButton btn = (MyButton) view;
            ImgPhotoLarge p = (ImgPhotoLarge) btn.param1;
            list.remove(p.p);
            int selectedNum = list.size();
            textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1) + selectedNum + getResources().getString(R.string.text_topic_content_pic_part2) + (6 - selectedNum) + getResources().getString(R.string.text_topic_content_pic_part3));
        }
    }

    /**
     * Path of the pending camera capture. It is set before the camera starts, read back under
     * PHOTOHRAPH, and kept across recreation through onSaveInstanceState.
     */
    private String ImageName;

    /**
     * 开启摄像
     */
    private void openCamera() {
        // Every capture writes to its own cache file, named from the capture time, and PHOTOHRAPH
        // reads it back from this path.
        ImageName = getCachePath(this) + "icon" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(ImageName);
        Uri uri;
        // Up to API 23, a file Uri is handed to the camera; newer versions get a content Uri from
        // FileProvider with authority packageName + ".provider", which the manifest has to
        // declare.
        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(out);
        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName() + ".provider", out);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTOHRAPH);
    }

    /**
     * 开启摄像，并关闭选择对话框
     */
    private void openCamera1() {
        // Same capture setup as openCamera; the choice dialog is cancelled only after the camera
        // activity has been started.
        ImageName = getCachePath(this) + "icon" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File out = new File(ImageName);

        Uri uri;
        if (Build.VERSION.SDK_INT <= 23) {
            uri = Uri.fromFile(out);
        } else {
            uri = FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName() + ".provider", out);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTOHRAPH);
        alertPic.cancel();
    }

    /**
     * Builds a two-item dialog: item 0 opens the gallery picker under request 100, and item 1
     * opens the camera under the CHECK_PERMISSION1 permission flow.
     */
    public void setAlertPic() {
        String[] strSex = new String[]{getResources().getString(R.string.text_xiangce),
                getResources().getString(R.string.text_paizhao)};
        alertPic = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.text_caozuo))
                .setSingleChoiceItems(strSex, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Intent intents = new Intent(ProductReport.this, SelectPhotoActivity.class);
                                        Bundle bundles = new Bundle();
                                        bundles.putSerializable("photos", list);
                                        intents.putExtras(bundles);
                                        startActivityForResult(intents, 100);
                                        alertPic.cancel();
                                        break;
                                    case 1:

                                        if (!PermissionUtil.checkPermission(ProductReport.this, Manifest.permission.CAMERA)) {
                                            PermissionUtil.requestPermission(ProductReport.this, new String[]{Manifest.permission.CAMERA},
                                                    CHECK_PERMISSION1);
                                            // Returning leaves the dialog open while permission is
                                            // requested; doNext then calls openCamera1, which
                                            // closes it.
                                            return;
                                        }

                                        openCamera1();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create();
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses the photo strip; the next one leaves the screen.
        if (lvScroll != null && lvScroll.getVisibility() == View.VISIBLE) {
            lvScroll.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus.
     */
    public void hideSoft() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission answer is passed to doNext, which matches it against the two camera
        // request codes.
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == CHECK_PERMISSION) {
            // A value of 0 is PackageManager.PERMISSION_GRANTED; an empty result array, as when
            // the request is interrupted, counts as refusal.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openCamera();
            } else {
                showToast("请授予访问相机权限");
            }
        }

        // This is a separate if rather than else-if; the two codes differ only in which camera
        // starter runs after the grant.
        if (requestCode == CHECK_PERMISSION1) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openCamera1();
            } else {
                showToast("请授予访问相机权限");
            }
        }
    }
}
