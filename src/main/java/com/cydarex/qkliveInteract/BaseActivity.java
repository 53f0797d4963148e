/*
 * Base for the app's screens: each one keeps the screen on, registers with AccountManager, owns a
 * LoadingDialog and builds its UI in initContent. It also listens for the keep-alive event. When
 * the server reports the session invalid, it shows a system-level alert and runs goLoginOut, which
 * finishes every registered activity, clears stored login and session state and opens
 * MainT2Activity. Finishing always goes through AccountManager so its activity list stays in step.
 */
package com.cydarex.qkliveInteract;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.cydarex.qkliveInteract.bean.ClientInfo;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.LoadingDialog;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.login.LoginTwo;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.activity.FragmentActivity;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.util.L;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected LoadingDialog loadingDialog;
	private final int baseFlags;

	public BaseActivity()
	{
		baseFlags=0;
	}

	public LoadingDialog getLoadingDialog()
	{
		return loadingDialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Registering lets AccountManager finish this activity later through finishActivity or
		// finishAllActivity.
		AccountManager.getInstance().addActivity(this);

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// Called last, after super.onCreate and after the dialog exists, so subclasses may use
		// both.
		this.initContent();
	}

	public View getRootView()
	{
		return findViewById(android.R.id.content).getRootView();
	}

	protected abstract void initContent();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Two items in group 0, ids 0 and 1, both with order 2, so they appear in the order added.
		menu.add(0, 0, 2, "exit");
		menu.add(0, 1, 2, "about");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				break;
			case 1:
				break;
			default:
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	public void gotoLoginPage() {

		Intent intent = new Intent(this,
				LoginTwo.class);
				intent.putExtra("isForResult", true);
		// Request code 16 * 16 + 16 = 272; close() then finishes this activity through
		// AccountManager right after the login screen is launched.
		startActivityForResult(intent, 16 * 16 + 16);
		close();

	}
	
	public void close(){
		AccountManager.getInstance().finishActivity(this);
	}


	/**
	 * Handles the keep-alive reply. data must be an EventMessage; a "HTTP_RESPONSE_FAIL" message
	 * shows its tag as a toast, otherwise its data must be a Code whose value is a ClientInfo JSON
	 * string.
	 */
	@ReceiveEvents(name = "UserService.EVT_USER_KEEPLIVE")
	protected void onKeepAlive(String eventType, Object data) {
		EventMessage message = (EventMessage) data;
		if (message.getMessage().equals("HTTP_RESPONSE_FAIL")) {

			ToastUtil.show(BaseActivity.this, message.getTag());
		} else {
			Code code = (Code) message.getData();
			if (code == null) {
				L.i("code == null");
			} else if (code.getValue() == null) {

				L.i("code.getValue() == null");
			} else {
				ClientInfo clientInfo = JSON.parseObject(
						(String) code.getValue(), ClientInfo.class);
				// "0".equals also covers a null code, which counts as non-zero and logs the user
				// out; the ClientInfo is parsed even when the code is "0".
				if (!"0".equals(code.getCode())) {
					showAlert("会话失效或者账户在其他地方登陆:\n设备名称："
							+ clientInfo.getMachine() + "\n设备版本：" + clientInfo.getSys());
					goLoginOut();
				}
			}
		}
	}

	private void showAlert(String msg) {

		// Built on the application context and given TYPE_SYSTEM_ALERT, so the dialog is not tied
		// to this activity's window, which goLoginOut finishes right after; on Android that window
		// type needs the overlay permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
		builder.setTitle(R.string.tip);
		builder.setMessage(msg);
		builder.setPositiveButton(
				R.string.sure,
				new DismissClickListener(this));
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Activities are finished before stored login, keep-alive and session state (session "" and id
	 * 0) are cleared, and MainT2Activity is started last.
	 */
	public void goLoginOut(){
		AccountManager.getInstance().finishAllActivity();
		AppPrefs.clearLoginInfo(this);
		AppSession.getInstance().resetKeepAlive();
		AppSession.getInstance().setSession("");
		AppSession.getInstance().setId(0L);

		Intent intent = new Intent(this, MainT2Activity.class);
		startActivity(intent);

	}
}
