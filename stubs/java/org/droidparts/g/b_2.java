// Stand-in for the obfuscated DroidParts IO utilities (org.droidparts.g.b_2).
// Hands on to org.droidparts.util.IOUtils (droidparts 2.9.6).
package org.droidparts.g;

import java.io.Closeable;

import org.droidparts.util.IOUtils;

public class b_2 {

	/** Closes each stream, skipping nulls and ignoring failures. */
	public static void a(Closeable... closeables) {
		IOUtils.silentlyClose(closeables);
	}
}
