/*
 * Reads the activity's default display metrics and reports the window size as a width and height
 * pair.
 */
package com.cydarex.qkliveInteract.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Pair;

public class ScreenUtil {
    /**
     * The window's width and height in pixels.
     */
    public static Pair<Integer, Integer> getWindowSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // first holds the width, second the height.
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }
}
