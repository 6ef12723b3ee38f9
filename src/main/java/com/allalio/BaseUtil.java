/*
 * Shows a toast while dropping repeats. The static toast, its text and its start time are shared
 * across all calls, so the same text is skipped while it is still on screen, and any other text
 * cancels the previous toast first.
 */
package com.allalio;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具。
 */
public class BaseUtil {
    private static Toast toast;
    private static String lastText;
    private static long lastTime;

    /**
     * 弹出提示；同一段文字还在显示时不再重复弹出，换了文字就替换掉上一条。
     */
    public static void showToastNotSame(Context context, String text, int duration) {
        long now = System.currentTimeMillis();
        // Assumed on-screen time in milliseconds. Any duration other than LENGTH_LONG counts as
        // short, so the same text 1500 ms after a short toast is skipped, but after 2100 ms it is
        // shown again.
        long showing = duration == Toast.LENGTH_LONG ? 3500 : 2000;
        if (toast != null && text.equals(lastText) && now - lastTime < showing) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
        lastText = text;
        lastTime = now;
    }
}
