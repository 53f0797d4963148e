/*
 * Runs the start-up flow of the app's first screen: it picks a storage volume, checks for an app
 * update, then logs in with saved credentials and moves on to the tabbed main screen. initContent
 * fills the volume list, and each onResume starts a version check, posted two seconds late until
 * the first launch is recorded. Each branch of the version-check handler ends in autoLogin, which
 * either calls login1 or opens the login page. The login result arrives in onLogin, whose success
 * path stores the token and upload settings before jumpActivity replaces this screen.
 */
package com.cydarex.qkliveInteract.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.View;

import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.api.VersionApi;
import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.common.AppVersion;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.common.ResultVersion;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.net.ApiConfig;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;
import com.cydarex.qkliveInteract.upload.UploadHelper;
import com.cydarex.qkliveInteract.util.AppConfig;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectSystemService;
import org.droidparts.util.AppUtils;
import org.droidparts.util.L;
import org.droidparts.util.Strings;

/**
 * 主界面Activity
 */
public class MainT2Activity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Credentials read by login1 and kept here so onLogin can save them again after a successful
     * login.
     */
    String username;
    String password;
    boolean loginPending;

    Handler handler = new Handler();
    private AppVersion appVersion;

    @InjectSystemService(value = Context.STORAGE_SERVICE)
    private StorageManager storageManager;

    /**
     * Wraps the same check onResume runs directly once the app has been launched, so that it can
     * be posted with a delay.
     */
    Runnable checkVersionTask = new Runnable() {
        @Override
        public void run() {
            VersionApi.checkVersion(AppUtils.getVersionName(MainT2Activity.this, true), ApiConfig.getUpdateServerUrl());
        }
    };

    @Override
    public void onClick(View v) {
    }


    /**
     * One entry per mounted volume, in the order the storage manager returns paths; loadSdCards
     * only appends to it.
     */
    private List<SDStatus> sdStatuses = new ArrayList<>();
    private String selectedFree = "";

    /**
     * A volume is selected if its path equals the stored storage path, otherwise the first mounted
     * one is. With no mounted volume nothing is stored, and any reflection or lookup failure is
     * caught and printed, keeping entries already added.
     */
    private void loadSdCards() {
        try {
            // getVolumePaths/getVolumeState are hidden StorageManager methods, so they are called via reflection
            String[] paths = (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager);
            boolean hasSelectedPath = false;
            int index = 0;
            for (int i = 0; i < paths.length; i++) {
                String state = (String) storageManager.getClass().getMethod("getVolumeState", String.class).invoke(storageManager, paths[i]);
                // Unmounted volumes are skipped, so list indexes count mounted volumes only.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    SDStatus sdStatus = new SDStatus();
                    sdStatus.setPath(paths[i]);
                    long free = StorageUtil.getAvailableMb(paths[i]);
                    long all = StorageUtil.getTotalMb(paths[i]);
                    DecimalFormat df = new DecimalFormat("##0.0");
                    // Under 1024 MB shows whole megabytes, e.g. 512 gives "512M"; larger values
                    // are divided by 1024 with one decimal, e.g. 2560 gives "2.5G" and 1024 gives
                    // "1.0G".
                    if (free < 1024) {
                        sdStatus.setFree(free + "M");
                    } else {
                        sdStatus.setFree(df.format(free / 1024f) + "G");
                    }
                    if (all < 1024) {
                        sdStatus.setAll(all + "M");
                    } else {
                        sdStatus.setAll(df.format(all / 1024f) + "G");
                    }
                    if (AppPrefs.getStoragePath(this).equals(paths[i])) {
                        sdStatus.setBSelect(true);
                        // Taken before the add, so it is the new entry's index: a match on the
                        // third mounted volume gives 2.
                        index = sdStatuses.size();
                        hasSelectedPath = true;
                    } else {
                        sdStatus.setBSelect(false);
                    }
                    sdStatuses.add(sdStatus);
                }
            }
            // Without a match the first volume becomes the default and both its free space and
            // path are saved; with a match only the free space is refreshed.
            if (!hasSelectedPath) {
                if (sdStatuses.size() > 0) {
                    sdStatuses.get(0).setBSelect(true);
                    selectedFree = sdStatuses.get(0).getFree();
                    AppPrefs.setStorageFree(this, selectedFree);
                    AppPrefs.setStoragePath(this, sdStatuses.get(0).getPath());
                    L.i("主界面SDCardPath：" + sdStatuses.get(0).getPath());
                }
            } else {
                AppPrefs.setStorageFree(this, sdStatuses.get(index).getFree());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreInject() {
        setContentView(getLayoutInflater().inflate(R.layout.activity_main, null));
    }

    @Override
    protected void initContent() {
        loadSdCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d("version1");
        // Until autoLogin records the first launch the check is posted two seconds later; after
        // that it runs at once on every resume.
        if (!AppPrefs.isLaunched(this)) {
            handler.postDelayed(checkVersionTask, 2000L);
        } else {
            VersionApi.checkVersion(AppUtils.getVersionName(this, true), ApiConfig.getUpdateServerUrl());
        }
    }

    /**
     * Recording the launch here switches later resumes to the immediate version check.
     */
    private void autoLogin() {
        AppPrefs.setLaunched(this, true);
        boolean autoLoginEnabled = AppPrefs.isAutoLogin(this);
        if (autoLoginEnabled) {
            login1();
        } else {
            gotoLoginPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void login1() {
        username = AppPrefs.getAccount(this);
        password = AppPrefs.getPassword(this);

        // Missing account or password goes to the login page without calling the server.
        if (Strings.isEmpty(username)
                || Strings.isEmpty(password)) {
            gotoLoginPage();
        } else {
            L.i("Login1");
            loginPending = false;

            if (QKApplication.debugEnabled) {
                ApiConfig.setServerUrl("http://server2.stream.example");
            }

            UserApi.login(username,
                    password, "",
                    AppUtils.getVersionName(this, true));
        }
    }

    /**
     * Data is an EventMessage. An HTTP failure shows its tag, and a result other than RESULT_OK
     * shows the mapped message. Only RESULT_OK stores the version in the session and under
     * "cydarex_version".
     */
    @ReceiveEvents(name = "MiscService.EVT_CHECKVERSION")
    private void onCheckVersion(String event, Object data) {
        // Because every branch below ends in autoLogin, a failed or rejected version check still
        // leads on to login.
        EventMessage eventMessage = (EventMessage) data;
        if ("HTTP_RESPONSE_FAIL".equals(eventMessage.getMessage())) {
            ToastUtil.show(MainT2Activity.this, eventMessage.getTag());
            autoLogin();
        } else {
            ResultVersion resultVersion = (ResultVersion) eventMessage.getData();
            if (!"RESULT_OK".equals(resultVersion.getResult())) {
                ToastUtil.show(MainT2Activity.this, ApiConfig.getResultMessage(resultVersion.getResult()));
                autoLogin();
            } else {
                appVersion = (AppVersion) resultVersion.getValue();
                AppSession.getInstance().setAppVersion(appVersion);
                AppConfig.saveObject(appVersion, "cydarex_version");
                autoLogin();
            }
        }
    }


    /**
     * Dismisses the loading dialog first, then either opens the login page with a message or, on
     * code "0" with a token, sets up the session and leaves.
     */
    @ReceiveEvents(name = "UserService.EVT_USER_LOGIN")
    private void onLogin(String event, Object data) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Log.i("欢迎界面_起始", "UserService.EVT_USER_LOGIN");

        EventMessage eventMessage = (EventMessage) data;
        Code code = (Code) eventMessage.getData();
        // A missing Code returns to the login page without a message.
        if (code == null) {
            L.i("code == null");
            gotoLoginPage();
        } else {
            if (!"0".equals(code.getCode())) {
                // RESULT_NO_LOGIN shows the wrong-credentials text; any other code besides "0"
                // shows the generic failure text.
                if ("RESULT_NO_LOGIN".equals(code.getCode())) {
                    ToastUtil.show(this, getString(R.string.account_password_error));
                } else {
                    ToastUtil.show(this, getString(R.string.login_failed));
                }
                gotoLoginPage();
            } else {
                AppTokenRes appTokenRes = (AppTokenRes) code.getValue();
                if (appTokenRes == null) {
                    ToastUtil.show(this, getString(R.string.login_failed));
                    gotoLoginPage();
                } else {
                    // The token is applied to AppSession before storeUploadSetting reads the app
                    // key from it.
                    AppConfig.saveObject(appTokenRes, "cydarex_login_apptoken");
                    AppSession.getInstance().applyAppToken(appTokenRes);
                    // Saved only when both are non-empty, so a login event without them leaves the
                    // stored account untouched.
                    if (!Strings.isEmpty(username) && !Strings.isEmpty(password))
                        AppPrefs.saveAccount(this, username, password);
                    UploadHelper.storeUploadSetting(AppSession.getInstance().getAppKey(), AppPrefs.getAccount(this));
                    UploadHelper.startStatusChecker();
                    jumpActivity();
                }
            }
        }
    }

    public void jumpActivity() {
        startActivity(new Intent(MainT2Activity.this, TabMainActivity.class));
        close();
    }

    @Data
    class SDStatus {

        private String free;
        private String all;
        private boolean bSelect;
        private String path;

    }

}
