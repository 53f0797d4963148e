/*
 * Robolectric tests that drive the publisher's activity list, the opening of the live screen, the
 * long-press edit, share and delete popups, and the create and modify form against a StubServer.
 * Each test first logs in through UserApi and waits for the EventBus answer. It then opens screens
 * with TestSupport, acts through views, touch events and popup contents, and waits for
 * asynchronous answers with waitFor. Server state, meaning its activities and sessions lists, is
 * changed only under a lock on server.state(). The helpers at the end find rows, pull the list,
 * press rows and turn the time wheels.
 */
package com.cydarex.qkliveInteract;

import static com.cydarex.qkliveInteract.TestSupport.texts;
import static com.cydarex.qkliveInteract.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.droidparts.bus.EventBus;
import org.droidparts.bus.EventReceiver;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest {
	/**
	 * One hour in milliseconds, used to space the start and end times of the activities.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * The same text form the rows and the form show for times; tests compare it with row texts and
	 * intent extras.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Fresh for each test from TestSupport.server(); tests edit its lists directly to set up each
	 * case.
	 */
	private StubServer server;

	/** Logs in as MainT2Activity does: UserApi.login, its answer applied to AppSession. */
	@Before
	public void logIn() {
		server = TestSupport.server();
		AtomicReference<EventMessage> answer = new AtomicReference<>();
		// The receiver only records the message; the test thread polls for it in waitFor.
		EventReceiver<Object> receiver = (name, data) -> answer.set((EventMessage) data);
		EventBus.registerReceiver(receiver, "UserService.EVT_USER_LOGIN");
		UserApi.login("demo", "demo123", "", "1.0");
		waitFor("the login", () -> answer.get() != null);
		// Unregistered so that later login events in the same process do not reach this test's
		// holder.
		EventBus.unregisterReceiver(receiver);
		// The event data is a Code whose value is the AppTokenRes; applying it lets later requests
		// carry this login.
		AppSession.getInstance().applyAppToken((AppTokenRes) ((Code<?>) answer.get().getData()).getValue());
	}

	@After
	public void closeScreens() {
		TestSupport.closeScreens();
	}

	@Test
	public void listShowsHintPagesOnPullsAndOpensSettings() {
		// Starting from an empty list makes the first load show the empty hint.
		synchronized (server.state()) {
			server.activities().clear();
		}
		PubList list = TestSupport.open(PubList.class, new Intent(app, PubList.class)).get();
		TextView hint = list.findViewById(R.id.tv_ks);
		waitFor("the empty hint", () -> hint.getVisibility() == View.VISIBLE);
		assertTrue(hint.getText().toString().contains("速去创建"));

		long now = System.currentTimeMillis();
		synchronized (server.state()) {
			for (int i = 0; i < 12; i++) {
				// Twelve upcoming activities one hour apart plus one running now make thirteen, so
				// page one holds ten rows and page two three.
				server.activities().add(activity(2000 + i, "活动" + i, now + (i + 1) * HOUR, now + (i + 1) * HOUR + HOUR / 2));
			}
			server.activities().add(activity(1999, "进行中", now - HOUR / 2, now + HOUR / 2));
		}
		ListView rows = rows(list);
		pull(list, 20, 400);
		waitFor("page 1", () -> rows.getCount() == 10);
		assertEquals(View.GONE, hint.getVisibility());
		// The running activity comes first even though it was added last; its row texts are name,
		// state, start label, start time, end label and end time.
		assertEquals(List.of("进行中", "直播中", "开始：", text(now - HOUR / 2), "结束：", text(now + HOUR / 2)), texts(row(rows, 0)));
		assertEquals("预告", ((TextView) row(rows, 1).findViewById(R.id.tv_state)).getText().toString());

		// Scrolling to the last row first is what lets the upward drag act as a pull-up for the
		// next page.
		rows.setSelection(9);
		// Lets the list lay out at its new position before the drag begins.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A drag from 400 to 20 moves the finger up, which loads more; a drag from 20 to 400
		// refreshes.
		pull(list, 400, 20);
		waitFor("page 2", () -> rows.getCount() == 13);
		assertEquals("活动11", texts(row(rows, 12)).get(0));

		ImageView capture = row(rows, 12).findViewById(R.id.iv_live_logo);
		// The row's logo loads in the background, so the test waits until a bitmap 128 pixels wide
		// has arrived.
		waitFor("the capture image", () -> capture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) capture.getDrawable()).getBitmap().getWidth() == 128);

		// A pull-up on the last page loads nothing but ends, so a pull-down goes back to page 1.
		QKListView refresh = list.findViewById(R.id.lv_qklist);
		pull(list, 400, 20);
		waitFor("the last page's pull-up to end", () -> !refresh.isRefreshing());
		rows.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pull(list, 20, 400);
		waitFor("page 1 again", () -> rows.getCount() == 10);
		// A refused answer ends the pull too.
		synchronized (server.state()) {
			// With no sessions left the server refuses the token; the list shows the refusal as a
			// toast and must still end its refresh.
			server.sessions().clear();
		}
		pull(list, 20, 400);
		waitFor("the refusal", () -> "用户会话失效或用户已在其他地方登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refresh.isRefreshing());

		list.findViewById(R.id.btn_setting).performClick();
		// Robolectric records the started intent instead of launching SettingActivity.
		assertEquals(SettingActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadShowsRetryThatLoadsPageOne() {
		synchronized (server.state()) {
			// The down flag makes the server fail, so the first load ends in the failed view and a
			// network toast.
			server.state().put("down", true);
		}
		PubList list = TestSupport.open(PubList.class, new Intent(app, PubList.class)).get();
		View loading = list.findViewById(R.id.loading_ui);
		waitFor("the failed view", () -> loading.getVisibility() == View.VISIBLE
				&& list.findViewById(R.id.ll_loaded_fail).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());
		synchronized (server.state()) {
			server.state().remove("down");
		}
		list.findViewById(R.id.btn_refresh_try).performClick();
		// The retry loads page one again, which holds two rows for the default data.
		waitFor("page 1", () -> loading.getVisibility() == View.GONE && rows(list).getCount() == 2);
	}

	@Test
	public void rowTapsRefuseNotStartedAskForPushedAndOpenLive() {
		PubList list = openList();
		ListView rows = rows(list);
		// Row 1 has not started yet, so tapping it only shows a toast and starts nothing.
		rows.performItemClick(row(rows, 1), 1, 1);
		assertEquals("活动尚未开始", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		// Row 0 is running and nobody is pushing, so the tap opens LiveActivity directly, with the
		// push URL, logo flag and end time as extras.
		rows.performItemClick(row(rows, 0), 0, 0);
		Intent direct = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals(1001L, direct.getLongExtra("activityId", 0));
		assertEquals("rtmp://cloud.livehost.example/live/act1001", direct.getStringExtra("stream_push"));
		assertEquals(1, direct.getIntExtra("islogo", 0));
		assertEquals(time(find(1001), "endTime"), direct.getLongExtra("endTime", 0));
		assertEquals("pub", direct.getStringExtra("type"));

		synchronized (server.state()) {
			// Marking it live makes the next refresh show it as being pushed, and a tap then asks
			// for confirmation first.
			find(1001).put("isLive", 1L);
		}
		// With portrait stored, the confirmed start opens PortraintLiveActivity instead of
		// LiveActivity.
		AppPrefs.setLandscape(list, false);
		pull(list, 20, 400);
		waitFor("someone pushing", () -> "正在直播".equals(((TextView) row(rows, 0).findViewById(R.id.tv_state)).getText().toString()));
		rows.performItemClick(row(rows, 0), 0, 0);
		PopupWindow ensure = latestPopup();
		assertTrue(ensure instanceof CommonLiveEnsurePop && ensure.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
		click(ensure, R.id.tv_ok);
		// The activity starts only after the popup's OK, so peek waits for it without taking the
		// intent, and getNextStartedActivity then takes it.
		waitFor("the live screen", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent confirmed = shadowOf(list).getNextStartedActivity();
		assertEquals(PortraintLiveActivity.class.getName(), confirmed.getComponent().getClassName());
		assertEquals(1001L, confirmed.getLongExtra("activityId", 0));
	}

	@Test
	public void longPressEditsAndSharesTheEvent() {
		PubList list = openList();
		ListView rows = rows(list);
		// Long-pressing row 1 opens the edit popup, whose edit entry starts CreateActivity in
		// modify mode.
		longPress(rows, 1);
		PopupWindow edit = latestPopup();
		assertTrue(edit instanceof CommonEdit && edit.isShowing());
		click(edit, R.id.ll_edit);
		Intent modify = shadowOf(list).getNextStartedActivity();
		assertEquals(CreateActivity.class.getName(), modify.getComponent().getClassName());
		assertEquals("modify", modify.getStringExtra("type"));
		assertEquals(1002L, modify.getLongExtra("id", 0));
		assertEquals("周末音乐会", modify.getStringExtra("name"));
		for (String key : new String[] {"startTime", "endTime"}) {
			// Start and end travel as formatted text in the same pattern as format.
			assertEquals(text(time(find(1002), key)), modify.getStringExtra(key));
		}
		assertTrue(modify.getLongExtra("remain", 0) > 86000);

		PopupWindow share = share(rows, 0);
		assertTrue(share instanceof CommonSharePupwindow && share.isShowing());
		// Cancel only closes the share popup and starts nothing.
		click(share, R.id.ll_cancle);
		assertFalse(share.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());

		// Each share call long-presses again and so builds a new popup; sharing row 0 sends its
		// play URL as text to one fixed app package.
		click(share(rows, 0), R.id.ll_qq);
		Intent send = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mobileqq", send.getPackage());
		assertEquals("https://cloud.livehost.example/play/act1001", send.getStringExtra(Intent.EXTRA_TEXT));

		// Under checkActivities(true) starting an intent that no installed app resolves fails, so
		// the ll_pyq entry reports the app as missing.
		shadowOf(app).checkActivities(true);
		click(share(rows, 1), R.id.ll_pyq);
		assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesAnEventButNotARunningOne() {
		PubList list = openList();
		ListView rows = rows(list);
		// Row 0 is running, so the server refuses the delete and both rows stay.
		delete(rows, 0);
		waitFor("the refusal", () -> "直播进行中，请在活动结束后删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows.getCount());

		// Row 1 can be deleted: the list reloads page one with one row left, and the server no
		// longer holds 1002.
		delete(rows, 1);
		waitFor("page 1 again", () -> rows.getCount() == 1);
		assertNull(find(1002));
	}

	@Test
	public void createPicksTimesAndCreatesTheEvent() throws Exception {
		CreateActivity create = TestSupport.open(CreateActivity.class, new Intent(app, CreateActivity.class)).get();
		TextView start = create.findViewById(R.id.tv_start_time);
		TimePicker picker = create.findViewById(R.id.tm_picker);
		create.findViewById(R.id.ll_start_time).performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		// Confirming without turning a wheel takes the picker's initial time, which is about now.
		create.findViewById(R.id.tv_sure).performClick();
		assertTrue(Math.abs(format.parse(start.getText().toString()).getTime() - System.currentTimeMillis()) < 60000);
		create.findViewById(R.id.ll_start_time).performClick();
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Next year and day 1, set through the wheel callbacks.
		pick(picker, year, 1);
		String picked = start.getText().toString();
		// The start text follows the wheels as they turn, before sure is pressed.
		assertTrue(picked.startsWith(year + "-") && picked.contains("-01 "));
		create.findViewById(R.id.tv_sure).performClick();
		assertEquals(View.GONE, picker.getVisibility());

		create.findViewById(R.id.ll_end_time).performClick();
		pick(picker, year, 2);
		create.findViewById(R.id.tv_sure).performClick();
		// Picking the end time leaves the start text unchanged.
		assertEquals(picked, start.getText().toString());
		create.findViewById(R.id.ll_start_time).performClick();
		// Reopening the start picker sets the wheels from the stored start, not from the end just
		// picked.
		assertEquals(year + "-1", wheel(picker, 0) + "-" + wheel(picker, 2));

		((TextView) create.findViewById(R.id.et_titel)).setText(" 周年庆典 ");
		// The title was set with spaces around it, and the saved name must come out trimmed.
		create.findViewById(R.id.btn_right).performClick();
		waitFor("the screen to close", create::isFinishing);
		// The new activity is expected on the server under id 1004.
		Map<String, Object> created = find(1004);
		assertEquals("周年庆典", created.get("name"));
		assertEquals(format.parse(start.getText().toString()).getTime(), time(created, "startTime"));

		PubList list = openList();
		ListView rows = rows(list);
		// The new activity appears as a third row.
		waitFor("the new event", () -> rows.getCount() == 3);
		assertEquals("周年庆典", texts(row(rows, 2)).get(0));
	}

	@Test
	public void createRefusesBadTitlesAndTimes() {
		CreateActivity create = TestSupport.open(CreateActivity.class, new Intent(app, CreateActivity.class)).get();
		long now = System.currentTimeMillis();
		// Each row is title, start text, end text and expected toast, in the order the form checks
		// them: a 1-character title is too short, 13 characters too long, and the last case spans
		// 72 hours and one minute, just past three days.
		String[][] cases = {{"", "", "", "请输入标题"}, {"a", "", "", "活动标题不能少于2个字"},
				{"一二三四五六七八九十一二三", "", "", "标题过长"}, {"周年庆典", "", "", "请选择开始时间"},
				{"周年庆典", text(now + HOUR), "", "请选择结束时间"},
				{"周年庆典", text(now - 120000), text(now + HOUR), "开始时间必须大于当前时间"},
				{"周年庆典", text(now + 2 * HOUR), text(now + 2 * HOUR), "结束时间必须大于开始时间"},
				{"周年庆典", text(now + HOUR), text(now + 73 * HOUR + 60000), "活动持续时间需在3天之内"}};
		for (String[] input : cases) {
			((TextView) create.findViewById(R.id.et_titel)).setText(input[0]);
			((TextView) create.findViewById(R.id.tv_start_time)).setText(input[1]);
			((TextView) create.findViewById(R.id.tv_end_time)).setText(input[2]);
			create.findViewById(R.id.btn_right).performClick();
			assertEquals(input[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(create.isFinishing());
		// No case reached the server, which still holds its three activities.
		assertEquals(3, server.activities().size());
	}

	@Test
	public void modifyLocksAStartedStartSavesAndShowsRefusals() {
		PubList list = openList();
		ListView rows = rows(list);
		// Row 0 is already running, so the form refuses to open the start picker and the picker
		// stays hidden.
		CreateActivity running = edit(list, rows, 0);
		running.findViewById(R.id.ll_start_time).performClick();
		assertEquals("直播已开始，不能修改开始时间", ShadowToast.getTextOfLatestToast());
		TimePicker picker = running.findViewById(R.id.tm_picker);
		assertEquals(View.GONE, picker.getVisibility());
		running.findViewById(R.id.ll_end_time).performClick();
		// Moving the end one day later makes it overlap the next activity, and the server's
		// refusal names that activity.
		pick(picker, wheel(picker, 0), wheel(picker, 2) + 1);
		running.findViewById(R.id.btn_right).performClick();
		waitFor("the refusal", () -> "活动时间冲突: 与「周末音乐会」时间重叠".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(running.isFinishing());

		// Row 1 has not started, so its edit saves, closes the form and renames the activity on
		// the server.
		CreateActivity later = edit(list, rows, 1);
		((TextView) later.findViewById(R.id.et_titel)).setText("音乐会改期");
		later.findViewById(R.id.btn_right).performClick();
		waitFor("the update", later::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("音乐会改期", find(1002).get("name"));
	}

	/**
	 * Builds an activity record with the fields the server uses; it is copied into a HashMap
	 * because Map.of is immutable and tests later put isLive into it.
	 */
	private static Map<String, Object> activity(long id, String name, long start, long end) {
		return new HashMap<>(Map.of("id", id, "userId", 10001L, "name", name, "startTime", start, "endTime", end, "isLive", 0L));
	}

	/**
	 * Opens PubList and waits until its first page has rows.
	 */
	private PubList openList() {
		PubList list = TestSupport.open(PubList.class, new Intent(app, PubList.class)).get();
		waitFor("the first page", () -> rows(list).getCount() > 0);
		return list;
	}

	private Map<String, Object> find(long id) {
		synchronized (server.state()) {
			// Read under the state lock; null when no activity has the id, as after a delete.
			return server.activities().stream().filter(activity -> time(activity, "id") == id).findFirst().orElse(null);
		}
	}

	/**
	 * Reads any numeric field, id included, through Number, whatever boxed type holds it.
	 */
	private static long time(Map<String, Object> activity, String key) {
		return ((Number) activity.get(key)).longValue();
	}

	private String text(long time) {
		return format.format(new Date(time));
	}

	private PopupWindow latestPopup() {
		// The popup shown last anywhere in the app.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	private static void longPress(ListView rows, int position) {
		// Calls the listener directly instead of simulating a long touch; the position also serves
		// as the row id.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, position), position, position);
	}

	private PopupWindow share(ListView rows, int position) {
		longPress(rows, position);
		click(latestPopup(), R.id.ll_share);
		// Runs the main looper so the popup opened by the click is current before latestPopup
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return latestPopup();
	}

	private void delete(ListView rows, int position) {
		longPress(rows, position);
		click(latestPopup(), R.id.ll_plaza_delete);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow delete = latestPopup();
		assertTrue(delete instanceof CommomDeletePop && delete.isShowing());
		click(delete, R.id.tv_ok);
	}

	private CreateActivity edit(PubList list, ListView rows, int position) {
		longPress(rows, position);
		click(latestPopup(), R.id.ll_edit);
		// The CreateActivity that the click started, opened by TestSupport.next.
		return TestSupport.next(list);
	}

	/** Turns the year and day wheels, as a finger would. */
	private static void pick(TimePicker picker, int year, int day) {
		// Passes old and new values to the picker's own listener; child 0 is the year wheel and
		// child 2 the day wheel.
		picker.onValueChange((NumberPicker) picker.getChildAt(0), wheel(picker, 0), year);
		picker.onValueChange((NumberPicker) picker.getChildAt(2), wheel(picker, 2), day);
	}

	private static int wheel(TimePicker picker, int index) {
		return ((NumberPicker) picker.getChildAt(index)).getValue();
	}

	private static ListView rows(PubList list) {
		// The ListView inside the pull-to-refresh QKListView.
		return ((QKListView) list.findViewById(R.id.lv_qklist)).getRefreshableView();
	}

	/** The row view shown at a position, laid out. */
	private static View row(ListView rows, int position) {
		// Idling before and after setSelection lets the list lay out so the row exists as a child;
		// with position 12 and first visible 9, child 3 is returned.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		rows.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	/**
	 * A finger drag on the pull-to-refresh list from one height to another in ten even moves,
	 * released there: the pulled end first shows "pull", then "release" once pulled past its height.
	 */
	private static void pull(PubList list, float fromY, float toY) {
		View view = list.findViewById(R.id.lv_qklist);
		long time = SystemClock.uptimeMillis();
		int moves = 10;
		// Twelve events 20 ms apart: a down at step 0, moves at steps 1 to 10 and an up at step 11
		// at the last point; from 20 to 400 each move adds 38 px.
		for (int i = 0; i <= moves + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= moves ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, action, 50, fromY + Math.min(i, moves) * (toY - fromY) / moves, 0));
		}
	}
}
