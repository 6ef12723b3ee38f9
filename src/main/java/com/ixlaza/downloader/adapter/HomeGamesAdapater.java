/*
 * Binds a list of games to rows that show an icon, a name, a progress bar and two action buttons.
 * Each row's state comes from the game's listing status, whether its package is installed, the
 * download manager's records and whether the downloaded file exists. getView reuses a cached
 * ViewHolder, calls setData to work out the state through checkStatus and draw the matching
 * buttons, then attaches click listeners that check the state again when tapped. Downloads report
 * through DownloadRequestCallBack, which drives a ThreadProgress animation thread and a shared
 * notification with id 100 whose views live on the fragment.
 */
package com.ixlaza.downloader.adapter;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.download.DownloadGameUrl;
import com.ixlaza.downloader.download.DownloadInfo;
import com.ixlaza.downloader.download.DownloadManager;
import com.ixlaza.downloader.download.DownloadService;
import com.ixlaza.downloader.download.XutilsDB;
import com.ixlaza.downloader.fragment.FragmentPageGame;
import com.ixlaza.downloader.po.PDataBean;
import com.ixlaza.downloader.sliding.SlidingFragmentActivity;
import com.ixlaza.downloader.util.CLNetCheckUtil;
import com.ixlaza.downloader.util.DialogShowUtil;
import com.ixlaza.downloader.util.SdCardTools;
import com.ixlaza.downloader.util.image.ImageDisplayTools;

import java.io.File;
import java.util.List;

public class HomeGamesAdapater extends BaseAdapter {
    private Context context;
    private DbUtils db;
    public List<PDataBean> listData;
    private XutilsDB xdb;
    private FragmentPageGame fragment;
    // 退出时间
    private long exitTime = 0;
    /**
     * Shared manager from DownloadService, built with the application context; its record count
     * and per-id records decide the download states returned by checkStatus.
     */
    private DownloadManager downloadManager;

    public HomeGamesAdapater(Context context, List<PDataBean> listData,
            DbUtils db, FragmentPageGame fragment) {
        this.context = context;
        this.listData = listData;
        this.db = db;
        this.fragment = fragment;
        xdb = new XutilsDB();
        downloadManager = DownloadService.getDownloadManager(this.context
                .getApplicationContext());
    }

