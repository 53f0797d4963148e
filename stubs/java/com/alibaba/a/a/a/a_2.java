// Stand-in for the obfuscated object-storage client configuration (com.alibaba.a.a.a.a_2), the
// ClientConfiguration of an OSS client. Own small replacement used by d_2: connection and socket
// timeouts, how many requests run at once, how often a failed request is retried.
package com.alibaba.a.a.a;

public class a_2 {
	public int maxConcurrentRequest = 5;
	public int socketTimeout = 15 * 1000;
	public int connectionTimeout = 15 * 1000;
	public int maxErrorRetry = 2;

	public void a(int maxConcurrentRequest) {
		this.maxConcurrentRequest = maxConcurrentRequest;
	}

	public void b(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void c(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void d(int maxErrorRetry) {
		this.maxErrorRetry = maxErrorRetry;
	}
}
