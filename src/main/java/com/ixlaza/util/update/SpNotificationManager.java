/*
 * Keeps one lazily created wrapper around the system NotificationManager, plus fixed notification
 * ids and a pending-intent request code. getActivityPendingIntent builds activity intents with
 * that request code.
 */
package com.ixlaza.util.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SpNotificationManager {

    public static final int Property_Message_PendingIntent_Requst_Id = 10011;
    public static final int Property_Message_Notify_ID = 10010;
    /**
     * Shares the value 10011 with the pending-intent request code.
     */
    public static final int Property_FeeDetail_Notify_ID = Property_Message_PendingIntent_Requst_Id;
    public static final int Property_Notice_Notify_ID = 10012;
    private NotificationManager notificationManager;
    private static SpNotificationManager instance=null;

    private SpNotificationManager(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }


    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static SpNotificationManager newInstance(Context context){
        if(instance==null){
            instance=new  SpNotificationManager(context);
        }
        return instance;
    }
    /**
     * FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code, so the
     * newest intent and its extras replace older ones.
     */
    private PendingIntent getActivityPendingIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, Property_Message_PendingIntent_Requst_Id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }



}
