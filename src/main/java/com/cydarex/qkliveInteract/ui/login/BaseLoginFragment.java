/*
 * Base fragment for the login pages. Its annotated event handlers are registered only while it is
 * resumed, and close asks AccountManager to finish the host activity.
 */
package com.cydarex.qkliveInteract.ui.login;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cydarex.qkliveInteract.AccountManager;

import org.droidparts.bus.EventBus;

public class BaseLoginFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onResume() {
        super.onResume();
        EventBus.registerAnnotatedReceiver(this);
    }

    public void close() {
        AccountManager.getInstance().finishActivity(getActivity());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregisterAnnotatedReceiver(this);
    }
}
