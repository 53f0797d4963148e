/*
 * Draws the bitmap field at the canvas origin with this drawable's paint, and draws nothing while
 * that field is null.
 */
package com.cydarex.qkliveInteract.ui.list;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

public class URLDrawable
        extends BitmapDrawable {
    protected Bitmap bitmap;

    @Override
    public void draw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, getPaint());
        }
    }
}
