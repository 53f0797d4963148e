/*
 * Static helpers whose only shared state is AppConfig.sdCardReady, which init writes from
 * isSdCardReady. The time texts come from SimpleDateFormat or String.format. The screen and
 * keyboard helpers go through system services of the given Context, and the size queries read
 * StatFs for a path.
 */
package com.cydarex.qkliveInteract.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cydarex.qkliveInteract.AppConfig;

import org.droidparts.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Storage state and sizes, plus small helpers for time texts, the screen and the soft keyboard.
 */
public class StorageUtil {

    /**
     * Sleeps on the calling thread; an interrupt only ends the sleep early.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            L.d(e);
        }
    }

    /**
     * Clock time of a moment in milliseconds, e.g. "14:05".
     */
    public static String formatTime(long millis) {
        // A fresh formatter on each call means concurrent callers never share a SimpleDateFormat,
        // which is not thread-safe; the device's default time zone applies.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Hours, minutes and seconds joined by separator, e.g. 3725 seconds with ":" give "01:02:05".
     */
    public static String formatDuration(long seconds, String separator) {
        // Locale.US keeps ASCII digits; hours do not wrap at 24, so 90000 seconds give "25:00:00".
        return String.format(Locale.US, "%02d%s%02d%s%02d", seconds / 3600, separator,
                seconds % 3600 / 60, separator, seconds % 60);
    }

    /**
     * context is not read; only the external storage state decides.
     */
    public static boolean isSdCardReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Records in AppConfig.sdCardReady whether the storage can be used. Without force a storage
     * already known to be ready is not checked again.
     */
    public static void init(Context context, boolean force) {
        // A cached false is always checked again, so storage that is mounted later is picked up.
        if (!force && AppConfig.sdCardReady) {
            return;
        }
        AppConfig.sdCardReady = isSdCardReady(context);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Free space of the volume holding path, in MB.
     */
    public static long getAvailableMb(String path) {
        StatFs stat = new StatFs(path);
        // Integer division rounds down, so 1.9 MB of free space reports 1.
        return stat.getAvailableBytes() / 1024 / 1024;
    }

    /**
     * Total size of the volume holding path, in MB.
     */
    public static long getTotalMb(String path) {
        StatFs stat = new StatFs(path);
        return stat.getTotalBytes() / 1024 / 1024;
    }
}
