// Stand-in for the obfuscated DroidParts database open helper type (org.droidparts.f.a.a_2).
// Hands on to org.droidparts.persist.sql.AbstractDBOpenHelper (droidparts 2.9.6).
package org.droidparts.f.a;

import android.content.Context;

import org.droidparts.persist.sql.AbstractDBOpenHelper;

public abstract class a_2 extends AbstractDBOpenHelper {

	public a_2(Context context, String name, int version) {
		super(context, name, version);
	}
}
