/*
 * Exercises the app's update and crash handling against the stub server. launch() raises the
 * served version before the start screen checks it. The tests then follow the tip dialog,
 * UpdateService's notification download, the settings download dialog, failures caused by a
 * directory where the APK goes, a cancel, a chunked reply and an uncaught background exception.
 * Downloads post from background threads to the main looper, so stepThroughDownload runs that
 * looper one task at a time and records each distinct text shown. notificationView,
 * clickNotification and installAsked read the notification and the started activities through
 * Robolectric's shadows.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.common.DownloadApkDialog;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCrashTest {
	private static final String DOWNLOAD_URL = "http://version.streaming.example:8080/UpdateServer/download/qklive-1.0.apk";
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The views of the last notification read; kept because notificationView cancels each post
	 * after inflating it.
	 */
	private View postedView;

	@Test
	public void optionalUpdateShowsTipOnceAndDownloadsWithNotification() throws Exception {
		// Clears the shown flag so the tip appears in this test even if an earlier test showed it.
		com.cydarex.qkliveInteract.util.AppConfig.setUpdateTipShown(false);
		TestSupport.next(launch(0, true));
		// Deletes any APK left by an earlier download, so the length checked below comes from this
		// run.
		File apk = apk("update.apk");
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof UpdateTipDialog && tip.isShowing());
		assertEquals(List.of("发现新版本V1.0.1", "修复已知问题", "以后再说", "立即更新"), TestSupport.texts(tip.getWindow().getDecorView()));
		// Opening a second main tab must not bring a second tip, so the count of tip dialogs stays
		// at 1.
		TestSupport.open(TabMainActivity.class, null);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateTipDialog).count());

		tip.findViewById(R.id.tv_update).performClick();
		assertFalse(tip.isShowing());
		// getNextStartedService takes the intent off the list; Robolectric records started
		// services but does not create them, hence buildService below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getStringExtra("url"), start.getStringExtra("url").matches("http://[a-z.]+:8080/UpdateServer/download/qklive-1.0.apk"));
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// seen holds each distinct notification text in order, and the last one is the finished
		// text.
		List<String> seen = stepThroughDownload(this::notificationText, this::notificationEnded);
		assertTrue(seen.toString(), seen.contains("正在下载 已下载100%"));
		assertEquals("示例直播 已下载完成,请点击安装", seen.get(seen.size() - 1));
		// 65536 bytes is the full body the stub serves, which the settings dialog shows as 64K.
		assertEquals(65536, apk.length());
		// With update_force 0 the download ends without an install prompt; only the click below
		// asks for one.
		assertNull(installAsked());

		clickNotification();
		assertEquals(apk.getPath(), installAsked().getData().getPath());
	}

	@Test
	public void failedUpdateDownloadRetriesOnNotificationClick() throws Exception {
		TestSupport.server();
		TestSupport.hostDevice();
		File blocked = apk("update.apk");
		// A directory at the APK's path makes writing the file fail, which leaves the failed state
		// at 0%.
		assertTrue(blocked.mkdirs());
		Intent start = new Intent(app, UpdateService.class).putExtra("url", DOWNLOAD_URL).putExtra("update_force", 0);
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		stepThroughDownload(this::notificationText, this::notificationEnded);
		assertEquals("下载失败,点击重试 已下载0%", notificationText());

		// With the directory gone, clicking the failed notification starts the download again, and
		// this time it completes.
		blocked.delete();
		clickNotification();
		stepThroughDownload(this::notificationText, this::notificationEnded);
		assertEquals("示例直播 已下载完成,请点击安装", notificationText());
		assertEquals(65536, blocked.length());
		assertNull(installAsked());
	}

	@Test
	public void forcedUpdateDownloadsAtOnceAndAsksToInstall() throws Exception {
		TestSupport.next(launch(1, true));
		File apk = apk("update.apk");
		// With update_force 1 no tip is shown, and UpdateService is started straight away.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UpdateTipDialog));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(1, start.getIntExtra("update_force", 0));
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		stepThroughDownload(this::notificationText, this::notificationEnded);
		// A forced update opens the installer itself once the file is complete.
		Intent install = installAsked();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK_TYPE, install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(65536, apk.length());
	}

	@Test
	public void settingsDownloadShowsProgressAndAsksToInstall() throws Exception {
		SettingActivity setting = openSettings();
		File apk = apk("cydarex_android.apk");
		setting.findViewById(R.id.ly_version_update).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadApkDialog && dialog.isShowing());
		// Each step is the dialog's texts joined by spaces, so every distinct state from 0% to
		// 100% becomes one string.
		List<String> seen = stepThroughDownload(() -> String.join(" ", TestSupport.texts(dialog.getWindow().getDecorView())), () -> !dialog.isShowing());
		assertTrue(seen.toString(), seen.containsAll(List.of("正在下载新版本 0% 0M / 64K 取消", "正在下载新版本 100% 64K / 64K 取消")));
		assertFalse(dialog.isShowing());
		assertEquals(apk.getPath(), installAsked().getData().getPath());
		assertEquals(65536, apk.length());
	}

	@Test
	public void settingsDownloadFailureAndCancel() throws Exception {
		SettingActivity setting = openSettings();
		File blocked = apk("cydarex_android.apk");
		assertTrue(blocked.mkdirs());
		setting.findViewById(R.id.ly_version_update).performClick();
		Dialog failed = ShadowDialog.getLatestDialog();
		stepThroughDownload(() -> "", () -> !failed.isShowing());
		assertFalse(failed.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		blocked.delete();
		Dialog cancelled;
		StubServer server = StubServer.start();
		// The click and the cancel happen while this thread holds the server state's lock, so any
		// server code that synchronizes on that object waits until the cancel is in.
		synchronized (server.state()) {
			setting.findViewById(R.id.ly_version_update).performClick();
			cancelled = ShadowDialog.getLatestDialog();
			cancelled.findViewById(R.id.tv_cancel).performClick();
		}
		// The dialog's private download thread, read by reflection; waiting until it ends lets the
		// length check below see everything it wrote.
		Thread download = ReflectionHelpers.getField(cancelled, "downloadThread");
		stepThroughDownload(() -> "", () -> !download.isAlive());
		assertFalse(cancelled.isShowing());
		assertTrue(blocked.length() < 65536);
		assertNull(installAsked());
	}

	@Test
	public void downloadsWithoutContentLengthFinish() throws Exception {
		SettingActivity setting = openSettings();
		File apk = apk("cydarex_android.apk");
		// Set in the shared server state before the click, so both downloads below see it; it is
		// removed at the end.
		StubServer.start().state().put("chunked", true);
		setting.findViewById(R.id.ly_version_update).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		stepThroughDownload(() -> "", () -> !dialog.isShowing());
		assertEquals(apk.getPath(), installAsked().getData().getPath());
		assertEquals(65536, apk.length());

		File update = apk("update.apk");
		Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class).putExtra("url", DOWNLOAD_URL)).create().startCommand(0, 1);
		stepThroughDownload(this::notificationText, this::notificationEnded);
		assertEquals("示例直播 已下载完成,请点击安装", notificationText());
		assertEquals(65536, update.length());
		StubServer.start().state().remove("chunked");
	}

	@Test
	public void updateServiceRestartedWithoutIntentAndServerErrorShown() throws Exception {
		TestSupport.server();
		TestSupport.hostDevice();
		// Built without an intent and then given a null one, as the system does when it restarts a
		// sticky service; the service has to stop itself.
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());

		// A file name the stub does not serve, so the download fails with nothing written.
		Intent start = new Intent(app, UpdateService.class).putExtra("url", DOWNLOAD_URL.replace("qklive-1.0", "missing"));
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		stepThroughDownload(this::notificationText, this::notificationEnded);
		assertEquals("下载失败,点击重试 已下载0%", notificationText());
	}

	@Test
	public void crashWritesLogAndExits() throws Exception {
		TestSupport.hostDevice();
		Activity screen = TestSupport.open(SettingActivity.class, null).get();
		// null when the log directory does not exist yet, which the removeAll below allows for.
		File[] before = new File(AppConfig.LOG_DIR).listFiles();
		// An exception left uncaught on a new thread goes to the default uncaught-exception
		// handler, whose log, finish and kill are checked below.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom in background", new RuntimeException("root cause"));
		});
		thread.start();
		thread.join();
		List<File> logs = new ArrayList<>(List.of(new File(AppConfig.LOG_DIR).listFiles()));
		logs.removeAll(before == null ? List.of() : List.of(before));
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).getName(), logs.get(0).getName().matches("crash-[\\d-]+\\.txt"));
		String log = new String(Files.readAllBytes(logs.get(0).toPath()), "UTF-8");
		assertTrue(log, log.contains("versionName=1.0\n") && log.contains("MODEL=") && log.contains("MANUFACTURER="));
		assertTrue(log, log.contains("java.lang.IllegalStateException: boom in background") && log.contains("root cause"));
		// ShadowProcess records the kill instead of ending the JVM, so the kill can be asserted.
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Closes the screens a test left open, so the next test's events reach only its own. */
	@After
	public void leaveScreens() {
		TestSupport.closeScreens();
	}

	/** Starts the app with the server's version raised to 1.0.1 (forced or not) and waits for its version check. */
	@SuppressWarnings("unchecked")
	private MainT2Activity launch(int force, boolean autoLogin) {
		StubServer server = TestSupport.server();
		TestSupport.hostDevice();
		// The first entry of the served versions list is edited in place, so the server's next
		// version answer carries 1.0.1.
		Map<String, Object> latest = ((List<Map<String, Object>>) server.state().get("versions")).get(0);
		latest.put("version_string", "1.0.1"); // one patch above the app's "1.0 (1)"
		latest.put("update_force", force);
		if (autoLogin) {
			com.cydarex.qkliveInteract.util.AppPrefs.saveAccount(app, "demo", "demo123");
			com.cydarex.qkliveInteract.util.AppPrefs.setAutoLogin(app, true);
		}
		return TestSupport.launch();
	}

	private SettingActivity openSettings() {
		// Without auto-login the start screen opens the login screen, and its settings button
		// leads to SettingActivity.
		Activity login = TestSupport.next(launch(0, false));
		login.findViewById(R.id.ib_setting).performClick();
		return TestSupport.next(login);
	}

	/**
	 * Runs the main looper one task at a time until the download has ended, noting each change of what is
	 * shown; sleeps briefly while the looper is idle and gives up after 20 s.
	 */
	private static List<String> stepThroughDownload(Supplier<String> shown, BooleanSupplier ended) throws InterruptedException {
		List<String> seen = new ArrayList<>();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long giveUp = System.currentTimeMillis() + 20000;
		// ended is checked before each task, so a download that is already over returns at once
		// with an empty list.
		while (!ended.getAsBoolean()) {
			if (System.currentTimeMillis() > giveUp) {
				throw new AssertionError("the download showed no end within 20 s; shown so far: " + seen);
			}
			// An idle looper means the background thread has not posted anything yet; the short
			// sleep avoids a busy loop.
			if (main.isIdle()) {
				Thread.sleep(10);
				continue;
			}
			// Tasks run one at a time, so a progress text set by one task and replaced by the next
			// is still recorded.
			main.runOneTask();
			String now = shown.get();
			// Only changes are added: ten tasks that all show the same 50% give a single entry.
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
				seen.add(now);
			}
		}
		return seen;
	}

	/** Whether the notification shows the download's outcome: complete, or failed. */
	private boolean notificationEnded() {
		String text = notificationText();
		// Success is matched exactly and failure by prefix, because the failed text ends with the
		// percent reached.
		return text.equals("示例直播 已下载完成,请点击安装") || text.startsWith("下载失败");
	}

	private String notificationText() {
		View view = notificationView();
		return ((TextView) view.findViewById(R.id.tv_title)).getText() + " " + ((TextView) view.findViewById(R.id.tv_progress)).getText();
	}

	/**
	 * The update notification as last posted. The app changes its views in place, so each post is taken off
	 * the manager once read, and only a new post shows a change.
	 */
	private View notificationView() {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The update notification is posted under id 9998; null means nothing new has been posted
		// since the last read.
		Notification posted = shadowOf(manager).getNotification(9998);
		if (posted != null) {
			// Inflating the RemoteViews gives real views whose texts can be read.
			postedView = posted.contentView.apply(app, new FrameLayout(app));
			manager.cancel(9998);
		}
		return postedView;
	}

	private void clickNotification() {
		// The click runs whatever handler the app set on ll_container, and the idle then runs what
		// that handler posted.
		notificationView().findViewById(R.id.ll_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The install request among the activities started so far, or null. */
	private Intent installAsked() {
		Intent intent;
		// Each call consumes started activities, so any other screens started before the install
		// request are dropped, and a second call finds only newer ones.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction()) && APK_TYPE.equals(intent.getType())) {
				return intent;
			}
		}
		return null;
	}

	/** The download directory's file of that name, with nothing left there by an earlier run. */
	private static File apk(String name) {
		File file = new File(AppConfig.DOWNLOAD_DIR, name);
		// Deleting returns false when nothing is there, and a leftover directory is removed only
		// if it is empty.
		file.delete();
		return file;
	}
}
