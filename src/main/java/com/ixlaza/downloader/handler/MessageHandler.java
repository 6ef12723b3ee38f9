/*
 * Handles push messages from the Umeng library and turns custom messages into this app's own
 * notifications. Each custom message is parsed into a MessageBean, and its subtype selects a
 * builder; some subtypes first send an "ams" broadcast or depend on a user push setting. Before
 * each custom message, the push settings are reloaded from the stored JSON under KEY_PUSH_SETTING
 * into map. The sound and vibration of each notification also depend on map, on the hour of day,
 * and on whether any process from a fixed package list is running. Each subtype posts under its
 * own notification id, so a new message of the same subtype replaces the old one.
 */
package com.ixlaza.downloader.handler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyTopicActivity;
import com.ixlaza.downloader.po.MessageBean;
import com.ixlaza.downloader.util.Json;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHandler extends UmengMessageHandler {
	
	private IxlazaAPP app;
	/**
	 * Holds the parsed push settings. The keys read in this class must be present and hold
	 * Booleans, because each value is cast to Boolean and unboxed.
	 */
	private Map<String,Object> map;
	
	public MessageHandler(MainActivity1 activity){
		app=(IxlazaAPP) activity.getApplication();
		map=new HashMap<String,Object>();
	}
	
	/**
	 * The library's handling runs first; then this method builds a notification only for the
	 * subtypes listed below and ignores every other subtype.
	 */
	@Override
	public void dealWithCustomMessage(Context context,UMessage msg){
		super.dealWithCustomMessage(context, msg);
		// Reloads the settings on every message, so changes the user made since the last message
		// take effect.
		getData();
		MessageBean mb =Json.StringToObj(msg.custom, MessageBean.class);
		// Subtypes 44, 80, 1020, 60 and 50 always notify. Subtypes 10, 1000 and 11 notify only
		// when their setting is on.
		switch (mb.subtype) {
		case 44:
			/**
			 * delete
			 */
			delete(context,mb);
			break;
		case 80:
			/**
			 * popular
			 */
			popular(context,mb);
			break;
		case 1020:
			/**
			 * update
			 */
			update(context,mb);
			break;
		case 60:
			/**
			 * upgrade
			 */
			upgrade(context,mb);
			break;
		case 50:
			/**
			 * feedback
			 */
			feedback(context,mb);
			break;
		// Subtypes 10 and 11 send the "ams" broadcast even when their notification setting is off;
		// subtype 1000 sends none.
		case 10:
			/**
			 * community
			 */
			sendBroadcast(context);
			if((Boolean)map.get("setting_my_topic")){
				community(context,mb);
			}
			break;
		case 1000:
			/**
			 * collect
			 */
			if((Boolean)map.get("setting_collect_topic")){
				collect(context,mb);
			}
			break;
		case 11:
			/**
			 * at
			 */
			sendBroadcast(context);
			if((Boolean)map.get("setting_at")){
				at(context,mb);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Lets the library show its own notification, then sends the same "ams" broadcast as the
	 * custom community and at messages.
	 */
	@Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        super.dealWithNotificationMessage(context, msg);
        sendBroadcast(context);
    }
	
	/**
	 * Both branches return the library's default notification, so builder_id does not change the
	 * result.
	 */
	@Override
    public Notification getNotification(Context context, UMessage msg) {
        switch (msg.builder_id) {
        case 1:
            return super.getNotification(context, msg);
        default:
            return super.getNotification(context, msg);
        }
    }
	
	/**
	 * Notification setting 通知
	 * @param context
	 * @param mb
	 * @param intent
	 * @return
	 */
	@SuppressLint("NewApi")
	private Notification notification(Context context,MessageBean mb,Intent intent){
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context);
		// The builder produces only an auto-cancelling base notification, so tapping it dismisses
		// it; the icon, alerts, layout and intent are then set directly on its fields.
		Notification mNotification = builder.setAutoCancel(true).build();
		RemoteViews mNotificationView=new RemoteViews(context.getPackageName(), R.layout.message_notification);
		mNotification.icon=R.drawable.ic_launchers;
		setVibrate(mNotification);//震动
		setLED(mNotification);
		setSound(mNotification);
		setUI(mNotificationView,mb);
		// The request code is the message subtype, so each subtype keeps its own PendingIntent.
		mNotification.contentIntent=PendingIntent.getActivity(context, mb.subtype, intent, 138412032);
		mNotification.contentView=mNotificationView;
		mNotification.priority=Notification.PRIORITY_HIGH;
		return mNotification;
	}
	
	/**
	 * Setting content
	 * @param mNotificationView
	 * @param mb
	 */
	private void setUI(RemoteViews mNotificationView,MessageBean mb){
		mNotificationView.setImageViewResource(R.id.icon,R.drawable.ic_launchers);
		mNotificationView.setTextViewText(R.id.title,mb.title);
		mNotificationView.setTextViewText(R.id.content,mb.text);
	}
	
	/**
	 * Get push setting
	 */
	private void getData(){
		// Parses the JSON string stored under the FieldUser / KEY_PUSH_SETTING entry and replaces
		// map with the result.
		map=Json.StringToObj(app.getVal("FieldUser", "KEY_PUSH_SETTING"), HashMap.class);
	}
	
	private void setSound(Notification mNotification){
		// Sound plays only if setting_about is on, night do-not-disturb is off or the hour is 8 to
		// 18, and game do-not-disturb is off or no listed package is running.
		if(!(Boolean)map.get("setting_about")){
		}else if((Boolean)map.get("setting_night_do_not_disturb") && !getPM()){
		}else if((Boolean)map.get("setting_game_do_not_disturb") && isRunningApp()){
		}else{
			mNotification.defaults |= Notification.DEFAULT_SOUND;
		}
	}
	
	/**
	 * Lights are added on every notification regardless of settings, blinking 300 ms on and 1000
	 * ms off.
	 */
	private void setLED(Notification mNotification){
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.ledARGB = 0xFF00FF00;
    	mNotification.ledOnMS = 300;
    	mNotification.ledOffMS = 1000;
    	mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
	}
	
	/**
	 * Uses the same gating as setSound, but is keyed on setting_shock instead of setting_about.
	 */
	private void setVibrate(Notification mNotification){
		if(!(Boolean)map.get("setting_shock")){
		}else if((Boolean)map.get("setting_night_do_not_disturb") && !getPM()){
		}else if((Boolean)map.get("setting_game_do_not_disturb") && isRunningApp()){
		}else{
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			// The pattern starts immediately, then vibrates 100 ms, pauses 200 ms and vibrates 300
			// ms.
			mNotification.vibrate = new long[]{0,100,200,300};
		}
	}
	
	private void sendBroadcast(Context context){
        // Broadcast action "ams" carries no extras; it sends the same signal for every message
        // type that uses it.
        Intent intent=new Intent("ams");
        context.sendBroadcast(intent);
	}
	
	private void feedback(Context context,MessageBean mb){
		Intent resultIntent=new Intent(context, MainActivity1.class);
		resultIntent.putExtra("ams", 50);
        Notification mNotification=notification(context, mb, resultIntent);
        IxlazaAPP.mNotifiManager.notify(50, mNotification);
	}
	
	private void community(Context context,MessageBean mb){
		Intent resultIntent=new Intent(context,MainActivity1.class);
		resultIntent.putExtra("ams", 10);
		mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, resultIntent);
        IxlazaAPP.mNotifiManager.notify(10, mNotification);
	}
	
	private void popular(Context context,MessageBean mb){
		Intent resultIntent=new Intent(context, MainActivity1.class);
		resultIntent.putExtra("ams", 80);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, resultIntent);
        IxlazaAPP.mNotifiManager.notify(80, mNotification);
	}
	
	private void at(Context context,MessageBean mb){
		Intent intent=new Intent(context, MainActivity1.class);
		intent.putExtra("ams", 11);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, intent);
        IxlazaAPP.mNotifiManager.notify(11, mNotification);
	}
	
	private void update(Context context,MessageBean mb){
		Intent intent=new Intent(context, MainActivity1.class);
		intent.putExtra("ams", 1020);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, intent);
        IxlazaAPP.mNotifiManager.notify(1020, mNotification);
	}
	
	private void delete(Context context,MessageBean mb){
		Intent intent=new Intent(context, MainActivity1.class);
		intent.putExtra("ams", 44);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, intent);
        IxlazaAPP.mNotifiManager.notify(44, mNotification);
	}
	
	private void upgrade(Context context,MessageBean mb){
		Intent intent=new Intent(context, MainActivity1.class);
		intent.putExtra("ams", 60);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, intent);
        IxlazaAPP.mNotifiManager.notify(60, mNotification);
	}
	
	private void collect(Context context,MessageBean mb){
		// Opens MyTopicActivity without the "ams" extra that the other builders add, and posts
		// under notification id 1000.
		Intent intent=new Intent(context, MyTopicActivity.class);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, intent);
        IxlazaAPP.mNotifiManager.notify(1000, mNotification);
	}
	
	private void defaul(Context context,MessageBean mb){
		Intent intent=new Intent(context, MainActivity1.class);
		intent.putExtra("ams", 0);
        mb.title=mb.title;
        mb.text=mb.text;
        Notification mNotification=notification(context, mb, intent);
        IxlazaAPP.mNotifiManager.notify(101, mNotification);
	}
	
	/**
	 * Judge whether time in loop 8-18 or not.
	 * @return true or false
	 */
	private boolean getPM(){
		Calendar cal=Calendar.getInstance();
		int i=cal.get(Calendar.HOUR_OF_DAY);
		// Hours 8 through 18 inclusive count as day, so 18:59 is day and 19:00 is night.
		return i<=18 && i>=8 ? true : false;
	}
	
	/**
	 * try to ActivityManager package and search RunningApp List, and then return boolean
	 * @return
	 */
	public boolean isRunningApp(){
		boolean running = false;
		List<String> list=this.getPackageNames();
		// Queries the running processes again for each listed package name and returns true if any
		// process name matches one exactly.
		for (int i = 0; i < list.size(); i++) {
			ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list1 = activityManager.getRunningAppProcesses(); 
            for (ActivityManager.RunningAppProcessInfo appProcess : list1) { 
            	if (appProcess.processName.equals(list.get(i))) { 
            		running = true; 
                    // Ends only the inner loop; the outer loop still checks the remaining names,
                    // but running stays true.
                    break;  
            		}
            	}
			}
		return running;
	}
	
	/**
	 * all package name
	 * @return
	 */
	private List<String> getPackageNames(){
		// The fixed set of package names whose running processes trigger game do-not-disturb.
		List<String> list=new ArrayList<>();
		list.add("com.ilongyuan.implosion");
		list.add("com.ilongyuan.cytus.ly");
		list.add("com.ilongyuan.deemo.ly");
		list.add("com.ilongyuan.voez.ly");
		return list;
	}
	
}
