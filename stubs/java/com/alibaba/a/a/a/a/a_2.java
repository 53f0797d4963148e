// Stand-in for the obfuscated object-storage completion callback (com.alibaba.a.a.a.a.a_2, an
// OSSCompletedCallback): the success answer, or the client and/or service failure.
package com.alibaba.a.a.a.a;

import com.alibaba.a.a.a.b_2;
import com.alibaba.a.a.a.e_2;

public interface a_2<Request, Result> {
	void a(Request request, Result result);

	void a(Request request, b_2 clientException, e_2 serviceException);
}
