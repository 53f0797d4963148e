/*
 * Drives the login and start screens under Robolectric against a stub server. It checks what the
 * user sees (toasts, started screens, icons, dialogs) and what the app leaves behind: preferences,
 * serialized files in the files directory, the AppSession singleton, the upload database and the
 * stub's own state. Each test gets a fresh stub server and storage volume from TestSupport before
 * it runs, and its screens are closed afterwards. The private helpers read back what the code
 * under test produced: the next started intent, a pager page, a serialized object by key, and
 * lists kept in the stub's state map.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.bean.UserEnabledLogo;
import com.cydarex.qkliveInteract.bean.common.AppVersion;
import com.cydarex.qkliveInteract.custom.CustomEditText;
import com.cydarex.qkliveInteract.custom.LoadingDialog;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;
import com.cydarex.qkliveInteract.ui.live.PortraintLiveActivity;
import com.cydarex.qkliveInteract.ui.login.FragmentAdapter;
import com.cydarex.qkliveInteract.ui.login.LoginFragment1;
import com.cydarex.qkliveInteract.ui.login.LoginFragment2;
import com.cydarex.qkliveInteract.ui.login.LoginTwo;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.upload.FileUploadDatabase;
import com.cydarex.qkliveInteract.upload.OssClient;
import com.cydarex.qkliveInteract.util.AppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Stub server for the current test; its state map, sessions, object store and activity list
	 * are both seeded and inspected by the tests.
	 */
	private StubServer server;
	/**
	 * Directory TestSupport prepared as the device volume; the start test expects its path saved
	 * as the storage path, and the upload test puts a recording in it.
	 */
	private File volume;

	/**
	 * Replaced before every test so no test sees another's server state or files.
	 */
	@Before
	public void freshProcess() throws Exception {
		server = TestSupport.server();
		volume = TestSupport.hostDevice();
	}

	@After
	public void closeScreens() {
		// Runs after each test so screens left open by one test do not take events in the next.
		TestSupport.closeScreens();
	}

	@Test
	public void startStoresVolumeAndVersionThenLogsInWithStoredAccount() throws Exception {
		// The stub's first version entry is edited before launch, so the fetched version can be
		// recognised as 1.2 in the session and in the stored file.
		versions().get(0).put("version_string", "1.2");
		// A stored account lets the start screen log in by itself; the auto-login test shows that
		// it opens LoginTwo instead when auto-login is off.
		AppPrefs.saveAccount(RuntimeEnvironment.getApplication(), "demo", "demo123");
		MainT2Activity main = TestSupport.launch();
		assertEquals(TabMainActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals(volume.getPath(), AppPrefs.getStoragePath(main));
		assertEquals("1.2", AppSession.getInstance().getAppVersion().getVersion_string());
		assertEquals(0, AppSession.getInstance().getAppVersion().getIs_current());
		// cydarex_version is a file in the files directory holding a serialized AppVersion, read
		// back through read.
		assertEquals("1.2", ((AppVersion) read(main, "cydarex_version")).getVersion_string());
		// The session token must equal the token of the stub's newest session, the one this launch
		// created.
		assertEquals(currentToken(), AppSession.getInstance().getToken());
	}

	@Test
	public void loginChecksInputThenStoresTokenAndOpensMainTabs() throws Exception {
		LoginTwo login = TestSupport.open(LoginTwo.class, null).get();
		View page = page(login, 0).getView();
		EditText account = page.findViewById(R.id.edt_account);
		EditText password = page.findViewById(R.id.edt_password);
		View button = page.findViewById(R.id.btn_login);
		// The account is checked before the password: the first click gives the account toast, and
		// the password toast appears only once the account is filled.
		button.performClick();
		assertEquals(login.getString(R.string.account_is_empty), ShadowToast.getTextOfLatestToast());
		// The spaces stay in the field, yet the account stored after the successful login is plain
		// demo, so the login path trims them.
		account.setText(" demo ");
		button.performClick();
		assertEquals(login.getString(R.string.pwd_is_empty), ShadowToast.getTextOfLatestToast());
		password.setText("demo12");
		// Showing and dismissing the dialog once gives it a window, and the check after the next
		// click reads its texts from that window's decor view.
		LoadingDialog loading = ReflectionHelpers.getField(page(login, 0), "loadingDialog");
		loading.show();
		loading.dismiss();
		button.performClick();
		assertEquals(List.of("正在登录", "..."), TestSupport.texts(loading.getWindow().getDecorView()));
		String refused = login.getString(R.string.account_password_error);
		// demo12 is one character short of the stored password, so the stub refuses it; the
		// refusal arrives asynchronously, so the test polls for the toast.
		TestSupport.waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		// A refused login saves no account, so the stored account stays empty.
		assertEquals("", AppPrefs.getAccount(login));

		// A recording uploaded before, waiting for the server's confirmation (status 3).
		File recording = new File(volume, "10001-1.mp4");
		// The local file and the stub object under the bucket path both hold 300 bytes, so their
		// sizes agree.
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write(new byte[300]);
		}
		server.objects().put("qklive-demo/record/demo/1700000000000_10001.mp4", new byte[300]);
		FileInfoStatus pending = new FileInfoStatus();
		pending.setFilePath(recording.getPath());
		pending.setUploadName("1700000000000_10001.mp4");
		pending.setFileType("2");
		pending.setStatus(3);
		FileUploadDatabase.getInstance().insert(pending);
		// Clearing the OSS credentials lets the wait below prove that this login fetched them
		// again.
		OssClient.getInstance().setOssRes(null);

		password.setText("demo123");
		button.performClick();
		// Only a successful login starts another screen, so the first started intent marks
		// success.
		TestSupport.waitFor("the main tabs", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(TabMainActivity.class.getName(), started(login).getComponent().getClassName());
		// The token is persisted, serialized, under cydarex_login_apptoken and also held in
		// AppSession; both must equal the newest stub session's token.
		assertEquals(currentToken(), ((AppTokenRes) read(login, "cydarex_login_apptoken")).getToken());
		assertEquals(currentToken(), AppSession.getInstance().getToken());
		assertEquals("demo-app-key-0001", AppSession.getInstance().getAppKey());
		assertEquals("demo", AppPrefs.getAccount(login));
		assertEquals("demo123", AppPrefs.getPassword(login));
		TestSupport.waitFor("the OSS login", () -> OssClient.getInstance().getOssRes() != null);
		assertEquals("qklive-demo", OssClient.getInstance().getOssRes().getBucket());
		// After login the pending status-3 record is confirmed with the server, and the stub shows
		// this as a video entry named after the upload name.
		TestSupport.waitFor("the upload confirmation", () -> videos().stream()
				.anyMatch(video -> "1700000000000_10001.mp4".equals(video.get("fileName"))));
		// The login screen finishes once it has opened the main tabs.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginScreenButtonsAutoLoginChoiceAndBackTwice() {
		AppPrefs.saveAccount(RuntimeEnvironment.getApplication(), "demo", "demo123");
		LoginTwo login = TestSupport.open(LoginTwo.class, null).get();
		View page = page(login, 0).getView();
		// The stored account is filled into the account field when the screen opens.
		assertEquals("demo", ((EditText) page.findViewById(R.id.edt_account)).getText().toString());
		ImageView autoLogin = page.findViewById(R.id.iv_auto_login);
		// One tap turns auto-login off, both in preferences and in the icon.
		autoLogin.performClick();
		assertFalse(AppPrefs.isAutoLogin(login));
		assertEquals(R.mipmap.no_auto_login, shadowOf(autoLogin.getDrawable()).getCreatedFromResId());
		// With auto-login off, the start screen opens LoginTwo and sends no login, so the stub has
		// no session even though an account is stored.
		MainT2Activity main = TestSupport.launch();
		assertEquals(LoginTwo.class.getName(), started(main).getComponent().getClassName());
		assertTrue(server.sessions().isEmpty());
		autoLogin.performClick();
		assertTrue(AppPrefs.isAutoLogin(login));

		page.findViewById(R.id.tv_protocol).performClick();
		ProtocolActivity protocol = TestSupport.next(login);
		assertTrue(TestSupport.texts(protocol.getRootView()).contains("用户使用协议"));
		page.findViewById(R.id.ib_setting).performClick();
		SettingActivity setting = TestSupport.next(login);
		// Opened from login, the settings screen receives isLogin true and hides its quit button.
		assertTrue(setting.getIntent().getBooleanExtra("isLogin", false));
		assertEquals(View.GONE, setting.findViewById(R.id.btn_quit).getVisibility());

		// The first back press only shows a warning; a second press right after finishes the
		// screen.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void clearIconShowsOnFocusedTextAndATapOnItEmptiesTheField() {
		LoginTwo login = TestSupport.open(LoginTwo.class, null).get();
		View page = page(login, 0).getView();
		EditText account = page.findViewById(R.id.edt_account);
		EditText password = page.findViewById(R.id.edt_password);
		password.setText("demo123");
		account.requestFocus();
		// Focus alone shows no clear icon in the empty field, and the unfocused password field
		// shows none even though it holds text.
		assertNull(account.getCompoundDrawables()[2]);
		assertNull(password.getCompoundDrawables()[2]);
		account.setText("demo");
		Drawable icon = account.getCompoundDrawables()[2];
		assertEquals(R.mipmap.cancel_icon, shadowOf(icon).getCreatedFromResId());
		assertTrue(icon.getBounds().width() > 0);
		// x is the middle of the icon: field width minus right padding minus half the icon width;
		// for a 300px field with 10px padding and a 40px icon, 300-10-20 = 270.
		float x = account.getWidth() - account.getPaddingRight() - icon.getBounds().width() / 2f;
		// An ACTION_UP at that point empties the field and hides the icon again.
		account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, account.getHeight() / 2f, 0));
		assertEquals("", account.getText().toString());
		assertNull(account.getCompoundDrawables()[2]);
		// A field whose layout gives no right drawable gets the default cancel icon, at its own size.
		CustomEditText plain = new CustomEditText(login);
		plain.setClearDrawableVisible(true);
		assertTrue(plain.getCompoundDrawables()[2].getBounds().width() > 0);
	}

	@Test
	public void liveCodeOpensLiveScreenAfterAskingWhenRunning() {
		// Portrait mode makes the first valid code open PortraintLiveActivity; switching to
		// landscape later makes the next one open LiveActivity.
		AppPrefs.setLandscape(RuntimeEnvironment.getApplication(), false);
		// Starting from id 0 shows that the accepted code set AppSession's id to 10001.
		AppSession.getInstance().setId(0);
		LoginTwo login = TestSupport.open(LoginTwo.class, null).get();
		assertTrue(page(login, 0) instanceof LoginFragment1);
		ViewPager pager = login.findViewById(R.id.vp_login);
		// Moving the pager to page 2 marks the second indicator as selected.
		pager.setCurrentItem(1);
		ImageView second = login.findViewById(R.id.iv_login_page2);
		assertEquals(R.mipmap.login_circle_selected, shadowOf(second.getDrawable()).getCreatedFromResId());
		View page = ((LoginFragment2) page(login, 1)).getView();
		EditText code = page.findViewById(R.id.edt_live_code);
		View button = page.findViewById(R.id.btn_live_code);

		// An unknown code is refused with a toast and starts nothing.
		code.setText("999999");
		button.performClick();
		TestSupport.waitFor("the refusal", () -> "直播码无效或直播已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());

		code.setText("135791");
		button.performClick();
		TestSupport.waitFor("the live screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = started(login);
		// The second stub activity is the one code 135791 opens; its start and end times must
		// reach the intent extras unchanged.
		Map<String, Object> concert = server.activities().get(1);
		assertEquals(PortraintLiveActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1002L, intent.getLongExtra("activityId", 0));
		assertEquals(1, intent.getIntExtra("islogo", -1));
		assertEquals(concert.get("startTime"), intent.getLongExtra("startTime", 0));
		assertEquals(concert.get("endTime"), intent.getLongExtra("endTime", 0));
		assertEquals("周末音乐会", intent.getStringExtra("liveName"));
		// The push URL joins the stub's stream host with /live/act and the activity id 1002.
		assertEquals("rtmp://" + server.state().get("streamHost") + "/live/act1002", intent.getStringExtra("stream_push"));
		assertTrue(intent.getBooleanExtra("liveCode", false));
		// The logo info travels as a serializable extra, and its left logo data must be present.
		assertNotNull(((UserEnabledLogo) intent.getSerializableExtra("logoInfo")).getLeft().getLogo64());
		assertEquals(10001L, AppSession.getInstance().getId());

		AppPrefs.setLandscape(login, true);
		// Marking the first activity as live makes its code ask first: nothing starts until the
		// confirm button in the popup is clicked.
		server.activities().get(0).put("isLive", 1);
		code.setText("246810");
		button.performClick();
		TestSupport.waitFor("the question", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow question = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNull(shadowOf(login).peekNextStartedActivity());
		question.getContentView().findViewById(R.id.tv_sure_live_code).performClick();
		TestSupport.waitFor("the live screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		intent = started(login);
		// The popup is closed by the time the confirmed screen starts.
		assertFalse(question.isShowing());
		assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1001L, intent.getLongExtra("activityId", 0));
		assertEquals("新品发布会", intent.getStringExtra("liveName"));
		assertTrue(intent.getBooleanExtra("liveCode", false));
	}

	/**
	 * Pops the next started intent, so a second call returns a later one or null; the tests use
	 * peekNextStartedActivity where the intent must stay queued.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Fetches a page from the pager's adapter, asserting there are exactly two: account login at 0
	 * and live code at 1.
	 */
	private static android.support.v4.app.Fragment page(LoginTwo login, int position) {
		FragmentAdapter pages = (FragmentAdapter) ((ViewPager) login.findViewById(R.id.vp_login)).getAdapter();
		assertEquals(2, pages.getCount());
		return pages.getItem(position);
	}

	/**
	 * Deserializes the object the app wrote under key in its files directory; throws if the file
	 * is missing.
	 */
	private static Object read(Activity activity, String key) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), key)))) {
			return in.readObject();
		}
	}

	/**
	 * Token of the stub's newest session; with no sessions the index is -1 and the lookup fails.
	 */
	private String currentToken() {
		return (String) server.sessions().get(server.sessions().size() - 1).get("token");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> versions() {
		// The cast relies on the stub keeping version entries as a list of maps.
		return (List<Map<String, Object>>) server.state().get("versions");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> videos() {
		// Video entries the stub records, read with the same list-of-maps cast.
		return (List<Map<String, Object>>) server.state().get("videos");
	}
}
