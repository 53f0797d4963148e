// Stand-in for the obfuscated object-storage service exception (com.alibaba.a.a.a.e_2): an error
// answer of the storage server. b() error code, c() request id, d() host id, e() raw answer.
package com.alibaba.a.a.a;

public class e_2 extends Exception {
	private final String errorCode;
	private final String requestId;
	private final String hostId;
	private final String rawMessage;

	public e_2(int statusCode, String errorCode, String message, String requestId, String hostId, String rawMessage) {
		super("[" + statusCode + "] " + errorCode + ": " + message);
		this.errorCode = errorCode;
		this.requestId = requestId;
		this.hostId = hostId;
		this.rawMessage = rawMessage;
	}

	public String b() {
		return errorCode;
	}

	public String c() {
		return requestId;
	}

	public String d() {
		return hostId;
	}

	public String e() {
		return rawMessage;
	}
}
