/*
 * Shows an orientation tip with two buttons that both hide this fragment through the parent
 * LiveActivity. They differ only in the flag saved with AppPrefs.setOrientationTipEnabled: false
 * for btn_no_remind and true for btn_known.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydarex.qkliveInteract.BaseFragment;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.util.AppPrefs;

import org.droidparts.annotation.inject.InjectParentActivity;
import org.droidparts.annotation.inject.InjectView;

public class ScreenOrientationFragment extends BaseFragment {

	@InjectParentActivity 	private LiveActivity activity;

    @Override
    public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.fragment_screen_orientation, root, false);
    }

	@InjectView(click = true, id = R.id.btn_no_remind)
	private Button btnNoRemind;

	@InjectView(click = true, id = R.id.btn_known)
	private Button btnKnown;

    /**
     * Any other clicked view is only logged with its id and leaves the fragment shown.
     */
    @Override
    public void onClick(View view) {
        if (view == btnNoRemind) {
			AppPrefs.setOrientationTipEnabled(activity, false);
            activity.setFragmentVisible(false, this);
        } else if (view == btnKnown) {
            AppPrefs.setOrientationTipEnabled(activity, true);
            activity.setFragmentVisible(false, this);
        } else {
            org.droidparts.util.L.w("unknown view id=%d", view.getId());
        }
    }
}
