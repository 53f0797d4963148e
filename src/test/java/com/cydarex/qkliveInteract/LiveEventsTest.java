package com.cydarex.qkliveInteract;

import static com.cydarex.qkliveInteract.TestSupport.texts;
import static com.cydarex.qkliveInteract.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.QKListView;
import com.cydarex.qkliveInteract.custom.timepicker.TimePicker;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.common.CommomDeletePop;
import com.cydarex.qkliveInteract.ui.common.CommonEdit;
import com.cydarex.qkliveInteract.ui.common.CommonLiveEnsurePop;
import com.cydarex.qkliveInteract.ui.common.CommonSharePupwindow;
import com.cydarex.qkliveInteract.ui.create.CreateActivity;
import com.cydarex.qkliveInteract.ui.list.PubList;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;
import com.cydarex.qkliveInteract.ui.live.PortraintLiveActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.util.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest {
	private static final long HOUR = 3600000L;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	/** Logs in as MainT2Activity does: UserApi.login, then the answer applied to AppSession. */
	@Before
	public void logIn() {
		server = TestSupport.server();
		AtomicReference<EventMessage> answer = new AtomicReference<>();
		EventReceiver<Object> receiver = (name, data) -> answer.set((EventMessage) data);
		EventBus.registerReceiver(receiver, "UserService.EVT_USER_LOGIN");
		UserApi.login("demo", "demo123", "", "1.0");
		waitFor("the login", () -> answer.get() != null);
		EventBus.unregisterReceiver(receiver);
		AppSession.getInstance().applyAppToken((AppTokenRes) ((Code<?>) answer.get().getData()).getValue());
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void listShowsHintPagesOnPullsAndOpensSettings() {
		synchronized (server.state()) {
			server.activities().clear();
		}
		PubList list = open(PubList.class, new Intent(app, PubList.class));
		TextView hint = list.findViewById(R.id.tv_ks);
		waitFor("the empty hint", () -> hint.getVisibility() == View.VISIBLE);
		assertTrue(hint.getText().toString().contains("速去创建"));

		long now = System.currentTimeMillis();
		synchronized (server.state()) {
			for (int i = 0; i < 12; i++) {
				server.activities().add(activity(2000 + i, "活动" + i, now + (i + 1) * HOUR, now + (i + 1) * HOUR + HOUR / 2));
			}
			server.activities().add(activity(1999, "进行中", now - HOUR / 2, now + HOUR / 2));
		}
		ListView rows = rows(list);
		pull(list, 20, 400);
		waitFor("page 1", () -> rows.getCount() == 10);
		assertEquals(View.GONE, hint.getVisibility());
		List<String> first = texts(row(rows, 0));
		assertEquals(List.of("进行中", "直播中", "开始：", format.format(new Date(now - HOUR / 2)), "结束：",
				format.format(new Date(now + HOUR / 2))), first);
		assertEquals("预告", ((TextView) row(rows, 1).findViewById(R.id.tv_state)).getText().toString());

		rows.setSelection(9);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pull(list, 400, 20);
		waitFor("page 2", () -> rows.getCount() == 13);
		assertEquals("活动11", texts(row(rows, 12)).get(0));

		ImageView capture = row(rows, 12).findViewById(R.id.iv_live_logo);
		waitFor("the capture image", () -> capture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) capture.getDrawable()).getBitmap().getWidth() == 128);

		list.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	private Map<String, Object> activity(long id, String name, long start, long end) {
		Map<String, Object> activity = new HashMap<>();
		activity.put("id", id);
		activity.put("userId", 10001L);
		activity.put("name", name);
		activity.put("startTime", start);
		activity.put("endTime", end);
		activity.put("isLive", 0L);
		return activity;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static ListView rows(PubList list) {
		return ((QKListView) list.findViewById(R.id.lv_qklist)).getRefreshableView();
	}

	/** The row view shown at a position, laid out. */
	private static View row(ListView rows, int position) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		rows.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	/** A finger drag on the pull-to-refresh list from one height to another, released there. */
	private static void pull(PubList list, float fromY, float toY) {
		View view = list.findViewById(R.id.lv_qklist);
		long time = SystemClock.uptimeMillis();
		float[] ys = {fromY, fromY + (toY - fromY) / 3, fromY + 2 * (toY - fromY) / 3, toY};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(time, time + i * 20, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
