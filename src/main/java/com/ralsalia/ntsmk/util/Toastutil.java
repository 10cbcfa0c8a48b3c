/*
 * Shows short or long toasts through the application context, skipping a repeat of the same text
 * within 1200 ms. Both methods share one last-time and last-text pair.
 */
package com.ralsalia.ntsmk.util;

import android.content.Context;
import android.widget.Toast;

import com.ralsalia.ntsmk.NTSMKApplication;

import java.util.Calendar;

public class Toastutil {
    public static final int MIN_TOAST_DELAY_TIME = 1200;//Toast间的最小间隔
    static Context context1 = NTSMKApplication.getInstance();
    static long lastClickTime = 0;//上次点击时间
    static CharSequence textbefore = "";
    public static void makeText(Context context, CharSequence text) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // For example, the same text at 1000 ms and again at 1800 ms: the gap of 800 is below
        // 1200, so the second is dropped. Different text is shown at once.
        if (currentTime - lastClickTime >= MIN_TOAST_DELAY_TIME || !textbefore.equals(text)) {
            lastClickTime = currentTime;
            textbefore = text;
            Toast.makeText(context1, text, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shares its state with makeText, so a long toast also blocks a matching short one, and the
     * reverse.
     */
    public static void makeTextlong(Context context, CharSequence text) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime >= MIN_TOAST_DELAY_TIME || !textbefore.equals(text)) {
            lastClickTime = currentTime;
            textbefore = text;
            Toast.makeText(context1, text, Toast.LENGTH_LONG).show();
        }
    }
}
