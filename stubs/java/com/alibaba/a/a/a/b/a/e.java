// Stand-in for the obfuscated object-storage federation token (com.alibaba.a.a.a.b.a.e): STS
// access key id, access key secret, security token and expiration.
package com.alibaba.a.a.a.b.a;

public class e {
	public final String accessKeyId;
	public final String accessKeySecret;
	public final String securityToken;
	public final String expiration;

	public e(String accessKeyId, String accessKeySecret, String securityToken, String expiration) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
		this.expiration = expiration;
	}
}
