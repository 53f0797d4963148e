// Stand-in for the obfuscated Universal Image Loader DisplayImageOptions (com.b.a.b.d_2).
// Hands on to com.nostra13.universalimageloader.core.DisplayImageOptions (UIL 1.9.5); built by f_2.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class d_2 {

	final DisplayImageOptions options;

	d_2(DisplayImageOptions options) {
		this.options = options;
	}
}
