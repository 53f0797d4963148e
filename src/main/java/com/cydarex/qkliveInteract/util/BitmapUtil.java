/*
 * Fetches an image from a URL and decodes it to a Bitmap, with any failure giving null.
 */
package com.cydarex.qkliveInteract.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.droidparts.util.IOUtils;
import org.droidparts.util.L;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {
    /**
     * Downloads the image at url; null when it cannot be fetched or decoded.
     */
    public static Bitmap decodeBitmap(String url) {
        InputStream is = null;
        try {
            is = new URL(url).openStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            L.d(e);
            return null;
        } finally {
            // Closes on both paths; is stays null when opening the URL failed.
            IOUtils.silentlyClose(is);
        }
    }
}
