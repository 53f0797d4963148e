/*
 * Base for the app's activities: each one keeps the screen on, registers with AccountManager, gets
 * a loading dialog and checks for an app update when created. It also receives two bus events: the
 * logo download result, which is retried on server errors, and the keep-alive result, which on a
 * non-zero code shows a device notice and logs the user out. Back must be pressed twice within two
 * seconds to exit, and goLoginOut clears login state and returns to MainT2Activity.
 */
package com.cydarex.qkliveInteract;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.ClientInfo;
import com.cydarex.qkliveInteract.bean.UserEnabledLogo;
import com.cydarex.qkliveInteract.bean.common.AppVersion;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.LoadingDialog;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.live.LiveHelper;
import com.cydarex.qkliveInteract.util.AppConfig;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.util.L;

public abstract class BaseActivity2 extends org.droidparts.activity.FragmentActivity implements View.OnClickListener {

    AppVersion appVersion;
    private int logoRetryCount = 0;
    protected LoadingDialog loadingDialog;

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AccountManager.getInstance().addActivity(this);
        // Created before initView so subclasses can use loadingDialog while building their views.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        initView();
        // Runs on every creation and reads the version already stored in AppSession; with none it
        // only logs.
        askUpdate();
    }

    public View getRootView() {
        return findViewById(android.R.id.content).getRootView();
    }

    public void getLogo() {
        ActivityApi.fetchLogo();
    }

    /**
     * A failure tag is toasted; a non-zero code toasts the server message and refetches. The
     * counter is checked before it is incremented and is never reset here, so values 0 to 3 pass
     * and at most four retries happen over the activity's life. A zero code hands the logo to
     * LiveHelper.
     */
    @ReceiveEvents(name = "ActivityService.EVT_ACTIVITY_LOGO")
    private void onDownloadLiveLogo(String eventName, Object data) {
        EventMessage msg = (EventMessage) data;
        if (msg.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(BaseActivity2.this, msg.getTag());
        } else {
            Code code = (Code) msg.getData();
            if (code == null) {
                L.i("code == null");
            } else if (!"0".equals(code.getCode())) {
                ToastUtil.show(BaseActivity2.this, code.getMsg());
                if(logoRetryCount <= 3) {
                    logoRetryCount++;
                    getLogo();
                }
            } else {
                UserEnabledLogo logo = (UserEnabledLogo) code.getValue();
                if (logo == null) {
                    L.i("userEnabledLogo == null");
                } else {
                    LiveHelper.getInstance().setBmpLogoAll(logo);
                }
            }
        }

    }

    public void askUpdate() {
        checkUpdate();
    }

    private void checkUpdate() {
        appVersion = AppSession.getInstance().getAppVersion();
        if (appVersion == null) {
            L.e("appVersion == null");
        } else if (appVersion.getIs_current() != 1) {
            if (appVersion.getUpdate_force() == 1) {
                Intent intent = new Intent(this, UpdateService.class);
                intent.putExtra("url", appVersion.getDownload_url());
                intent.putExtra("update_force", appVersion.getUpdate_force());
                startService(intent);
            } else {
                // the optional update tip is shown only once
                if (!AppConfig.isUpdateTipShown()) {
                    AppConfig.setUpdateTipShown(true);
                    UpdateTipDialog updateDialog = new UpdateTipDialog(this, appVersion);
                    updateDialog.show();
                }
            }
        }
    }

    protected abstract void initView();

    private long lastBackPressTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press only toasts and records the time, since lastBackPressTime starts at
            // 0 and the gap is large; a second press within 2000 ms, for example 1500 ms later,
            // resets the keep-alive time and exits through AccountManager.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.show(this, getResources().getString(R.string.press_again_exit));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppSession.getInstance().resetKeepAlive();
                AccountManager.getInstance().exit(this, false);
            }
            // Returning true consumes the back key in both cases; other keys return false without
            // reaching the superclass.
            return true;
        }
        return false;
    }

    @ReceiveEvents(name = "UserService.EVT_USER_KEEPLIVE")
    protected void onKeepAlive(String eventName, Object data) {
        EventMessage msg = (EventMessage) data;
        if (msg.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(BaseActivity2.this, msg.getTag());
        } else {
            Code code = (Code) msg.getData();
            if (code == null) {
                L.i("code == null");
                return;
            }
            if (code.getValue() == null) {
                L.i("code.getValue() == null");
                return;
            }
            // The value is parsed as ClientInfo JSON before the code is checked, so the device
            // details are ready for the message; a value that is not a String fails the cast.
            ClientInfo info = JSON.parseObject((String) code.getValue(), ClientInfo.class);
            // Any non-zero code is treated as an invalid session or a login elsewhere: the user is
            // told the other device's name and version, then logged out.
            if (!"0".equals(code.getCode())) {
                showMessageDialog("会话失效或者账户在其他地方登陆:\n设备名称："
                        + info.getMachine() + "\n设备版本：" + info.getSys());
                goLoginOut();
            }
        }
    }

    private void showMessageDialog(String message) {
        // Built on the application context with the system alert window type, so the dialog does
        // not depend on an activity window and can remain while goLoginOut finishes every
        // activity; it cannot be cancelled and closes only through its button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle(R.string.tip);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sure, new DismissDialogListener(this));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    public void goLoginOut() {
        // Activities are finished first, then stored login data, the keep-alive time, session and
        // id are cleared before the entry activity starts; the token and app key in AppSession are
        // left as they are.
        AccountManager.getInstance().finishAllActivity();
        AppPrefs.clearLoginInfo(this);
        AppSession.getInstance().resetKeepAlive();
        AppSession.getInstance().setSession("");
        AppSession.getInstance().setId(0L);
        startActivity(new Intent(this, MainT2Activity.class));
    }


}
