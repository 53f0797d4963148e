// Stand-in for the obfuscated object-storage progress callback (com.alibaba.a.a.a.a.b_2, an
// OSSProgressCallback): bytes sent so far and total bytes.
package com.alibaba.a.a.a.a;

public interface b_2<Request> {
	void a(Request request, long currentSize, long totalSize);
}
