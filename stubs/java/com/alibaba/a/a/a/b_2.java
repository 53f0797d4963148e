// Stand-in for the obfuscated object-storage client exception (com.alibaba.a.a.a.b_2): a failure
// on the client side (no connection, unreadable file, cancelled task), as opposed to e_2.
package com.alibaba.a.a.a;

public class b_2 extends Exception {
	public b_2(String message, Throwable cause) {
		super(message, cause);
	}
}
