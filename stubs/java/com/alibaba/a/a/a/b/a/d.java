// Stand-in for the obfuscated object-storage federation credential provider
// (com.alibaba.a.a.a.b.a.d): a() hands out the STS token the client signs each request with.
package com.alibaba.a.a.a.b.a;

public abstract class d {
	public abstract e a();
}
