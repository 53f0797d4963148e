/*
 * Shows the sync settings screen with three switches, each turned on in initContent, and the OSS
 * endpoint held by AppSession. The shared switch listener's onSwitched has an empty body, so no
 * switch change is stored or acted on. The only click handled is the back button.
 */
package com.cydarex.qkliveInteract.ui.setting;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.custom.SlipSwitch2;
import com.cydarex.qkliveInteract.custom.SlipSwitch2Listener;

import org.droidparts.annotation.inject.InjectView;

/**
 * Package名称：com.cydarex.qkliveInteract.ui.setting
 * <p>

 同步设置界面
 */
public class SyncSettingActivity extends BaseActivity {
    @InjectView(id = R.id.tv_title, click = true)
    private TextView tvTitle;
    @InjectView(id = R.id.btn_left, click = true)
    private ImageButton btnLeft;

    @InjectView(id = R.id.slipSwitch_synclive, click = true)
    private SlipSwitch2 slSynclive;
    @InjectView(id = R.id.slipSwitch_syncrecord, click = true)
    private SlipSwitch2 slSyncrecord;
    @InjectView(id = R.id.slipSwitch_syncphoto, click = true)
    private SlipSwitch2 slSyncphoto;

    @InjectView(id = R.id.ll_synclive)
    private LinearLayout llSynclive;
    @InjectView(id = R.id.ll_syncrecord)
    private LinearLayout llSyncrecord;
    @InjectView(id = R.id.ll_syncphoto)
    private LinearLayout llSyncphoto;

    @InjectView(id = R.id.tv_loc)
    private TextView tvLoc;

    @Override
    public void onPreInject() {
        setContentView(getLayoutInflater().inflate(R.layout.activity_sync_setting, null));
    }

    @Override
    protected void initContent() {
        tvTitle.setText("同步设置");
        // The switches start on at every launch regardless of any earlier toggling, since nothing
        // is read from storage.
        slSynclive.setSwitchState(true);
        slSynclive.setOnSwitchListener(new MyOnSwitchListener(this));
        slSyncrecord.setSwitchState(true);
        slSyncrecord.setOnSwitchListener(new MyOnSwitchListener(this));
        slSyncphoto.setSwitchState(true);
        slSyncphoto.setOnSwitchListener(new MyOnSwitchListener(this));
        // Concatenating with an empty string turns the endpoint into text, showing null as text
        // when it is null; getOssRes() itself must return an object here.
        tvLoc.setText(AppSession.getInstance().getOssRes().getEndpoint()+"");
    }

    @Override
    public void onClick(View v) {
        if (v == btnLeft) {
            close();
        }
    }

    /**
     * Holds the activity like the listener in SettingActivity, but its onSwitched stores and
     * changes nothing.
     */
    private static class MyOnSwitchListener implements
            SlipSwitch2Listener {

        final SyncSettingActivity activity;

        MyOnSwitchListener(SyncSettingActivity mActivity) {
            activity = mActivity;
        }

        @Override
        public void onSwitched(View v, boolean isSwitchOn) {
        }
    }

}
