// Stand-in for the obfuscated DroidParts injector (org.droidparts.c_2).
// Hands on to org.droidparts.Injector (droidparts 2.9.6).
package org.droidparts;

import android.view.View;

public class c_2 {

	/** Injects the @InjectView fields of target from the view tree under root. */
	public static void a(View root, Object target) {
		Injector.inject(root, target);
	}
}
