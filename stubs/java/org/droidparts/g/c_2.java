// Stand-in for the obfuscated DroidParts logger (org.droidparts.g.c_2).
// Hands on to org.droidparts.util.L (droidparts 2.9.6): a = debug, b = info, c = warn, d = error
// (rising severity; ApiClient's "c_2.a() <= 4" guard before a b(...) call matches b = INFO = 4).
package org.droidparts.g;

import android.util.Log;

import org.droidparts.util.L;

public class c_2 {

	/** The lowest android.util.Log level L writes (Log.VERBOSE..Log.ASSERT), Log.ASSERT + 1 when off. */
	public static int a() {
		int level = Log.VERBOSE;
		while (level <= Log.ASSERT && !L.isLoggable(level)) {
			level++;
		}
		return level;
	}

	public static void a(Object message) {
		L.d(message);
	}

	public static void a(String format, Object... args) {
		L.d(format, args);
	}

	public static void b(Object message) {
		L.i(message);
	}

	public static void b(String format, Object... args) {
		L.i(format, args);
	}

	public static void c(Object message) {
		L.w(message);
	}

	public static void c(String format, Object... args) {
		L.w(format, args);
	}

	public static void d(Object message) {
		L.e(message);
	}

	public static void d(String format, Object... args) {
		L.e(format, args);
	}
}
