/*
 * Downloads the update APK described by IxlazaAPP.updateBean, copies it to a fixed file name and
 * opens the system installer if its MD5 matches. downloadFile starts an xUtils download into a
 * temp file. The inner callback drives the shared download dialog. On success, or on a failure
 * whose message equals the download_com string, it calls loadMore, then copyFile, which deletes
 * the temp file and calls installApk. The bean is read once in the constructor, so it must be set
 * before construction.
 */
package com.ixlaza.downloader.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.po.UpdateBean;
import com.ixlaza.downloader.util.LogUtils;
import com.ixlaza.downloader.util.MD5Tools;
import com.ixlaza.downloader.util.SdCardTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class APKDownLoader {
    private HttpUtils http;
    HttpHandler<File> handler;
    /**
     * Passed to configRequestThreadPoolSize, so requests made through this downloader's HttpUtils
     * run one at a time.
     */
    private final int maxDownloadThread = 1;
    /**
     * Copied from IxlazaAPP.updateBean in the constructor; its URI is downloaded, its MD5 names
     * the temp file and is checked again before install.
     */
    private UpdateBean downloadingUpdateBean;
    private final String apkFileName = "ixlaza.apk";
    private BaseActivity baseActivity;

    public APKDownLoader(BaseActivity baseActivity) {
        if (null != IxlazaAPP.updateBean) {
            downloadingUpdateBean = IxlazaAPP.updateBean;

        }

        this.baseActivity = baseActivity;

    }

    public void downloadFile() {
        // The temp file is named by the expected MD5, e.g. an MD5 of abc123 gives abc123.temp in
        // the SdCardTools.getImbaDir directory, so different updates use different temp files.
        File targetFile = new File(SdCardTools.getImbaDir(baseActivity), downloadingUpdateBean.getMd5() + ".temp");
        http = new HttpUtils();
        http.configRequestThreadPoolSize(maxDownloadThread);
        handler = http.download(downloadingUpdateBean.getUri(), targetFile.getAbsolutePath(), true, true, new APKDownloadCallBack(targetFile));

    }

    /*停止下载*/
    private void destroyDownLoad() {
        if (handler != null) {
            handler.cancel();
        }
    }

    public class APKDownloadCallBack extends RequestCallBack<File> {
        File sourceFile = null;

        public APKDownloadCallBack(File targetFile) {
            this.sourceFile = targetFile;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // 下载失败调用的方法
            Log.e("TAG", msg);
            error.printStackTrace();
            // A failure whose message equals the download_com string resource is handled like a
            // finished download, so the existing temp file is still copied and installed; any
            // other failure only changes the dialog text.
            if (baseActivity.getString(R.string.download_com).equals(msg) && sourceFile != null) {
                /*下载完成复制到指定目录*/
                loadMore(sourceFile);
            } else {
                IxlazaAPP.apkDownLoadDialog.getCancle_txt().setText("更新出错，WiFi条件下自动下载");
            }


        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // 下载完成之后调用的方法
            destroyDownLoad();
            // The label is set before the copy, so if copying then fails, loadMore replaces it
            // with the error text.
            IxlazaAPP.apkDownLoadDialog.getCancle_txt().setText("立即更新");
            loadMore(sourceFile);

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // The percentage is computed in long before the int cast, e.g. current 500000 of total
            // 2000000 gives 25.
            IxlazaAPP.apkDownLoadDialog.updateProcess((int) (current * 100 / total));

        }

        @Override
        public void onStart() {
            super.onStart();
            if (null != IxlazaAPP.apkDownLoadDialog) {
                IxlazaAPP.apkDownLoadDialog.show();
            }


        }

    }

    /*下载apk完成后，复制文件*/
    private void loadMore(File sourceFile) {
        // Every finished download is written to the same ixlaza.apk, and FileOutputStream
        // truncates it first.
        File targetFile = new File(SdCardTools.getImbaDir(baseActivity), apkFileName);
        try {
            copyFile(sourceFile, targetFile);

        } catch (IOException e) {
            e.printStackTrace();
            // A copy error leaves the temp file in place, since copyFile deletes it only after a
            // complete copy.
            IxlazaAPP.apkDownLoadDialog.getCancle_txt().setText("更新出错，WiFi条件下自动下载");
        }
    }

    /*安装apk*/
    private void installApk(UpdateBean apkInfo, String path) {
        LogUtils.d("TAG", "请求安装apk文件" + path);
        /*新安装文件*/
        File file = new File(path);
        if (file.exists()) {
            /*校验文件MD5*/
            String result = MD5Tools.MD5(file);
            String expectMd5 = apkInfo.getMd5();
            // The expected hash is lowercased and trimmed, the computed one only lowercased, so
            // case and surrounding whitespace in the bean's MD5 do not cause a mismatch.
            if (expectMd5.toLowerCase().trim().equals(result.toLowerCase())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android N on, file URIs may not be passed to another app, so a FileProvider
                // content URI with authority package name plus .provider and a read grant is used;
                // older versions get a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(baseActivity,
                            baseActivity.getApplicationContext().getPackageName() + ".provider",
                            new File(path));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

                }


                baseActivity.startActivity(intent);
            } else {
                LogUtils.e("TAG", expectMd5 + "__" + result + "___长度:" + expectMd5.length() + "___" + result.length());
                baseActivity.showToast("文件校验失败，请重新下载");
            }
        } else {
            baseActivity.showToast("下载的文件不存在，更新失败");
        }
    }

    /**
     * @param src：源文件
     * @param dst：目标文件位置
     */
    public void copyFile(File src, final File dst) throws IOException {
        LogUtils.e("ATG", "文件下载文件称，开始复制临时文件【" + src.getName() + "】" + "到【" + dst.getName() + "】");
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // Copies in 1 MB chunks until read returns -1, writing only the count actually read,
            // so a short last chunk is not padded.
            final int SIZE = 1024 * 1024;
            byte[] buffer = new byte[SIZE];
            while (true) {
                int byteSize = in.read(buffer, 0, SIZE);
                if (byteSize != -1) {
                    out.write(buffer, 0, byteSize);
                } else {
                    break;
                }
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        LogUtils.i("TAG", "文件复制完成，开始删除临时文件【" + src.getName());
        // Reached only when the copy finished without an exception; the delete result is not
        // checked.
        src.delete();
        // The dialog's update button is rebound so the user can rerun the install on the copied
        // file later, always checked against downloadingUpdateBean.
        IxlazaAPP.apkDownLoadDialog.getCancel_update().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(downloadingUpdateBean, dst.getAbsolutePath());
            }
        });
        installApk(downloadingUpdateBean, dst.getAbsolutePath());

    }


}
