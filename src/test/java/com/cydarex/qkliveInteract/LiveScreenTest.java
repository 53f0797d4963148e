package com.cydarex.qkliveInteract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydarex.clientsdk.jni.CydarexLiveJni;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.bean.ActivityResponse;
import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.bean.LiveCodeResponse;
import com.cydarex.qkliveInteract.bean.Page;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.common.CommonAskSurePopwindow;
import com.cydarex.qkliveInteract.ui.live.EndLiveAskPopu;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;
import com.cydarex.qkliveInteract.ui.live.NoFreeSizeTipDialog;
import com.cydarex.qkliveInteract.ui.live.PortraintLiveActivity;
import com.cydarex.qkliveInteract.ui.live.PromptPopuWindow;
import com.cydarex.qkliveInteract.upload.FileUploadDatabase;
import com.cydarex.qkliveInteract.util.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-mdpi")
public class LiveScreenTest {
	private Context context;
	private StubServer server;
	private final List<ActivityController<LiveActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.hostDevice();
		context = RuntimeEnvironment.getApplication();
		AppSession.getInstance().setValidLiveKey(false);
		// the host's cameras: 1280x720 previews and zoom on both, a torch on the back one
		for (int id = 0; id < 2; id++) {
			Camera camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			shadowOf(parameters).addSupportedPreviewSize(1280, 720);
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", "30");
			parameters.set("zoom", "0");
			parameters.set("flash-mode-values", id == 0 ? "off,torch" : "off");
			camera.release();
		}
	}

	@After
	public void closeScreens() {
		for (ActivityController<LiveActivity> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	/** The data of the event answering an API call of the app. */
	private static Object answer(String event, Runnable call) {
		AtomicReference<Object> data = new AtomicReference<>();
		EventReceiver<Object> receiver = (name, message) -> data.set(((EventMessage) message).getData());
		EventBus.registerReceiver(receiver, event);
		call.run();
		TestSupport.waitFor(event, () -> data.get() != null);
		EventBus.unregisterReceiver(receiver);
		return data.get();
	}

	/** Opens the screen PubList and LoginFragment2 pick for the stored orientation. */
	@SuppressWarnings("unchecked")
	private LiveActivity open(Intent intent) {
		Class<?> type = AppPrefs.isLandscape(context) ? LiveActivity.class : PortraintLiveActivity.class;
		ActivityController<LiveActivity> controller = Robolectric
				.buildActivity((Class<LiveActivity>) type, intent.setClass(context, type)).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The live screen as LoginFragment2 opens it for a live code. */
	@SuppressWarnings("unchecked")
	private LiveActivity fromLiveCode() {
		LiveCodeResponse response = ((Code<LiveCodeResponse>) answer("EVT_ACTIVITY_LIVE_CODE",
				() -> ActivityApi.queryLiveCode("246810"))).getValue();
		AppSession.getInstance().setId(response.getMemberId());
		Intent intent = new Intent();
		intent.putExtra("activityId", response.getId());
		intent.putExtra("islogo", response.getShowLiveLogo());
		intent.putExtra("endTime", response.getEndTime().getTime());
		intent.putExtra("startTime", response.getStartTime().getTime());
		intent.putExtra("liveName", response.getName());
		intent.putExtra("stream_push", response.getUrlGroup().getPushUrl());
		intent.putExtra("liveCode", true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("logoInfo", response.getLogoInfo());
		intent.putExtras(bundle);
		return open(intent);
	}

	/** The live screen as PubList opens it for the first listed activity of the account demo. */
	@SuppressWarnings("unchecked")
	private LiveActivity fromList() {
		AppSession.getInstance().applyAppToken(((Code<AppTokenRes>) answer("UserService.EVT_USER_LOGIN",
				() -> UserApi.login("demo", "demo123", "test", "1.0"))).getValue());
		ActivityResponse response = ((Code<Page<ActivityResponse>>) answer("ActivityService.EVT_ACTIVITY_LIST",
				() -> ActivityApi.listActivities(1))).getValue().getData().get(0);
		Intent intent = new Intent();
		intent.putExtra("activityId", response.getId());
		intent.putExtra("stream_push", response.getUrlGroup().getPushUrl());
		intent.putExtra("islogo", response.getShowLiveLogo());
		intent.putExtra("endTime", response.getEndTime().getTime());
		intent.putExtra("type", "pub");
		return open(intent);
	}

	/** The host's part: the preview surface the screen added appears; the camera then opened. */
	private static Camera surfaceAppears(LiveActivity live) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(live.getMSurfaceView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return live.getLiveContext().getCamera();
	}

	/** State of the native encoder stand-in. */
	private static Object jni(String field) throws Exception {
		java.lang.reflect.Field f = CydarexLiveJni.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	private static int logoBytes(int slot) throws Exception {
		byte[] logo = ((byte[][]) jni("logos"))[slot];
		return logo == null ? 0 : logo.length;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int tip() {
		PopupWindow tip = popup();
		assertTrue(tip instanceof PromptPopuWindow && tip.isShowing());
		return shadowOf(tip.getContentView().getBackground()).getCreatedFromResId();
	}

	private static String text(LiveActivity live, int id) {
		return text(live.getRootView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tap(View view, int action, float... points) {
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[2 * i];
			coords[i].y = points[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void previewOpensStoredCameraOnEachResume() throws Exception {
		AppPrefs.setBackCamera(context, false);
		AppPrefs.setCameraSize(context, 8);
		AppPrefs.setBitRate(context, 1500);
		LiveActivity live = fromLiveCode();
		SurfaceView first = live.getMSurfaceView();
		Camera camera = surfaceAppears(live);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertSame(first.getHolder(), shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(1280, camera.getParameters().getPreviewSize().width);
		assertEquals(720, live.getLiveContext().getMediaInfo().videoDstHeight);
		assertEquals(1500, jni("videoBitrate"));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) first.getLayoutParams();
		assertEquals(640, params.width);
		assertEquals(360, params.height);

		opened.get(0).pause();
		assertTrue(shadowOf(camera).isReleased());
		opened.get(0).resume();
		assertNotSame(first, live.getMSurfaceView());
		assertSame(live.getMSurfaceView().getHolder(), shadowOf(surfaceAppears(live)).getPreviewDisplay());
	}

	@Test
	public void centreButtonStartsOnlyWithKeyOrLiveCodeAndAsksBeforeEnding() throws Exception {
		LiveActivity listed = fromList();
		surfaceAppears(listed);
		listed.findViewById(R.id.btn_video).performClick();
		assertEquals("直播appkey无效，请检查账号后重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(listed.isLiveOpen());
		assertNull(jni("rtmpUrl"));

		LiveActivity live = fromLiveCode();
		Camera camera = surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		assertTrue(live.isLiveOpen());
		assertEquals("rtmp://cloud.livehost.example/live/act1001", jni("rtmpUrl"));
		View dot = live.findViewById(R.id.iv_live_red_dot);
		boolean[] dotSeen = new boolean[2];
		TestSupport.waitFor("the live clock", () -> {
			shadowOf(camera).invokePreviewCallback(new byte[1024]);
			dotSeen[dot.getVisibility() == View.VISIBLE ? 0 : 1] = true;
			return text(live, R.id.tv_play_timelong1).compareTo("00:00:03") >= 0;
		});
		assertTrue(dotSeen[0] && dotSeen[1]);
		assertTrue(text(live, R.id.tv_ver_NetSpeed).matches("[1-9][0-9]*\\.[0-9]{2} kbps"));
		assertFalse(ShadowToast.showedToast("信号不稳定,或者推流地址不正确！"));

		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("正在直播中", ShadowToast.getTextOfLatestToast());
		live.findViewById(R.id.btn_video).performClick();
		assertTrue(popup() instanceof EndLiveAskPopu && popup().isShowing());
		assertFalse(live.isFinishing());
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void controlsReachTheCameraAndShowTheirTips() throws Exception {
		LiveActivity live = fromLiveCode();
		Camera back = surfaceAppears(live);
		live.findViewById(R.id.iv_switch_light).performClick();
		assertEquals("torch", back.getParameters().getFlashMode());
		assertEquals(R.mipmap.hflash_on_tip, tip());

		live.findViewById(R.id.iv_switch_camera).performClick();
		assertEquals("off", back.getParameters().getFlashMode());
		assertEquals(R.mipmap.hcamera_front, tip());
		Camera front = surfaceAppears(live);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		live.findViewById(R.id.iv_switch_light).performClick();
		assertEquals("前置摄像头不能开启闪光灯", ShadowToast.getTextOfLatestToast());
		live.getBottomFragment().switchCamera(1);
		assertEquals("相同的摄像机,无需切换", ShadowToast.getTextOfLatestToast());

		live.findViewById(R.id.iv_switch_voice).performClick();
		assertEquals(true, jni("audioMute"));
		assertEquals(R.mipmap.hvoice_off_tip, tip());

		View overlay = live.getIvFocusMode();
		for (int i = 0; i < 2; i++) {
			tap(overlay, MotionEvent.ACTION_DOWN, 100, 100);
			tap(overlay, MotionEvent.ACTION_UP, 100, 100);
		}
		TestSupport.waitFor("the focus tip", () -> popup().getContentView().getBackground() != null
				&& shadowOf(popup().getContentView().getBackground()).getCreatedFromResId() == R.mipmap.hmanual_focus_tip);
		tap(overlay, MotionEvent.ACTION_DOWN, 320, 90);
		tap(overlay, MotionEvent.ACTION_UP, 320, 90);
		assertEquals(1, front.getParameters().getFocusAreas().size());
		assertTrue(shadowOf(front).hasRequestedAutoFocus());

		tap(overlay, MotionEvent.ACTION_DOWN, 200, 100);
		tap(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 300, 100);
		tap(overlay, MotionEvent.ACTION_MOVE, 100, 100, 500, 100);
		assertEquals(5, front.getParameters().getZoom());

		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		live.findViewById(R.id.iv_switch_camera).performClick();
		assertEquals("只有一个摄像头,不能切换", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoSlotsTakeTheLiveLogoOnlyWhenShown() throws Exception {
		fromLiveCode();
		TestSupport.waitFor("the live code's logo", () -> {
			try {
				return logoBytes(2) > 0 && logoBytes(5) > 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(32 * 32 * 4, logoBytes(0));
		assertEquals(64 * 64 * 4, logoBytes(4));
		assertEquals(100 * 100 * 4, logoBytes(5));

		AppPrefs.setLogoEnabled(context, false);
		fromList();
		for (int slot = 0; slot < 6; slot++) {
			assertEquals(0, logoBytes(slot));
		}
		AppPrefs.setLogoEnabled(context, true);
		fromList();
		TestSupport.waitFor("the fetched logo", () -> {
			try {
				return logoBytes(0) == 32 * 32 * 4 && logoBytes(5) == 100 * 100 * 4;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void comment(long id, String userName, String msg) {
		Map<String, Object> comment = new HashMap<>();
		comment.put("id", id);
		comment.put("liveId", 1001L);
		comment.put("userName", userName);
		comment.put("msg", msg);
		synchronized (server.state()) {
			((List<Object>) server.state().get("comments")).add(comment);
		}
	}

	@Test
	public void liveDataUpdatesCountersAndComments() throws Exception {
		comment(20, "小红", "[color=#ff0000]好看[/color][img]https://cloud.livehost.example/img/gift_32.png[/img]");
		LiveActivity live = fromLiveCode();
		ListView list = live.findViewById(R.id.comment_list_view);
		TestSupport.waitFor("the live data", () -> list.getAdapter().getCount() == 10);
		assertEquals("128", text(live, R.id.tv_online_people));
		assertEquals("12.5", text(live, R.id.tv_money));
		assertEquals("56", text(live, R.id.tv_like));
		View row = list.getAdapter().getView(9, null, list);
		assertEquals("小红", text(row, R.id.tv_comment_user_name));
		Spanned message = (Spanned) ((TextView) row.findViewById(R.id.tv_comment_msg)).getText();
		assertEquals("好看", message.toString());
		assertEquals(0xffff0000, message.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
		TestSupport.waitFor("the comment image", () -> ((ImageView) row.findViewById(R.id.iv_comment_image)).getDrawable() != null);

		live.findViewById(R.id.comment_list_more).performClick();
		TestSupport.waitFor("older comments", () -> list.getAdapter().getCount() == 13);
		assertEquals("来了来了", ((com.cydarex.qkliveInteract.bean.Comment) list.getAdapter().getItem(0)).getMsg());

		comment(21, "小李", "再来一个");
		synchronized (server.state()) {
			server.activities().get(0).put("online", 200L);
		}
		TestSupport.waitFor("the next live data", () -> list.getAdapter().getCount() == 14);
		assertEquals("再来一个", ((com.cydarex.qkliveInteract.bean.Comment) list.getAdapter().getItem(13)).getMsg());
		assertEquals("200", text(live, R.id.tv_online_people));

		View comments = live.getCommentFragment().getView();
		live.findViewById(R.id.iv_switch_comment).performClick();
		TestSupport.waitFor("hidden comments", () -> comments.getVisibility() == View.GONE);
		live.findViewById(R.id.iv_switch_comment).performClick();
		TestSupport.waitFor("shown comments", () -> comments.getVisibility() == View.VISIBLE);
	}

	@Test
	public void lostSignalAsksLiveTimeAndEndedLiveCloses() throws Exception {
		LiveActivity live = fromLiveCode();
		surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		synchronized (server.state()) {
			server.activities().get(0).put("endTime", System.currentTimeMillis() - 1000);
		}
		live.getLiveContext().stopRtmp();
		TestSupport.waitFor("the end prompt", () -> popup() instanceof CommonAskSurePopwindow && popup().isShowing());
		assertTrue(ShadowToast.showedToast("信号不稳定,或者推流地址不正确！"));
		assertEquals("直播已经结束！", text(popup().getContentView(), R.id.tv_msg));
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		TestSupport.waitFor("the screen to close", live::isFinishing);
	}

	/** The host's volume under the app's root directory (AppConfig takes it once per run), with room or full. */
	private void mountAppRoot(int availableBlocks) {
		File root = new File(AppConfig.ROOT_DIR).getParentFile();
		shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("app", root, root,
				"SD", true, false, false, false, true, 0L, Process.myUserHandle(), UUID.randomUUID(), null,
				Environment.MEDIA_MOUNTED));
		ShadowStatFs.registerStats(root, 1 << 20, availableBlocks, availableBlocks);
	}

	@Test
	public void recordingIsQueuedForUploadAndFullCardWarns() throws Exception {
		mountAppRoot(1 << 19);
		AppPrefs.setRecordEnabled(context, true);
		File recordDir = new File(AppConfig.RECORD_DIR);
		recordDir.mkdirs();
		List<File> records = new ArrayList<>(Arrays.asList(recordDir.listFiles()));
		LiveActivity live = fromLiveCode();
		Camera camera = surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		shadowOf(camera).invokePreviewCallback(new byte[2048]);
		live.findViewById(R.id.btn_video).performClick();
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		opened.remove(0).pause().stop().destroy();
		List<File> added = new ArrayList<>(Arrays.asList(recordDir.listFiles()));
		added.removeAll(records);
		assertEquals(1, added.size());
		File record = added.get(0);
		String header = "CYDAREX-STANDIN-RECORDING 640x480 20fps 600kbps logo=false\n";
		assertTrue(new String(Files.readAllBytes(record.toPath()), "UTF-8").startsWith(header));
		assertEquals(header.length() + 2048, record.length());
		AtomicReference<FileInfoStatus> upload = new AtomicReference<>();
		TestSupport.waitFor("the upload record", () -> {
			for (FileInfoStatus info : FileUploadDatabase.getInstance().findByUserAndType("10001", "2")) {
				if (info.getFilePath().equals(record.getPath())) {
					upload.set(info);
				}
			}
			return upload.get() != null;
		});
		assertEquals("新品发布会-" + record.getName(), upload.get().getFileName());
		assertEquals("1001_" + record.getName().replaceAll("-[0-9]+", ""), upload.get().getUploadName());

		mountAppRoot(0);
		live = fromLiveCode();
		surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		TestSupport.waitFor("the full-card tip", () -> popup() instanceof NoFreeSizeTipDialog && popup().isShowing());
		assertTrue(live.isLiveOpen());
		assertEquals(records.size() + 1, recordDir.listFiles().length);

		android.content.SharedPreferences prefs = context.getSharedPreferences("cydarex_prefs", 0);
		live.setFragmentVisible(true, live.getScreenOrientationFragment());
		live.findViewById(R.id.btn_no_remind).performClick();
		assertFalse(prefs.getBoolean("cydarex_orientation_tip", true));
		assertTrue(live.getScreenOrientationFragment().isHidden());
		live.setFragmentVisible(true, live.getScreenOrientationFragment());
		live.findViewById(R.id.btn_known).performClick();
		assertTrue(prefs.getBoolean("cydarex_orientation_tip", false));
		assertTrue(live.getScreenOrientationFragment().isHidden());
	}
}
