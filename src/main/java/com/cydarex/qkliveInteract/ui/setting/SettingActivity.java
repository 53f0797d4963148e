/*
 * Shows the settings screen and keeps its controls in step with values stored through AppPrefs.
 * initContent sets up the quit button, seek bar, version labels and update row once. onResume
 * reloads every switch and label from the prefs each time the screen returns, so changes made in
 * the screens it opens show up when the user comes back. All switches share one listener class
 * that flips the stored value instead of reading the switch. Logout goes through a confirm popup,
 * and the later EVT_ASK_OK event is what calls goLoginOut.
 */
package com.cydarex.qkliveInteract.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.clientsdk.LiveContext;
import com.cydarex.qkliveInteract.AccountManager;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.common.AppVersion;
import com.cydarex.qkliveInteract.custom.SlipSwitch2;
import com.cydarex.qkliveInteract.custom.SlipSwitch2Listener;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.common.CommonAskSurePopwindow;
import com.cydarex.qkliveInteract.ui.common.DownloadApkDialog;
import com.cydarex.qkliveInteract.ui.common.DownloadApkDialog.DownloadListener;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.AppUtils;
import org.droidparts.util.L;
import org.droidparts.util.Strings;

/**
 * Package名称：com.cydarex.qkliveInteract.ui.setting
 * <p>
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements DownloadListener {
    @InjectView(id = R.id.tv_title)
    private TextView tvTitle;
    @InjectView(id = R.id.slipSwitch_oriantation)
    SlipSwitch2 slOriant;
    @InjectView(id = R.id.slipSwitch_logo)
    SlipSwitch2 slLogo;
    @InjectView(id = R.id.slipSwitch_record_logo)
    SlipSwitch2 slRecordLogo;
    @InjectView(id = R.id.slipSwitch_camera)
    SlipSwitch2 slCamera;
    @InjectView(id = R.id.slipSwitch_video)
    SlipSwitch2 slVideo;

    @InjectView(id = R.id.tv_oran)
    TextView tvOran;
    @InjectView(id = R.id.tv_forback)
    TextView tvForBack;
    @InjectView(id = R.id.tv_sd_size)
    private TextView tvSd_size;
    @InjectView(id = R.id.tv_about_version)
    private TextView tvAbout_version;
    @InjectView(id = R.id.tv_sdk_version)
    private TextView tvSdk_version;
    @InjectView(id = R.id.tv_new)
    private TextView tvNew;
    @InjectView(id = R.id.btn_left, click = true)
    private ImageButton ibBack;
    @InjectView(id = R.id.ll_sd_setting, click = true)
    private LinearLayout llsdCard;
    @InjectView(id = R.id.ll_tel, click = true)
    private LinearLayout llTel;
    @InjectView(id = R.id.ll_video_stream, click = true)
    private LinearLayout llStream;
    @InjectView(id = R.id.ll_record_list, click = true)
    private LinearLayout llRecord;
    @InjectView(id = R.id.tv_video_stream)
    private TextView tvVideoStream;

    @InjectView(id = R.id.seekBar, click = true)
    private SeekBar seekBar;
    @InjectView(id = R.id.ly_version_update, click = true)
    private LinearLayout lyVersionUpdate;
    @InjectView(id = R.id.btn_quit, click = true)
    private Button btnQuit;

    /**
     * Created lazily on the first quit tap and reused for later taps.
     */
    private CommonAskSurePopwindow askSurePopwindow;
    /**
     * Set only when the session reports a version that is not current; otherwise it stays null,
     * and in that case the update row that passes it to the download dialog is disabled.
     */
    private String downloadUrl;

    @Override
    public void onPreInject() {
        // Inflates the layout before the InjectView fields are bound, since droidparts looks those
        // views up by id in it.
        setContentView(getLayoutInflater().inflate(R.layout.activity_setting, null));
    }

    @Override
    protected void initContent() {
        // A true isLogin extra hides the quit button; otherwise the button's label shows the
        // stored account inside 退出登录(...).
        boolean isLogin = getIntent().getBooleanExtra("isLogin", false);
        if (isLogin) {
            btnQuit.setVisibility(View.GONE);
        } else {
            String account = AppPrefs.getAccount(this);
            btnQuit.setText("退出登录(" + account + ")");
        }
        tvTitle.setText("设置");
        // Restores the last saved progress; nothing is saved while the thumb moves.
        seekBar.setProgress(AppPrefs.getSeekBarProgress(this));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is persisted only when a drag ends, so intermediate positions are never
                // stored; the toast echoes the saved value as plain digits.
                AppPrefs.setSeekBarProgress(SettingActivity.this, seekBar.getProgress());
                ToastUtil.show(SettingActivity.this, seekBar.getProgress() + "");
            }
        });
        tvAbout_version.setText("APP版本: " + AppUtils.getVersionName(getApplicationContext(), true));
        //sdk版本号
        String sdkVersion = ClientSdk.getVersion();
        tvSdk_version.setText("SDK版本: " + sdkVersion);

        // An is_current other than 1 marks the session's version as outdated: the URL is kept, the
        // new badge is shown and the update row is enabled. A null version or is_current of 1
        // hides the badge and disables the row.
        AppVersion appVersion = AppSession.getInstance().getAppVersion();
        if (appVersion != null && appVersion.getIs_current() != 1) {
            downloadUrl = appVersion.getDownload_url();
            L.i("apkUrl='%s'", downloadUrl);
            tvNew.setVisibility(View.VISIBLE);
            lyVersionUpdate.setEnabled(true);
        } else {
            lyVersionUpdate.setEnabled(false);
            tvNew.setVisibility(View.GONE);
        }

    }

    /**
     * Maps the stored camera size code to its resolution label, using the same pairs
     * StreamActivity writes on save; e.g. 6 gives 768x432. Any other code leaves the label
     * unchanged.
     */
    private void showVideoStream(int size) {
        switch (size) {
            case 2:
                tvVideoStream.setText("640x480");
                break;
            case 4:
                tvVideoStream.setText("512x288");
                break;
            case 6:
                tvVideoStream.setText("768x432");
                break;
            case 7:
                tvVideoStream.setText("1024x576");
                break;
            case 8:
                tvVideoStream.setText("1280x720");
                break;
        }
    }


    @Override
    protected void onResume() {
        // Runs on every return to this screen, so each switch and label is reset from the prefs
        // here rather than once in initContent, and a fresh listener is attached each time.
        super.onResume();
        //检测横竖屏
        boolean landscape = AppPrefs.isLandscape(this);
        // The switch must match the stored value because the listener inverts the pref itself
        // rather than reading isSwitchOn.
        slOriant.setSwitchState(landscape);
        slOriant.setOnSwitchListener(new MyOnSwitchListener(this));
        if (landscape) {
            tvOran.setText("横");
        } else {
            tvOran.setText("竖");
        }
        //切换前后摄像头
        boolean back = AppPrefs.isBackCamera(this);
        slCamera.setSwitchState(back);
        slCamera.setOnSwitchListener(new MyOnSwitchListener(this));
        if (back) {
            tvForBack.setText("后");
        } else {
            tvForBack.setText("前");
        }
        //logo的水印
        boolean logoAdd = AppPrefs.isLogoEnabled(this);
        slLogo.setSwitchState(logoAdd);
        slLogo.setOnSwitchListener(new MyOnSwitchListener(this));
        //录制logo的水印
        boolean recordAdd = AppPrefs.isRecordLogoEnabled(this);
        slRecordLogo.setSwitchState(recordAdd);
        slRecordLogo.setOnSwitchListener(new MyOnSwitchListener(this));
        //录像开关
        boolean videoOn = AppPrefs.isRecordEnabled(this);
        slVideo.setSwitchState(videoOn);
        slVideo.setOnSwitchListener(new MyOnSwitchListener(this));
        //直播视频流大小
        int videoStream = AppPrefs.getCameraSize(this);
        showVideoStream(videoStream);
        //录像存储位置的剩余空间
        tvSd_size.setText(AppPrefs.getStorageFree(this));
    }

    @Override
    public void onClick(View v) {
        if (v == llsdCard) {
            //SD卡设置
            Intent intent = new Intent(this, SdCardActivity.class);
            startActivity(intent);
        } else if (v == lyVersionUpdate) {
            //更新版本

            new DownloadApkDialog(this, downloadUrl, this).show();

        } else if (v == llStream) {
            //视频质量
            startActivity(new Intent(this, StreamActivity.class));
        } else if (v == llRecord) {
            //录制视频
            startActivity(new Intent(this, RecordManagerActivity.class));
        } else if (v == btnQuit) {
            // The popup only asks for confirmation; the logout itself happens in onASK_OK when the
            // confirm event arrives.
            if (askSurePopwindow == null) {
                askSurePopwindow = new CommonAskSurePopwindow(this);
            }
            askSurePopwindow.fillData("确定要退出当前账户吗？");
            askSurePopwindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        } else if (v == llTel) {
            // Opens the dialer with a fixed number filled in; ACTION_DIAL leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-555-0100"));
            startActivity(intent);
        } else if (v == ibBack) {
            close();
        }
    }

    /**
     * Runs when CommonEvent.EVT_ASK_OK is posted on the droidparts bus, which is the confirmation
     * step after the quit popup.
     */
    @ReceiveEvents(name = "CommonEvent.EVT_ASK_OK")
    private void onASK_OK(String event, Object obj) {
        EventMessage msg = (EventMessage) obj;

        goLoginOut();
    }

    /**
     * Logs the account out, clears the stored login info, resets the session's keep-alive, session
     * string and id, then starts MainT2Activity; this activity is not closed here.
     */
    @Override
    public  void goLoginOut() {
        AccountManager.getInstance().logout();
        AppPrefs.clearLoginInfo(this);
        AppSession.getInstance().resetKeepAlive();
        AppSession.getInstance().setSession("");
        AppSession.getInstance().setId(0);

        startActivity(new Intent(this, MainT2Activity.class));
    }

    /**
     * Has an empty body, so cancelling the download, forced or not, changes nothing on this
     * screen.
     */
    @Override
    public void cancelDownload(boolean isForce) {
    }

    /**
     * One instance is made per switch, each holding the activity. onSwitched tells the switches
     * apart by identity and inverts the stored pref, ignoring isSwitchOn.
     */
    private static class MyOnSwitchListener implements
            SlipSwitch2Listener {

        final SettingActivity activity;

        MyOnSwitchListener(SettingActivity mActivity) {
            activity = mActivity;
        }

        @Override
        public void onSwitched(View v, boolean isSwitchOn) {
            // Flips the stored orientation and labels the new value; e.g. stored portrait (false)
            // becomes landscape, and the label reads 横.
            if (v == activity.slOriant) {
                boolean landscape = AppPrefs.isLandscape(activity);
                AppPrefs.setLandscape(activity, !landscape);
                if (!landscape) {
                    activity.tvOran.setText("横");
                } else {
                    activity.tvOran.setText("竖");
                }
            } else if (v == activity.slCamera) {
                //前后摄像头切换
                if (!LiveContext.switchCameraSupport()) {
                    // With only one camera, the switch is put back to the stored value and nothing
                    // is written.
                    activity.slCamera.setSwitchState(AppPrefs.isBackCamera(activity));
                    ToastUtil.show(activity, "只有一个摄像头,不能切换");
                } else {
                    // Reads the old value and writes its inverse; e.g. stored front (false)
                    // becomes back, and the label reads 后.
                    boolean back = AppPrefs.isBackCamera(activity);

                    AppPrefs.setBackCamera(activity, !back);
                    if (!back) {
                        activity.tvForBack.setText("后");
                    } else {
                        activity.tvForBack.setText("前");
                    }
                }
            } else if (v == activity.slLogo) {
                //添加Logo开关
                boolean logoAdd = AppPrefs.isLogoEnabled(activity);
                // Only the pref changes here, since the two logo switches have no label to update.
                AppPrefs.setLogoEnabled(activity, !logoAdd);
            } else if (v == activity.slRecordLogo) {
                //添加录制Logo开关
                boolean recordAdd = AppPrefs.isRecordLogoEnabled(activity);
                AppPrefs.setRecordLogoEnabled(activity, !recordAdd);
            } else if (v == activity.slVideo) {
                String path = AppPrefs.getStoragePath(activity);
                // When Strings.isEmpty(path) is true, the switch is forced back off and the record pref is not
                // changed.
                if (Strings.isEmpty(path)) {
                    activity.slVideo.setSwitchState(false);
                    ToastUtil.show(activity, "请先设置存储空间");
                } else {
                    boolean isOpen = AppPrefs.isRecordEnabled(activity);
                    // As with the other switches, the record flag is inverted from its stored
                    // value rather than taken from isSwitchOn.
                    AppPrefs.setRecordEnabled(activity, !isOpen);
                }
            }
        }
    }

}
