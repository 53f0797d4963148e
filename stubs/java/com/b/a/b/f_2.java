// Stand-in for the obfuscated Universal Image Loader DisplayImageOptions.Builder (com.b.a.b.f_2).
// Hands on to com.nostra13.universalimageloader.core.DisplayImageOptions.Builder (UIL 1.9.5).
package com.b.a.b;

import com.b.a.b.c.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class f_2 {

	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	/** showImageOnLoading(resourceId). */
	public f_2 a(int resourceId) {
		builder.showImageOnLoading(resourceId);
		return this;
	}

	/** showImageForEmptyUri(resourceId). */
	public f_2 b(int resourceId) {
		builder.showImageForEmptyUri(resourceId);
		return this;
	}

	/** showImageOnFail(resourceId). */
	public f_2 c(int resourceId) {
		builder.showImageOnFail(resourceId);
		return this;
	}

	/** cacheInMemory(cache). */
	public f_2 a(boolean cache) {
		builder.cacheInMemory(cache);
		return this;
	}

	/** cacheOnDisk(cache). */
	public f_2 b(boolean cache) {
		builder.cacheOnDisk(cache);
		return this;
	}

	/** displayer(displayer). */
	public f_2 a(b_2 displayer) {
		builder.displayer(displayer);
		return this;
	}

	/** build(). */
	public d_2 a() {
		return new d_2(builder.build());
	}
}
