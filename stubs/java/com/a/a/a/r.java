// Stand-in for the obfuscated pull-to-refresh listener (com.a.a.a.r), not served anywhere.
// Own replacement: com.a.a.a.g calls it when a pull at the top or at the bottom is released.
package com.a.a.a;

import android.view.View;

public interface r<V extends View> {

	void onPullDownToRefresh(g<V> refreshView);

	void onPullUpToRefresh(g<V> refreshView);
}
