/*
 * Pops up a centered image dialog for a HornBean as soon as it is constructed, with no separate
 * show call. The image comes from the horn's image URL. Tapping close cancels the dialog. Tapping
 * the image opens either a post detail screen or a video page, depending on the horn's status.
 */
package com.ixlaza.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.PostDetailActivity;
import com.ixlaza.downloader.ac.VideoWebActivity;
import com.ixlaza.downloader.po.HornBean;
import com.ixlaza.downloader.util.image.ImageDisplayTools;
import com.selrivio.model.topic.Topic;

public class HornMenu implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private ImageView imageView;
    private HornBean bean;
    public HornMenu(Context context, HornBean bean) {
        this.context = context;
        this.bean = bean;
        initDialog();
    }
    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_horn, null);
        view.findViewById(R.id.close).setOnClickListener(this);

        imageView = (ImageView)view.findViewById(R.id.img);
        imageView.setOnClickListener(this);

        // Requires bean.getHorn() and its images to be non-null, since the URL is read during
        // construction.
        ImageDisplayTools.displayImage(bean.getHorn().images.url,imageView);

        dialog = new Dialog(context, R.style.dialog_normal);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        // Because the dialog is shown here, every new HornMenu appears immediately and callers
        // never need to display it themselves.
        dialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                dialog.cancel();
                break;
            case R.id.img:
                // Status 1 treats address as a post id. Any other status treats address as a video
                // URL and uses title as the display name.
                if(bean.getHorn().status==1){
                    Intent intent = new Intent(context, PostDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getHorn().address);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else {
                    Topic topic = new Topic();
                    // Video is an inner class, so it has to be created through a Topic instance;
                    // that Topic serves only as the enclosing instance.
                    Topic.Video v1 = topic.new Video();
                    v1.video_url = bean.getHorn().address;
                    v1.display_name = bean.getHorn().title;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("video", v1);
                    // The horn flag marks the video as launched from this popup. On this path
                    // context must be a MainActivity1 for the cast that follows.
                    bundle.putBoolean("horn", true);
                    ((MainActivity1) context).goToPage(context, VideoWebActivity.class, bundle);
                }
                break;
        }
    }
}
