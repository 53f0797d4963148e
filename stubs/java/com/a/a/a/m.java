// Stand-in for the obfuscated pull-to-refresh animation style (com.a.a.a.m), not served anywhere.
// Own replacement: accepted by com.a.a.a.w's constructor and ignored (the labels are not animated).
package com.a.a.a;

public enum m {
	ROTATE
}
