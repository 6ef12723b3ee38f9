/*
 * Drives a like toggle shared by an image button and a count label: a click on either reads the
 * Topic stored in the clicked view's tag, flips its is_liked flag and adjusts its like_count.
 * Liking plays a grow-then-shrink animation, and the filled icon is set between the two halves.
 * Unliking sets the outline icon right away without any animation. After each toggle,
 * setPraiseTopic logs the like or unlike endpoint and puts the topic id into a request params
 * object.
 */
package com.selrivio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.util.http.HttpUtil;
import com.selrivio.model.topic.Topic;
import com.selrivio.util.http.YlRequestParams;

public class BtnPraise implements View.OnClickListener {

    HttpUtil mAbHttpUtil = null;
    ImageButton iBtnZan;
    TextView tPraise;
    
    AnimationSet animScaleIn;
    AnimationSet animScaleOut;
    
    BaseAdapter adapter;
    Context context;
    
    boolean isNightMode = false;

    public BtnPraise(BaseAdapter adapter, ImageButton iBtnZan, TextView tPraise, Context context) {
        this.adapter = adapter;
        this.iBtnZan = iBtnZan;
        this.tPraise = tPraise;
        this.context = context;
        // Reads the night_mode flag from the FieldUser preferences, with false as the default.
        SharedPreferences sp = context.getSharedPreferences("FieldUser", Context.MODE_PRIVATE);
        isNightMode = sp.getBoolean("night_mode", false);
        initView();
    }

    public void initView() {
        // Scale-out grows the button from 1x to 1.5x around its centre; its end chains into
        // runScaleInAni.
        animScaleOut = new AnimationSet(true);                            
        ScaleAnimation scaleAnimation=new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScaleOut.addAnimation(scaleAnimation);
        animScaleOut.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation arg0) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animation arg0) {
                runScaleInAni();
            }
        });
        
        // Scale-in shrinks it back from 1.5x to 1x.
        animScaleIn = new AnimationSet(true);                            
        ScaleAnimation scaleAnimation2=
            new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScaleIn.addAnimation(scaleAnimation2);
        animScaleIn.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Resets the view's scale properties after the shrink, on API levels that have
                // them.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    reFavorBtnScale();
                }
            }
        });
        
        iBtnZan.setOnClickListener(this);
        tPraise.setOnClickListener(this);
        
        mAbHttpUtil = HttpUtil.newIntance();
    }
    
    public void runScaleInAni() {
        // The icon state here comes from iBtnZan's tag, while setPraise reads the clicked view's
        // tag, so both views need the same Topic for the icon to match.
        Topic topic = (Topic) iBtnZan.getTag();
        if (topic == null || topic.is_liked) {
            iBtnZan.setImageResource(R.drawable.icon_praise_s);
        }
        // The scale properties are reset before the shrink starts, so only the animation's
        // transform sets the size during it.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            reFavorBtnScale();
        }
        animScaleIn.setDuration(300);
        iBtnZan.startAnimation(animScaleIn);
    }
    
    /**
     * View.setScaleX and setScaleY exist from API level 11, so older devices return early, and
     * NoSuchMethodError is caught as a second guard.
     */
    @SuppressLint("NewApi")
    public void reFavorBtnScale() {
        try {
            if(Build.VERSION.SDK_INT < 11) {
                return;
            }
            iBtnZan.setScaleX(1);
            iBtnZan.setScaleY(1);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }
    
    public void setPraise(View v) {
        // A view with no Topic tag is ignored, so a click does nothing until the adapter has set
        // the tag.
        Topic topic= (Topic)v.getTag();
        if (topic == null) {
            return;
        }
        if(topic.is_liked) {
            topic.is_liked = false;
            iBtnZan.setImageResource(R.drawable.icon_praise);
            // The count never drops below zero; e.g. unliking with like_count 0 gives -1, which is
            // stored as 0.
            int fav = topic.stat.like_count - 1;
            topic.stat.like_count = fav >= 0 ? fav : 0;
            tPraise.setText("" + topic.stat.like_count);
            setPraiseTopic(topic);
        } else {
            // The count label updates at once, while the filled icon is set only after the 300 ms
            // scale-out ends.
            topic.is_liked = true;
            topic.stat.like_count = topic.stat.like_count + 1;
            animScaleOut.setDuration(300);
            tPraise.setText("" + topic.stat.like_count);
            iBtnZan.startAnimation(animScaleOut);
            setPraiseTopic(topic);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Both ids lead to the same toggle, so the label and the button act as one control.
        switch (v.getId()) {
            case R.id.text_praise:
                setPraise(v);
                break;
            case R.id.btn_praise:
                setPraise(v);
                break;
        }
    }
    
    public void setPraiseTopic(Topic topic) {
        YlRequestParams params = new YlRequestParams();
        // The endpoint is chosen from the flag that has already been flipped, so a topic that has
        // just been liked logs /topic/like.
        Log.i("like", topic.is_liked ? IxlazaCst.HOST+"/topic/like" : IxlazaCst.HOST+"/topic/unlike");
        params.put("topic_id", topic.id);
    }
}
