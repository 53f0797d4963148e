// Plain stand-in for the Bugly crash-report service (com.tencent.bugly.crashreport.CrashReport).
// Hands on to nothing: there is no crash-report service here, init does nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
