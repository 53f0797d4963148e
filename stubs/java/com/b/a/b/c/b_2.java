// Stand-in for the obfuscated Universal Image Loader displayer (com.b.a.b.c.b_2), built with no
// arguments: the plain displayer. Hands on to
// com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer (UIL 1.9.5, a final class).
package com.b.a.b.c;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class b_2 implements BitmapDisplayer {

	private final SimpleBitmapDisplayer displayer = new SimpleBitmapDisplayer();

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		displayer.display(bitmap, imageAware, loadedFrom);
	}
}
