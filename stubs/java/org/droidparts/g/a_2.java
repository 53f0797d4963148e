// Stand-in for the obfuscated DroidParts app utilities (org.droidparts.g.a_2).
// Hands on to org.droidparts.util.AppUtils (droidparts 2.9.6).
package org.droidparts.g;

import android.content.Context;

import org.droidparts.util.AppUtils;

public class a_2 {

	/** The app's version name; with withVersionCode the version code is appended. */
	public static String a(Context context, boolean withVersionCode) {
		return AppUtils.getVersionName(context, withVersionCode);
	}
}
