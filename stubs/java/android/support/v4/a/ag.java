// Stand-in for the obfuscated support-v4 FragmentPagerAdapter (android.support.v4.a.ag).
// Hands on to android.support.v4.app.FragmentPagerAdapter (support-v4 r7).
package android.support.v4.a;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class ag extends FragmentPagerAdapter {

	public ag(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
}
