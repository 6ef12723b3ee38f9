/*
 * Runs the goods-return request screen for one order: the cart items passed in through the intent
 * extra "shoppingcart" are listed, all marked selected at first, and a footer holds the refund
 * amount, a reason box and six photo slots. Toggling an item's row flips its isSelected flag and
 * asks the server again for the refund amount of the current selection. Submitting first checks
 * the reason text and the selection, then update() uploads any chosen photos on a worker thread
 * and hops back to the main thread, where getRefundGoods posts the order id, the selected items,
 * the uploaded image ids and the reason. The selected photos live in list, drawn into the six
 * prebuilt slot views in listImg by matching index, and ImageName carries the camera output path
 * from the capture intent to its result, surviving activity recreation.
 */
package com.selrivio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.BlockActivity;
import com.ixlaza.downloader.ac.SelectPhotoActivity;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.adapter.GoodsReturnAdapter;
import com.selrivio.model.ShoppingCart;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;
import com.selrivio.zero.pullview.PullListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityGoodsReturn extends BaseActivity implements View.OnClickListener {

    private static final String TYPE_SELECT = "select";

    private PullListView pListView;
    private GoodsReturnAdapter adapter;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * update() and httpUpload() run on the UI thread and can touch views.
     */
    private Handler handler = new Handler();

    /**
     * Replaced wholesale by the intent extra in getData; the isSelected flag of each entry is what
     * getJson reads.
     */
    private ArrayList<ShoppingCart> listToBuy = new ArrayList<ShoppingCart>();

    LinearLayout lvImgs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHiddenActionBar(true);
        setContentView(R.layout.activity_goods_return);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        initView();
        getRefund();
        // Restored so a camera result delivered after the activity was recreated still knows which
        // file the camera wrote.
        if (savedInstanceState != null) {
            ImageName = savedInstanceState.getString("ImageName");
            ArrayList<PhotoInfo> saved = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("list");
            if (saved != null && !saved.isEmpty()) setImgs(saved);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ImageName", ImageName);
        outState.putSerializable("list", list);
    }

    private TextView textPrice;

    /**
     * Built once by setAlertPic and shown again on each press of the add button.
     */
    private Dialog alertPic;

    private EditText editContent;

    private LinearLayout lvScroll;

    private TextView textSelectNum;

    /**
     * The header and footer are both added before getData sets the adapter; older ListView
     * versions reject addFooterView once an adapter is set.
     */
    private void initView() {

        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);

        pListView = (PullListView) findViewById(R.id.mListView);

        View headView = LayoutInflater.from(this).inflate(R.layout.goods_return_header, null);
        pListView.addHeaderView(headView);

        View footView = LayoutInflater.from(this).inflate(R.layout.goods_return_footer, null);
        textPrice = (TextView) footView.findViewById(R.id.price);

        footView.findViewById(R.id.btn_img).setOnClickListener(this);
        footView.findViewById(R.id.btn_camera).setOnClickListener(this);
        setAlertPic();
        
        editContent = (EditText) footView.findViewById(R.id.edit_msg);
        
        lvScroll = (LinearLayout) footView.findViewById(R.id.line_scroll);
        // One size spec shared by every thumbnail decode; its imageUrl is overwritten before each
        // decode in setImgs and onActivityResult.
        item = new ImageDownloadItem();
        item.height = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_height_large);
        item.width = getResources().getDimensionPixelOffset(R.dimen.img_select_pic_width_large);
        item.type = 0;
        textSelectNum = (TextView) footView.findViewById(R.id.text_select_num);
        footView.findViewById(R.id.btn_add).setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout lv = (LinearLayout) footView.findViewById(R.id.line_imgs);
        // Six slots is the photo cap; setImgs hides slots from list.size() up to 6, and the add,
        // gallery and camera buttons refuse when list already holds more than five.
        for (int i = 0; i < 6; i++) {
            View view = inflater.inflate(R.layout.view_img_selected_item_large, null);
            ImgPhotoLarge img = (ImgPhotoLarge) view.findViewById(R.id.img_1);
            img.btnCancle = (MyButton) view.findViewById(R.id.btn_cancle);
            img.rv = (RelativeLayout) view;
            img.btnBlock = (Button) view.findViewById(R.id.btn_block);

            img.btnBlock.setVisibility(View.GONE);
            // onClick parses this tag back with Integer.parseInt to find which slot to hide when
            // its cancel button is pressed.
            img.btnCancle.setTag(i);
            lv.addView(view);
            listImg.add(img);
        }

        // Refresh and load-more are turned off because the item list comes entirely from the
        // intent.
        pListView.setPullRefreshEnable(false);
        pListView.setPullLoadEnable(false);

        pListView.addFooterView(footView);

        markMoney = getString(R.string.mark_money);

        getData();

        // list has no initializer, so it is created here before any restore or setImgs call
        // touches it.
        if (list == null) {
            list = new ArrayList<PhotoInfo>();
        }

    }

    /**
     * Prefix placed before the formatted refund amount in textPrice.
     */
    private String markMoney = "";

    /**
     * Every item starts selected, so the first refund query and a submit without changes cover the
     * whole order. Any exception, such as missing extras, is caught and printed, leaving the
     * adapter unset.
     */
    public void getData() {
        try {
            listToBuy = (ArrayList<ShoppingCart>) getIntent().getExtras().getSerializable("shoppingcart");
            for (int i = 0; i < listToBuy.size(); i++) {
                ShoppingCart p = listToBuy.get(i);
                p.isSelected = true;
            }


            adapter = new GoodsReturnAdapter(this, listToBuy);
            pListView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * imgUrl is the upload response body; a "files" array of objects with "id" becomes a comma
     * list, e.g. files [{"id":"a"},{"id":"b"}] gives image_ids "a,b". Null or an empty string
     * skips image_ids, and a parse error is printed while the request is still sent without it.
     */
    public void getRefundGoods(String imgUrl) {
        String sUrl = IxlazaCst.HOST + "/mall/inner_order_ask_reject_good";
        Map<String, String> map = new HashMap<String, String>();

        map.put("id", this.getIntent().getStringExtra("id"));
        map.put("good_id_indexes", getJson());

        if (imgUrl != null) {
            try {
                if (imgUrl.length() > 0) {
                    JSONObject json = new JSONObject(imgUrl);
                    if (json.has("files")) {
                        JSONArray infos = json.getJSONArray("files");
                        String ds = "";
                        for (int i = 0; i < infos.length(); i++) {
                            JSONObject info = infos.getJSONObject(i);
                            ds = ds + info.getString("id") + ",";
                        }
                        // Drops the trailing comma left by the loop; an empty "files" array leaves
                        // ds empty and image_ids is sent as an empty value.
                        if (ds.endsWith(",")) {
                            ds = ds.substring(0, ds.length() - 1);
                        }
                        map.put("image_ids", ds);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // The reason is read at send time, after the worker thread has finished, not when submit
        // was pressed.
        map.put("reason", editContent.getText().toString());


        // Both callbacks remove the progress dialog that update() opened. Code 0 means the return
        // was accepted and the screen closes; any other code shows the server's message and keeps
        // the form.
        HttpUtil.newIntance().post(this, sUrl, map, new RJsonReqHandler(map) {

            @Override
            public void ReqYes(Object obj, String result) {
                removeProgressDialog();
                try {

                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {

                        showToast(R.string.goods_return_9);

                        finish();
                    } else {
                        showToast(json.getString("message"));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void ReqNo(Object obj, SPException e) {
                removeProgressDialog();

                showToast("申请退货失败");
            }

        });
    }

    /**
     * The network upload blocks, so it runs off the main thread. With no photos nothing is
     * uploaded and getRefundGoods("") is posted back to the main thread, which it treats as having
     * no images.
     */
    public void update() {

        showProgressDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A non-empty list sends the flow through httpUpload, which itself posts
                // getRefundGoods or an error toast back to the handler.
                if (list != null && list.size() > 0) {

                    httpUpload();

                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            getRefundGoods("");
                        }
                    });
                }


            }
        }).start();
    }

    /**
     * Builds a JSON array of "good_id,style_index" strings for selected items only; e.g. item 12
     * style 0 selected and item 15 deselected gives ["12,0"]. The same string feeds both the
     * refund query and the submission.
     */
    public String getJson() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < listToBuy.size(); i++) {
            ShoppingCart p = listToBuy.get(i);
            if (p.isSelected) {
                array.put(p.good_id + "," + p.style_index);
            }
        }

        return array.toString();
    }


    /**
     * Called once at creation and again after every row toggle, so the price follows the current
     * selection.
     */
    public void getRefund() {
        String json = "";

        try {
            json = URLEncoder.encode(getJson(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String sUrl = IxlazaCst.HOST + "/mall/order_refund_amount?id=" + this.getIntent().getStringExtra("id") + "&good_id_indexes=" + json;

        HashMap<String, Object> params = new HashMap<String, Object>();

        HttpUtil.newIntance().get(this, sUrl, params, new RJsonReqHandler(params) {

            public void ReqYes(Object obj, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // refund_amount is narrowed to float because paseFloat2 takes a float; a
                    // missing field or bad JSON is printed and the old price stays.
                    double money = json.getDouble("refund_amount");

                    float fMoney = (float) money;

                    textPrice.setText(markMoney + ActivityOrderConfirm.paseFloat2(fMoney));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void ReqNo(Object obj, SPException e) {
                // On failure only the progress dialog is removed; the price text is left
                // unchanged.
                removeProgressDialog();
            }
        });
    }


    /******
     * 上传选中的图片
     *****/
    private void httpUpload() {
        // Runs on the worker thread from update(). It compresses the chosen photos, sends them in
        // one multipart POST, and hands the response body to getRefundGoods on the main thread. An
        // OutOfMemoryError while compressing returns with a hint and no request sent.
        DefaultHttpClient httpClient = null;
        try {
            // 上传
            ArrayList<File> fileList;
            try {
                fileList = YlImageUtil.compressImg(list);
            } catch (OutOfMemoryError ex) {
                showToast(getResources().getString(R.string.text_topic_content_pic_to_big_hint));
                ex.printStackTrace();
                return;
            }

            httpClient = new DefaultHttpClient();

            // Reuses the application's cookie store so the upload carries the same session as the
            // other requests.
            if (IxlazaAPP.cstore != null) {
                httpClient.setCookieStore(IxlazaAPP.cstore);
            }

            HttpPost httpPost = new HttpPost(IxlazaCst.HOSTFILEUP + "/storage/upload");

            httpPost.addHeader("charset", "UTF-8");

            MultipartEntity reqEntity = new MultipartEntity();

            reqEntity.addPart("is_watermark", new StringBody("true"));

            httpPost.addHeader("User-Agent", ((IxlazaAPP) this.getApplication()).getUA());

            // Every file goes in a part named "file"; the content type follows the extension after
            // the last dot, e.g. "photo.gif" gives image/gif and "photo.jpg" gives image/jpeg.
            for (int i = 0; i < fileList.size(); i++) {
                String filePath = fileList.get(i).getAbsolutePath();
                String name = filePath.substring(filePath.lastIndexOf("/") + 1);

                String cType = name.substring(name.lastIndexOf(".") + 1);
                String contentType = "image/jpeg";

                if (cType.equals("png")) {
                    contentType = "image/png";
                }
                if (cType.equalsIgnoreCase("gif")) {
                    contentType = "image/gif";
                }
                InputStreamBody bin = new InputStreamBody(new FileInputStream(filePath), contentType, name);
                reqEntity.addPart("file", bin);
            }
            httpPost.setEntity(reqEntity);
            final HttpResponse response = httpClient.execute(httpPost);

            // Only status 200 counts as success; the body is read here on the worker thread and
            // passed to getRefundGoods on the main thread because that method reads views.
            if (response.getStatusLine().getStatusCode() == 200) {
                final String result = EntityUtils.toString(response.getEntity());

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getRefundGoods(result);
                    }
                });
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeProgressDialog();
                        showToast(getResources().getString(R.string.text_topic_content_pic_upfalse_hint) + "！");
                    }
                });
            }

        } catch (Exception e) {
            // Any exception during the upload, including file or network errors, ends in the same
            // failure toast and dialog removal on the main thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showToast(getResources().getString(R.string.text_topic_content_pic_upfalse_hint) + "！");
                    removeProgressDialog();
                }
            });
            e.printStackTrace();
        } finally {
            // Shuts down the client's connections whether the upload succeeded or threw; the null
            // check covers the early return before the client exists.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }


    /**
     * Order matters: list index i is drawn into listImg slot i by both setImgs overloads.
     */
    private ArrayList<PhotoInfo> list;
    /* 拍照图片路径 */
    private String ImageName;
    private ImageDownloadItem item;
    private ArrayList<ImgPhotoLarge> listImg = new ArrayList<ImgPhotoLarge>();

    /**
     * Appends one photo and rebinds every slot from list. list must hold fewer than six entries
     * first, since listImg has six slots and listImg.get(6) would throw.
     */
    public void setImgs(PhotoInfo p) {
        lvScroll.setVisibility(View.VISIBLE);
        list.add(p);
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo info = list.get(i);
            ImgPhotoLarge img = listImg.get(i);
            img.p = info;
            img.rv.setVisibility(View.VISIBLE);
            img.btnCancle.setOnClickListener(this);
            img.btnBlock.setOnClickListener(this);
            img.btnBlock.setTag(img);
            img.btnCancle.param1 = img;
            img.btnBlock.setVisibility(View.GONE);
            // item is shared, so its imageUrl is reset before each decode.
            item.imageUrl = info.getPath_absolute();
            Bitmap b = YlFileUtil.getBitmapFromSD(new File(info.getPath_absolute()), item);
            if (b != null) {
                img.setImageBitmap(b);
            }
        }

        // Hides slots past the last photo, e.g. three photos hide slots 3, 4 and 5.
        for (int i = list.size(); i < 6; i++) {
            ImgPhotoLarge img = listImg.get(i);
            img.rv.setVisibility(View.GONE);
        }

        // The counter shows how many are chosen and how many of six remain, e.g. two photos give 2
        // and 4.
        int state = list.size();
        textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1) + state + getResources().getString(R.string.text_topic_content_pic_part2) + (6 - state) + getResources().getString(R.string.text_topic_content_pic_part3));
    }

    /**
     * Below API 11 every path is rejected; otherwise only paths ending in lower-case ".jpg" or
     * ".png" pass, so "a.jpeg" returns false.
     */
    public boolean isImage(String path) {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return false;
        } else {
            if (path == null) {
                return false;
            } else {
                return path.endsWith(".jpg") || path.endsWith(".png");
            }

        }
    }

    /**
     * Replaces the whole selection with the picker's result, which must be non-null and hold at
     * most six entries, then rebinds slots the same way as the single-photo overload.
     */
    public void setImgs(ArrayList<PhotoInfo> listInfo) {
        lvScroll.setVisibility(View.VISIBLE);
        list.clear();
        list.addAll(listInfo);
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo info = list.get(i);
            ImgPhotoLarge img = listImg.get(i);
            img.p = info;
            img.btnBlock.setOnClickListener(this);
            img.btnBlock.setTag(img);
            img.rv.setVisibility(View.VISIBLE);
            img.btnCancle.setOnClickListener(this);
            img.btnCancle.param1 = img;
            img.btnBlock.setVisibility(View.GONE);
            item.imageUrl = info.getPath_absolute();
            Bitmap b = YlFileUtil.getBitmapFromSD(new File(info.getPath_absolute()), item);
            if (b != null) {
                img.setImageBitmap(b);
            }
        }

        for (int i = list.size(); i < 6; i++) {
            ImgPhotoLarge img = listImg.get(i);
            img.rv.setVisibility(View.GONE);
        }

        int state = list.size();
        textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1) + state + getResources().getString(R.string.text_topic_content_pic_part2) + (6 - state) + getResources().getString(R.string.text_topic_content_pic_part3));
    }

    /**
     * NONE doubles as the dialog's initial choice and as the cancelled result code, which is 0 on
     * Android.
     */
    public static final int NONE = 0;
    /* 拍照 */
    public static final int PHOTOHRAPH = 1;
    /* 缩放 */
    public static final int PHOTOZOOM = 2;
    /* 裁剪结果 */
    public static final int PHOTORESOULT = 3;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /****** 图片裁剪 ******/
    public void startPhotoZoom(Uri uri) {
        // Requests a square crop returned as a 300 by 300 bitmap in the result extras, delivered
        // under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Choice 0 opens the gallery picker with the current selection under request 100; choice 1
     * checks the camera permission and either asks for it under PERMISSION_CAMERA or opens the
     * camera, which also closes the dialog.
     */
    public void setAlertPic() {
        final String[] choose = {getResources().getString(R.string.text_xiangce), getResources().getString(R.string.text_paizhao)};
        alertPic = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.text_caozuo)).setSingleChoiceItems(choose, NONE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent picture = new Intent(ActivityGoodsReturn.this, SelectPhotoActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("photos", list);
                        picture.putExtras(b);
                        startActivityForResult(picture, 100);
                        alertPic.cancel();

                        break;
                    case 1:
                        // 调用系统照相机
                        if (!PermissionUtil.checkPermission(ActivityGoodsReturn.this, Manifest.permission.CAMERA)) {
                            PermissionUtil.requestPermission(ActivityGoodsReturn.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                        } else {
                            openCamera();
                        }
                        break;
                }
            }
        }).create();
    }

    private void openCamera() {
        // Every capture writes to its own cache file, named from the capture time.
        ImageName = getCachePath(ActivityGoodsReturn.this) + "icon" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ImageName);
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            Uri fileUri = FileProvider.getUriForFile(ActivityGoodsReturn.this, getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);//设置拍照后图片保存到文件中
        }
        startActivityForResult(intent, PHOTOHRAPH);
        alertPic.cancel();
    }

    /**
     * Same capture as openCamera but leaves the dialog alone, since it is reached from the footer
     * camera button where no dialog is showing.
     */
    private void openCamera1() {
        ImageName = getCachePath(ActivityGoodsReturn.this) + "icon" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ImageName);
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            Uri fileUri = FileProvider.getUriForFile(ActivityGoodsReturn.this, getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);//设置拍照后图片保存到文件中
        }
        startActivityForResult(intent, PHOTOHRAPH);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // A cancelled result (code 0) is dropped for every request.
        if (resultCode == NONE)
            return;

        // 拍照
        if (requestCode == PHOTOHRAPH) {

            PhotoInfo p = new PhotoInfo();
            p.path_absolute = ImageName;
            setImgs(p);

        }

        if (data == null)
            return;

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // A PHOTOZOOM result is chained straight into the crop activity.
            startPhotoZoom(data.getData());
        }
        // 处理结果
        if (requestCode == PHOTORESOULT) {
            // The cropped bitmap is written to "header.jpg" in the cache at JPEG quality 75 and
            // IxlazaAPP.SETHEADER is raised; write errors are printed and the flag is still set.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");

                try {

                    File file = new File(getCachePath(this) + "header.jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    FileOutputStream out = new FileOutputStream(file);

                    photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.close();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                IxlazaAPP.SETHEADER = true;
            }
        }

        // The picker answers with result code 30 and the full new selection under "listSec".
        if (requestCode == 100 && resultCode == 30) {
            Bundle b = data.getExtras();
            setImgs((ArrayList<PhotoInfo>) b.getSerializable("listSec"));
        }

        // BlockActivity answers with 402 and an edited PhotoInfo whose oldPath names the photo it
        // replaces; the matching slot is redrawn from the new path.
        if (requestCode == 401 && resultCode == 402) {
            if (data == null) {
                return;
            }
            try {
                Bundle b = data.getExtras();
                PhotoInfo p2 = (PhotoInfo) b.getSerializable("photoInfo");
                for (int i = 0; i < listImg.size(); i++) {
                    ImgPhotoLarge img = listImg.get(i);
                    if (img.p != null && img.p.path_absolute.equals(p2.oldPath)) {
                        img.p = p2;
                        img.rv.setVisibility(View.VISIBLE);
                        img.btnCancle.setOnClickListener(this);
                        img.btnBlock.setOnClickListener(this);
                        img.btnBlock.setTag(img);
                        img.btnCancle.param1 = img;
                        img.btnBlock.setVisibility(View.GONE);
                        item.imageUrl = p2.getPath_absolute();
                        Bitmap b2 = YlFileUtil.getBitmapFromSD(new File(img.p.getPath_absolute()), item);
                        if (b2 != null) {
                            img.setImageBitmap(b2);
                        }

                    }
                }

                // The list entry with the old path also takes the new path, keeping list and the
                // slots in step for the upload.
                for (int i = 0; i < list.size(); i++) {
                    PhotoInfo p = list.get(i);
                    if (p.path_absolute.equals(p2.oldPath)) {
                        p.oldPath = p2.oldPath;
                        p.path_absolute = p2.path_absolute;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The superclass sees the result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:

                finish();

                break;
            case R.id.btn_add:
                // More than five means all six slots are already used.
                if (list.size() > 5) {
                    showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                    return;
                }
                alertPic.show();
                break;
            case R.id.btn_update:


                // The reason must have at least two characters after trimming.
                int cot = editContent.getText().toString().trim().length();
                if (cot < 2) {
                    showToast(R.string.goods_return_7);
                    return;
                }


                try {
                    // At least one item must stay selected; getJson only lists selected items.
                    JSONArray arr = new JSONArray(getJson());
                    if (arr.length() == 0) {
                        showToast(R.string.goods_return_8);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                update();

                break;

            // A row tap flips both the check view and its ShoppingCart flag so the two stay in
            // step, then re-queries the refund amount for the new selection.
            case R.id.lv_parent:

                try {
                    View vSelected = view.findViewById(R.id.img_selected);
                    ShoppingCart p = (ShoppingCart) vSelected.getTag();
                    if (vSelected.isSelected()) {
                        vSelected.setSelected(false);
                        p.isSelected = false;
                    } else {
                        vSelected.setSelected(true);
                        p.isSelected = true;
                    }

                    getRefund();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_img: {

                if (list.size() > 5) {
                    showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                    return;
                }
                Intent picture = new Intent(this, SelectPhotoActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("photos", list);
                picture.putExtras(b);
                startActivityForResult(picture, 100);
            }
            break;
            case R.id.btn_camera: {

                if (list.size() > 5) {
                    showToast(getResources().getString(R.string.text_topic_content_pic_max_num));
                    lvScroll.setVisibility(View.VISIBLE);
                    return;
                }

                // 调用系统照相机
                if (!PermissionUtil.checkPermission(ActivityGoodsReturn.this, Manifest.permission.CAMERA)) {
                    // A separate request code makes a granted permission resume openCamera1 rather
                    // than openCamera.
                    PermissionUtil.requestPermission(ActivityGoodsReturn.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_AGAIN);
                } else {
                    openCamera1();
                }

            }
            break;

            // The slot itself is the block button's tag, set in setImgs; its photo is sent to
            // BlockActivity under request 401.
            case R.id.btn_block:
                Object obj1 = view.getTag();
                if (obj1 instanceof ImgPhotoLarge) {
                    ImgPhotoLarge img = (ImgPhotoLarge) obj1;
                    PhotoInfo p2 = img.p;
                    Intent intentCModel = new Intent(this, BlockActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("photoInfo", p2);
                    intentCModel.putExtras(b);
                    startActivityForResult(intentCModel, 401);
                }
                break;
        }

        // Any clicked MyButton is handled as a slot cancel button: its tag must parse as the slot
        // index set in initView, and param1 must hold the slot whose photo is removed from list.
        // The remaining slots are not shifted, and the counter is recomputed from the new list
        // size.
        if (view instanceof MyButton) {
            view.getParent();
            listImg.get(Integer.parseInt(view.getTag().toString())).rv.setVisibility(View.GONE);

            ImgPhotoLarge img = (ImgPhotoLarge) ((MyButton) view).param1;

            list.remove(img.p);

            int state = list.size();
            textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1) + state + getResources().getString(R.string.text_topic_content_pic_part2) + (6 - state) + getResources().getString(R.string.text_topic_content_pic_part3));
        }
    }

    /**
     * Each code tells doNext which camera path to resume once the permission is granted.
     */
    private static final int PERMISSION_CAMERA = 1002;
    private static final int PERMISSION_CAMERA_AGAIN = 1003;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant result is routed by request code to the matching camera launcher.
        doNext(requestCode, grantResults);
    }

    /**
     * An empty grant array, as when the request is interrupted, counts as denied and shows the
     * permission toast.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("请授予访问相机权限");
            }
        }
        if (requestCode == PERMISSION_CAMERA_AGAIN) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera1();
            } else {
                showToast("请授予访问相机权限");
            }
        }
    }
}
