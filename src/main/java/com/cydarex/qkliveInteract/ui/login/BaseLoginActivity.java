/*
 * Base activity for the login screens. On create it keeps the screen on, registers with
 * AccountManager, creates a loading dialog and then calls the initView hook. Annotated EventBus
 * handlers are registered on resume and unregistered on pause, so they run only in the foreground.
 */
package com.cydarex.qkliveInteract.ui.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.cydarex.qkliveInteract.AccountManager;
import com.cydarex.qkliveInteract.custom.LoadingDialog;

import org.droidparts.bus.EventBus;

public class BaseLoginActivity extends FragmentActivity implements View.OnClickListener {

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    protected LoadingDialog loadingDialog;

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AccountManager.getInstance().addActivity(this);
        // The dialog is created only once per instance and is ready before initView runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Subclasses that set their layout after super.onCreate cannot find their views here.
        initView();
    }

    protected void initView() {
    }

    @Override
    public void onClick(View view) {

    }
}
