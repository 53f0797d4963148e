/*
 * Both methods log under the tag ClientSdk. logf prints only when the level is DEBUG or lower,
 * that is VERBOSE or DEBUG. logException prints at any level up to and including ERROR.
 */
package com.cydarex.clientsdk.util;

import android.util.Log;

/**
 * SDK logging. The level is an android.util.Log priority; lower priorities are dropped.
 */
public final class SdkLog
{
	private static final String TAG = "ClientSdk";
	private static int level = Log.DEBUG;

	public static void setLevel(int logLevel)
	{
		level = logLevel;
	}

	public static void logf(String format, Object... args)
	{
		if (level <= Log.DEBUG) {
			Log.d(TAG, String.format(format, args));
		}
	}

	public static void logException(Throwable e)
	{
		if (level <= Log.ERROR) {
			Log.e(TAG, e.toString(), e);
		}
	}
}
