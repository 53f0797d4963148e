package com.cydarex.qkliveInteract.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.droidparts.g.b_2;
import org.droidparts.g.c_2;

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
            c_2.a(e);
            return null;
        } finally {
            b_2.a(is);
        }
    }
}
