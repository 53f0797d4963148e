// Stand-in for the obfuscated Universal Image Loader ImageLoader (com.b.a.b.g_2).
// Hands on to com.nostra13.universalimageloader.core.ImageLoader (UIL 1.9.5).
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class g_2 {

	private static final g_2 instance = new g_2();

	/** The single loader, as ImageLoader.getInstance(). */
	public static g_2 a() {
		return instance;
	}

	/** ImageLoader.init(configuration). */
	public void a(h configuration) {
		ImageLoader.getInstance().init(configuration.configuration);
	}

	/** ImageLoader.displayImage(uri, imageView, options). */
	public void a(String uri, ImageView imageView, d_2 options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options);
	}
}
