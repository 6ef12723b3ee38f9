/*
 * Shows a list of game entries in a grid and decides, for each item, whether it is offline,
 * downloadable, part-downloaded, ready to install or openable. The decision uses the stored
 * download record, the APK file on disk and whether the package opens. getView keeps view holders
 * in a SparseArray keyed by download id and tags each row view with its position. A row whose
 * download id equals its current id starts a download, and isGoOn lets one row with a stored
 * partial record resume. downloadRquest runs a FileDownloader on a background thread that posts
 * sizes to mHandler. The handler finds the row by its position tag, updates its ProcessView and
 * the status bar notification, and installs the APK once the size reaches the file length. The
 * loader, length and percent fields are shared by every download this adapter starts.
 */
package com.ixlaza.downloader.adapter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.ac.HomeActivity;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.thread.DownloadProgressListener;
import com.ixlaza.downloader.thread.FileDownloader;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.ixlaza.downloader.view.HomeGridView;
import com.ixlaza.downloader.view.ProcessView;

import java.io.File;
import java.util.List;

public class HomeGameAdapter extends BaseAdapter {
    public List<PDataBean> data;
    private Context context;
    private BaseActivity baseActivity;
    private HomeGridView mGridView;
    /**
     * Thread count handed to every FileDownloader this adapter creates.
     */
    private static final int THREAD_NUM = 4;
    private FileDownloader loader;
    /**
     * Set on the download thread from loader.getFileSize() and read on the handler thread to
     * compute the percentage, so a second download overwrites the first one's length.
     */
    private int fileLength;
    private int currentPercent = 0;
    private int progressCountF = 0;
    private float progressCount = 0;
    private PDataBean curPDBean;
    private String pathGameName;
    int mCount;
    GameViewHolder gameViewHolder;
    /**
     * Holders keyed by download id rather than position; getView stores the current holder under
     * the bound item's id on every call.
     */
    SparseArray<GameViewHolder> gameHolders = new SparseArray<>();

