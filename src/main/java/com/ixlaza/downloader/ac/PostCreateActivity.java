/*
 * Lets the user compose a topic post for a group, with a title, a body, up to six photos and an
 * optional video card built from a pasted link. Photos come from a picker screen, the camera or an
 * edit screen reached per photo, and they are kept in the `list` field. Six pre-inflated `listImg`
 * slots mirror that list: slot i shows `list.get(i)` and slots past the list size are hidden.
 * Submitting starts a worker thread. When photos are attached, `httpUpload` compresses them and
 * sends them as one multipart request, and its response reaches `getCreate` on the main thread
 * through `handler`. `getCreate` checks the text and posts to `/topic/create`. A draft is kept in
 * app values under "FieldUser"/"create_history": `getCache` restores it at start-up, `isSaveDraft`
 * writes it on leaving, and a successful post or a discard clears it.
 */
package com.ixlaza.downloader.ac;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.dialog.MoveTopicAlert;
import com.ixlaza.downloader.po.Community;
import com.ixlaza.downloader.po.PostDraftBean;
import com.ixlaza.downloader.po.Share66PlayLink;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.Emoji;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.StringUtil;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.CircularProgressView;
import com.ixlaza.util.PermissionUtil;
import com.selrivio.model.topic.Group;
import com.selrivio.model.topic.Topic;
import com.selrivio.upload.localphoto.bean.PhotoInfo;
import com.selrivio.util.CheckResult;
import com.selrivio.util.DoResult;
import com.selrivio.util.YlFileUtil;
import com.selrivio.util.YlImageUtil;
import com.selrivio.util.YlStrUtil;
import com.selrivio.util.bitmap.ImageDownloadItem;
import com.selrivio.view.ImgPhotoLarge;
import com.selrivio.view.MyButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostCreateActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "PostCreateActivity";
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * NONE is also compared with `resultCode` in `onActivityResult`. Its value 0 equals
     * `Activity.RESULT_CANCELED`, so any cancelled child screen returns there before any handling.
     */
    public static final int NONE = 0;
    /**
     * Request code for the camera capture. `onActivityResult` tests the literal 1, which has the
     * same value.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    /**
     * Request code for a gallery result that is passed on to cropping. The crop result comes back
     * under PHOTORESOULT.
     */
    public static final int PHOTOZOOM = 2;// 缩放
    public static final int PHOTORESOULT = 3;// 结果
    /**
     * On a GROUP result, `group` is replaced from the returned extras and `initView` runs again.
     */
    public static final int GROUP = 4;// 选择小组
    private EditText editContent;
    private EditText editTitle;
    /**
     * Created in `initView`, so `initView` must run before any submit reaches `getCreate`.
     */
    private HttpUtil mAbHttpUtil = null;
    private LinearLayout lvScroll;
    /**
     * Full path of the file the camera is told to write. `openCamera` and `openCamera1` set it
     * before launching the capture, and `onActivityResult` reads it back for request 1 to build
     * the new PhotoInfo.
     */
    private String ImageName;
    /**
     * Photos chosen for the post, in display order. The click handlers refuse to add more once the
     * size is above 5, which keeps it at six at most to match the six slots. The same list is
     * handed to the picker screen and saved into drafts.
     */
    private ArrayList<PhotoInfo> list;
    /**
     * The six preview slots built in `initView`. Each slot holds its PhotoInfo in `p`, its root
     * layout in `rv`, and its remove and edit buttons.
     */
    private ArrayList<ImgPhotoLarge> listImg;
    /**
     * Starts as the intent's "group" extra. It can then be replaced by a restored draft, by
     * `setCurrentCommunity` or by a GROUP result. `getCreate` sends its id, and `btn_edit` refuses
     * the ids "hot" and "latest".
     */
    public Group group = null;
    private TextView tv_group_name;
    /**
     * Chooser between gallery and camera, built in `setAlertPic` and shown by `btn_add`.
     */
    private Dialog alertPic;
    private ScrollView scroll;
    private TextView textSelectNum;
    private RelativeLayout card;
    private ImageView video_img;
    private TextView video_title;
    private TextView video_content;
    /**
     * Created when the activity is constructed on the main thread. The upload thread posts every
     * UI change and the `getCreate` call through it.
     */
    private Handler handler = new Handler();
    /**
     * Shared decode settings for every thumbnail. Its size is fixed in `initView`, and `imageUrl`
     * is overwritten before each `getBitmapFromSD` call.
     */
    private ImageDownloadItem item;
    private static final String TYPE_SELECT = "select";
    /**
     * Bottom sheet for entering a video link, built in `initPopWindow`. Its submit button is
     * handled in `onClick`.
     */
    private Dialog alertConfirm;
    private EditText link;
    /**
     * Last video record parsed from the share API or restored from a draft. It is used in a post
     * or a draft only while `card` is visible, so hiding the card leaves this value in place
     * without sending it.
     */
    private Share66PlayLink share66PlayLink = null;
    private IxlazaAPP app;
    private MoveTopicAlert moveTopicAlert;
    private Button submit;
    private CircularProgressView loading;
    private TextView line_link;
    private ImageView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_create);
        setHiddenActionBar(true);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        app = (IxlazaAPP) getApplication();

        moveTopicAlert = new MoveTopicAlert(this, 2);

        editContent = (EditText) findViewById(R.id.edit_content);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_group_name.setOnClickListener(this);
        editTitle = (EditText) findViewById(R.id.edit_title);
        line_link = (TextView) findViewById(R.id.line_link);
        line_link.setOnClickListener(this);

        card = (RelativeLayout) findViewById(R.id.card);
        video_img = (ImageView) findViewById(R.id.video_img);
        video_title = (TextView) findViewById(R.id.video_title);
        video_content = (TextView) findViewById(R.id.video_content);
        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        // The launching intent must carry a Serializable Group under "group". Without extras, or
        // without that key, the next lines fail before the screen is built.
        group = (Group) this.getIntent().getExtras().getSerializable("group");
        tv_group_name.setText(group.getTitle());
        // The order matters. `getCache` can call `setImgs`, which needs `list`, `listImg`,
        // `lvScroll` and `textSelectNum` from `initView`. `getCache` also overwrites `group` and
        // the group label set just above.
        initView();
        initPopWindow();
        getCache();
    }

    /**
     * Builds the link-entry sheet once and keeps `submit`, `loading` and `link` as fields.
     * `get66PlayData` later uses `submit` and `loading` to reset the button.
     */
    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_66play_link, null);
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        loading = (CircularProgressView) view.findViewById(R.id.loading);
        link = (EditText) view.findViewById(R.id.link);
        alertConfirm = new Dialog(this, R.style.dialog_normal);
        alertConfirm.setContentView(view);
        alertConfirm.getWindow().setBackgroundDrawableResource(
                R.color.transparent);
        Window window = alertConfirm.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popWindow_animation);
        // Full-width, content-height window pinned to the bottom, which makes the dialog appear as
        // a bottom sheet with the slide animation style.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置显示位置
        window.setAttributes(wl);
    }

    /**
     * `files` is the raw body of the upload response, or "" when no photos were attached. Each
     * rejection below removes the progress dialog shown by `btn_edit` and returns without sending
     * anything.
     */
    public void getCreate(String files) {
        Log.i("fileJson", files);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("group_id", group.getId());

        String title = editTitle.getText().toString();
        title = StringUtil.replaceBlank(title);
        String content = editContent.getText().toString();
        content = StringUtil.replaceBlank(content);

        // `a` is the emoji count and `b` is the measured title length. The title is rejected when
        // `b - a < 2`: for example b = 3 and a = 2 gives 1, which is rejected, while b = 4 and a =
        // 2 gives 2, which passes.
        int a = Emoji.isContainsEmoji(title);
        int b = YlStrUtil.getLength(title);
        if (b - a < 2) {
            showToast("标题请输入至少1个汉字,2个表情或字符");
            this.removeProgressDialog();
            return;
        }
        // Upper bound on the same length measure as the lower check. A title measuring 51 is
        // rejected.
        if (YlStrUtil.getLength(title) > 50) {
            showToast(getResources().getString(
                    R.string.text_topic_title_format_hint2));
            this.removeProgressDialog();
            return;
        }

        // The content has already had blanks replaced. If nothing is left, for example for input
        // made only of spaces and line breaks, the post is refused.
        if (StringUtil.replaceBlank(content).length() < 1) {
            showToast(getResources().getString(
                    R.string.text_topic_content_format_hint1)
                    + "！");
            this.removeProgressDialog();
            return;
        }

        // Content is capped at 1000 by the same length measure used for the title.
        if (YlStrUtil.getLength(content) > 1000) {
            showToast(getResources().getString(
                    R.string.text_topic_content_format_hint2));
            this.removeProgressDialog();
            return;
        }

        // The response must be an object whose "files" array holds objects with an "id". The ids
        // are joined with commas, and the trailing comma is cut. For example, ids 7 and 9 give
        // "7,9," and then "7,9". A body that fails to parse this way ends here with a toast, and
        // no post is made.
        try {
            if (!"".equals(files)) {
                JSONObject fileJson = new JSONObject(files);
                JSONArray image_urls = fileJson.getJSONArray("files");
                String image_ids = "";
                for (int i = 0; i < image_urls.length(); i++) {
                    JSONObject c = image_urls.getJSONObject(i);
                    image_ids += c.getString("id") + ",";
                }
                // With an empty "files" array `image_ids` stays "", and "" is still sent as
                // `image_ids`.
                if (image_ids.endsWith(",")) {
                    image_ids = image_ids.substring(0, image_ids.length() - 1);
                }
                params.put("image_ids", image_ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("请输入规范的标题");
            this.removeProgressDialog();
            return;
        }

        params.put("title", title);
        params.put("content", content);
        // Video fields are sent only while the card is shown and a record exists. A card closed
        // with `cancel` is left out even though `share66PlayLink` still holds the earlier record.
        if (card.getVisibility() == View.VISIBLE) {
            if (share66PlayLink != null) {
                params.put("display_name", share66PlayLink.getDisplay_name());
                params.put("summary", share66PlayLink.getSummary());
                params.put("video_url", share66PlayLink.getUrl());
                params.put("create_at", share66PlayLink.getCreate_at());
                params.put("image_url", share66PlayLink.getImage().url);
            }
        }

        // Asynchronous POST. The progress dialog stays up until one of the two callbacks removes
        // it.
        mAbHttpUtil.post(this, IxlazaCst.HOST + "/topic/create",
                params, new RJsonReqHandler(params) {

                    @Override
                    public void ReqYes(Object context, String respnse) {
                        removeProgressDialog();
                        CheckResult.deal(respnse, PostCreateActivity.this,
                                new DoResult() {

                                    @Override
                                    public void deal(String s) {
                                        // On a body that `CheckResult` passes on, the JSON is read
                                        // for "message", "code" and "topic". Any missing field
                                        // throws into the catch below, so the activity stays open
                                        // and the draft is not cleared.
                                        try {
                                            JSONObject j = new JSONObject(s);
                                            String msg = j.getString("message");
                                            j = new JSONObject(s);
                                            String code = j.getString("code");

                                            Gson gson = new Gson();
                                            Type listType = new TypeToken<Topic>() {
                                            }.getType();
                                            Topic topic = gson
                                                    .fromJson(new JSONObject(s)
                                                            .getString("topic"),
                                                            listType);
                                            // Result code 300 tells the caller a topic was
                                            // created. The saved draft is then emptied, so the
                                            // next open starts blank.
                                            setResult(300);
                                            app.setVal("FieldUser",
                                                    "create_history", "");
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });
                    }

                    @Override
                    public void ReqNo(Object context, SPException strMsg) {
                        removeProgressDialog();
                        showToast(strMsg.getMessage());
                    }
                });

    }

    /**
     * Wires the screen's buttons and builds the photo slots. It also runs again after a GROUP
     * result, which inflates another set of slots each time it runs.
     */
    public void initView() {
        mAbHttpUtil = HttpUtil.newIntance();
        scroll = (ScrollView) findViewById(R.id.scroll);
        findViewById(R.id.btn_return).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.line_pic).setOnClickListener(this);
        LinearLayout line_imgs = (LinearLayout) findViewById(R.id.line_imgs);
        findViewById(R.id.line_camera).setOnClickListener(this);
        textSelectNum = (TextView) findViewById(R.id.text_select_num);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // Thumbnails decode to a square using the large pick height for both width and height.
        item = new ImageDownloadItem();
        item.height = this.getResources().getDimensionPixelOffset(
                R.dimen.img_select_pic_height_large);
        item.width = this.getResources().getDimensionPixelOffset(
                R.dimen.img_select_pic_height_large);
        item.type = 0;

        listImg = new ArrayList<ImgPhotoLarge>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The count 6 here is the slot limit that `setImgs`, the count text and the "size > 5"
        // checks all assume. Changing it means changing every one of those places together.
        for (int i = 0; i < 6; i++) {
            View v = inflater.inflate(R.layout.view_img_selected_item_large,
                    null);
            ImgPhotoLarge im = (ImgPhotoLarge) v.findViewById(R.id.img_1);
            im.btnCancle = (MyButton) v.findViewById(R.id.btn_cancle);
            im.rv = (RelativeLayout) v;
            im.btnBlock = (Button) v.findViewById(R.id.btn_block);
            line_imgs.addView(v);
            listImg.add(im);
        }
        // `list` is created only once, so running `initView` again keeps the current selection.
        if (list == null) {
            list = new ArrayList<PhotoInfo>();
        }

        lvScroll = (LinearLayout) findViewById(R.id.line_scroll);
        setAlertPic();
        EditText edit_content = (EditText) findViewById(R.id.edit_content);
        // On focus the hint is moved into the view's tag and cleared. On losing focus it is put
        // back from the tag. Focus always comes before blur, so the tag is set before it is read.
        edit_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText edit_content = (EditText) view;
                if (hasFocus) {
                    edit_content.setTag(edit_content.getHint().toString());
                    edit_content.setHint("");
                } else {
                    edit_content.setHint(edit_content.getTag().toString());
                }
                // Each focus change or tap on the inputs scrolls the form back to the top.
                scroll.scrollTo(0, 0);
            }
        });
        edit_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (lvScroll.getVisibility() == View.VISIBLE) {
                }
                scroll.scrollTo(0, 0);
            }
        });
        EditText edit_title = (EditText) findViewById(R.id.edit_title);
        edit_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (lvScroll.getVisibility() == View.VISIBLE) {
                }
                scroll.scrollTo(0, 0);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == NONE) {
            return;
        }
        // The camera returns its photo through the file at `ImageName` rather than through `data`.
        // That is why it is handled before the `data` null check below.
        if (requestCode == 1) {
            PhotoInfo p = new PhotoInfo();
            p.path_absolute = ImageName;
            setImgs(p);
        }
        // 读取相册缩放图片
        if (data == null) {
            return;
        }
        // The gallery result's URI goes to the crop screen, and its answer comes back as
        // PHOTORESOULT.
        if (requestCode == this.PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }
        // 处理结果
        if (requestCode == this.PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The crop intent was sent with "return-data" true, so the cropped image arrives
                // as a Bitmap under "data".
                Bitmap photo = extras.getParcelable("data");

                try {
                    // The cropped bitmap is written to header.jpg in the cache path, and
                    // IxlazaAPP.SETHEADER is raised for other screens.
                    File f = new File(getCachePath(this) + "header.jpg");
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(f);
                    // Written as JPEG at quality 75. A write failure is only logged, and SETHEADER
                    // is still set afterwards.
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IxlazaAPP.SETHEADER = true;
            }

        }

        if (requestCode == this.GROUP) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                group = (Group) extras.getSerializable("group");
                // Running the view setup again does not touch `list`. It rebuilds the slots and
                // listeners for the new group.
                initView();
            }
        }
        // Request 100 is the picker screen. Result 30 carries the whole new selection in
        // "listSec", which replaces `list` through the list form of `setImgs`.
        if (requestCode == 100) {
            if (resultCode == 30) {
                ArrayList<PhotoInfo> listSec = (ArrayList<PhotoInfo>) data
                        .getExtras().getSerializable("listSec");
                setImgs(listSec);
            }
        }
        // Request 401 is the per-photo edit screen. Result 402 returns the edited PhotoInfo, whose
        // `oldPath` is the path it had before editing. Slots and list entries still holding that
        // old path are moved to the new one. For example, a slot at "/a.jpg" with a returned
        // oldPath "/a.jpg" and path_absolute "/b.jpg" now shows "/b.jpg".
        if (requestCode == 401) {
            if (resultCode == 402 && data != null) {
                try {
                    Bundle b = data.getExtras();

                    PhotoInfo p = (PhotoInfo) b.getSerializable("photoInfo");

                    for (int i = 0; i < listImg.size(); i++) {
                        ImgPhotoLarge im = listImg.get(i);
                        if (im.p == null) {
                            continue;
                        }
                        if (im.p.path_absolute.equals(p.oldPath)) {
                            // The slot takes the returned object itself, while the matching `list`
                            // entry below is updated field by field.
                            im.p = p;
                            im.rv.setVisibility(View.VISIBLE);
                            im.btnCancle.setOnClickListener(PostCreateActivity.this);
                            im.btnBlock.setOnClickListener(PostCreateActivity.this);
                            im.btnBlock.setTag(im);
                            im.btnCancle.param1 = im;
                            item.imageUrl = p.getPath_absolute();
                            Bitmap bm = YlFileUtil.getBitmapFromSD(new File(im.p.getPath_absolute()), item);
                            if (bm != null) {
                                im.setImageBitmap(bm);
                            }
                        }
                    }
                    // Keeps `list`, which is what gets uploaded and saved, in step with the slots.
                    // Otherwise the pre-edit file would be sent.
                    for(int i = 0; i < list.size(); i++) {
                        PhotoInfo temp = list.get(i);
                        if(temp.path_absolute.equals(p.oldPath)) {
                            temp.oldPath = p.oldPath;
                            temp.path_absolute = p.path_absolute;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Called last, after this class has handled every request code above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends one photo and redraws every slot from index 0. After the add the list must hold six
     * or fewer, or `listImg.get(i)` runs past the six slots. The camera entry points keep to this
     * by refusing when the size is above 5.
     */
    public void setImgs(PhotoInfo p) {
        lvScroll.setVisibility(View.VISIBLE);
        list.add(p);
        for (int i = 0; i < list.size(); i++) {
            PhotoInfo pp = list.get(i);
            ImgPhotoLarge im = listImg.get(i);
            im.p = pp;
            im.rv.setVisibility(View.VISIBLE);
            im.btnCancle.setOnClickListener(PostCreateActivity.this);
            im.btnBlock.setOnClickListener(PostCreateActivity.this);
            im.btnBlock.setTag(im);
            im.btnCancle.param1 = im;
            // The edit button is shown only for paths the extension check treats as images.
            im.btnBlock.setVisibility(isImage(pp.path_absolute) ? View.VISIBLE : View.GONE);
            item.imageUrl = pp.getPath_absolute();
            Bitmap bm = YlFileUtil.getBitmapFromSD(new File(pp
                    .getPath_absolute()), item);
            if (bm != null) {
                im.setImageBitmap(bm);
            }
        }
        // Hides the slots past the list. With 4 photos, slots 4 and 5 are hidden.
        for (int i = list.size(); i < 6; i++) {
            ImgPhotoLarge im = listImg.get(i);
            im.rv.setVisibility(View.GONE);
        }

        // Count text is part1 + selected + part2 + remaining + part3. With 2 photos that reads
        // part1, 2, part2, 4, part3.
        int num = list.size();
        textSelectNum.setText(getResources().getString(
                R.string.text_topic_content_pic_part1)
                + num
                + getResources().getString(
                R.string.text_topic_content_pic_part2)
                + (6 - num)
                + getResources().getString(
                R.string.text_topic_content_pic_part3));
        if (list.size() > 0) {
            lvScroll.setVisibility(View.VISIBLE);
        } else {
            lvScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false on SDK versions below 11 or for a null path. Otherwise it does a
     * case-sensitive suffix test, so "x.jpg" is true and "x.JPG" or "x.jpeg" are false.
     */
    public boolean isImage(String imgPath) {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            return false;
        }
        if (imgPath == null) {
            return false;
        }
        return imgPath.endsWith(".jpg") || imgPath.endsWith(".png");
    }

    /**
     * Photos whose files no longer exist are collected first and removed afterwards, because
     * removing inside the for-each would throw ConcurrentModificationException. This also removes
     * them from the caller's list. If none survive, this.list is emptied and the panel is hidden.
     */
    public void setImgs(List<PhotoInfo> list) {
        List<PhotoInfo> temp = new ArrayList<>();
        for (PhotoInfo p : list) {
            File f = new File(p.getPath_absolute());
            if (!f.exists()) {
                temp.add(p);
            }
        }
        for (PhotoInfo p : temp) {
            list.remove(p);
        }
        temp.clear();

        // When at least one photo survives, it replaces `this.list` and the slots are redrawn as
        // in the single-photo form of `setImgs`. Here each slot image also gets this activity as
        // its click listener.
        if (list.size() > 0) {
            lvScroll.setVisibility(View.VISIBLE);
            this.list.clear();
            this.list.addAll(list);

            for (int i = 0; i < this.list.size(); i++) {
                PhotoInfo pp = this.list.get(i);
                ImgPhotoLarge im = listImg.get(i);
                im.p = pp;
                im.btnBlock.setOnClickListener(PostCreateActivity.this);
                im.btnBlock.setTag(im);
                im.rv.setVisibility(View.VISIBLE);
                im.btnCancle.setOnClickListener(PostCreateActivity.this);
                im.setOnClickListener(PostCreateActivity.this);
                im.btnCancle.param1 = im;
                im.btnBlock.setVisibility(isImage(pp.path_absolute) ? View.VISIBLE : View.GONE);
                item.imageUrl = pp.getPath_absolute();
                Bitmap bm = YlFileUtil.getBitmapFromSD(new File(pp
                        .getPath_absolute()), item);
                if (bm != null) {
                    im.setImageBitmap(bm);
                }
            }
            // Same hiding of trailing slots. The count below uses the filtered size.
            for (int i = this.list.size(); i < 6; i++) {
                ImgPhotoLarge im = listImg.get(i);
                im.rv.setVisibility(View.GONE);
            }

            int num = this.list.size();
            textSelectNum.setText(getResources().getString(
                    R.string.text_topic_content_pic_part1)
                    + num
                    + getResources().getString(
                    R.string.text_topic_content_pic_part2)
                    + (6 - num)
                    + getResources().getString(
                    R.string.text_topic_content_pic_part3));
            if (this.list.size() > 0) {
                lvScroll.setVisibility(View.VISIBLE);
            } else {
                lvScroll.setVisibility(View.GONE);
            }
        } else {
            this.list.clear();
            lvScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 300 by 300 pixels, returned inline as a Bitmap
     * because of "return-data". The answer arrives as PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, this.PHOTORESOULT);
    }

    /**
     * Runs on the worker thread started by `btn_edit`, and every UI change goes through `handler`.
     * It compresses all of `list`, sends one multipart POST with the app's shared cookie store and
     * User-Agent, and on HTTP 200 passes the body to `getCreate`. Any other status, or any
     * exception, shows the upload-failure toast and removes the dialog. The connection manager is
     * shut down in every case.
     */
    private void httpUpload() {
        DefaultHttpClient httpclient = null;
        try {
            ArrayList<File> i_list;

            try {
                // Running out of memory while compressing is caught separately from other errors.
                // It gets its own "picture too big" toast, and nothing is sent.
                i_list = YlImageUtil.compressImg(list);
            } catch (OutOfMemoryError e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeProgressDialog();
                        showToast(getResources().getString(
                                R.string.text_topic_content_pic_to_big_hint));
                    }
                });
                e.printStackTrace();
                return;
            }

            httpclient = new DefaultHttpClient();
            if (IxlazaAPP.cstore != null) {
                httpclient.setCookieStore(IxlazaAPP.cstore);
            }
            HttpPost post = new HttpPost(IxlazaCst.HOSTFILEUP + "/storage/upload");
            post.addHeader("charset", "UTF-8");

            MultipartEntity mpEntity = new MultipartEntity();
            // Tells the storage endpoint not to watermark, sent as the text "false" in the
            // "is_watermark" part.
            StringBody waterMark = new StringBody("false");
            mpEntity.addPart("is_watermark", waterMark);
            String ua = ((IxlazaAPP) getApplication()).getUA();
            post.addHeader("User-Agent", ua);
            for (int i = 0; i < i_list.size(); i++) {

                File file2 = i_list.get(i);

                String fileName = file2.getAbsolutePath();
                String mycont = file2.getAbsolutePath();

                // Takes the file name after the last "/" and the extension after the last ".". A
                // name with no dot yields the whole name as the extension, which then falls to
                // image/jpeg.
                mycont = mycont.substring(mycont.lastIndexOf("/") + 1);
                String mytp = mycont.substring(mycont.lastIndexOf(".") + 1);
                String type = "image/jpeg";
                // The MIME type is chosen from the extension. "png" must be lowercase while "gif"
                // matches in any case, so "x.PNG" is sent as image/jpeg and "x.GIF" as image/gif.
                if (mytp.equals("png")) {
                    type = "image/png";
                }
                if (mytp.equalsIgnoreCase("gif")) {
                    type = "image/gif";
                }

                ContentBody cbFile = new InputStreamBody(
                        new FileInputStream(fileName), type, mycont);

                // Every image goes under the same part name "file", one part per compressed file,
                // in list order.
                mpEntity.addPart("file", cbFile);
            }

            post.setEntity(mpEntity);
            HttpResponse response;
            response = httpclient.execute(post);
            // Only status 200 counts as success. The body is read here, on the worker thread,
            // before being handed to the main thread.
            if (response.getStatusLine().getStatusCode() == 200) {
                final String result = EntityUtils.toString(response
                        .getEntity());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        getCreate(result);
                    }
                });

            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeProgressDialog();
                        showToast(getResources()
                                .getString(
                                        R.string.text_topic_content_pic_upfalse_hint)
                                + "！");
                    }
                });

            }
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    showToast(getResources().getString(
                            R.string.text_topic_content_pic_upfalse_hint)
                            + "！");
                    removeProgressDialog();

                }
            });

            e.printStackTrace();
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Permission request codes. CHECK_PERMISSION resumes with `openCamera` and CHECK_PERMISSION1
     * with `openCamera1` in `doNext`.
     */
    public static final int CHECK_PERMISSION1 = 1003;
    private static final int CHECK_PERMISSION = 1002;

    /**
     * Single click dispatcher for the screen, the slots and the link sheet. After the switch, any
     * MyButton click, which is a slot's remove button, is also handled below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving with any title, content, photo or visible card asks about saving a draft.
            // Otherwise the stored draft is cleared and the screen closes. The values are trimmed
            // first, so whitespace alone counts as empty.
            case R.id.btn_return:
                String title = editTitle.getText().toString().trim();
                String content = editContent.getText().toString().trim();
                if (!content.isEmpty() || (list != null && list.size() > 0) || !title.isEmpty() || card.getVisibility() == View.VISIBLE) {
                    isSaveDraft(title, content);
                } else {
                    app.setVal("FieldUser", "create_history", "");
                    finish();
                }
                break;
            case R.id.btn_add:
                // A size above 5 means all six slots are used, so the chooser is not shown.
                if (list.size() > 5) {
                    showToast(getResources().getString(
                            R.string.text_topic_content_pic_max_num));
                    break;
                }
                alertPic.show();
                break;
            case R.id.btn_edit:
                // The pseudo-groups with ids "hot" and "latest" cannot take posts, so a real group
                // must be picked first.
                if (group.id.equals("hot") || group.id.equals("latest")) {
                    showToast("请选择小组");
                    break;
                }
                // The dialog shown here is removed by `getCreate` or by the failure paths in
                // `httpUpload`. With photos, the thread uploads first. Without photos,
                // `getCreate("")` is posted to the main thread because it reads and changes views.
                showProgressDialog();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            httpUpload();
                        } else {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    getCreate("");
                                }
                            });
                        }
                    }
                }).start();
                break;
            case R.id.line_pic:
                if (list.size() > 0) {
                    lvScroll.setVisibility(View.VISIBLE);
                }
                if (list.size() > 5) {
                    showToast(getResources().getString(
                            R.string.text_topic_content_pic_max_num));
                    break;
                }
                // The current list goes to the picker so it can show what is already chosen. Its
                // answer is handled as request 100.
                Intent intent = new Intent(this, SelectPhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", list);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                break;
            case R.id.line_camera:
                if (list.size() > 5) {
                    showToast(getResources().getString(
                            R.string.text_topic_content_pic_max_num));
                    lvScroll.setVisibility(View.VISIBLE);
                    break;
                }
                // The camera opens only once CAMERA permission is held. Otherwise permission is
                // requested and `doNext` opens the camera after a grant.
                if (!PermissionUtil.checkPermission(
                        this, Manifest.permission.CAMERA)) {
                    PermissionUtil.requestPermission(this,
                            new String[] {Manifest.permission.CAMERA},
                            CHECK_PERMISSION);
                } else {
                    openCamera();
                }
                break;
            case R.id.cancel:
                // Only hides the card. Because `getCreate` and `isSaveDraft` check visibility, a
                // hidden card is neither posted nor saved.
                card.setVisibility(View.GONE);
                break;
            case R.id.line_link:
                alertConfirm.show();
                break;
            case R.id.tv_group_name:
                moveTopicAlert.show("");

                break;
            case R.id.submit:
                // First `vfLink` checks that the text holds a web URL, then `vf66PlayLink` checks
                // the host. The video id is the text three characters past the last "id". For
                // example, ".../video/id/123" skips "id/" and gives "123". If the text ends in
                // "id", the index passes the end, `Math.min` caps it at the length, and the id is
                // "". If there is no "id", `lastIndexOf` gives -1 and the id starts at character
                // 2.
                if (vfLink()) {
                    if (vf66PlayLink()) {
                        // The button label is cleared while the spinner runs. `get66PlayData`
                        // restores it in every outcome.
                        submit.setText("");
                        loading.setVisibility(View.VISIBLE);
                        loading.startAnimation();
                        int index = link.getText().toString().trim().lastIndexOf("id") + 3;
                        String videoId = link.getText().toString().trim().substring(
                                Math.min(index, link.getText().toString().trim().length()));
                        // The extracted id is appended to a fixed share-API query, so any other
                        // text in the pasted link is ignored.
                        get66PlayData("http://www.66play.com/api/sso/sinapi?url=http://www.66play.com/Home/share/video/id/" + videoId);
                    } else {
                        showToast("请输入已授权的网址");
                    }
                } else {
                    showToast("请输入正确的网址");
                }
                break;

            case R.id.btn_block:
                // The tag is the slot, set when `setImgs` filled it. Its photo goes to the edit
                // screen, and the result comes back as request 401.
                Object o = v.getTag();
                if (o instanceof ImgPhotoLarge) {
                    ImgPhotoLarge im = (ImgPhotoLarge) o;
                    PhotoInfo p = im.p;
                    Intent it = new Intent(PostCreateActivity.this, BlockActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("photoInfo", p);
                    it.putExtras(b);
                    startActivityForResult(it, 401);
                    // jump to edit pic activity
                }
                break;
        }
        // The slot's root layout is two parents up from the remove button and is hidden. Its photo
        // is dropped from `list`. The remaining slots are not moved up, but the next `setImgs`
        // redraws from slot 0.
        if (v instanceof MyButton) {
            RelativeLayout rv = (RelativeLayout) v.getParent().getParent();
            rv.setVisibility(View.GONE);
            ImgPhotoLarge im = (ImgPhotoLarge) ((MyButton) v).param1;
            list.remove(im.p);
            textSelectNum.setText(getResources().getString(R.string.text_topic_content_pic_part1)
                    + list.size() + getResources().getString(R.string.text_topic_content_pic_part2)
                    + (6 - list.size()) + getResources().getString(R.string.text_topic_content_pic_part3));
            if (list.size() > 0) {
                lvScroll.setVisibility(View.VISIBLE);
            } else {
                lvScroll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a unique file name from the cache path, the current milliseconds and "icon.jpg", and
     * keeps it in `ImageName`. Up to Android M a file URI is passed. On later versions the file is
     * shared through a FileProvider whose authority is the package name plus ".provider". The
     * result comes back as PHOTOHRAPH.
     */
    private void openCamera() {
        ImageName = getCachePath(PostCreateActivity.this)
                + System.currentTimeMillis() + "icon" + ".jpg";
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ImageName);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", file));
        }
        startActivityForResult(intentCamera, PHOTOHRAPH);
    }

    /**
     * Same as `openCamera`, but also closes the chooser dialog it was reached from.
     */
    private void openCamera1() {
        ImageName = getCachePath(PostCreateActivity.this)
                + System.currentTimeMillis() + "icon" + ".jpg";
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(ImageName);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", file));
        }
        startActivityForResult(intentCamera, PHOTOHRAPH);
        alertPic.cancel();
    }

    /**
     * Chooser whose two items, gallery then camera, act on tap. The gallery item opens the same
     * picker as `line_pic` with request 100. The camera item checks permission under
     * CHECK_PERMISSION1, so a later grant comes back to `openCamera1`. The size limit is checked
     * by `btn_add` before this dialog is shown.
     */
    public void setAlertPic() {
        final String[] items = new String[]{
                getResources().getString(R.string.text_xiangce),
                getResources().getString(R.string.text_paizhao)};
        alertPic = new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(R.string.text_caozuo))
                .setSingleChoiceItems(items, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                switch (which) {
                                    case 0:
                                        Intent intent = new Intent(
                                                PostCreateActivity.this,
                                                SelectPhotoActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("photos",
                                                list);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent,
                                                100);
                                        alertPic.cancel();
                                        break;
                                    case 1:

                                        if (!PermissionUtil.checkPermission(PostCreateActivity.this,
                                                Manifest.permission.CAMERA)) {
                                            PermissionUtil.requestPermission(
                                                    PostCreateActivity.this,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    CHECK_PERMISSION1);
                                        } else {
                                            openCamera1();
                                        }

                                        break;

                                }
                            }
                        }).create();

    }

    @Override
    public void onBackPressed() {
        // When the photo panel is showing, back hides it instead of leaving the screen.
        if (lvScroll.getVisibility() == View.VISIBLE) {
            lvScroll.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoft() {
        // Needs a focused view, since the window token is taken from `getCurrentFocus()`.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Puts the text into a throwaway TextView and asks Linkify for web URLs. It is true when at
     * least one is found, so "abc" fails and text containing a domain passes.
     */
    private boolean vfLink() {
        String text = link.getText().toString().trim();
        TextView view = new TextView(this);
        view.setText(text);
        return Linkify.addLinks(view, Linkify.WEB_URLS);
    }

    /**
     * Plain substring test on the trimmed text, so the host may appear anywhere in it.
     */
    private boolean vf66PlayLink() {
        String url = link.getText().toString().trim();
        if (url.contains("www.66play.com")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the video record with an empty parameter map. On success the sheet is closed first,
     * then the record is parsed. The card is shown only when `display_name` is non-empty. A
     * missing field, a missing image or a parse error falls into the catch, which shows the
     * failure toast and hides the card. The `finally` block resets the button either way.
     */
    private void get66PlayData(String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        HttpUtil.newIntance().get(this, url,
                params, new RJsonReqHandler(params) {

                    @Override
                    public void ReqYes(Object context, String respnse) {
                        try {
                            alertConfirm.cancel();
                            share66PlayLink = (Share66PlayLink) Json
                                    .StringToObj(respnse, Share66PlayLink.class);
                            if (share66PlayLink != null && !share66PlayLink.getDisplay_name().isEmpty()) {
                                card.setVisibility(View.VISIBLE);
                                ImageDisplayTools.displayImage(share66PlayLink.getImage().url,
                                        video_img);
                                video_title.setText(share66PlayLink.getDisplay_name());
                                video_content.setText(share66PlayLink.getSummary());
                            } else {
                                showToast(R.string.request_failed);
                                card.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.request_failed);
                            card.setVisibility(View.GONE);
                        } finally {
                            submit.setText(getString(R.string.btn_submit));
                            loading.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void ReqNo(Object context, SPException strMsg) {
                        showToast(R.string.request_failed);
                        submit.setText(getString(R.string.btn_submit));
                        loading.setVisibility(View.GONE);
                        card.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Back and Home take the same draft-or-close path as the return button. The method returns
     * false for every key, including Menu, which is handled as a no-op.
     */
    @Override
    public boolean onKeyDown(int keyboard, KeyEvent event) {
        String title = editTitle.getText().toString().trim();
        String content = editContent.getText().toString().trim();
        switch (keyboard) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                if (!content.isEmpty() || (list != null && list.size() > 0) || !title.isEmpty() || card.getVisibility() == View.VISIBLE) {
                    isSaveDraft(title, content);
                } else {
                    app.setVal("FieldUser", "create_history", "");
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
        }
        return false;
    }

    /**
     * Reads the saved draft JSON. When it parses to a draft, it replaces the intent's group with
     * the saved id and title and refills the text. Photos go through `setImgs(List)`, which drops
     * files that no longer exist. A saved link redraws the card.
     */
    private void getCache() {
        String json = app.getVal("FieldUser", "create_history");
        PostDraftBean draft = Json.StringToObj(json, PostDraftBean.class);
        if (draft != null) {
            Group group = new Group();
            group.setId(draft.getGroupId());
            group.setTitle(draft.getGroupTitle());
            this.group = group;
            tv_group_name.setText(this.group.getTitle());
            editTitle.setText(draft.getTitle());
            editContent.setText(draft.getContent());
            if (draft.getUrl() != null && draft.getUrl().size() > 0) {
                setImgs(draft.getUrl());
            }
            if (draft.getLink() != null) {
                share66PlayLink = draft.getLink();
                card.setVisibility(View.VISIBLE);
                ImageDisplayTools.displayImage(share66PlayLink.getImage().url,
                        video_img);
                video_title.setText(share66PlayLink.getDisplay_name());
                video_content.setText(share66PlayLink.getSummary());
            }
        }
    }

    /**
     * The first listener saves the draft and the second discards it, and both close the screen.
     * Saving reuses any stored draft object, so fields not set here carry over. The title and
     * content are the trimmed values taken when the prompt was opened.
     */
    private void isSaveDraft(final String title, final String content) {
        DialogShowUtil.showWrongDialog(this, "提示", "是否保存至草稿",
                getString(R.string.text_cancel), getString(R.string.text_queding),
                true, new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        String json = app.getVal("FieldUser", "create_history");
                        PostDraftBean draft = Json.StringToObj(json, PostDraftBean.class);
                        if (draft == null) {
                            draft = new PostDraftBean();
                        }
                        draft.setGroupId(group.getId());
                        draft.setGroupTitle(group.getTitle());
                        // If nothing is left to save, `draft` is set to null, and the
                        // serialization of that null is what gets stored.
                        if (content.isEmpty() && (list == null || list.size() <= 0) && title.isEmpty() && card.getVisibility() != View.VISIBLE) {
                            draft = null;
                        } else {
                            draft.setTitle(title);
                            draft.setContent(content);
                            // The video record is stored only while the card is visible. A closed
                            // card clears the link in the saved draft.
                            if (card.getVisibility() == View.VISIBLE) {
                                draft.setLink(share66PlayLink);
                            } else {
                                draft.setLink(null);
                            }
                            draft.setUrl(list);
                        }

                        app.setVal("FieldUser", "create_history", Json.ObjToString(draft));
                        sDialog.dismissWithAnimation();
                        finish();
                    }
                }, new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Discarding stores an empty string under the draft key, so `getCache`
                        // restores nothing next time.
                        app.setVal("FieldUser", "create_history", "");
                        finish();
                    }
                });
    }

    /**
     * Replaces the target group with a new Group built from the community's id and title, and
     * updates the label first.
     */
    public void setCurrentCommunity(Community community) {
        tv_group_name.setText(community.getTitle());
        Group group = new Group();
        group.setId(community.getId());
        group.setTitle(community.getTitle());
        this.group = group;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Only the first grant result is read, because one permission is requested each time. An empty
     * result array counts as a denial and shows the permission toast.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == CHECK_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 允许权限
                // 调用拍照程序
                openCamera();
            } else {
                showToast("请授予访问相机权限");
            }
        } else if (requestCode == CHECK_PERMISSION1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 允许权限
                // 调用拍照程序
                openCamera1();
            } else {
                showToast("请授予访问相机权限");
            }
        }
    }
}
