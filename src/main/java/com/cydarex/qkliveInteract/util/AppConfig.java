/*
 * Holds process-wide statics: a Context used to write serialized objects into the app's private
 * files directory, and an in-memory flag that resets with each process.
 */
package com.cydarex.qkliveInteract.util;

import android.content.Context;

import org.droidparts.util.IOUtils;
import org.droidparts.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Run-time state of the app: objects saved to the app's private files under a key, and whether
 * the optional update tip was shown in this run.
 */
public class AppConfig {
    /**
     * Must be set by init before saveObject runs, because saveObject reads the files directory
     * through it.
     */
    private static Context context;
    /**
     * volatile so that a set on one thread is seen by reads on others.
     */
    private static volatile boolean updateTipShown = false;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * Writes the object to the private file named key, replacing what was saved under it.
     */
    public static void saveObject(Serializable object, String key) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates any earlier file under key before anything is written.
            fos = new FileOutputStream(new File(context.getFilesDir(), key));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
        } catch (Exception e) {
            // Failures are only logged; callers get no sign that the save did not happen.
            L.e(e);
        } finally {
            IOUtils.silentlyClose(oos, fos);
        }
    }

    public static boolean isUpdateTipShown() {
        return updateTipShown;
    }

    public static void setUpdateTipShown(boolean shown) {
        updateTipShown = shown;
    }
}
