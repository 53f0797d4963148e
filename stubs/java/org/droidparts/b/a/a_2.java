// Stand-in for the obfuscated DroidParts view holder (org.droidparts.b.a.a_2).
// Hands on to org.droidparts.adapter.holder.ViewHolder (droidparts 2.9.6), which injects the
// holder's @InjectView fields from the row view.
package org.droidparts.b.a;

import android.view.View;

import org.droidparts.adapter.holder.ViewHolder;

public abstract class a_2 extends ViewHolder {

	public a_2(View view) {
		super(view);
	}
}
