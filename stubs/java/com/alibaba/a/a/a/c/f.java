// Stand-in for the obfuscated object-storage asynchronous task (com.alibaba.a.a.a.c.f, an
// OSSAsyncTask): a() cancels it; an upload stops before its next part.
package com.alibaba.a.a.a.c;

public class f {
	private volatile boolean cancelled;

	public void a() {
		cancelled = true;
	}

	public boolean b() {
		return cancelled;
	}
}
