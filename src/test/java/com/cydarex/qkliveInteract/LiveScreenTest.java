/*
 * Robolectric tests of the live screen: opening it as the live-code login or the publisher list
 * does, the camera preview and its controls, the start, clock and end of a push, and logos
 * reaching the encoder. They also cover live data and comments from the server, the lost-signal
 * and time-up prompts, and recording with upload queueing. setUp fixes the host device and
 * configures both cameras. Each test opens a screen through fromLiveCode or fromList and then
 * completes its surface with surfaceAppears, because the preview camera opens only then. Encoder
 * values are read back through static fields of CydarexLiveJni.
 */
package com.cydarex.qkliveInteract;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.cydarex.clientsdk.jni.CydarexLiveJni;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.bean.*;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.common.CommonAskSurePopwindow;
import com.cydarex.qkliveInteract.ui.common.CommonTimeUpPop;
import com.cydarex.qkliveInteract.ui.live.*;
import com.cydarex.qkliveInteract.upload.FileUploadDatabase;
import com.cydarex.qkliveInteract.util.AppPrefs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The qualifiers give a 640 by 400 screen at mdpi, which the layout and touch coordinates below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h400dp-mdpi")
public class LiveScreenTest {
	/** The live screen opened last. */
	private ActivityController<LiveActivity> screen;
	private Context context;
	private StubServer server;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		server = TestSupport.server();
		TestSupport.hostDevice();
		// Each test starts without a valid live key, so only the live-code path can start a push.
		AppSession.getInstance().setValidLiveKey(false);
		// the host's cameras: 1280x720 previews and zoom on both, a torch on the back one
		for (int id = 1; id >= 0; id--) {
			Camera camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			shadowOf(parameters).addSupportedPreviewSize(1280, 720);
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", 30);
			parameters.set("flash-mode-values", id == 0 ? "off,torch" : "off");
			// Released so that the screen under test can open the camera itself.
			camera.release();
		}
	}

	@After
	public void closeScreens() {
		TestSupport.closeScreens();
	}

	/** The value of the event answering an API call of the app. */
	private static Object answer(String event, Runnable call) {
		AtomicReference<Object> data = new AtomicReference<>();
		EventReceiver<Object> receiver = (name, message) -> data.set(((EventMessage) message).getData());
		EventBus.registerReceiver(receiver, event);
		call.run();
		// Blocks until the receiver has stored the data; the event name also labels the wait.
		TestSupport.waitFor(event, () -> data.get() != null);
		EventBus.unregisterReceiver(receiver);
		// The data is a Code whose value is the typed answer, which the caller casts.
		return ((Code<?>) data.get()).getValue();
	}

	/** The screen PubList and LoginFragment2 pick for the stored orientation. */
	@SuppressWarnings("unchecked")
	private LiveActivity open(Intent intent) {
		// With landscape stored the type is LiveActivity, otherwise PortraintLiveActivity, which
		// the cast treats as a LiveActivity.
		Class<?> type = AppPrefs.isLandscape(context) ? LiveActivity.class : PortraintLiveActivity.class;
		// screen keeps the controller so that tests can pause, resume or destroy the screen opened
		// last.
		screen = TestSupport.open((Class<LiveActivity>) type, intent.setClass(context, type));
		return screen.get();
	}

	/** The live screen as LoginFragment2 opens it for a live code. */
	private LiveActivity fromLiveCode() {
		// The answer to the live code query supplies the member id and every extra the screen
		// reads.
		LiveCodeResponse code = (LiveCodeResponse) answer("EVT_ACTIVITY_LIVE_CODE", () -> ActivityApi.queryLiveCode("246810"));
		// The member id becomes the session id before the screen opens.
		AppSession.getInstance().setId(code.getMemberId());
		return open(new Intent().putExtra("activityId", code.getId()).putExtra("islogo", code.getShowLiveLogo())
				.putExtra("endTime", code.getEndTime().getTime()).putExtra("startTime", code.getStartTime().getTime())
				.putExtra("liveName", code.getName()).putExtra("stream_push", code.getUrlGroup().getPushUrl())
				.putExtra("liveCode", true).putExtra("logoInfo", code.getLogoInfo()));
	}

	/** The live screen as PubList opens it for the first listed activity of the account demo. */
	@SuppressWarnings("unchecked")
	private LiveActivity fromList() {
		// Logging in as demo puts the account token into the session; the first activity on page 1
		// then opens with type pub.
		AppSession.getInstance().applyAppToken((AppTokenRes) answer("UserService.EVT_USER_LOGIN",
				() -> UserApi.login("demo", "demo123", "test", "1.0")));
		ActivityResponse item = ((Page<ActivityResponse>) answer("ActivityService.EVT_ACTIVITY_LIST",
				() -> ActivityApi.listActivities(1))).getData().get(0);
		return open(new Intent().putExtra("activityId", item.getId()).putExtra("stream_push", item.getUrlGroup().getPushUrl())
				.putExtra("islogo", item.getShowLiveLogo()).putExtra("endTime", item.getEndTime().getTime()).putExtra("type", "pub"));
	}

	/** The host's part: the preview surface the screen added appears; returns the camera then opened. */
	private static Camera surfaceAppears(LiveActivity live) {
		// Iterates a copy, so callbacks that change the holder's list do not disturb the loop.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(live.getMSurfaceView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The camera the screen opened in response, read from its live context.
		return live.getLiveContext().getCamera();
	}

	/** What reached the native encoder (its stand-in keeps it). */
	private static Object jni(String field) {
		// Read by reflection from a static field of CydarexLiveJni.
		return ReflectionHelpers.getStaticField(CydarexLiveJni.class, field);
	}

	private static int logoBytes(int slot) {
		// logos holds one byte array per slot; an empty slot is null and counts as 0 bytes.
		byte[] logo = ((byte[][]) jni("logos"))[slot];
		return logo == null ? 0 : logo.length;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int tip() {
		assertTrue(popup() instanceof PromptPopuWindow && popup().isShowing());
		// Identifies the tip by the drawable resource its content background was created from.
		return shadowOf(popup().getContentView().getBackground()).getCreatedFromResId();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** A touch with one or two fingers at x0, y0, x1, y1. */
	private static void touch(View view, int action, float... xy) {
		// Each pair of values becomes a pointer, so two values give one finger and four give two.
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < points.length; i++) {
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = xy[2 * i];
			points[i].y = xy[2 * i + 1];
		}
		// Pointer ids 0 and 1 are always passed, but only the first points.length count; both
		// timestamps are 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, new int[] {0, 1}, points, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void previewOpensStoredCameraOnEachResume() {
		// Front camera, size 8 and bit rate 1500 are stored before the screen opens and reads
		// them.
		AppPrefs.setBackCamera(context, false);
		AppPrefs.setCameraSize(context, 8);
		AppPrefs.setBitRate(context, 1500);
		LiveActivity live = fromLiveCode();
		SurfaceView first = live.getMSurfaceView();
		Camera camera = surfaceAppears(live);
		// Camera 1 is the front one; setUp gives the torch to camera 0, the back one.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertSame(first.getHolder(), shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(1280, camera.getParameters().getPreviewSize().width);
		assertEquals(720, live.getLiveContext().getMediaInfo().videoDstHeight);
		// The stored bit rate reaches the encoder unchanged.
		assertEquals(1500, jni("videoBitrate"));
		// The preview keeps the 1280x720 ratio at the full 400 px height: 400 * 1280 / 720 =
		// 711.1, truncated to 711.
		assertEquals(711, first.getLayoutParams().width);
		assertEquals(400, first.getLayoutParams().height);

		// Pausing releases the camera; resuming builds a new SurfaceView whose surface must appear
		// again before a camera opens.
		screen.pause();
		assertTrue(shadowOf(camera).isReleased());
		screen.resume();
		assertNotSame(first, live.getMSurfaceView());
		assertSame(live.getMSurfaceView().getHolder(), shadowOf(surfaceAppears(live)).getPreviewDisplay());

		AppPrefs.setLandscape(context, false);
		LiveActivity portrait = fromLiveCode();
		assertTrue(portrait instanceof PortraintLiveActivity);
		// In portrait the preview turns 90 degrees and the encoded height becomes 1280, the
		// preview's width.
		assertEquals(90, shadowOf(surfaceAppears(portrait)).getDisplayOrientation());
		assertEquals(1280, portrait.getLiveContext().getMediaInfo().videoDstHeight);
	}

	@Test
	public void centreButtonStartsOnlyWithKeyOrLiveCodeAndAsksBeforeEnding() {
		LiveActivity listed = fromList();
		surfaceAppears(listed);
		// Without a valid live key a listed activity cannot start, and no push URL reaches the
		// encoder.
		listed.findViewById(R.id.btn_video).performClick();
		assertEquals("直播appkey无效，请检查账号后重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(listed.isLiveOpen());
		assertNull(jni("rtmpUrl"));

		LiveActivity live = fromLiveCode();
		Camera camera = surfaceAppears(live);
		// The live-code path starts the push with the code's push URL.
		live.findViewById(R.id.btn_video).performClick();
		assertTrue(live.isLiveOpen());
		assertEquals("rtmp://cloud.livehost.example/live/act1001", jni("rtmpUrl"));
		View dot = live.findViewById(R.id.iv_live_red_dot);
		boolean[] dotSeen = new boolean[2];
		// Each poll feeds a preview frame; the red dot must be seen both shown and hidden before
		// the clock reaches three seconds, and comparing the texts works because the clock is zero
		// padded.
		TestSupport.waitFor("the live clock", () -> {
			shadowOf(camera).invokePreviewCallback(new byte[1024]);
			dotSeen[dot.getVisibility() == View.VISIBLE ? 0 : 1] = true;
			return text(live.findViewById(R.id.tv_play_timelong1)).compareTo("00:00:03") >= 0;
		});
		assertTrue(dotSeen[0] && dotSeen[1]);
		// The speed has a non-zero integer part and two decimals.
		assertTrue(text(live.findViewById(R.id.tv_ver_NetSpeed)).matches("[1-9][0-9]*\\.[0-9]{2} kbps"));
		assertFalse(ShadowToast.showedToast("信号不稳定,或者推流地址不正确！"));

		// Back during a push only shows a toast; ending takes the centre button and then the
		// popup's OK.
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("正在直播中", ShadowToast.getTextOfLatestToast());
		live.findViewById(R.id.btn_video).performClick();
		assertTrue(popup() instanceof EndLiveAskPopu && popup().isShowing());
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void controlsReachTheCameraAndShowTheirTips() {
		LiveActivity live = fromLiveCode();
		Camera back = surfaceAppears(live);
		// The back camera's torch goes on.
		live.findViewById(R.id.iv_switch_light).performClick();
		assertEquals("torch", back.getParameters().getFlashMode());
		assertEquals(R.mipmap.hflash_on_tip, tip());

		// Switching turns the torch off first; the front camera then opens on the next surface.
		live.findViewById(R.id.iv_switch_camera).performClick();
		assertEquals("off", back.getParameters().getFlashMode());
		assertEquals(R.mipmap.hcamera_front, tip());
		Camera front = surfaceAppears(live);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		live.findViewById(R.id.iv_switch_light).performClick();
		assertEquals("前置摄像头不能开启闪光灯", ShadowToast.getTextOfLatestToast());
		// Asking for camera 1 while camera 1 is in use is refused.
		live.getBottomFragment().switchCamera(1);
		assertEquals("相同的摄像机,无需切换", ShadowToast.getTextOfLatestToast());

		// Muting reaches the encoder as audioMute.
		live.findViewById(R.id.iv_switch_voice).performClick();
		assertEquals(true, jni("audioMute"));
		assertEquals(R.mipmap.hvoice_off_tip, tip());

		View overlay = live.getIvFocusMode();
		// Two taps in a row switch to manual focus, whose tip shows once the looper has run.
		for (int i = 0; i < 2; i++) {
			touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
			touch(overlay, MotionEvent.ACTION_UP, 100, 100);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(R.mipmap.hmanual_focus_tip, tip());
		// A tap at the centre of the 640x400 view maps to a rect of -100 to 100 around 0,0 in the
		// camera's -1000 to 1000 focus space.
		touch(overlay, MotionEvent.ACTION_DOWN, 320, 200);
		touch(overlay, MotionEvent.ACTION_UP, 320, 200);
		assertEquals(new Rect(-100, -100, 100, 100), front.getParameters().getFocusAreas().get(0).rect);

		// Two fingers 100 px apart spread to 400 px, and the zoom rises to 5 of the maximum 30.
		touch(overlay, MotionEvent.ACTION_DOWN, 200, 100);
		touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100, 300, 100);
		touch(overlay, MotionEvent.ACTION_MOVE, 100, 100, 500, 100);
		assertEquals(5, front.getParameters().getZoom());

		// With only one camera left in the shadow's list, switching is refused.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		live.findViewById(R.id.iv_switch_camera).performClick();
		assertEquals("只有一个摄像头,不能切换", ShadowToast.getTextOfLatestToast());
	}

	/** The host's camera, whose autofocus request fails (Camera.autoFocus throws) while refuseFocus is set. */
	@Implements(Camera.class)
	public static class RefusingCamera extends ShadowCamera {
		/**
		 * Static so the test can set it without a shadow instance; the test's last step leaves it
		 * false.
		 */
		static boolean refuseFocus;

		@Override
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			if (refuseFocus) {
				throw new RuntimeException("autoFocus failed");
			}
			// Otherwise the usual shadow behaviour records the request.
			super.autoFocus(callback);
		}
	}

	@Test
	@Config(shadows = RefusingCamera.class)
	public void movingRefocusesAfterAFailedFocus() {
		// Registers an accelerometer so that the screen can listen for movement.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
		sensors.addSensor(accelerometer);
		LiveActivity live = fromLiveCode();
		Camera camera = surfaceAppears(live);
		shadowOf(camera).invokeAutoFocusCallback(true, camera); // the start's focus ends
		for (float x = 0; x < 3; x++) { // the device moves twice; the first refocus fails
			// Refused for x 0 and 1 and allowed for x 2, so only the last event's refocus can
			// succeed, as hasRequestedAutoFocus then shows.
			RefusingCamera.refuseFocus = x < 2;
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
		}
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void logoSlotsTakeTheLiveLogoOnlyWhenShown() {
		// Each pass starts with logos disabled, which must leave all six slots empty even though
		// the previous pass filled them.
		for (int i = 0; i < 2; i++) {
			AppPrefs.setLogoEnabled(context, false);
			fromList();
			for (int slot = 0; slot < 6; slot++) {
				assertEquals(0, logoBytes(slot));
			}
			AppPrefs.setLogoEnabled(context, true);
			if (i == 0) {
				fromLiveCode(); // the live code's logoInfo
			} else {
				fromList(); // the logo fetched with the account's token
			}
			TestSupport.waitFor("the logo", () -> logoBytes(2) > 0 && logoBytes(5) > 0);
			// Four bytes per pixel of a square logo: slot 0 is 32x32 = 4096 bytes, slot 4 64x64 =
			// 16384 and slot 5 100x100 = 40000.
			assertEquals(32 * 32 * 4, logoBytes(0));
			assertEquals(64 * 64 * 4, logoBytes(4));
			assertEquals(100 * 100 * 4, logoBytes(5));
		}
	}

	@Test
	public void logoSizesLoadOnceAndFailedOnesAgainAfterAWait() throws Exception {
		// the logo's host: 404 while down, and once more for each 100 size after; else the stub's image
		AtomicInteger requests = new AtomicInteger();
		AtomicBoolean down = new AtomicBoolean(true);
		Set<String> refused = ConcurrentHashMap.newKeySet();
		// Port 0 lets the system pick a free port, which is read back when imageBase is built.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.incrementAndGet();
			exchange.getResponseHeaders().set("Location", "http://cloud.livehost.example" + path);
			// While down every request gets a 404; afterwards each _100.png path fails once,
			// because Set.add is true only the first time, and then redirects to the image host
			// like every other path.
			exchange.sendResponseHeaders(down.get() || path.endsWith("_100.png") && refused.add(path) ? 404 : 302, -1);
			exchange.close();
		});
		images.start();
		synchronized (server.state()) {
			server.state().put("imageBase", "http://127.0.0.1:" + images.getAddress().getPort() + "/img");
		}
		// Clears the logos cached by earlier screens, so that the fetches really reach this host.
		LiveHelper.getInstance().clearBmpLogo(context);
		try {
			fromLiveCode();
			Thread.sleep(1000);
			// Fewer than 20 requests in a second shows that the retries are spaced out rather than
			// immediate.
			assertTrue(requests.get() < 20); // a wait between the tries
			down.set(false);
			TestSupport.waitFor("the logo", () -> logoBytes(2) > 0 && logoBytes(5) > 0); // the 100 sizes too
			int loaded = requests.get();
			fromLiveCode(); // the same logo again
			Thread.sleep(500);
			// Opening the same logo again issues no request, so the sizes already loaded are kept.
			assertEquals(loaded, requests.get());
		} finally {
			images.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private void comment(long id, String msg) {
		synchronized (server.state()) {
			((List<Object>) server.state().get("comments")).add(Map.of("id", id, "liveId", 1001L, "userName", "小红", "msg", msg));
		}
	}

	@Test
	public void liveDataUpdatesCountersAndComments() {
		// The message carries color and img markers; the row must show only the text, coloured,
		// with the image loaded on its own.
		comment(20, "[color=#ff0000]好看[/color][img]https://cloud.livehost.example/img/gift_32.png[/img]");
		LiveActivity live = fromLiveCode();
		ListView list = live.findViewById(R.id.comment_list_view);
		// Ten rows arrive from the first live data fetch, with the added comment last.
		TestSupport.waitFor("the live data", () -> list.getAdapter().getCount() == 10);
		assertEquals("128", text(live.findViewById(R.id.tv_online_people)));
		assertEquals("12.5", text(live.findViewById(R.id.tv_money)));
		assertEquals("56", text(live.findViewById(R.id.tv_like)));
		View row = list.getAdapter().getView(9, null, list);
		assertEquals("小红", text(row.findViewById(R.id.tv_comment_user_name)));
		Spanned message = (Spanned) ((TextView) row.findViewById(R.id.tv_comment_msg)).getText();
		assertEquals("好看", message.toString());
		// 0xffff0000 is opaque red, the colour the marker names.
		assertEquals(0xffff0000, message.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
		TestSupport.waitFor("the comment image", () -> ((ImageView) row.findViewById(R.id.iv_comment_image)).getDrawable() != null);

		// More loads three older comments ahead of the current ten.
		live.findViewById(R.id.comment_list_more).performClick();
		TestSupport.waitFor("older comments", () -> list.getAdapter().getCount() == 13);
		assertEquals("来了来了", ((Comment) list.getAdapter().getItem(0)).getMsg());

		comment(21, "再来一个");
		// The new comment and the new online count are picked up by a later live data fetch
		// without any action.
		synchronized (server.state()) {
			server.activities().get(0).put("online", 200L);
		}
		TestSupport.waitFor("the next live data", () -> list.getAdapter().getCount() == 14);
		assertEquals("再来一个", ((Comment) list.getAdapter().getItem(13)).getMsg());
		assertEquals("200", text(live.findViewById(R.id.tv_online_people)));

		View comments = live.getCommentFragment().getView();
		// Each click toggles the visibility of the comment fragment's view.
		live.findViewById(R.id.iv_switch_comment).performClick();
		TestSupport.waitFor("hidden comments", () -> comments.getVisibility() == View.GONE);
		live.findViewById(R.id.iv_switch_comment).performClick();
		TestSupport.waitFor("shown comments", () -> comments.getVisibility() == View.VISIBLE);

		comment(22, "看[/img]图[img]"); // image markers out of order: no image
		TestSupport.waitFor("a comment with stray markers", () -> list.getAdapter().getCount() == 15);
		// Only the start is checked, so how the stray markers render is left open.
		assertTrue(text(list.getAdapter().getView(14, null, list).findViewById(R.id.tv_comment_msg)).startsWith("看"));
	}

	@Test
	public void lostSignalAsksLiveTimeAndEndedLiveCloses() {
		LiveActivity live = fromLiveCode();
		surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		synchronized (server.state()) {
			// Moving the end into the past makes the live time check report that the live has
			// ended.
			server.activities().get(0).put("endTime", System.currentTimeMillis() - 1000);
		}
		live.getLiveContext().stopRtmp(); // the connection drops: the send quality falls to 0
		TestSupport.waitFor("the end prompt", () -> popup() instanceof CommonAskSurePopwindow && popup().isShowing());
		assertTrue(ShadowToast.showedToast("信号不稳定,或者推流地址不正确！"));
		assertEquals("直播已经结束！", text(popup().getContentView().findViewById(R.id.tv_msg)));
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		TestSupport.waitFor("the screen to close", live::isFinishing);
	}

	@Test
	public void lostSignalOfARemovedActivityShowsTheAnswer() {
		LiveActivity live = fromLiveCode();
		surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		synchronized (server.state()) {
			// With the activity removed, the same check answers with the server's not-found
			// message, shown as a toast.
			server.activities().remove(0);
		}
		live.getLiveContext().stopRtmp();
		TestSupport.waitFor("the answer", () -> ShadowToast.showedToast("活动不存在"));
	}

	@Test
	public void timeUpPromptClosesTheLiveOnceItsEndPasses() {
		synchronized (server.state()) {
			// Ending 1.5 s from now makes the time-up prompt appear soon after the push starts.
			server.activities().get(0).put("endTime", System.currentTimeMillis() + 1500);
		}
		LiveActivity live = fromLiveCode();
		surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		TestSupport.waitFor("the time-up prompt", () -> popup() instanceof CommonTimeUpPop && popup().isShowing());
		// Its OK both closes the prompt and finishes the screen.
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(popup().isShowing());
		assertTrue(live.isFinishing());
	}

	@Test
	public void dragUpHidesTheBarsAndDragDownShowsThem() {
		LiveActivity live = fromLiveCode();
		View overlay = live.getIvFocusMode();
		// A 100 px drag up hides the bottom and right bars, and a drag down shows them again.
		touch(overlay, MotionEvent.ACTION_DOWN, 200, 200);
		touch(overlay, MotionEvent.ACTION_MOVE, 200, 100);
		TestSupport.waitFor("hidden bars", () -> live.getBottomFragment().isHidden() && live.getRightFragment().isHidden());
		touch(overlay, MotionEvent.ACTION_MOVE, 200, 300);
		TestSupport.waitFor("shown bars", () -> !live.getBottomFragment().isHidden() && !live.getRightFragment().isHidden());
	}

	/** The host's volume holding the app's root directory (AppConfig takes it once per run), with room or full. */
	private void mountAppRoot(int availableBlocks) {
		// The volume is the parent of ROOT_DIR, so the app root lies on it.
		File root = new File(AppConfig.ROOT_DIR).getParentFile();
		shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("app", root, root,
				"SD", true, false, false, false, true, 0L, Process.myUserHandle(), UUID.randomUUID(), null,
				Environment.MEDIA_MOUNTED));
		// 1 << 20 blocks in total; availableBlocks sets the free space, and 0 makes the card full.
		ShadowStatFs.registerStats(root, 1 << 20, availableBlocks, availableBlocks);
	}

	@Test
	public void recordingIsQueuedForUploadAndFullCardWarns() {
		// Half the blocks are free, so recording can start.
		mountAppRoot(1 << 19);
		AppPrefs.setRecordEnabled(context, true);
		File recordDir = new File(AppConfig.RECORD_DIR);
		recordDir.mkdirs();
		// Files already present are remembered, so that only the one this test records is counted.
		List<File> records = new ArrayList<>(Arrays.asList(recordDir.listFiles()));
		LiveActivity live = fromLiveCode();
		Camera camera = surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		// One frame of 2048 bytes, so the file must end up larger than that frame.
		shadowOf(camera).invokePreviewCallback(new byte[2048]);
		live.findViewById(R.id.btn_video).performClick();
		popup().getContentView().findViewById(R.id.btn_ok).performClick();
		// Destroying the screen ends the recording and queues it for upload.
		screen.pause().stop().destroy();
		List<File> added = new ArrayList<>(Arrays.asList(recordDir.listFiles()));
		added.removeAll(records);
		assertEquals(1, added.size());
		File record = added.get(0);
		assertTrue(record.length() > 2048);
		// The entry keeps the file path, names the file after the activity name plus the file
		// name, and uploads it as the activity id, an underscore and the file name with dash-digit
		// runs removed, so a file a-12.mp4 becomes 1001_a.mp4.
		TestSupport.waitFor("the upload record", () -> FileUploadDatabase.getInstance().findByUserAndType("10001", "2").stream()
				.anyMatch(info -> info.getFilePath().equals(record.getPath()) && info.getFileName().equals("新品发布会-" + record.getName())
						&& info.getUploadName().equals("1001_" + record.getName().replaceAll("-[0-9]+", ""))));

		// With no free blocks the push still starts but shows the full-card tip and writes no new
		// file.
		mountAppRoot(0);
		live = fromLiveCode();
		surfaceAppears(live);
		live.findViewById(R.id.btn_video).performClick();
		TestSupport.waitFor("the full-card tip", () -> popup() instanceof NoFreeSizeTipDialog && popup().isShowing());
		assertTrue(live.isLiveOpen());
		assertEquals(records.size() + 1, recordDir.listFiles().length);

		// the orientation tip (nothing in the app shows it): each button stores the choice and hides it
		ScreenOrientationFragment tip = live.getScreenOrientationFragment();
		// btn_no_remind stores false and btn_known true under cydarex_orientation_tip.
		for (int button : new int[] {R.id.btn_no_remind, R.id.btn_known}) {
			live.setFragmentVisible(true, tip);
			live.findViewById(button).performClick();
			assertEquals(button == R.id.btn_known, context.getSharedPreferences("cydarex_prefs", 0).getBoolean("cydarex_orientation_tip", false));
			assertTrue(tip.isHidden());
		}
	}
}
