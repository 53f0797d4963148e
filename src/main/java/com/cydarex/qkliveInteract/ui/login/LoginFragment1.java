/*
 * Account-and-password login page shown in the LoginTwo pager. A click on the login button trims
 * and checks both fields, stores them, shows a loading dialog and starts the request. The result
 * arrives later as a bus event that onLogin handles: it hides the dialog and reports errors. On
 * success it saves the token and credentials, sets up uploads and moves to the main tab screen.
 * The account and password fields carry the values from the click to that event.
 */
package com.cydarex.qkliveInteract.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.ProtocolActivity;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.CustomEditText;
import com.cydarex.qkliveInteract.custom.LoadingDialog;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.net.ApiConfig;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.upload.UploadHelper;
import com.cydarex.qkliveInteract.util.AppConfig;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.util.AppUtils;
import org.droidparts.util.L;
import org.droidparts.util.Strings;

public class LoginFragment1 extends BaseLoginFragment {

    private CustomEditText accountInput;
    private CustomEditText passwordInput;
    private Button loginButton;
    private ImageButton settingButton;
    private ImageView autoLoginView;
    private TextView protocolView;

    /**
     * Host cast once in onCreateView and used as the Context for prefs, toasts, the dialog and
     * intents. The fragment must be hosted by LoginTwo or the cast throws.
     */
    private LoginTwo loginActivity;

