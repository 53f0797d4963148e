/*
 * Shared set-up for the Robolectric tests. server() empties the static event bus and reseeds the
 * stub server, and hostDevice() fakes storage, cameras and the hostname verifier; both go before
 * launch(). open and next record every controller in opened, and closeScreens empties that list,
 * newest first, in each test's @After. launch drives the start screen until it starts another
 * screen, next turns that started intent into a shown activity, and login chains both through the
 * login form. waitFor and texts let tests wait on background work and read what a screen shows.
 */
package com.cydarex.qkliveInteract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.login.LoginTwo;
import com.cydarex.qkliveInteract.ui.main.TabMainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.droidparts.bus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * What the host gives the app (a mounted storage volume, front and back cameras), the stub server,
 * waiting for the app's background requests, and the screens a test opens.
 */
public final class TestSupport {
	/** The screens the running test opened, for closeScreens. */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private TestSupport() {
	}

	/**
	 * The stub server, reseeded, and a fresh event bus: DroidParts' bus is static, so screens of
	 * earlier tests in this JVM would still receive events.
	 */
	public static StubServer server() {
		try {
			// The field name is DroidParts' own; if it is not found, the test fails with an
			// AssertionError rather than running against stale receivers.
			Field receivers = EventBus.class.getDeclaredField("eventNameToReceivers");
			receivers.setAccessible(true);
			((Map<?, ?>) receivers.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	/**
	 * The host's part: one mounted volume with room, a back camera (0) and a front camera (1), and
	 * Android's default hostname verifier (OkHttp's, checking the certificate's names), which the OSS
	 * SDK asks; the JVM's default one refuses every host.
	 */
	public static File hostDevice() {
		// Set before any screen opens, because the default verifier applies only to HTTPS
		// connections created after this call.
		HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
		Context context = RuntimeEnvironment.getApplication();
		File volume = Environment.getExternalStorageDirectory();
		volume.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StorageVolume storageVolume = new StorageVolume("primary", volume, volume, "SD", true, false, false,
				false, true, 0L, android.os.Process.myUserHandle(), UUID.randomUUID(), null, Environment.MEDIA_MOUNTED);
		shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(storageVolume);
		// Block count 1<<20 with 1<<19 free and 1<<19 available, so the volume reports as half
		// free.
		ShadowStatFs.registerStats(volume, 1 << 20, 1 << 19, 1 << 19);
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(id, info);
		}
		return volume;
	}

	/** Runs the main looper and waits for background work until the condition holds (20 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is checked only after the condition, so a condition that holds on the last
		// pass still returns.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs what the main looper has due now, including tasks that background threads
			// posted while this thread slept.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens a screen as the system would (created, started, resumed, shown), kept for closeScreens. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup() drives create, start, postCreate, resume and visible, so the views are attached
		// and have a size.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller;
	}

	/** Opens the activity that from started last, as the system would, and shows it (kept for closeScreens). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity consumes the intent, so a second call on the same screen gets the
		// intent started after it or fails with "started nothing".
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			// The intent must name its component; the class is loaded by that name and opened with
			// the same intent it was started with.
			return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Closes the screens open and next opened, last first: pauses, stops and destroys each as far as it is not
	 * already, so their receivers and listeners do not answer the next test. Tests call it in @After.
	 */
	public static void closeScreens() {
		while (!opened.isEmpty()) {
			opened.remove(opened.size() - 1).close();
		}
	}

	/** Starts the app as the launcher does and waits until its first screen starts the next one. */
	public static MainT2Activity launch() {
		MainT2Activity main = open(MainT2Activity.class, null).get();
		// Advancing the clock by 2 s runs the tasks the start screen posted with a delay; the wait
		// below then covers work done off the main thread.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// peek leaves the intent in place so that next() can still take it.
		waitFor("the start to move on", () -> shadowOf(main).peekNextStartedActivity() != null);
		return main;
	}

	/** Starts the app, logs demo in on the login screen and opens the main tab it lands on. */
	public static TabMainActivity login() {
		LoginTwo login = next(launch());
		// The start screen finished itself on opening the login screen. Closed as the system would close it, it does
		// not take the login too (it also receives UserService.EVT_USER_LOGIN and would start a second OSS login).
		opened.get(opened.size() - 2).close();
		((TextView) login.findViewById(R.id.edt_account)).setText("demo");
		((TextView) login.findViewById(R.id.edt_password)).setText("demo123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/** The texts a person sees in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// GONE and INVISIBLE views are skipped together with all of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text == null || text.length() == 0) {
				// An empty field counts by its hint, so an empty account box still adds its hint
				// text.
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
