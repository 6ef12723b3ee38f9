/*
 * Checks the server for a newer build and offers to install it. checkUpdate fetches version JSON,
 * parses the envelope and then the inner UpdateBean, and compares inner_version with the installed
 * version code. When the server version is newer, it stores the bean in IxlazaAPP.updateBean and
 * opens showDialog. The dialog's confirm button starts APKDownLoader only while that shared field
 * is set. from_home selects a quiet check that honours the force flag, versus a manual check that
 * toasts when nothing is newer.
 */
package com.ixlaza.util.update;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.download.APKDownLoader;
import com.ixlaza.downloader.po.UpdateBean;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.VesionTools;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.ixlaza.downloader.util.http.ImbarJsonResp;
import com.ixlaza.downloader.util.http.RJsonReqHandler;
import com.ixlaza.downloader.util.http.SPException;

public class CheckTools {

    /**
     * The cancel button's action is chosen by comparing its label with NEGATIVE_BTN, so these
     * strings also act as mode flags.
     */
    public static String POSITIVE_BTN = "更新程序";
    public static String NEGATIVE_BTN = "下次更新";
    public static String FORCE_UPDATE = "检测到有最新版本，请更新程序！";
    public static String UPDATE = "检测到有最新版本，建议您更新程序！";
    public static String EXIT_BTN = "退出程序";

    public static void checkUpdate(final BaseActivity baseActivity, final boolean from_home) {
        HttpUtil.newIntance().get(baseActivity, IxlazaCst.APP.Version, new RJsonReqHandler(null) {
            @Override
            public void ReqYes(Object reqObj, String json) {
                Log.i("TAG", "update-->" + json);
                // Any unparsable envelope or data counts as up to date; only manual checks
                // (from_home false) show the toast.
                ImbarJsonResp imbarJsonResp = Json.StringToObj(json, ImbarJsonResp.class);
                if (imbarJsonResp == null) {
                    if (!from_home)
                        baseActivity.showToast("已是最新版本了");
                    return;
                }

                UpdateBean updateBean = Json.StringToObj(imbarJsonResp.getData(), UpdateBean.class);
                if (updateBean == null) {
                    if (!from_home)
                        baseActivity.showToast("已是最新版本了");
                    return;
                }
                if (from_home) {
                    // Strictly greater: server 12 against installed 11 opens the dialog, while 11
                    // against 11 stays silent on the home check.
                    if (updateBean.getInner_version() > VesionTools.getVersionCode(IxlazaAPP.getApp())) {
                        // Stored before the dialog opens, because the confirm button downloads
                        // only while this field is non-null.
                        IxlazaAPP.updateBean = updateBean;
                        // A force value of "1" replaces the postpone button with exit, so the user
                        // cannot skip the update.
                        if ("1".equals(updateBean.getForce())) {
                            showDialog(baseActivity, updateBean, EXIT_BTN, POSITIVE_BTN, FORCE_UPDATE);
                        } else {
                            showDialog(baseActivity, updateBean, NEGATIVE_BTN, POSITIVE_BTN, UPDATE);

                        }
                    }
                } else {
                    // Manual checks ignore the force flag and always offer the postpone option.
                    if (updateBean.getInner_version() > VesionTools.getVersionCode(IxlazaAPP.getApp())) {
                        IxlazaAPP.updateBean = updateBean;
                        showDialog(baseActivity, updateBean, NEGATIVE_BTN, POSITIVE_BTN, UPDATE);

                    } else {
                        baseActivity.showToast("已是最新版本了");
                    }
                }


            }

            // Request failures are swallowed with no toast, even for a manual check.
            @Override
            public void ReqNo(Object o, SPException se) {
            }
        });
    }

    public static void showDialog(final BaseActivity baseActivity, final UpdateBean updateBean, final String native_btn, final String positiveBtn, String title) {
        // show() is called before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(baseActivity).create();
        // Neither back nor outside touches close it, so one of the two buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();

        window.setContentView(R.layout.dialog_update);
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        TextView text_title = (TextView) window.findViewById(R.id.txt_dialog_update_title);
        text_title.setText(title);

        Button btn_cancle = (Button) window.findViewById(R.id.cancle);
        btn_cancle.setText(native_btn);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label NEGATIVE_BTN clears the pending update and closes the dialog; any other
                // label, such as EXIT_BTN for a forced update, exits the app.
                if (native_btn.equals(CheckTools.NEGATIVE_BTN)) {
                    IxlazaAPP.updateBean = null;
                    dialog.dismiss();
                } else {

                    IxlazaAPP.getApp().exitApp();
                }
            }
        });

        Button btn_sure = (Button) window.findViewById(R.id.query);
        btn_sure.setText(positiveBtn);

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The download starts only if a bean is pending; the dialog closes either way.
                if (IxlazaAPP.updateBean != null) {
                    new APKDownLoader(baseActivity).downloadFile();
                }
                dialog.dismiss();


            }
        });

    }

}