    /**
     * A dialog of its own, separate from the host activity's loadingDialog; login shows it and
     * onLogin dismisses it.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Set on each login attempt and read back in onLogin to decide whether to save credentials.
     * initLoginState also prefills account from prefs.
     */
    String account;
    String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login_main, container, false);
        accountInput = (CustomEditText) view.findViewById(R.id.edt_account);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        passwordInput = (CustomEditText) view.findViewById(R.id.edt_password);
        settingButton = (ImageButton) view.findViewById(R.id.ib_setting);
        autoLoginView= (ImageView) view.findViewById(R.id.iv_auto_login);
        protocolView= (TextView) view.findViewById(R.id.tv_protocol);

        loginActivity = (LoginTwo) getActivity();

        loadingDialog = new LoadingDialog(loginActivity);

        loginButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        autoLoginView.setOnClickListener(this);
        protocolView.setOnClickListener(this);

        return view;
    }

    /**
     * Runs on every resume, so returning from settings refreshes the page. A stored account
     * replaces the field only when it is non-empty; otherwise the last typed account (null before
     * any attempt) is shown. The icon shows the stored auto-login flag, and onClick later reads
     * the flag back from the icon.
     */
    protected void initLoginState() {
        // Marks the session's live key as not valid each time this page comes to the front.
        AppSession.getInstance().setValidLiveKey(false);
        if (!(AppPrefs.getAccount(loginActivity).isEmpty())) {
            account = AppPrefs.getAccount(loginActivity);
        }
        accountInput.setText(account);
        if (AppPrefs.isAutoLogin(loginActivity)) {
            autoLoginView.setImageResource(R.mipmap.auto_login);
        } else {
            autoLoginView.setImageResource(R.mipmap.no_auto_login);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume has already registered this fragment on the bus, so onLogin can fire from
        // here on.
        initLoginState();
        MobclickAgent.onPageStart("LoginFragment1");
        // Page and session tracking here pairs with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onResume(loginActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginFragment1");
        MobclickAgent.onPause(loginActivity);
    }

    /**
     * Delivered only while resumed. The dialog is dismissed first, so every branch ends with it
     * hidden. A failed HTTP response toasts the tag and a null Code only logs. A code other than
     * "0" toasts the account/password message for "30000" and the generic failure for anything
     * else. A "0" code with no token toasts failure; any other "0" result completes the login.
     */
    @ReceiveEvents(name = "UserService.EVT_USER_LOGIN")
    private void onLogin(String event, Object data) {
        Log.d("login123", "onLogin2");
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        EventMessage em = (EventMessage) data;
        if (em.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(loginActivity, em.getTag());
        } else {
            Code code = (Code) em.getData();
            if (code == null) {
                L.i("code == null");
            } else if (!"0".equals(code.getCode())) {
                if("30000".equals(code.getCode())){
                    ToastUtil.show(loginActivity,getString(R.string.account_password_error));
                }else {
                    ToastUtil.show(loginActivity,getString(R.string.login_failed));
                }
            } else {
                AppTokenRes tokenRes = (AppTokenRes) code.getValue();
                if (tokenRes == null) {
                    ToastUtil.show(loginActivity, getString(R.string.login_failed));
                } else {
                    // The token is persisted under "cydarex_login_apptoken" before it is applied to
                    // the session.
                    AppConfig.saveObject(tokenRes, "cydarex_login_apptoken");
                    AppSession.getInstance().applyAppToken(tokenRes);

                    // Credentials are saved only if neither field fails the same Strings.isEmpty check that
                    // checkInput applies.
                    if (!Strings.isEmpty(account) && !Strings.isEmpty(password)) {
                        AppPrefs.saveAccount(loginActivity, account, password);
                    }

                    // The account for the upload setting is read back from prefs, not from the
                    // field.
                    UploadHelper.storeUploadSetting(AppSession.getInstance().getAppKey(),
                            AppPrefs.getAccount(loginActivity));
                    UploadHelper.startStatusChecker();
                    // Runs last, after the token, credentials and upload state are in place.
                    jumpActivity();
                }
            }
        }
    }

    /**
     * Asks AccountManager to finish the host, then opens the main tab screen with the host as
     * context.
     */
    public void jumpActivity() {
        close();
        startActivity(new Intent(loginActivity, TabMainActivity.class));
    }

    @Override
    public void onClick(View view) {
        // Whitespace-only input trims to empty and checkInput rejects it; for example "  " becomes
        // "".
        if (view == loginButton) {
            account = accountInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (checkInput(account, password)) {
                login(loginActivity, account, password);
            }
        } else if (view == settingButton) {
            // Opened with isLogin=true, the same as the settings button in LoginFragment2.
            Intent intent = new Intent(loginActivity, SettingActivity.class);
            intent.putExtra("isLogin", true);
            startActivity(intent);
        } else if(view==autoLoginView){
            // toggle auto login depending on the icon currently shown
            if(autoLoginView.getDrawable()
                    .getCurrent().getConstantState()
                    .equals(getResources().getDrawable(R.mipmap.auto_login).getConstantState())){
                AppPrefs.setAutoLogin(loginActivity,false);
                autoLoginView.setImageResource(R.mipmap.no_auto_login);
            }else{
                AppPrefs.setAutoLogin(loginActivity,true);
                autoLoginView.setImageResource(R.mipmap.auto_login);
            }
        }else if(view==protocolView){
            startActivity(new Intent(loginActivity, ProtocolActivity.class));
        }  else {
            L.w("unknown view,%s", view.toString());
        }
    }

    /**
     * Also stores the credentials, so onLogin can save them even when this is called from outside
     * onClick. Only onLogin dismisses the dialog shown here.
     */
    public void login(Context context, String account, String password) {
        this.account = account;
        this.password = password;
        loadingDialog.showMessage(R.string.logining);
        // In debug builds the server URL is switched before the request, so the request goes to
        // that server.
        if (QKApplication.debugEnabled) {
            ApiConfig.setServerUrl("http://live-api.example");
        }
        // Sends the app's version name with the credentials; onLogin handles the resulting login
        // event.
        UserApi.login(this.account, this.password, "",
                AppUtils.getVersionName(loginActivity, true));
        Log.d("login123", "onLogin1");
    }

    /**
     * Checks account before password, so only one toast shows; with both empty, only the
     * empty-account message appears. Returns true only when both are non-empty.
     */
    private boolean checkInput(String account, String password) {
        boolean checkedOk = false;
        if (Strings.isEmpty(account)) {
            ToastUtil.show(loginActivity, R.string.account_is_empty);
        } else if (Strings.isEmpty(password)) {
            ToastUtil.show(loginActivity, R.string.pwd_is_empty);
        } else {
            checkedOk = true;
        }
        return checkedOk;
    }

}
