// Stand-in for the obfuscated DroidParts dependency-provider base (org.droidparts.b_2).
// Hands on to org.droidparts.AbstractDependencyProvider (droidparts 2.9.6); the manifest's
// droidparts_dependency_provider meta-data names the subclass.
package org.droidparts;

import android.content.Context;

public abstract class b_2 extends AbstractDependencyProvider {

	public b_2(Context context) {
		super(context);
	}

	@Override
	public abstract org.droidparts.f.a.a_2 getDBOpenHelper();
}
