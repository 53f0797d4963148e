/*
 * Drives recordings from the record directory through the upload queue to the stub server's object
 * store under Robolectric, and checks the record list screen, the database rows and the MessageBus
 * notices along the way. Each test makes files with record(), which writes bytes and queues them
 * through UploadHelper. Most then call login() so an object-storage client exists, and
 * openRecords() so the screen starts the queue. The noticeHandler collects every bus notice in
 * notices, and has() and started() search that list, so waits are written as conditions on notices
 * and on row statuses read back through row(path). The static serial, the queue and the singletons
 * outlive a test, and setUp resets only part of that.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.custom.SlipSwitch3;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.ui.common.CommomReloadupFile;
import com.cydarex.qkliveInteract.ui.common.CommomWifiTip;
import com.cydarex.qkliveInteract.ui.setting.RecordManagerActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.upload.FileUploadDatabase;
import com.cydarex.qkliveInteract.upload.FileUploadManager;
import com.cydarex.qkliveInteract.upload.OssClient;
import com.cydarex.qkliveInteract.upload.UploadHelper;
import com.cydarex.qkliveInteract.upload.UploadNotifier;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Recordings and their uploads: RecordManagerActivity, FileUploadManager and the stub's object store. */
@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {
	/**
	 * Every recording is queued for this user, and login() checks the session id against it; rows
	 * queued for another id stay out of the list.
	 */
	private static final String USER = "10001";
	/**
	 * Prefix of the object keys in the stub store; a file's full key is this plus
	 * uploadName(path).
	 */
	private static final String STORE = "qklive-demo/record/demo/";
	/** Numbers the recordings of the whole run, so no path is used twice (the upload queue lives as long as the process). */
	private static int serial;

	private StubServer server;
	private Application app;
	/** MessageBus upload notices: what, filePath, blockNo. */
	private final List<Object[]> notices = new ArrayList<>();
	/**
	 * Runs on the main looper, so notices are appended there while waitFor polls the list as it
	 * grows; blockNo is read with getLong, which gives 0 when the bundle lacks it.
	 */
	private final Handler noticeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			notices.add(new Object[] {msg.what, msg.getData().getString("filePath"), msg.getData().getLong("blockNo")});
		}
	};

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.hostDevice();
		app = RuntimeEnvironment.getApplication();
		StorageUtil.init(app, true);
		// Recordings and the login of an earlier test in this process are not this test's.
		File[] old = new File(AppConfig.RECORD_DIR).listFiles();
		for (File file : old == null ? new File[0] : old) {
			file.delete();
		}
		// Clearing both the STS result and the client makes login() wait for a fresh client,
		// instead of passing at once on one left by an earlier test.
		OssClient.getInstance().setOssRes(null);
		OssClient.getInstance().setOssClient(null);
		// Added for each test and removed in tearDown; notices itself starts empty with each test
		// instance.
		MessageBus.getInstance().addHandler(noticeHandler);
	}

	@After
	public void tearDown() {
		TestSupport.closeScreens();
		MessageBus.getInstance().removeHandler(noticeHandler);
	}

	@Test
	public void listShowsTheUsersRecordingsAndFollowsTheUploadNotices() throws Exception {
		login();
		String small = record(1000, USER);
		String larger = record(300 * 1024, USER);
		// Queued for another user: it must not show in the list, and the last assertion finds its
		// row still at status 0 after both of this user's uploads end.
		record(2000, "10002");
		RecordManagerActivity screen = openRecords();
		ListView list = screen.findViewById(R.id.record_manager_list);
		int[] changes = new int[1];
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// The larger file, recorded second, is row 0; 1000 bytes shows as 1000B and 300 * 1024 =
		// 307200 bytes as 300.00KB.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList(name(larger), "300.00KB"), row(list, 0).subList(0, 2));
		assertEquals(Arrays.asList(name(small), "1000B"), row(list, 1).subList(0, 2));
		assertEquals(View.GONE, screen.findViewById(R.id.record_manager_empty).getVisibility());

		// A finished upload is status 4 in the database together with 已上传 in the adapter's row
		// text, so the wait covers both.
		TestSupport.waitFor("both uploads", () -> status(small) == 4 && status(larger) == 4 && row(list, 0).contains("已上传")
				&& row(list, 1).contains("已上传"));
		// At least four adapter refreshes came while the uploads ran, so the list follows the
		// notices rather than being built once.
		assertTrue(changes[0] >= 4);
		assertEquals(0, UploadHelper.loadUploadFiles("10002", "2", false).get(0).getStatus());
	}

	@Test
	public void wifiOnlySwitchStoresTheRuleThatDecidesUploads() {
		RecordManagerActivity screen = openRecords();
		SlipSwitch3 wifiOnly = screen.findViewById(R.id.record_manager_wifi_switch);
		// With the wifi-only rule off and storage mounted, uploads are allowed on any network.
		assertTrue(RecordManagerActivity.isCanUpLoad());

		wifiOnly.performClick();
		assertTrue(AppPrefs.isWifiUploadOnly(app));
		// The active network is not wifi here, so the stored rule now blocks uploads until a wifi
		// network is set below.
		assertFalse(RecordManagerActivity.isCanUpLoad());
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(RecordManagerActivity.isCanUpLoad());

		// Turning the rule off is not immediate: the click shows a CommomWifiTip popup and the
		// preference changes only when its confirm button is pressed.
		wifiOnly.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow tip = shadowOf(app).getLatestPopupWindow();
		assertTrue(tip instanceof CommomWifiTip && tip.isShowing());
		assertTrue(AppPrefs.isWifiUploadOnly(app));
		tip.getContentView().findViewById(R.id.tv_wifi_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppPrefs.isWifiUploadOnly(app));
		// The switch shows its off state by its background image, read here by resource id.
		assertEquals(R.mipmap.cydarex3_record_close, shadowOf(wifiOnly.getBackground()).getCreatedFromResId());

		// With storage removed and StorageUtil initialised again, uploads are refused although the
		// wifi-only rule is off.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StorageUtil.init(app, true);
		assertFalse(RecordManagerActivity.isCanUpLoad());
	}

	@Test
	public void longPressReloadsOrDeletesARecording() throws Exception {
		login();
		String path = record(1000, USER);
		String key = STORE + uploadName(path);
		RecordManagerActivity screen = openRecords();
		// Waits for both the database status and the stored object, since the key is checked again
		// after the delete.
		TestSupport.waitFor("the upload", () -> status(path) == 4 && server.objects().containsKey(key));
		// Wifi only, and no wifi here: what is queued now waits.
		screen.findViewById(R.id.record_manager_wifi_switch).performClick();
		ListView list = screen.findViewById(R.id.record_manager_list);

		// Reload puts the row back to status 1, and with wifi-only now on the row stays there
		// showing 0%.
		popupAction(list, R.id.ll_upload_reload);
		assertEquals(1, status(path));
		assertEquals(Arrays.asList(name(path), "1000B", "上传中 0%"), row(list, 0));

		// Delete acts on the local file, the database row, the list and the store, each checked
		// below.
		popupAction(list, R.id.ll_upload_delete);
		assertFalse(new File(path).exists());
		FileInfoStatus deleted = new FileInfoStatus();
		deleted.setFilePath(path);
		// isAbsent is used because row(path) returns null for a missing path and status() would
		// then throw.
		assertTrue(FileUploadDatabase.getInstance().isAbsent(deleted));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.record_manager_empty).getVisibility());
		// The store removal is awaited through notice 103 for this path before the key is checked.
		TestSupport.waitFor("the remote delete", () -> has(103, path));
		assertFalse(server.objects().containsKey(key));
	}

	@Test
	public void loggedInUploadGoesInPartsToTheStoreAndIsConfirmed() throws Exception {
		login();
		String path = record(600 * 1024, USER);
		openRecords();
		// Notice 102 for the path ends the upload; 100 marks its start and 201 is matched with any
		// path.
		TestSupport.waitFor("the upload to end", () -> has(102, path));
		assertEquals(4, status(path));
		assertTrue(has(100, path) && has(201, null));
		// The SDK sends the parts at once: each progress notice adds the size of a part, in the order they finish.
		List<Long> parts = new ArrayList<>();
		long sent = 0;
		for (Object[] notice : notices) {
			if (notice[0].equals(101)) {
				// blockNo is a running total of bytes sent, so its difference from the previous
				// total is one part's size.
				parts.add((Long) notice[2] - sent);
				sent = (Long) notice[2];
			}
		}
		// Sorting removes the dependence on finishing order: 600 * 1024 = 614400 bytes splits into
		// two parts of 262144 and a last part of 614400 - 524288 = 90112.
		parts.sort(null);
		assertEquals(Arrays.asList(90112L, 262144L, 262144L), parts);
		// The stored object must equal the file byte for byte; record() fills each file with a
		// pattern that depends on serial, so a wrong file would differ.
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.objects().get(STORE + uploadName(path)));
		// The stub's video list holds the confirmation, and its uploadPath is the same key as the
		// stored object.
		assertEquals(STORE + uploadName(path), videos().get(0).get("uploadPath"));
	}

	@Test
	public void failedUploadGoesBackToTheHeadOfTheQueue() throws Exception {
		login();
		// The live STS entry for the access key the client logged in with; its expiration is set
		// to 0 while the files are queued, and the old value is kept to put back.
		Map<String, Object> keys = stsKeys();
		Object expiration = keys.put("expiration", 0L);
		String older = record(1000, USER);
		String newer = record(1000, USER);
		openRecords();
		// While the expiration is 0 no object is stored, and the failed file starts again ahead of
		// the other one.
		TestSupport.waitFor("a second start", () -> started().size() >= 2);
		// Rows come newest first, so the newer file heads the queue and is tried again after failing.
		assertEquals(Arrays.asList(newer, newer), started().subList(0, 2));
		assertTrue(server.objects().isEmpty());

		// Restoring the expiration lets both uploads finish; the older file, passed over while the
		// newer one was retried, is the last one started.
		keys.put("expiration", expiration);
		TestSupport.waitFor("both uploads", () -> status(older) == 4 && status(newer) == 4);
		List<String> started = started();
		assertEquals(older, started.get(started.size() - 1));
	}

	@Test
	public void loginConfirmsUploadsLeftUnconfirmed() throws Exception {
		String stored = record(1000, USER);
		String missing = record(1000, USER);
		// An earlier run stored one file but ended before the server confirmed either.
		setStatus(stored, 3);
		setStatus(missing, 2);
		// The object is put under the key uploadName gives, so the check at login finds it for the
		// first file only.
		server.objects().put(STORE + uploadName(stored), Files.readAllBytes(new File(stored).toPath()));
		login();
		TestSupport.waitFor("the status check", () -> status(stored) == 4);
		assertEquals(2, status(missing));
	}

	@Test
	public void removingAQueuedFileLeavesTheCurrentUploadRunning() throws Exception {
		login();
		String queued = record(1000, USER);
		String current = record(600 * 1024, USER);
		openRecords();
		// The store answers nothing until the queued file is removed, so the newer file is still uploading then.
		synchronized (server.state()) {
			TestSupport.waitFor("the upload to start", () -> has(100, current));
			UploadHelper.deleteUploadFiles(new ArrayList<>(Arrays.asList(row(queued))));
		}
		TestSupport.waitFor("the upload", () -> status(current) == 4);
		// Only the current file ever started: the removed one left the queue and the running
		// upload was not stopped.
		assertEquals(Arrays.asList(current), started());
	}

	@Test
	public void fileQueuedBeforeTheStoreLoginCanBeRemovedAndQueuedAgain() throws Exception {
		// No login here, so the object-storage client is still null from setUp and the file only
		// waits in the queue.
		String path = record(1000, USER);
		byte[] data = Files.readAllBytes(new File(path).toPath());
		// Deleting the loaded rows removes the recording from disk as well as from the queue.
		UploadHelper.deleteUploadFiles(UploadHelper.loadUploadFiles(USER, "2", true));
		assertFalse(new File(path).exists());
		// The same recording comes back to the same path.
		Files.write(new File(path).toPath(), data);
		// Adding the same path again must succeed with 0 and give a row at status 1.
		assertEquals(0, UploadHelper.addUploadFile(path, 1001, USER, "新品发布会"));
		UploadHelper.loadUploadFiles(USER, "2", true);
		assertEquals(1, status(path));
		// Cleanup, so the row does not reach later tests.
		UploadHelper.deleteUploadFiles(UploadHelper.loadUploadFiles(USER, "2", false));
	}

	@Test
	public void queueingWhileTheLoopStartsUploadsDoesNotDeadlock() throws Exception {
		FileUploadManager manager = FileUploadManager.getInstance();
		List<FileInfoStatus> files = new ArrayList<>();
		// Fifty entries whose paths point to files that do not exist; serial keeps their names
		// apart from real recordings.
		for (int i = 0; i < 50; i++) {
			FileInfoStatus info = new FileInfoStatus();
			info.setFileName("新品发布会-gone-" + ++serial + ".mp4");
			info.setFilePath(AppConfig.RECORD_DIR + "/gone-" + serial + ".mp4");
			files.add(info);
		}
		AtomicBoolean adding = new AtomicBoolean(true);
		// One thread keeps calling startUpload while the other adds, so both use the manager at
		// once until adding ends.
		Thread loop = new Thread(() -> {
			while (adding.get()) {
				manager.startUpload();
			}
		});
		Thread add = new Thread(() -> {
			for (FileInfoStatus info : files) {
				manager.addUpload(info);
			}
			adding.set(false);
		});
		loop.start();
		add.start();
		// Each join is bounded at ten seconds; a thread still alive afterwards counts as a
		// deadlock.
		add.join(10000);
		loop.join(10000);
		assertFalse("deadlocked", add.isAlive() || loop.isAlive());
		// The entries are removed so later tests do not find them in the queue.
		manager.removeFiles(files);
	}

	@Test
	public void recordingsAreCheckedAndListedWithTheirCursorsClosed() throws Exception {
		List<String> leaks = new ArrayList<>();
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		// Collecting before the policy is set lets cursors leaked earlier in the process be
		// finalized under the old policy, so they are not counted here.
		System.gc();
		System.runFinalization();
		// Runnable::run calls the listener on the reporting thread, which is why the list is
		// guarded; only violations naming the qk_file_upload table count.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, v -> {
			synchronized (leaks) {
				if (v.getMessage().contains("qk_file_upload")) {
					leaks.add(v.getMessage());
				}
			}
		}).build());
		try {
			record(1000, USER);
			UploadHelper.loadUploadFiles(USER, "2", false);
			FileUploadDatabase.getInstance().findPendingUploads();
			// The leak shows when the cursor is finalized.
			for (int i = 0; i < 10; i++) {
				System.gc();
				System.runFinalization();
				Thread.sleep(50);
			}
		} finally {
			// The earlier policy is put back even when a step throws, so the leak listener does
			// not outlive the test.
			StrictMode.setVmPolicy(policy);
		}
		synchronized (leaks) {
			assertEquals(new ArrayList<>(), leaks);
		}
	}

	@Test
	public void recordingNamedWithoutAnExtensionIsRefused() throws Exception {
		// The name has a timestamp and serial but no extension, and adding it is refused with -2,
		// not the 0 that record() expects.
		File file = new File(AppConfig.RECORD_DIR, "20240101120000-" + ++serial);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[10]);
		assertEquals(-2, UploadHelper.addUploadFile(file.getPath(), 1001, USER, "新品发布会"));
	}

	@Test
	public void aHandlerDroppedDuringADispatchWaitsForItAndTheOthersStillGetTheNotice() throws Exception {
		CountDownLatch inside = new CountDownLatch(1);
		List<Integer> after = new CopyOnWriteArrayList<>();
		// Blocks in sendMessageAtTime for 300 ms after signalling that the dispatch reached it,
		// which holds the upload thread inside the bus.
		Handler slow = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				inside.countDown();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return true;
			}
		};
		// Added after slow, so the dispatch reaches it only once slow returns; it records each
		// what value it is sent.
		Handler last = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				after.add(msg.what);
				return true;
			}
		};
		MessageBus.getInstance().addHandler(slow);
		MessageBus.getInstance().addHandler(last);
		// The notice is sent on its own thread so this thread can remove a handler while the
		// dispatch is stuck inside slow.
		Thread upload = new Thread(() -> UploadNotifier.notifyQueueState("0"));
		upload.start();
		assertTrue(inside.await(5, TimeUnit.SECONDS));
		MessageBus.getInstance().removeHandler(slow); // as the record screen does when it pauses
		upload.join(5000);
		MessageBus.getInstance().removeHandler(last);
		// The later handler still got the notice exactly once, with what 200, although the handler
		// list changed during the dispatch.
		assertEquals(List.of(200), after);
	}

	/**
	 * Waits until the object-storage client exists, which setUp cleared, then checks that the
	 * session user is USER so queued files belong to it.
	 */
	private void login() {
		TestSupport.login();
		TestSupport.waitFor("the object-storage login", () -> OssClient.getInstance().getOssClient() != null);
		assertEquals(USER, String.valueOf(AppSession.getInstance().getId()));
	}

	/**
	 * Reaches the record list from the settings screen's record row and returns the activity that
	 * click started.
	 */
	private RecordManagerActivity openRecords() {
		SettingActivity setting = TestSupport.open(SettingActivity.class, null).get();
		setting.findViewById(R.id.ll_record_list).performClick();
		return TestSupport.next(setting);
	}

	/** A recording in the record directory, named as the SDK names it, handed to the app as LiveActivity does. */
	private static String record(int size, String userId) throws Exception {
		// Each serial moves the timestamp one more minute back, so recordings made within the same
		// second still get different timestamps and so different upload names.
		serial++;
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() - serial * 60000L));
		File file = new File(AppConfig.RECORD_DIR, time + "-" + serial + ".mp4");
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Contents depend on serial, so files of equal size still differ in their bytes.
			data[i] = (byte) (i * 31 + serial);
		}
		Files.write(file.toPath(), data);
		// The 1001 and the title passed here are what name() and uploadName() build into the list
		// text and the object key.
		assertEquals(0, UploadHelper.addUploadFile(file.getPath(), 1001, userId, "新品发布会"));
		return file.getPath();
	}

	/**
	 * Row title as the list shows it: the title, a dash, then the file name.
	 */
	private static String name(String path) {
		return "新品发布会-" + new File(path).getName();
	}

	/**
	 * Object name from the file name: 20240101120000-3.mp4 gives 1001_20240101120000.mp4, dropping
	 * the serial, which is why record() shifts timestamps apart.
	 */
	private static String uploadName(String path) {
		String name = new File(path).getName();
		return "1001_" + name.substring(0, name.indexOf('-')) + ".mp4";
	}

	/**
	 * Returns null when the path has no row for USER.
	 */
	private static FileInfoStatus row(String path) {
		for (FileInfoStatus info : UploadHelper.loadUploadFiles(USER, "2", false)) {
			if (info.getFilePath().equals(path)) {
				return info;
			}
		}
		return null;
	}

	private static int status(String path) {
		return row(path).getStatus();
	}

	private static void setStatus(String path, int status) {
		FileInfoStatus info = row(path);
		info.setStatus(status);
		FileUploadDatabase.getInstance().updateStatus(info);
	}

	/**
	 * Builds a fresh view for the position and returns its texts, so the check reads what the
	 * adapter would draw now.
	 */
	private static List<String> row(ListView list, int position) {
		return TestSupport.texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Long-clicks row 0 only, expects a CommomReloadupFile popup, presses the given action and
	 * drains the main looper so its effects are done before returning.
	 */
	private static void popupAction(ListView list, int action) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof CommomReloadupFile && popup.isShowing());
		popup.getContentView().findViewById(action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null path matches a notice with any path.
	 */
	private boolean has(int what, String path) {
		for (Object[] notice : notices) {
			if (notice[0].equals(what) && (path == null || path.equals(notice[1]))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Paths of notice 100 in arrival order, repeats included, so a retried file appears more than
	 * once.
	 */
	private List<String> started() {
		List<String> paths = new ArrayList<>();
		for (Object[] notice : notices) {
			if (notice[0].equals(100)) {
				paths.add((String) notice[1]);
			}
		}
		return paths;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> stsKeys() {
		return (Map<String, Object>) ((Map<String, Object>) server.state().get("sts")).get(OssClient.getInstance().getOssRes().getAccessKeyId());
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> videos() {
		return (List<Map<String, Object>>) server.state().get("videos");
	}
}
