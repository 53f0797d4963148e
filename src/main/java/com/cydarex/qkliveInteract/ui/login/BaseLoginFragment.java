package com.cydarex.qkliveInteract.ui.login;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cydarex.qkliveInteract.AccountManager;

import org.droidparts.c.a_2;

/**
 * Shared base for login pages. Hosts that use close() must be tracked by AccountManager.
 */
public class BaseLoginFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onResume() {
        super.onResume();
        a_2.a(this);
    }

    /**
     * Call only while attached, because getActivity() returns null after detach.
     */
    public void close() {
        AccountManager.getInstance().finishActivity(getActivity());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        a_2.b(this);
    }
}
