// Stand-in for the obfuscated object-storage STS token credential provider
// (com.alibaba.a.a.a.b.a.g): always hands out the STS keys it was built with.
package com.alibaba.a.a.a.b.a;

public class g extends d {
	private final String accessKeyId;
	private final String accessKeySecret;
	private final String securityToken;

	public g(String accessKeyId, String accessKeySecret, String securityToken) {
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.securityToken = securityToken;
	}

	@Override
	public e a() {
		return new e(accessKeyId, accessKeySecret, securityToken, null);
	}
}
