/*
 * Passes custom notification actions from the Umeng push library straight to the library's default
 * handling, adding no behavior.
 */
package com.ixlaza.downloader.handler;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class NotificationClickHandler extends UmengNotificationClickHandler {
	@Override
	  public void dealWithCustomAction(Context context, UMessage msg) {
	    super.dealWithCustomAction(context, msg);
	  }
}
