// Stand-in for the obfuscated DroidParts string utilities (org.droidparts.g.f).
// Hands on to org.droidparts.util.Strings (droidparts 2.9.6).
package org.droidparts.g;

import org.droidparts.util.Strings;

public class f {

	/** True for null or "". */
	public static boolean a(CharSequence text) {
		return Strings.isEmpty(text);
	}
}
