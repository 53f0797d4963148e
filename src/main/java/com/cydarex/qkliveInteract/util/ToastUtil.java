/*
 * Short toast helpers; one overload takes literal text, the other a string resource id rather than
 * a number to display.
 */
package com.cydarex.qkliveInteract.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
