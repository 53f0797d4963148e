/*
 * Covers the main tab screen after a login against the stub server: tab navigation, fetching OSS
 * info and building the shared storage client, the app-key check, the keepalive loop, being logged
 * out by a login on another device, and leaving with two back presses. Every test starts with
 * login. It gives a fresh stub and device, sets the account's keepalive interval on the stub,
 * clears OSS info left by earlier tests, and then logs in through TestSupport. The keepalive loop
 * lives in AppSession and outlives screens, so the After method resets it besides closing screens.
 * A raw HTTP login sends the same account from another device to make the app's session stale.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.qkliveInteract.bean.oss.OssRes;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.create.CreateActivity;
import com.cydarex.qkliveInteract.ui.list.PubList;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.ui.setting.SyncSettingActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	/**
	 * Set by login, not by a Before method, so it stays null until a test logs in.
	 */
	private StubServer server;

	/** Closes every screen the test opened (dropping its listeners and receivers) and stops the keepalive loop. */
	@After
	public void closeOpened() {
		TestSupport.closeScreens();
		AppSession.getInstance().resetKeepAlive();
	}

	@Test
	public void tabOpensListCreateSettingAndSyncSetting() {
		TabMainActivity tab = login(30);
		tab.findViewById(R.id.tab_live_list).performClick();
		assertEquals(PubList.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.tab_live_create).performClick();
		Intent create = shadowOf(tab).getNextStartedActivity();
		assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
		// Opening create from the tab passes no type extra.
		assertFalse(create.hasExtra("type"));
		tab.findViewById(R.id.tab_live_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// The sync setting screen shows the OSS endpoint, so it is opened only after the OSS info
		// has arrived.
		TestSupport.waitFor("the OSS info", () -> AppSession.getInstance().getOssRes() != null);
		tab.findViewById(R.id.tab_live_sync_setting).performClick();
		SyncSettingActivity sync = TestSupport.next(tab);
		assertTrue(TestSupport.texts(sync.getRootView()).contains("https://oss.livehost.example:8443"));
	}

	@Test
	public void ossInfoBuildsTheStorageClientAndAnErrorShowsTheServerMessage() throws Exception {
		login(30);
		// The storage client is built from the fetched OSS info after login completes, so the test
		// waits for it.
		TestSupport.waitFor("the storage client", () -> QKApplication.ossClient != null);
		OssRes oss = AppSession.getInstance().getOssRes();
		assertEquals("https://oss.livehost.example:8443", oss.getEndpoint());
		// The access key id must be one the stub issued in its STS map.
		assertTrue(((Map<?, ?>) server.state().get("sts")).containsKey(oss.getAccessKeyId()));
		// The client reaches the stub's storage with the issued STS keys.
		server.objects().put("qklive-demo/record/demo/old.mp4", new byte[] {1, 2, 3});
		AtomicReference<String> outcome = new AtomicReference<>();
		// Deleting through the stub's storage succeeds and removes the object from its store,
		// which shows the stub accepts the issued keys.
		QKApplication.ossClient.asyncDeleteObject(new DeleteObjectRequest("qklive-demo", "record/demo/old.mp4"), new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
			@Override
			public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
				outcome.set("deleted");
			}

			@Override
			public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
				outcome.set("failed");
			}
		});
		TestSupport.waitFor("the delete", () -> outcome.get() != null);
		assertEquals("deleted", outcome.get());
		assertFalse(server.objects().containsKey("qklive-demo/record/demo/old.mp4"));

		// A login elsewhere makes this token stale: the next fetch shows the server's message and keeps the client.
		OSS client = QKApplication.ossClient;
		loginElsewhere("Pixel 9", "15");
		ShadowToast.reset();
		// A new TabMainActivity fetches OSS info again; the toast log was reset just before, so
		// only this fetch's toast is looked for.
		TestSupport.open(TabMainActivity.class, new Intent());
		TestSupport.waitFor("the refused fetch", () -> ShadowToast.showedToast("用户会话失效或用户已在其他地方登录"));
		assertEquals(client, QKApplication.ossClient);
	}

	@Test
	public void refusedAppKeyShowsOtherAndListenerOnlyWhileResumed() {
		ShadowToast.reset();
		TabMainActivity tab = login(30);
		// The stub refuses the demo app key, and while the tab is resumed its listener shows the
		// other-reason toast.
		String other = tab.getString(R.string.appkey_check_other);
		TestSupport.waitFor("the key check", () -> ShadowToast.showedToast(other));
		assertFalse(AppSession.getInstance().isValidLiveKey());

		// Pausing the tab removes its listener, so the second key check must show no toast.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(tab);
		ShadowToast.reset();
		AtomicInteger arg1 = new AtomicInteger();
		Handler probe = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Only messages whose what is 9999004 are recorded; the key check result is
				// expected there with arg1 10003.
				if (message.what == 9999004) {
					arg1.set(message.arg1);
				}
			}
		};
		ClientSdk.addMsgListener(probe);
		// Setting the app key again runs a new key check whose result reaches the probe.
		ClientSdk.setAppKey(AppSession.getInstance().getAppKey());
		TestSupport.waitFor("the second key check", () -> arg1.get() != 0);
		// The probe is removed before the asserts so it does not keep listening after the test.
		ClientSdk.removeMsgListener(probe);
		assertEquals(10003, arg1.get());
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(AppSession.getInstance().isValidLiveKey());
	}

	@Test
	public void keepAliveRunsEveryIntervalUntilReset() throws Exception {
		// An interval of 1 makes keepalives come quickly enough to see two within the waits.
		login(1);
		TestSupport.waitFor("a keepalive", () -> keepaliveTime() != null);
		Object first = keepaliveTime();
		// A changed time proves a second keepalive, not just the first one again.
		TestSupport.waitFor("the next keepalive", () -> !first.equals(keepaliveTime()));

		AppSession.getInstance().resetKeepAlive();
		// The first sleep lets any keepalive already in progress land; after that, the recorded
		// time must not change during the following 2500 ms.
		Thread.sleep(1500);
		Object last = keepaliveTime();
		Thread.sleep(2500);
		assertEquals(last, keepaliveTime());
	}

	@Test
	public void loginElsewhereShowsTheOtherDeviceAndGoesBackToStart() throws Exception {
		TabMainActivity tab = login(1);
		TestSupport.waitFor("a keepalive", () -> keepaliveTime() != null);
		ShadowAlertDialog.reset();
		loginElsewhere("Pixel 9", "15");
		TestSupport.waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message is built from the machine and sys fields sent by the other login.
		assertEquals("会话失效或者账户在其他地方登陆:\n设备名称：Pixel 9\n设备版本：15", shadowOf(alert).getMessage().toString());
		assertTrue(tab.isFinishing());
		// The tab goes back to MainT2Activity and clears the session, the id and the last
		// keepalive time.
		assertEquals(MainT2Activity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AppSession.getInstance().getSession());
		assertEquals(0L, AppSession.getInstance().getId());
		assertEquals(0L, AppSession.getInstance().getLastKeepAliveTime());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		TabMainActivity tab = login(30);
		ShadowToast.reset();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(tab.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tab.isFinishing());
		// Leaving with back also zeroes the last keepalive time.
		assertEquals(0L, AppSession.getInstance().getLastKeepAliveTime());
	}

	/** Logs demo in through the login screen (keepalive interval set on the stub, no OSS info left from earlier tests) and returns the tab it lands on. */
	@SuppressWarnings("unchecked")
	private TabMainActivity login(int keepaliveInterval) {
		// A fresh stub and device for every login, since this class has no Before method.
		server = TestSupport.server();
		TestSupport.hostDevice();
		// Both are cleared so the waits on OSS info and on the client only succeed with this
		// login's results.
		AppSession.getInstance().setOssRes(null);
		QKApplication.ossClient = null;
		((List<Map<String, Object>>) server.state().get("accounts")).get(0).put("keepaliveInterval", keepaliveInterval);
		return TestSupport.login();
	}

	/** When the stub last took a keepalive of the app's session. */
	private Object keepaliveTime() {
		// Reads under the state map's lock because the stub updates it outside the test thread.
		synchronized (server.state()) {
			// Reads the first session, the app's own; a login from another device adds a later
			// one.
			return server.sessions().get(0).get("keepaliveTime");
		}
	}

	/** The same account logs in on another device, straight to the stub server. */
	private static void loginElsewhere(String machine, String sys) throws Exception {
		// Posts the login JSON straight to the stub, bypassing the app, with the given machine and
		// sys placed in clientInfo.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"https://cloud.streaming.example/cloud/services/client/auth/loginByApp").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("{\"userName\":\"demo\",\"password\":\"demo123\",\"clientInfo\":{\"clientType\":\"android\","
					+ "\"version\":\"2.0\",\"machine\":\"" + machine + "\",\"sys\":\"" + sys + "\"}}").getBytes(StandardCharsets.UTF_8));
		}
		// The other login must be accepted so that the app's session is the one left stale.
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}
}