    public HomeGameAdapter(List<PDataBean> data, Context context, HomeGridView gridView) {
        this.data = data;
        this.context = context;
        baseActivity = (BaseActivity) context;
        this.mGridView=gridView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        try {
            // A fresh holder is filled only when a view is inflated; for a recycled view it is
            // replaced by the cached one.
            gameViewHolder = new GameViewHolder();
            if (convertView != null) {
                // A recycled view carries the position it was last bound to as an Integer tag, and
                // that position's download id finds the holder made when the view was inflated.
                int viewTag = (int) convertView.getTag();
                gameViewHolder=gameHolders.get(data.get(viewTag).getDownload_id());
                // Retagging with the new position lets mHandler's findViewWithTag(itemPosition)
                // reach this row during progress updates.
                convertView.setTag(i);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, viewGroup, false);
                gameViewHolder.layout_left = (RelativeLayout) convertView.findViewById(R.id.layout_left);
                gameViewHolder.txt_gameitem_name_l = (TextView) convertView.findViewById(R.id.txt_gameitem_name);
                gameViewHolder.img_item_download_l = (ImageView) convertView.findViewById(R.id.img_gameitem_download);
                gameViewHolder.txt_gameitem_isonline_l = (TextView) convertView.findViewById(R.id.txt_gameitem_isonline);
                gameViewHolder.img_point_l = (ImageView) convertView.findViewById(R.id.img_item_grid_point);
                gameViewHolder.pgbar_gameitem_l = (ProcessView) convertView.findViewById(R.id.pgbar_gameitem);
                gameViewHolder.img_item_delete = (ImageView) convertView.findViewById(R.id.img_gameitem_delete);
                convertView.setTag(i);
            }

            gameHolders.put(data.get(i).getDownload_id(), gameViewHolder);
            //判断游戏是否存在
            pathGameName = baseActivity.pathGame + "/" + baseActivity.getAPKNameStr(data.get(i).getUrl_download());
            final File file = new File(pathGameName);
            data.get(i).setFiledown_path(file);

            convertView.findViewById(R.id.img_gameitem_delete).setVisibility(View.GONE);
            setDeleteImgClick(gameViewHolder.img_item_delete, (PDataBean) getItem(i), file);

            //显示图片
            if (data.get(i).getImg().isEmpty()) {
                gameViewHolder.pgbar_gameitem_l.setImageResource(R.drawable.ic_launchers);
            } else {
                ImageDisplayTools.displayImage(data.get(i).getImg(), gameViewHolder.pgbar_gameitem_l);
            }
            gameViewHolder.txt_gameitem_name_l.setText(data.get(i).getName());
            //判断游戏状态
            if ("0".equals(data.get(i).getStatus())) {
                gameViewHolder.pgbar_gameitem_l.setMsking(true);
                gameViewHolder.txt_gameitem_isonline_l.setVisibility(View.VISIBLE);
                gameViewHolder.img_item_download_l.setVisibility(View.GONE);
            } else {
                gameViewHolder.txt_gameitem_isonline_l.setVisibility(View.GONE);
                // When openCLD reports false the game is not treated as installed, so the state
                // comes from the file and the download records.
                if (!baseActivity.openCLD(data.get(i).getPackage_name(), baseActivity)) {
                    if (file.exists()) {
                            // An existing file that still has download records is a partial
                            // download and is shown masked as downloading. A file without records
                            // is a finished APK waiting to be installed.
                            if (baseActivity.fileService.getData(data.get(i).getUrl_download()).size() > 0) {
                                gameViewHolder.pgbar_gameitem_l.setMsking(true);
                                data.get(i).setIsDownloading(true);
                                data.get(i).setIsDownload(false);
                                data.get(i).setIsInstall(false);
                            } else {
                                data.get(i).setIsInstall(true);
                                data.get(i).setIsDownload(false);
                                data.get(i).setIsDownloading(false);
                                gameViewHolder.img_item_download_l.setVisibility(View.GONE);
                                gameViewHolder.img_point_l.setVisibility(View.VISIBLE);

                                // Without both a package name and a class name the icon stays
                                // masked and the item is marked as not openable.
                                if (null == data.get(i).getPackage_name() || null == data.get(i).getClass_name()
                                        || data.get(i).getPackage_name().isEmpty()
                                        || data.get(i).getClass_name().isEmpty()) {
                                    data.get(i).setIsOpen(false);
                                    gameViewHolder.pgbar_gameitem_l.setMsking(true);
                                } else {
                                    gameViewHolder.pgbar_gameitem_l.setMsking(false);
                                    data.get(i).setIsOpen(true);
                                    gameViewHolder.pgbar_gameitem_l.setVisibility(View.VISIBLE);
                                }
                            }
                    } else {
                        // With no file on disk the item returns to the downloadable state, and any
                        // stored record for the URL is deleted so the resume branch below cannot
                        // pick it up.
                        data.get(i).setIsDownload(true);
                        data.get(i).setIsInstall(false);
                        data.get(i).setIsDownloading(false);
                        gameViewHolder.img_point_l.setVisibility(View.GONE);
                        gameViewHolder.pgbar_gameitem_l.setMsking(true);
                        gameViewHolder.pgbar_gameitem_l.done();
                        baseActivity.fileService.delete(data.get(i).getUrl_download());
                        gameViewHolder.img_item_download_l.setVisibility(View.VISIBLE);
                    }
                } else {
                    gameViewHolder.img_item_download_l.setVisibility(View.GONE);
                    gameViewHolder.pgbar_gameitem_l.setMsking(false);
                    gameViewHolder.pgbar_gameitem_l.setVisibility(View.VISIBLE);
                    data.get(i).setIsDownload(false);
                    data.get(i).setIsInstall(false);
                    data.get(i).setIsOpen(true);
                    data.get(i).setIsFirstOpen(true);
                }
            }
            // Matching ids mark the item the user selected. current_id is reset to -1 afterwards,
            // so a later redraw does not start the download again.
            if (data.get(i).getDownload_id() == data.get(i).getCurrent_id()) {
                if (data.get(i).isDownload) {
                    // isWaiting is set by mHandler on the first progress message and cleared on
                    // completion or on a -1 size, so a new download is refused while one is
                    // reporting progress.
                    if (baseActivity.isWaiting) {
                        baseActivity.showToast("等待中...");
                    } else {
                        if (data.get(i).getUrl_download() != null && !data.get(i).getUrl_download().isEmpty()) {
                            data.get(i).setIsDownloading(true);
                            data.get(i).setIsDownload(false);
                            gameViewHolder.pgbar_gameitem_l.setVisibility(View.VISIBLE);
                            downloadRquest(data.get(i).getUrl_download(), baseActivity.mFile, i);
                        } else {
                            baseActivity.showToast("下载地址为空");
                        }
                    }
                }
                data.get(i).setCurrent_id(-1);
                isGoOn = false;

            } else {
                // Rows with stored records resume only while isGoOn is true, and it is cleared
                // after the first one, so each setting resumes at most one row.
                if (baseActivity.fileService.getData(data.get(i).getUrl_download()).size() > 0) {
                    if (isGoOn) {
                        gameViewHolder.pgbar_gameitem_l.setVisibility(View.VISIBLE);
                        downloadRquest(data.get(i).getUrl_download(), baseActivity.mFile, i);
                        data.get(i).setIsDownloading(true);
                        data.get(i).setIsDownload(false);

                        isGoOn = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while binding shows its message and still returns the view as far as it
            // was filled.
            baseActivity.showToast("错误：" + e.getMessage());
        }
        return convertView;
    }

    /**
     * Views of one grid cell, looked up once when the cell is inflated.
     */
    public class GameViewHolder {
        RelativeLayout layout_left;
        TextView txt_gameitem_name_l, txt_gameitem_isonline_l;
        ImageView img_item_download_l, img_point_l,img_item_delete;
        ProcessView pgbar_gameitem_l;
    }

    public boolean status = false;

    /**
     * Only records the flag in status.
     */
    public void updateWobbleStatus(boolean statu) {
        this.status = statu;
    }

    private void setDeleteImgClick(ImageView imgClick, final PDataBean pDataBean, final File file) {
        imgClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation names the game. Accepting it leads to uninstallGameApk for this
                // same bean.
                dialog(baseActivity.getString(R.string.uninstall_game_title), "确认要卸载" + pDataBean.getName() + "吗？", pDataBean);
            }
        });
    }

    /**
     * 卸载确认窗口
     */
    private void dialog(String title, String width, final PDataBean pDataBean) {
        DialogShowUtil.showWrongDialog(baseActivity,
                "卸载游戏",
                width,
                baseActivity.getString(R.string.text_cancel),
                baseActivity.getString(R.string.text_queding),
                true, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // The system uninstall screen is started first, and the dialog is
                            // dismissed afterwards.
                            uninstallGameApk(pDataBean);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
    }

    /**
     * 卸载游戏APK
     */
    private void uninstallGameApk(PDataBean pDataBean) {
        //通过Intent卸载APK
        Intent unInstallIntent = new Intent();
        unInstallIntent.setAction(Intent.ACTION_DELETE);
        // ACTION_DELETE takes the app to remove from a "package:" URI built from the bean's
        // package name.
        unInstallIntent.setData(Uri.parse("package:" + pDataBean.getPackage_name()));
        baseActivity.startActivity(unInstallIntent);
    }

    /**
     * gameVH is the item position. FileDownloader passes it back through onDownloadSize, and it
     * travels to the handler as msg.arg1.
     */
    private void downloadRquest(final String path, final File saveDir, final int gameVH) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because getFileSize and download do network and file
                // work. loader and fileLength are fields, so starting another download replaces
                // them.
                loader = new FileDownloader((HomeActivity) baseActivity, path, saveDir, THREAD_NUM);
                fileLength = loader.getFileSize();
                try {

                    // Each reported size becomes a what=1 message, because only the handler's
                    // thread may touch the grid views.
                    loader.download(new DownloadProgressListener() {

                        @Override
                        public void onDownloadSize(int size, int gameVH) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = gameVH;
                            msg.getData().putInt("size", size);
                            Log.i("TAG","SIZE----"+size);
                            mHandler.sendMessage(msg);
                        }
                    }, gameVH);
                } catch (Exception e) {
                    // Any failure in download is sent as a what=-1 message carrying the exception
                    // text in obj.
                    mHandler.obtainMessage(-1, e.getMessage()).sendToTarget();
                }
            }

        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                ProcessView pgbar_gameitem_l=null;
                ImageView img_item_download_l=null,img_point_l=null;

                // Position of the downloading item, used both as the view tag to find and as the
                // index into data.
                int itemPosition=msg.arg1;

                switch (msg.what) {
                    case -1:
                        baseActivity.showToast("错误:" + msg.obj.toString());
                        break;
                    case 1:
                        baseActivity.isWaiting = true;
                        currentPercent = msg.getData().getInt("size");

                        // For example, 500000 bytes of a 2000000-byte file gives 25.0. This is
                        // float division, so a zero length yields infinity or NaN rather than an
                        // exception.
                        progressCount = ((float) currentPercent / (float) fileLength) * 100;
                        notification();

                        // 更新进度
                        View view=mGridView.findViewWithTag(itemPosition);
                        if(null!=view){
                            pgbar_gameitem_l=(ProcessView)view.findViewById(R.id.pgbar_gameitem);
                            img_item_download_l=(ImageView)view.findViewById(R.id.img_gameitem_download);
                            img_point_l=(ImageView)view.findViewById(R.id.img_item_grid_point);
                            if(!pgbar_gameitem_l.isMsk&&null!=pgbar_gameitem_l){
                                pgbar_gameitem_l.setMsking(true);
                            }
                            if(pgbar_gameitem_l.getVisibility()==View.GONE){
                                pgbar_gameitem_l.setVisibility(View.VISIBLE);
                            }
                            if(img_item_download_l.getVisibility()==View.VISIBLE){
                                img_item_download_l.setVisibility(View.GONE);
                            }
                            pgbar_gameitem_l.setProgress(progressCount);
                        }

                        // Completion is detected by exact equality with the file length. The
                        // notifications and the static fileDLoader are cleared, waiting ends, and
                        // the APK path saved in getView is installed.
                        if (currentPercent == fileLength) {
                            //安装游戏
                            ((HomeActivity)context).mNotifiManager.cancelAll();
                            FileDownloader.fileDLoader = null;
                            baseActivity.isWaiting = false;
                            if (null!=pgbar_gameitem_l) {
                                pgbar_gameitem_l.setMsking(false);
                                img_item_download_l.setVisibility(View.GONE);
                                img_point_l.setVisibility(View.VISIBLE);
                            }
                            baseActivity.installAPK(data.get(itemPosition).getFiledown_path());
                        } else if (currentPercent == -1&&null!=pgbar_gameitem_l) {
                            baseActivity.isWaiting = false;
                            pgbar_gameitem_l.setMsking(true);
                            img_item_download_l.setVisibility(View.VISIBLE);
                            img_point_l.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                // Errors from missing views or an out-of-range position are only logged, so one
                // bad message does not stop the later updates.
                Log.e("TAG", "HomeGameAdapter.handleMessage error");
            }

        }
    };

    /**
     * Sets the shared RemoteViews progress bar from raw byte counts and the text from the
     * truncated percentage. It then posts both a freshly built notification and HomeActivity's
     * mNotification, each under id 100.
     */
    private void notification() {
        //更新状态栏上的下载进度信息
        ((HomeActivity)context).romoteViews.setProgressBar(R.id.download_progressbar, fileLength,
                currentPercent, false);
        ((HomeActivity)context).romoteViews.setTextViewText(R.id.download_progress_text, (int) progressCount + "%");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知的构造器
        Notification.Builder builder = new Notification.Builder(context);
        // 点击启动通知,跳转页面
        Intent intent = new Intent();
        // Tapping the notification launches the named launcher activity in a new task, or brings
        // its existing task forward.
        ComponentName cn = new ComponentName("com.ixlaza.downloader", "com.ixlaza.downloader.ac.MainActivity1");
        intent.setComponent(cn);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);//设置意图
        // 构造
        Notification notification = builder.getNotification();
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentView = ((HomeActivity)context).romoteViews;
        nm.notify(100, notification);

        //改变通知状态栏
        ((HomeActivity)context).mNotification.contentView = ((HomeActivity)context).romoteViews;
        ((HomeActivity)context).mNotifiManager.notify(100, ((HomeActivity)context).mNotification);
    }

    public void setPdataBean(PDataBean curPDBean) {
        this.curPDBean = curPDBean;
    }

    //是否继续下载
    public boolean isGoOn = false;
}
