/*
 * Robolectric tests of the settings screens, each checking that clicks, drags and picker taps
 * change the text on screen and the values AppPrefs stores. Every test starts the stub server
 * through TestSupport and usually sets up a host device with storage. It then reaches the screens
 * either logged in from the tab screen or not logged in from the launch screen, moving on by
 * clicking a row and taking the activity that click started. The small helpers do one click, read
 * one TextView or send one touch event, and closeScreens runs after each test so no screen stays
 * open into the next.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.clientsdk.LiveContext;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.common.DownloadApkDialog;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;
import com.cydarex.qkliveInteract.ui.setting.SdCardActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.ui.setting.StreamActivity;
import com.cydarex.qkliveInteract.ui.setting.SyncSettingActivity;
import com.cydarex.qkliveInteract.util.AppPrefs;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void closeScreens() {
		TestSupport.closeScreens();
	}

	/**
	 * Clicks the row in from and returns the activity that click started, typed by the caller's
	 * assignment; a different activity type fails with ClassCastException.
	 */
	private static <T extends Activity> T open(Activity from, int row) {
		from.findViewById(row).performClick();
		return TestSupport.next(from);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Drains the main looper after the click so posted work, toasts and popups are in place before
	 * the caller asserts.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sends one single-pointer event with equal down and event times and recycles it after
	 * dispatch; a gesture takes several calls with DOWN, MOVE and UP.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void switchesAndGainBarStoreWhatTheLiveScreenReads() {
		TestSupport.server();
		TestSupport.hostDevice();
		SettingActivity settings = open(TestSupport.login(), R.id.tab_live_setting);
		// Landscape is the starting orientation, and each switch click flips both the label and
		// the stored preference.
		assertEquals("横", text(settings, R.id.tv_oran));
		click(settings, R.id.slipSwitch_oriantation);
		assertEquals("竖", text(settings, R.id.tv_oran));
		assertFalse(AppPrefs.isLandscape(settings));
		click(settings, R.id.slipSwitch_camera);
		assertEquals("前", text(settings, R.id.tv_forback));
		assertFalse(AppPrefs.isBackCamera(settings));
		click(settings, R.id.slipSwitch_logo);
		assertFalse(AppPrefs.isLogoEnabled(settings));
		// the start stored the mounted volume, so recording may be switched on
		click(settings, R.id.slipSwitch_video);
		click(settings, R.id.slipSwitch_record_logo);
		// The stored record option is a bit set: recording on and the logo on recordings are ORed
		// into one value.
		assertEquals(LiveContext.RECORD_ON | LiveContext.RECORD_LOGO, AppPrefs.getLiveRecordOption(settings));

		SeekBar gain = settings.findViewById(R.id.seekBar);
		int y = gain.getHeight() / 2;
		touch(gain, MotionEvent.ACTION_DOWN, gain.getWidth() / 2f, y);
		// Dragging 50 pixels past the right end clamps the bar at its maximum of 100; the toast
		// shows the level, and both the gain level and the threshold are stored as 100.
		touch(gain, MotionEvent.ACTION_MOVE, gain.getWidth() + 50, y);
		touch(gain, MotionEvent.ACTION_UP, gain.getWidth() + 50, y);
		assertEquals(100, gain.getProgress());
		assertEquals("100", ShadowToast.getTextOfLatestToast());
		assertEquals(100, AppPrefs.getAudioGainLevel(settings));
		assertEquals(100, AppPrefs.getAudioGainThreshold(settings));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rowsShowVersionsOfferUpdateDialAndLogOut() {
		StubServer server = TestSupport.server();
		TestSupport.hostDevice();
		// Every version entry in the stub is set to 1.1 under the state lock, so the server offers
		// a version above the app's 1.0 and the new marker shows.
		synchronized (server.state()) {
			for (Object version : (List<?>) server.state().get("versions")) {
				((Map<String, Object>) version).put("version_string", "1.1");
			}
		}
		SettingActivity settings = open(TestSupport.login(), R.id.tab_live_setting);
		List<String> texts = TestSupport.texts(settings.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("APP版本: 1.0 (1)"));
		assertTrue(texts.toString(), texts.contains("SDK版本: " + ClientSdk.getVersion()));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_new).getVisibility());

		click(settings, R.id.ly_version_update);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadApkDialog);
		dialog.dismiss();

		// The phone row starts a dial intent with the support number instead of calling.
		click(settings, R.id.ll_tel);
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-555-0100", dial.getDataString());

		assertEquals("退出登录(demo)", text(settings, R.id.btn_quit));
		click(settings, R.id.btn_quit);
		View ok = null;
		// The quit confirmation is not a dialog, so it is found by searching every window view for
		// the confirm button.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.findViewById(R.id.tv_ok) != null) {
				ok = window.findViewById(R.id.tv_ok);
			}
		}
		assertNotNull("the quit popup", ok);
		ok.performClick();
		ShadowLooper.idleMainLooper();
		// Confirming quit starts the main screen and clears the stored account.
		assertEquals(MainT2Activity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AppPrefs.getAccount(settings));

		click(settings, R.id.btn_left);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void withoutStorageOrSecondCameraNothingChangesAndNoUpdateIsOffered() {
		TestSupport.server();
		// Only one camera, facing back, is registered, and hostDevice is not called, so no storage
		// volume is set.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Opened without login from the launch screen's settings button, so the quit button is
		// hidden and the update row is disabled.
		SettingActivity settings = open(TestSupport.next(TestSupport.launch()), R.id.ib_setting);
		assertEquals(View.GONE, settings.findViewById(R.id.btn_quit).getVisibility());
		assertFalse(settings.findViewById(R.id.ly_version_update).isEnabled());
		assertEquals(View.GONE, settings.findViewById(R.id.tv_new).getVisibility());

		// Recording cannot be switched on without storage: a toast asks for storage and the record
		// option stays 0.
		click(settings, R.id.slipSwitch_video);
		assertEquals("请先设置存储空间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppPrefs.getLiveRecordOption(settings));
		// With one camera the camera switch shows a toast and keeps the back camera.
		click(settings, R.id.slipSwitch_camera);
		assertEquals("只有一个摄像头,不能切换", ShadowToast.getTextOfLatestToast());
		assertEquals("后", text(settings, R.id.tv_forback));
		assertTrue(AppPrefs.isBackCamera(settings));
	}

	@Test
	public void storageListSelectsVolumeAndReturns277() {
		TestSupport.server();
		File first = TestSupport.hostDevice();
		Context context = RuntimeEnvironment.getApplication();
		File second = new File(context.getCacheDir(), "sd2");
		second.mkdirs();
		// A second removable volume is added to the storage manager next to the one hostDevice
		// made.
		shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("sd2", second,
				second, "SD2", false, true, true, false, false, 0L, android.os.Process.myUserHandle(), UUID.randomUUID(),
				null, Environment.MEDIA_MOUNTED));
		// Half the second volume's blocks are free and available, which the list shows as 512M of
		// 1.0G.
		ShadowStatFs.registerStats(second, 1 << 18, 1 << 17, 1 << 17);
		TabMainActivity tab = TestSupport.login();
		tab.findViewById(R.id.tab_live_setting).performClick();
		// The settings screen is opened through a controller so it can be paused and resumed later
		// to reload the size.
		ActivityController<SettingActivity> settingsScreen = TestSupport.open(SettingActivity.class, shadowOf(tab).getNextStartedActivity());
		SettingActivity settings = settingsScreen.get();
		assertEquals("2.0G", text(settings, R.id.tv_sd_size));
		SdCardActivity sdCard = open(settings, R.id.ll_sd_setting);
		ListView list = sdCard.findViewById(R.id.lv_sd_setting);
		assertEquals(2, list.getCount());
		assertEquals("[存储卡1, 2.0G, /4.0G, 存储卡2, 512M, /1.0G]", TestSupport.texts(list).subList(0, 6).toString());
		// The first volume stays the stored storage path until another is picked.
		assertEquals(first.getPath(), AppPrefs.getStoragePath(sdCard));

		// Selecting the second row stores its path and moves the tick mark from the first row to
		// it.
		list.getChildAt(1).findViewById(R.id.ly_sd_select).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(second.getPath(), AppPrefs.getStoragePath(sdCard));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_sd_item_select).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_sd_item_select).getVisibility());

		click(sdCard, R.id.btn_left);
		assertTrue(sdCard.isFinishing());
		// Going back finishes the screen with result code 277, and the resumed settings screen
		// shows the new volume's free size.
		assertEquals(277, shadowOf(sdCard).getResultCode());
		settingsScreen.pause().resume();
		assertEquals("512M", text(settings, R.id.tv_sd_size));
	}

	@Test
	public void streamPickersSaveResolutionBitRateAndFrameRate() {
		TestSupport.server();
		TestSupport.hostDevice();
		SettingActivity settings = open(TestSupport.next(TestSupport.launch()), R.id.ib_setting);
		assertEquals("640x480", text(settings, R.id.tv_video_stream));
		StreamActivity stream = open(settings, R.id.ll_video_stream);
		assertEquals("640x480", text(stream, R.id.tv_resolution));
		assertEquals("600kbps", text(stream, R.id.tv_code_rate));
		assertEquals("20fps", text(stream, R.id.tv_frame_rate));
		View picker = stream.findViewById(R.id.pickerscrlllview);
		// One picker row is 40 dp, so a tap this far below the middle lands on the next entry.
		float row = 40 * stream.getResources().getDisplayMetrics().density;

		click(stream, R.id.tv_resolution);
		assertEquals(View.VISIBLE, picker.getVisibility());
		// a tap on the middle row reports the selected entry: the current one
		touch(picker, MotionEvent.ACTION_DOWN, 10, picker.getHeight() / 2f);
		touch(picker, MotionEvent.ACTION_UP, 10, picker.getHeight() / 2f);
		assertEquals("640x480", text(stream, R.id.tv_resolution));
		touch(picker, MotionEvent.ACTION_DOWN, 10, picker.getHeight() / 2f + row);
		touch(picker, MotionEvent.ACTION_UP, 10, picker.getHeight() / 2f + row);
		// Changing the resolution also changes the bit rate shown, from 600kbps to 800kbps.
		assertEquals("768x432", text(stream, R.id.tv_resolution));
		assertEquals("800kbps", text(stream, R.id.tv_code_rate));

		click(stream, R.id.tv_frame_rate);
		touch(picker, MotionEvent.ACTION_DOWN, 10, picker.getHeight() / 2f + row);
		touch(picker, MotionEvent.ACTION_UP, 10, picker.getHeight() / 2f + row);
		assertEquals("25fps", text(stream, R.id.tv_frame_rate));

		// After the right button finishes the screen, the stored values match the picks, with the
		// frame rate 25 stored as the encode option.
		click(stream, R.id.btn_right);
		assertTrue(stream.isFinishing());
		assertEquals(768, AppPrefs.getVideoWidth(stream));
		assertEquals(432, AppPrefs.getVideoHeight(stream));
		assertEquals(800, AppPrefs.getVideoBitrate(stream));
		assertEquals(25, AppPrefs.getLiveEncodeOption(stream));
	}

	@Test
	public void syncSettingsShowTheSessionsOssEndpoint() {
		TestSupport.server();
		TestSupport.hostDevice();
		// The session's object-storage result from before login is kept so the wait can compare by
		// identity until login replaces it.
		Object earlier = AppSession.getInstance().getOssRes();
		TabMainActivity tab = TestSupport.login();
		TestSupport.waitFor("the OSS info", () -> AppSession.getInstance().getOssRes() != earlier);
		SyncSettingActivity sync = open(tab, R.id.tab_live_sync_setting);
		assertEquals("https://oss.livehost.example:8443", text(sync, R.id.tv_loc));
		// All three sync switches show the open image.
		for (int id : new int[] {R.id.slipSwitch_synclive, R.id.slipSwitch_syncrecord, R.id.slipSwitch_syncphoto}) {
			assertEquals(R.mipmap.cydarex3_record_open,
					shadowOf(sync.findViewById(id).getBackground()).getCreatedFromResId());
		}
	}
}
