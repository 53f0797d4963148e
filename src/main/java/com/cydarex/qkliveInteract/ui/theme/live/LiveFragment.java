/*
 * Acts as a small launcher: each of four injected buttons starts one activity on top of the host
 * activity, with a plain Intent and no result expected.
 */
package com.cydarex.qkliveInteract.ui.theme.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydarex.qkliveInteract.BaseFragment;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.ui.create.CreateActivity;
import com.cydarex.qkliveInteract.ui.list.PubList;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.ui.setting.SyncSettingActivity;

import org.droidparts.annotation.inject.InjectView;

/**
 * Main tab of TabMainActivity: opens the user's live list, the create screen, the settings and the
 * sync settings.
 */
public class LiveFragment extends BaseFragment {

    @InjectView(id = R.id.tab_live_list, click = true)
    private Button btnList;
    @InjectView(id = R.id.tab_live_create, click = true)
    private Button btnCreate;
    @InjectView(id = R.id.tab_live_setting, click = true)
    private Button btnSetting;
    @InjectView(id = R.id.tab_live_sync_setting, click = true)
    private Button btnSyncSetting;

    @Override
    public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.tab_live_fragment, root, false);
    }

    /**
     * The buttons were injected with click = true, so their clicks arrive here; each is matched by
     * identity, and any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == btnList) {
            // getActivity supplies the Context, so the fragment must be attached when a click
            // arrives.
            startActivity(new Intent(getActivity(), PubList.class));
        } else if (v == btnCreate) {
            // No "type" extra, so CreateActivity works in create mode.
            startActivity(new Intent(getActivity(), CreateActivity.class));
        } else if (v == btnSetting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v == btnSyncSetting) {
            startActivity(new Intent(getActivity(), SyncSettingActivity.class));
        }
    }
}
