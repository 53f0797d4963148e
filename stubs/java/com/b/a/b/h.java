// Stand-in for the obfuscated Universal Image Loader ImageLoaderConfiguration (com.b.a.b.h).
// Hands on to com.nostra13.universalimageloader.core.ImageLoaderConfiguration (UIL 1.9.5).
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class h {

	final ImageLoaderConfiguration configuration;

	private h(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	/** ImageLoaderConfiguration.createDefault(context). */
	public static h a(Context context) {
		return new h(ImageLoaderConfiguration.createDefault(context));
	}
}
