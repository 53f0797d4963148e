// Stand-in for DroidParts' L.getLogLevel(), which the app calls (QKApplication, ApiClient) and which
// droidparts 2.9.6, the served version, keeps private: the lowest android.util.Log level that L
// writes, found through the public L.isLoggable(int); Log.ASSERT + 1 when L writes nothing.
package org.droidparts.util;

import android.util.Log;

public class LogLevel {

	public static int get() {
		int level = Log.VERBOSE;
		while (level <= Log.ASSERT && !L.isLoggable(level)) {
			level++;
		}
		return level;
	}
}
