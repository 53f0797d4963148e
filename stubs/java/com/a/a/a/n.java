// Stand-in for the obfuscated pull-to-refresh mode (com.a.a.a.n), not served anywhere.
// Own replacement: which ends of the list the pull gesture works at; used by com.a.a.a.g.
package com.a.a.a;

public enum n {
	PULL_FROM_START(true, false),
	BOTH(true, true);

	final boolean pullFromStart;
	final boolean pullFromEnd;

	n(boolean pullFromStart, boolean pullFromEnd) {
		this.pullFromStart = pullFromStart;
		this.pullFromEnd = pullFromEnd;
	}
}