    /**
     * Swaps in a new backing list as given and redraws; getCount treats a null list as empty.
     */
    public void notifyDataSetChanged(List<PDataBean> listData) {
        this.listData = listData;
        exitTime = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so an adapter built before data
        // arrives draws nothing instead of failing.
        if (listData != null && listData.size() > 0) {
            return listData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so position must be below getCount.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored in the view's tag so recycled rows
            // skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.games_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PDataBean bean = listData.get(position);
        // Records which game this row now shows; isBound compares it with a callback's game so
        // progress from a download started on an earlier binding does not paint a recycled row.
        holder.bean = bean;
        File url_download = setData(position, holder, bean);
        setOnClick(holder, position, bean, url_download);
        // FragmentPageGame.gameStatus holds a download URL marked for automatic start; when the
        // row with that URL is drawn the download starts once, and the marker is reset to "-1" so
        // later redraws do not start it again.
        if (FragmentPageGame.gameStatus.equals(bean.getUrl_download())) {
            downLoadApk(holder, bean);
            FragmentPageGame.gameStatus = "-1";
        }

        return convertView;
    }

    private File setData(int position, ViewHolder holder, PDataBean bean) {

        String img = bean.getImg();
        // Image paths without "http" are treated as relative and prefixed with the fixed API host.
        if (!img.contains("http")) {
            img = "http://api.downloader.example" + img;
        }
        ImageDisplayTools.displayImage(img, holder.gameIcon);
        holder.gameName.setText(bean.getName());
        File filePath = DownloadGameUrl.getGameFile(context,
                bean.getUrl_download());
        // The local path is stored on the list item because deleteGame, downLoadApk,
        // continueDownLoadApk and the success callback all read it back from the bean.
        listData.get(position).setFiledown_path(filePath);
        int status = checkStatus(bean, filePath);
        // Example: a listed game that is not installed, has no manager record and no file on disk
        // gives 5, so the row shows the download button with empty progress.
        switch (status) {
        case 1:
            ganmeNoShelvesUI(holder);
            break;
        case 2:
            installedUI(holder);
            break;
        case 3:
            noInstalledUI(holder);
            break;
        case 4:
            undoneDownLoadApkUI(holder);// 暂停
            setPauseProgress(holder, bean);
            break;
        case 5:
            downLoadApkUI(holder);
            break;
        case 6:
            presentDownLoadApkUI(holder);
            setPauseProgress(holder, bean);
            // A running record gets a fresh callback bound to this holder on every draw, which
            // reattaches progress updates to the view currently showing the game.
            continueDownLoadApk(holder, bean);
            break;
        default:
            break;
        }

        return filePath;
    }

    /**
     * Returns 1 delisted, 2 installed, 3 downloaded but not installed, 4 unfinished download, 5
     * not downloaded, 6 downloading. Checks run in that order, so delisting wins over installation
     * and installation wins over any download record or file; the bean's status must parse as an
     * int or parseInt throws.
     */
    public int checkStatus(PDataBean bean, File filePath) {
        int status = 0;
        // 判断是否下架
        if (Integer.parseInt(bean.getStatus()) == 0) {
            status = 1;// 游戏已下架
            return status;
        }
        // 查看游戏是否已经安装
        if (checkApkExist(context, bean.getPackage_name())) {
            status = 2;// 游戏已安装
            return status;
        }

        // With no records at all the per-id lookup is skipped and only the file on disk decides
        // between 3 and 5.
        if (downloadManager.getDownloadInfoListCount() <= 0) {
            status = fileExists(filePath);
            return status;
        }
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(String
                .valueOf(bean.getDownload_id()));
        if (downloadInfo == null) {
            status = fileExists(filePath);
            return status;
        }

        // A record with status 1 counts as running; any other record counts as unfinished, giving
        // the continue button.
        if (downloadInfo.getStatus() == 1L) {
            status = 6;// 正在下载
        } else {
            status = 4;// 下载未完成
        }
        return status;
    }

    /**
     * Any existing file at the path counts as downloaded, whatever its size.
     */
    private int fileExists(File filePath) {
        int status;
        if (filePath.exists()) {
            status = 3;// 游戏没有安装
        } else {
            status = 5;// 没有下载
        }
        return status;
    }

    /*
     * 游戏下架
     */
    private void ganmeNoShelvesUI(ViewHolder holder) {
        // Delisted games hide both buttons, leaving only icon and name.
        holder.operatingLayout.setVisibility(View.GONE);
        holder.updateLayout.setVisibility(View.GONE);
    }

    /*
     * 没有安装
     */
    private void noInstalledUI(ViewHolder holder) {
        // Downloaded but not installed: the main button installs and the second button deletes the
        // file.
        holder.progress.setProgress(0);
        holder.pBTxt.setText("");
        holder.updateLayout.setVisibility(View.VISIBLE);
        holder.operatingLayout.setVisibility(View.VISIBLE);
        holder.operatingIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game__installation));
        holder.operatingTxt.setText(context
                .getString(R.string.home_game_installed_txt));
        holder.updateIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game_uninstall));
        holder.updateTxt.setText(context.getString(R.string.home_game_delete_txt));
    }

    /*
     * 正在下载
     */
    private void presentDownLoadApkUI(ViewHolder holder) {
        // Downloading: the main button pauses and the delete button is hidden.
        holder.updateLayout.setVisibility(View.GONE);
        holder.operatingLayout.setVisibility(View.VISIBLE);
        holder.operatingIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game_pause));
        holder.operatingTxt.setText(context
                .getString(R.string.home_game_pause_txt));
    }

    /*
     * 没有下载
     */
    private void downLoadApkUI(ViewHolder holder) {
        // Not downloaded: the main button starts a download and the percentage text is cleared and
        // hidden.
        holder.updateLayout.setVisibility(View.GONE);
        holder.operatingLayout.setVisibility(View.VISIBLE);
        holder.operatingIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game_download));
        holder.operatingTxt.setText(context
                .getString(R.string.home_game_download_txt));
        holder.progress.setProgress(0);
        holder.pBTxt.setText("");
        holder.pBTxt.setVisibility(View.GONE);
    }

    /*
     * 下载未完成
     */
    private void undoneDownLoadApkUI(ViewHolder holder) {
        // Unfinished: the main button continues and the delete button stays available.
        holder.updateLayout.setVisibility(View.VISIBLE);
        holder.operatingLayout.setVisibility(View.VISIBLE);
        holder.operatingIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game__continue));
        holder.operatingTxt.setText(context
                .getString(R.string.home_game_continue_txt));
        holder.updateIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game_uninstall));
        holder.updateTxt.setText(context.getString(R.string.home_game_delete_txt));
    }

    /*
     * 游戏已安装
     */
    private void installedUI(ViewHolder holder) {
        // Installed: the main button uninstalls and the delete button is hidden.
        holder.progress.setProgress(0);
        holder.pBTxt.setText("");
        holder.updateLayout.setVisibility(View.GONE);
        holder.operatingLayout.setVisibility(View.VISIBLE);
        holder.operatingIV.setImageDrawable(context.getResources().getDrawable(
                R.drawable.home_game_uninstall));
        holder.operatingTxt.setText(context
                .getString(R.string.home_game_uninstall_txt));
    }

    private void setOnClick(final ViewHolder holder, final int position,
            final PDataBean pBean, final File path) {

        // Listeners are set again on every getView, replacing those left by the recycled row, and
        // capture this row's bean and path.
        updateGameClick(holder, pBean, path);
        operatingClick(holder, pBean, path);
    }

    /*
     * 游戏状态 点击
     */
    private void operatingClick(final ViewHolder holder, final PDataBean pBean,
            final File path) {
        holder.operatingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The state is worked out again at tap time rather than taken from the draw, so a
                // download that finished or stopped since the row was drawn leads to the right
                // action.
                int status = checkStatus(pBean, path);
                switch (status) {
                case 2:// 卸载
                    // The uninstall title matters: showDialog treats any title other than the
                    // delete title as an uninstall request.
                    showDialog(context
                            .getString(R.string.uninstall_game_title), "确认要卸载"
                            + pBean.getName() + "吗？", pBean, holder);
                    break;
                case 3:// 安装
                    installAPK(path);
                    break;
                case 4:// 下载
                    // States 4 and 5 go through checkNetWork, which passes the state back to
                    // choose between resuming and a fresh download.
                    checkNetWork(holder, pBean, 4);
                    break;
                case 5:// 下载
                    checkNetWork(holder, pBean, 5);
                    break;
                case 6:// 暂停下载
                    pauseDownLoadApk(holder, pBean);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /*
     * 根据数据库中数据设置进度
     */
    private void setPauseProgress(ViewHolder holder, PDataBean bean) {
        // Restores the bar from the stored record: for example 512 of 2048 bytes gives 25 by
        // integer division, so the bar is set to 250 on the 0–1000 scale ThreadProgress also uses,
        // and the text shows 25%.
        if (downloadManager.getDownloadInfoListCount() > 0) {
            DownloadInfo downloadInfo = downloadManager.getDownloadInfo(String
                    .valueOf(bean.getDownload_id()));
            // A zero file length shows 0% instead of dividing by zero.
            if (downloadInfo.getFileLength() > 0) {
                long current = downloadInfo.getProgress();
                long total = downloadInfo.getFileLength();
                int progress = (int) (current * 100 / total);
                holder.progress.setProgress(progress * 10);// 重新设置进度
                holder.pBTxt.setVisibility(View.VISIBLE);
                holder.pBTxt.setText(progress + "%");
            } else {
                holder.progress.setProgress(0);// 重新设置进度
                holder.pBTxt.setVisibility(View.VISIBLE);
                holder.pBTxt.setText("0%");
            }
        } else {
            holder.progress.setProgress(0);// 重新设置进度
            holder.pBTxt.setVisibility(View.VISIBLE);
            holder.pBTxt.setText("0%");
        }
    }

    /*
     * 删除按钮 点击
     */
    private void updateGameClick(final ViewHolder holder,
            final PDataBean pBean, final File path) {
        // The delete button acts only in states 3 and 4; in any other state a tap does nothing.
        holder.updateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int status = checkStatus(pBean, path);
                switch (status) {
                case 3:// 已下载
                    showDialog(context.getString(R.string.delete_game_title),
                            "确认要删除" + pBean.getName() + "吗？", pBean, holder);
                    break;
                case 4:// 下载未完成
                    showDialog(context.getString(R.string.delete_game_title),
                            "确认要删除" + pBean.getName() + "吗？", pBean, holder);
                    break;
                default:
                    break;
                }

            }
        });
    }

    /*
     * 删除已经下载的游戏
     */
    private void deleteGame(final PDataBean bean, ViewHolder holder) {
        // With manager records present the record is removed through the manager; otherwise the id
        // row is removed directly through XutilsDB with the adapter's DbUtils. The notification is
        // then cancelled, the file deleted and the row reset to the download state; an exception
        // skips the remaining steps.
        try {
            if (downloadManager.getDownloadInfoListCount() > 0) {
                downloadManager.removeDownload(String.valueOf(bean
                        .getDownload_id()));
            } else {
                xdb.deleteDownloadId(bean.getDownload_id(), db);
            }
            IxlazaAPP.mNotifiManager.cancel(100);
            bean.getFiledown_path().delete();
            holder.progress.setProgress(0);// 重新设置进度
            holder.pBTxt.setText("");
            holder.pBTxt.setVisibility(View.GONE);
            downLoadApkUI(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 继续下载
     */
    private synchronized void continueDownLoadApk(final ViewHolder holder,
            final PDataBean bean) {
        try {
            long size = SdCardTools.getFileSize(bean.getFiledown_path());
            if (SdCardTools.checkSDAvailable(context, size)) {
                downloadManager.resumeDownload(
                        String.valueOf(bean.getDownload_id()),
                        new DownloadRequestCallBack(holder, bean));
                presentDownLoadApkUI(holder);
            } else {
                ((SlidingFragmentActivity) context)
                        .showToast(context
                                .getString(R.string.home_game_not_sdcard_txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 下载游戏
     */
    private void downLoadApk(final ViewHolder holder, final PDataBean bean) {
        try {
            // A new download is only added while the manager holds no records; otherwise the user
            // is told to wait.
            if (downloadManager.getDownloadInfoListCount() <= 0) {
                // The expected size is looked up by download URL in FragmentPageGame.gameSize, so
                // that map needs an entry for this game.
                long size = FragmentPageGame.gameSize.get(bean.getUrl_download());
                if (SdCardTools.checkSDAvailable(context, size)) {
                    // Registers the download with this game's URL, name, target path and download
                    // id, and a new callback bound to this holder; the row switches to the
                    // downloading state at once instead of waiting for the first progress report.
                    downloadManager.addNewDownload(bean.getUrl_download(),
                            bean.getName(), bean.getFiledown_path().toString(),
                            true, true, bean.getDownload_id(), 1,
                            new DownloadRequestCallBack(holder, bean));
                    setPauseProgress(holder, bean);
                    presentDownLoadApkUI(holder);

                } else {
                    ((SlidingFragmentActivity) context)
                            .showToast(context
                                    .getString(R.string.home_game_not_sdcard_txt));
                }
            } else {
                ((SlidingFragmentActivity) context)
                        .showToast(context
                                .getString(R.string.home_game_wait_download_txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 安装
     */
    public void installAPK(File file) {
        // A file URI with the package-archive MIME type asks the system to open its package
        // installer for the downloaded file.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(
                Uri.parse("file://" + file.toString())
                , "application/vnd.android.package-archive");
        context.startActivity(installIntent);
    }

    /*
     * 暂停下载
     */
    private void pauseDownLoadApk(final ViewHolder holder, final PDataBean bean) {
        try {
            // The row switches to the continue state right after stopDownload returns, without
            // waiting for a callback.
            downloadManager.stopDownload(String.valueOf(bean.getDownload_id()));
            undoneDownLoadApkUI(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 卸载
     */
    private void uninstallGame(final ViewHolder holder, final PDataBean bean) {
        // ACTION_DELETE with a package URI asks the system to uninstall; the result is not
        // observed, so the row changes only when it is next drawn.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DELETE");
        intent.setData(Uri.parse("package:" + bean.getPackage_name()));
        context.startActivity(intent);
    }

    /*
     * 对话框
     */
    private void showDialog(final String title, String message,
            final PDataBean pDataBean, final ViewHolder holder) {
        // The confirm action compares the title with delete_game_title to choose delete over
        // uninstall, then closes the dialog.
        DialogShowUtil.showWrongDialog(context, title, message,
                context.getString(R.string.text_cancel),
                context.getString(R.string.text_queding), true,
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if (title.equals(context
                                .getString(R.string.delete_game_title))) {
                            deleteGame(pDataBean, holder);
                        } else {
                            uninstallGame(holder, pDataBean);
                        }
                        sDialog.dismissWithAnimation();
                    }

                });
    }

    /**
     * Returns false for a null or empty package name. GET_UNINSTALLED_PACKAGES also matches apps
     * removed with their data kept, so those still count as installed.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Caches the row's child views; operatingLayout is the main action button and updateLayout the
     * delete button.
     */
    private class ViewHolder {
        private ImageView gameIcon;
        private ImageView operatingIV;// 下载
        private ImageView updateIV;// 删除
        private ProgressBar progress;
        private TextView gameName;
        private TextView operatingTxt;// 下载
        private TextView updateTxt;// 删除
        private TextView pBTxt;// 百分比
        private LinearLayout updateLayout;// 删除
        private LinearLayout operatingLayout;
        private PDataBean bean;// 当前绑定的游戏

        public ViewHolder(View view) {
            progress = (ProgressBar) view.findViewById(R.id.progress);
            gameIcon = (ImageView) view.findViewById(R.id.game_icon);
            gameName = (TextView) view.findViewById(R.id.game_name);
            operatingIV = (ImageView) view.findViewById(R.id.operating_iv);
            operatingTxt = (TextView) view.findViewById(R.id.operating_txt);
            updateIV = (ImageView) view.findViewById(R.id.update_ic);
            updateTxt = (TextView) view.findViewById(R.id.update_txt);
            updateLayout = (LinearLayout) view.findViewById(R.id.update_layout);
            operatingLayout = (LinearLayout) view.findViewById(R.id.right);
            pBTxt = (TextView) view.findViewById(R.id.txt_pb);

        }
    }

    /**
     * True only when the row still shows the same download id as the given bean; a null on either
     * side gives false.
     */
    private boolean isBound(ViewHolder holder, PDataBean bean) {
        return holder.bean != null && bean != null
                && String.valueOf(holder.bean.getDownload_id()).equals(
                        String.valueOf(bean.getDownload_id()));
    }

    /**
     * Moves the bar toward the latest target one step per 20 ms on a 0–1000 scale, posting each
     * step to the UI thread through MainActivity1, so the context must be that activity. It stops
     * when status turns false or the bar reaches 1000. For example, moving from 0 to 250 takes
     * about 250 × 20 ms, five seconds.
     */
    private class ThreadProgress extends Thread {
        private ViewHolder holder;
        private PDataBean bean;
        private int tempcurrent = 0;
        private int count = 0;
        private volatile boolean status;

        public ThreadProgress(ViewHolder holder) {
            this.holder = holder;
            // Starts from the bar's current value so a resumed download does not animate from
            // zero.
            tempcurrent = holder.progress.getProgress();
            status = true;
        }

        public void setCurrentProgress(long total, long current, boolean status) {
            // Target in tenths of a percent: 300 of 1200 bytes gives 250. A total of zero would
            // throw here.
            count = (int) (1000 * current / total);
            this.status = status;
        }

        @Override
        public void run() {
            super.run();
            while (status) {
                try {
                    Thread.sleep(20L);
                    if (tempcurrent < 1000) {
                        // The bar only moves up; a lower target leaves it where it is.
                        if (tempcurrent < count) {
                            tempcurrent++;
                            ((MainActivity1) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Each step checks the binding again, since the row may have
                                    // been recycled while the step was queued.
                                    if (isBound(holder, bean)) {
                                        holder.progress.setProgress(tempcurrent);
                                    }
                                }
                            });
                        }
                    } else {
                        status = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The percentage text updates at once while the bar follows through the animation thread; the
     * notification is refreshed on each report.
     */
    private void refreshUI(ViewHolder holder, long total, long current,
            String name, ThreadProgress tp) {
        int p = (int) (100 * current / total);
        int count = holder.progress.getProgress();
        holder.pBTxt.setVisibility(View.VISIBLE);
        holder.pBTxt.setText(p + "%");
        notification(total, current, name);
        tp.setCurrentProgress(total, current, true);
    }
    
    @SuppressLint("NewApi")
    private void notification(long total, long current, String name) {
        int schedule = (int) (current * 100 / total);
        fragment.romoteViews.setProgressBar(R.id.download_progressbar, (int) total,
                (int) current, false);
        fragment.romoteViews.setTextViewText(R.id.download_progress_text, schedule + "%");
        fragment.romoteViews.setTextViewText(R.id.game_name, name);
        Intent intent = new Intent(context, MainActivity1.class);
        intent.putExtra("an", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                138412032);
        fragment.mNotification.contentIntent = pIntent;
        fragment.mNotification.contentView = fragment.romoteViews;
        IxlazaAPP.mNotifiManager.notify(100, fragment.mNotification);

    }

    /**
     * One instance per started or resumed download, tied to the holder and bean it was created
     * with. tp stays null until onStart runs, so every handler checks it before stopping the
     * thread.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {
        private ViewHolder viewHolder;
        private PDataBean pDataBean;
        private ThreadProgress tp;

        public DownloadRequestCallBack(ViewHolder viewHolder, PDataBean pDataBean) {
            this.viewHolder = viewHolder;
            this.pDataBean = pDataBean;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A new animation thread per start, reading the bar's current value as its starting
            // point.
            tp = new ThreadProgress(viewHolder);
            tp.bean = pDataBean;
            tp.start();
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            if (tp != null) {
                tp.status = false;
            }
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            if (tp != null) {
                tp.status = false;
            }
            // A failure stops the animation and removes the notification but leaves the row as
            // drawn.
            IxlazaAPP.mNotifiManager.cancel(100);
        }

        @Override
        public void onSuccess(ResponseInfo<File> arg0) {
            try {
                if (tp != null) {
                    tp.status = false;
                }
                // With the record gone, the next checkStatus falls through to the file check and
                // returns 3.
                downloadManager.removeDownload(String.valueOf(pDataBean
                        .getDownload_id()));
                // The row is redrawn only if it still shows this game; the notification is cleared
                // and the installer opens either way.
                if (isBound(viewHolder, pDataBean)) {
                    noInstalledUI(viewHolder);
                }

                IxlazaAPP.mNotifiManager.cancel(100);
                installAPK(pDataBean.getFiledown_path());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // When the row has been recycled for another game, only the notification is updated.
            if (isBound(viewHolder, pDataBean)) {
                refreshUI(viewHolder, total, current, pDataBean.getName(), tp);
            } else {
                notification(total, current, pDataBean.getName());
            }

        }

    }

    /**
     * On mobile data the user must confirm before downloading; on Wi-Fi the action runs at once;
     * with no network a dialog offers system settings. If a network is available but neither check
     * matches, nothing happens.
     */
    public void checkNetWork(ViewHolder holder, PDataBean pBean, int status) {
        if (CLNetCheckUtil.isNetworkAvailable(context)) {
            if (CLNetCheckUtil.is3rd(context)) {
                DialogShowUtil.showWrongDialog(
                        context,
                        context.getString(R.string.home_game_no_wifi_txt),
                        context.getString(R.string.home_game_flow_prompt_txt),
                        context.getString(R.string.home_game_later_download_txt),
                        context.getString(R.string.home_game_immediately_download_txt),
                        true, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // State 4 resumes the existing record and state 5 starts a new
                                // download, matching the caller's tap handling.
                                switch (status) {
                                case 4:// 下载
                                    continueDownLoadApk(holder, pBean);
                                    break;
                                case 5:// 下载
                                    downLoadApk(holder, pBean);
                                    break;
                                default:
                                    break;
                                }
                                sDialog.dismissWithAnimation();
                            }
                        });
            } else if (CLNetCheckUtil.isWifi(context)) {
                switch (status) {
                case 4:// 下载
                    continueDownLoadApk(holder, pBean);
                    break;
                case 5:// 下载
                    downLoadApk(holder, pBean);
                    break;
                default:
                    break;
                }
            }
        } else {
            DialogShowUtil.showWrongDialog(context,
                    context.getString(R.string.home_game_no_network_txt),
                    context.getString(R.string.home_game_open_network_txt),
                    context.getString(R.string.text_cancel),
                    context.getString(R.string.text_queding), true,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // The dialog is closed before opening the system settings screen.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                        }
                    });
        }
    }
}
