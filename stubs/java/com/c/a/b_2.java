// Plain stand-in for the obfuscated analytics agent (com.c.a.b_2): page start/end, resume/pause
// and two switches. Hands on to nothing: there is no analytics service here, every call does nothing.
package com.c.a;

import android.content.Context;

public class b_2 {

	/** Page start. */
	public static void a(String pageName) {
	}

	/** Page end. */
	public static void b(String pageName) {
	}

	/** Pause of a screen. */
	public static void a(Context context) {
	}

	/** Resume of a screen. */
	public static void b(Context context) {
	}

	/** A switch set once at start-up. */
	public static void a(boolean enabled) {
	}

	/** A switch set once at start-up. */
	public static void b(boolean enabled) {
	}
}
