/*
 * Binds game entries of a home grid. For each PDataBean it derives the local APK file from the
 * download URL, then sets the download icon, the status label and the marker point by whether the
 * app is installed, partly downloaded or fully downloaded. When the item's current id equals its
 * download id, it also starts a download, installs the APK or opens the app. A single shared
 * instance comes from getInstance. Progress arrives as messages on mHandler, and the isWaiting
 * flag ties the two together: it blocks new downloads from bindData until the handler sees
 * completion.
 */
package com.ixlaza.downloader.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.po.GridItemViewBean;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.view.TasksCompletedView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeGridAdapter extends GridBaseAdapter<PDataBean>
{
    private static HomeGridAdapter homeGridAdapter;
    private final static int THREAD_NUM = 4;//线程数
    private int currentDownloadID;//记录当前下载的游戏的ID
    private String pathGameName;
    private File mFilePath;//下载路径下的每个游戏的文件名
    private TextView txt_gameitem_name;
    private TextView txt_gameitem_isonline;
    private PDataBean curPDBean;
    private long downloadSpeed;//下载速度
    View newCView;

    private boolean isFirstDown = true;
    private boolean isWaiting = false;
    private boolean isPgs = false;
    private SparseArray<GridItemViewBean> pgsIDBean = new SparseArray<>();
    private int mCount = 0;
    private List<PDataBean> pDataBeans = new  ArrayList<>();

    public HomeGridAdapter(BaseActivity activity)
    {
      super(activity);
    }
    /**
     * Creates one shared adapter on first use; the activity passed on any later call is ignored,
     * so the adapter stays tied to the activity that first asked for it.
     */
    public static HomeGridAdapter getInstance(BaseActivity activity){
        if(homeGridAdapter==null){
            homeGridAdapter = new HomeGridAdapter(activity);
        }
        return homeGridAdapter;
    }

    @Override
    public View getConvertView(int position,View view, ViewGroup parent)
    {
        // A recycled view is reused only when it is a ViewGroup; anything else is replaced by a
        // freshly inflated grid item.
        if (view == null || (!(view instanceof ViewGroup)))
        {
            view = inflater.inflate(R.layout.item_gridview,parent,false);
        }
        return view;
    }

    /**
     * Sets the item whose file the handler installs when a download reports completion, so it has
     * to be set before that message arrives.
     */
    public void setPdataBean(PDataBean pdataBean){
        this.curPDBean = pdataBean;
    }

    private final int DOWN_ALL_CONUNT = 100;
    private int currentPercent = 0 , fileLength;
    private int ANIM_COUNT = 0;
    private int progressCount = 0;
    private int mPercentValue = 10;
    /**
     * Message what 1 carries the bytes received so far under "size" and the progress view in obj.
     * The percentage is size / fileLength * 100 in float arithmetic, so 512 of 2048 gives 25. What
     * -1 shows obj's text in an error toast.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            TasksCompletedView ptasksView = (TasksCompletedView)msg.obj;
            Log.i("TAG",ptasksView.toString());
            switch (msg.what){
                case 1:
                    HomeGridAdapter.this.currentPercent = msg.getData().getInt("size");
                    progressCount = (int) (((float)currentPercent / (float)fileLength) * 100);
                    Log.i("TAG","progressCount-->"+progressCount);
                    ptasksView.setProgress(progressCount);
                    // Completion needs exact equality with fileLength. The bar is hidden,
                    // isWaiting is cleared so another download may start, and curPDBean's file is
                    // installed.
                    if (currentPercent == fileLength) {
                        ptasksView.setVisibility(View.GONE);
                        isWaiting = false;
                        baseActivity.installAPK(curPDBean.getFiledown_path());
                    }
                    break;
                case -1:
                    baseActivity.showToast("错误:" + msg.obj.toString());
                    break;
            }
        }
    };
    TasksCompletedView pgbar_one;
    @Override
    public void bindData(int position, View view, final PDataBean item)
    {
        // The local target is pathGame plus the APK name derived from the download URL. It is
        // stored on the item so later install calls use the same file.
        pathGameName = BaseActivity.pathGame+"/"+baseActivity.getAPKNameStr(item.getUrl_download());
        File ff = new File(pathGameName);
        mFilePath = ff;
        item.setFiledown_path(ff);
        txt_gameitem_name = SPViewHodler.get(view,R.id.txt_gameitem_name);
        final ImageView download_img = SPViewHodler.get(view,R.id.img_gameitem_download);
        txt_gameitem_isonline = SPViewHodler.get(view,R.id.txt_gameitem_isonline);
        final ImageView point = SPViewHodler.get(view,R.id.img_item_grid_point);
        final TasksCompletedView pgbar_gameitem = SPViewHodler.get(view,R.id.pgbar_gameitem);
        Log.i("TAG","position --> "+position);
        // The first bind at position 0 (mCount 0) stores its view in newCView and raises mCount to
        // 1; later binds at position 0 then reassign the local view to that stored one.
        if (position == 0&&mCount == 1)
            view = newCView;
        if (position == 0&&mCount == position){
            newCView = view;
            mCount++;
        }

        item.getImg().isEmpty();
        txt_gameitem_name.setText(item.getName());
        // Status "0" shows the offline label and hides the download icon; any other status goes on
        // to the install and file checks.
        if ("0".equals(item.getStatus()))
        {
            txt_gameitem_isonline.setVisibility(View.VISIBLE);
            download_img.setVisibility(View.GONE);
        }
        else
        {
            txt_gameitem_isonline.setVisibility(View.GONE);
            // When openCLD returns true the item is handled as installed, and only the open flags
            // are set.
            if(!baseActivity.openCLD(item.getPackage_name(),baseActivity)){
                // A file on disk that still has download records for its URL counts as an
                // unfinished download to resume. A file without records counts as complete and
                // ready to install, and shows the marker point instead of the download icon.
                if (ff.exists())
                {
                    /*是否在下载记录，如果在就继续，否则就安装*/
                    if (baseActivity.fileService.getData(item.getUrl_download()).size() > 0)
                    {
                        item.isDownloading = true;
                        item.isDownload = true;
                        item.isInstall = false;
                    }
                    else
                    {
                        item.isInstall = true;
                        item.isDownload = false;
                        item.isDownloading = false;
                        download_img.setVisibility(View.GONE);
                        point.setVisibility(View.VISIBLE);
                        // Opening needs both a package name and a class name; if either is null or
                        // empty, isOpen stays false.
                        if(item.getPackage_name() != null&&
                                item.getClass_name() != null&&
                                    !item.getPackage_name().isEmpty()&&!item.getClass_name().isEmpty()){
                            item.isOpen = true;
                        }else{
                            item.isOpen = false;
                        }
                    }
                }
                else
                {
                    item.isDownload = true;
                    item.isInstall = false;
                    item.isDownloading = false;
                    point.setVisibility(View.GONE);
                    download_img.setVisibility(View.VISIBLE);
                }
            }else{//如果安装了
                download_img.setVisibility(View.GONE);
                item.isDownload = false;
                item.isInstall = false;
                item.isOpen = true;
                item.isFirstOpen = true;
            }
        }
        // Actions run only when current id equals download id. Current id is set to -1 at the end
        // of every bind, so each match triggers at most one action.
        if(item.getDownload_id()==item.getCurrent_id()){
            if (item.isDownload)
            {
                // isWaiting allows one download at a time; while it is set, further download
                // requests only log.
                if (!isWaiting)
                {
                    download_img.setVisibility(View.GONE);
                    pgbar_gameitem.setVisibility(View.VISIBLE);
                    // A missing or empty URL shows a toast and leaves isWaiting false, so a later
                    // bind can still start the download.
                    if(item.getUrl_download()!=null&&!item.getUrl_download().isEmpty()){
                        isWaiting = true;
                        Log.i("TAG","==="+pgbar_gameitem.toString());
                        pgbar_gameitem.setVisibility(View.VISIBLE);
                        downloadRquest(item.getUrl_download(),baseActivity.mFile,pgbar_gameitem);
                        Log.i("TAG","URL---"+item.getUrl_download());
                    }else{
                        baseActivity.showToast("下载地址为空");
                    }
            }else{
                    Log.i("TAG","等待中...");
            }
        }
        else if(item.isInstall){
                Log.i("TAG","Filedown_path---"+item.getFiledown_path());
                baseActivity.installAPK(item.getFiledown_path());
        }else if(item.isOpen){
                baseActivity.openAPP(item.getPackage_name(),item.getClass_name());
                // isFirstOpen is set true in the installed branch above, and there opening also
                // hides the marker point.
                if(item.isFirstOpen)point.setVisibility(View.GONE);
            }
            else{
                Log.i("TAG","未上线");
            }
        }
        item.setCurrent_id(-1);//重置
        // Every bind appends, so the same item is added again each time its cell is rebound.
        pDataBeans.add(item);
    }
    private void downloadRquest(final String path, final File pathFile, final TasksCompletedView pgbar_one){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("TAG","path--->>"+path);
            }
        }).start();
    }

    public void clickStartDown(PDataBean item) {
    }

}
