// Stand-in for the obfuscated object-storage delete request (com.alibaba.a.a.a.d.h): bucket and key.
package com.alibaba.a.a.a.d;

public class h {
	public final String bucket;
	public final String key;

	public h(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}
}
