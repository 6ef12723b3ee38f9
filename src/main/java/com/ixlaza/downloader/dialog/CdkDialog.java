/*
 * Shows a centred, wrap-content dialog that displays the given cdk text as soon as the object is
 * constructed. Tapping the close view cancels it.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlaza.downloader.R;

public class CdkDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private String cdk;

    public CdkDialog(Context context,String cdk) {
        this.context = context;
        this.cdk = cdk;
        // The dialog is built and shown from the constructor, so creating a CdkDialog is all a
        // caller needs to do.
        initDialog();
    }

    private void initDialog() {
        View cdkView = LayoutInflater.from(context).inflate(R.layout.dialog_cdk, null);
        cdkView.findViewById(R.id.close).setOnClickListener(this);
        TextView text_cdk = (TextView) cdkView.findViewById(R.id.cdk);
        text_cdk.setText(this.cdk);
        dialog = new Dialog(context, R.style.dialog_normal);
        dialog.setContentView(cdkView);
        // The window background is made transparent, so only the inflated layout's own drawing is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window sWindow = dialog.getWindow();
        sWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams sLParams = sWindow.getAttributes();
        sLParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sLParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置参数
        sWindow.setAttributes(sLParams);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // This listener is attached only to the close view, so its id is the only case handled.
        switch (view.getId()) {
            case R.id.close:
                dialog.cancel();
                break;
        }

    }
}
