// Stand-in for the obfuscated object-storage client interface (com.alibaba.a.a.a.c_2, the OSS
// interface): resumable upload and delete of an object, both asynchronous. Implemented by d_2.
package com.alibaba.a.a.a;

import com.alibaba.a.a.a.c.f;
import com.alibaba.a.a.a.d.h;
import com.alibaba.a.a.a.d.i;
import com.alibaba.a.a.a.d.u;
import com.alibaba.a.a.a.d.v;

public interface c_2 {
	/** Uploads request's file to its bucket and key, resuming from its record directory. */
	f a(u request, com.alibaba.a.a.a.a.a_2<u, v> callback);

	/** Deletes request's object. */
	f a(h request, com.alibaba.a.a.a.a.a_2<h, i> callback);
}
