// Stand-in for the obfuscated DroidParts activity base (org.droidparts.a.a_2).
// Hands on to org.droidparts.activity.FragmentActivity (droidparts 2.9.6), which supplies
// onPreInject(), the @Inject*/@ReceiveEvents handling and setFragmentVisible(boolean, Fragment...).
// DroidParts 2.9.6 has no support-v4 flavour: its injection and setFragmentVisible work on
// android.app.Fragment, which org.droidparts.d.a_2 extends.
package org.droidparts.a;

import org.droidparts.activity.FragmentActivity;

public abstract class a_2 extends FragmentActivity {
}
