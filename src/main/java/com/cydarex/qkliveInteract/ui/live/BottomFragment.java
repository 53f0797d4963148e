/*
 * Runs the bottom control bar of the live screen: comment visibility, starting or ending the
 * broadcast, camera switching, flash and microphone. The on/off state lives in the parent
 * LiveActivity (isLiveOpen, isFlashOpen, isAudioOpen, cameraId), and each handler updates that
 * state, the LiveContext and the button icon together. Each change shows a shared tip popup. A
 * 4-second Timer then sends EVT_FOCUS_TIP over MessageBus, and onFocusTip receives it and
 * dismisses the popup. On resume the flash is forced off, and on pause open popups are dismissed
 * and any pending auto-hide is cancelled.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydarex.clientsdk.LiveContext;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.BaseFragment;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectParentActivity;
import org.droidparts.annotation.inject.InjectView;

public class BottomFragment extends BaseFragment {

	public static final String RESTART_RECORD = "LivePage.RESTART_RECORD";
	/**
	 * Event name sent by the auto-hide timer and received by onFocusTip to close the tip popup.
	 */
	public static final String EVT_FOCUS_TIP = "LivePage.EVT_FOCUS_TIP";
	public static final String SDCARD_STATUS_FAILURE = "LivePage.SDCARD_STATUS_FAILURE";
	public static final String SDCARD_STORAGE_FULL = "LivePage.SDCARD_STORAGE_FULL";
	
	/**
	 * Injected parent activity; every control reads and writes state held there rather than in
	 * this fragment.
	 */
	@InjectParentActivity
	private LiveActivity activity;

	@InjectView(id = R.id.rl_bottom_bar)
	private LinearLayout rlBottomBar;

	@InjectView(id = R.id.iv_switch_comment, click = true)
	private ImageView ivSwitchComment;

	@InjectView(id = R.id.btn_video, click = true)
	private ImageView btnVideo;

	@InjectView(id = R.id.iv_switch_camera, click = true)
	private ImageView ivSwitchCamera;

	@InjectView(id = R.id.iv_switch_light, click = true)
	private ImageView ivSwitchLight;

	@InjectView(id = R.id.iv_switch_voice, click = true)
	private ImageView ivSwitchVoice;

	/**
	 * One popup shared by all tips, so a new tip replaces whatever is showing; onPause and
	 * onDestroy dismiss it without a null check, relying on initContent having run.
	 */
	protected PromptPopuWindow tipPopup;
	/**
	 * Non-null only while an auto-hide is pending; cancelAutoHide resets it to null.
	 */
	private Timer focusTimer = null;

	/**
	 * Created on the first end request and reused afterwards.
	 */
	private EndLiveAskPopu endLivePopup;

	@Override
	protected void initContent() {
		super.initContent();
		tipPopup = new PromptPopuWindow(activity);
		// Starts with the off icon; setCenterBtnImg later syncs it with activity.isLiveOpen().
		btnVideo.setImageResource(R.mipmap.live_video_off);
	}

	@Override
	public View onCreateView(Bundle savedInstanceState,
			LayoutInflater inflater, ViewGroup root) {
		return inflater.inflate(R.layout.fragment_live_bottombar, root, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns the flash off in both the live context and the activity flag so the two agree
		// after resuming.
		activity.getLiveContext().switchFlash(false);
		activity.setFlashOpen(false);
	}

	@Override
	public void onPause() {
		tipPopup.dismiss();
		if (endLivePopup != null && endLivePopup.isShowing()) {
			endLivePopup.dismiss();
		}
		// Cancelling here stops a hide event from firing after the fragment is paused.
		cancelAutoHide();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		tipPopup.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == ivSwitchComment) { // 切换评论
			// The icon itself holds the toggle state: if it currently shows open_comment, "hide
			// comment" is sent and the icon becomes hide_comment, otherwise the reverse.
			if (ivSwitchComment.getDrawable().getCurrent().getConstantState()
					.equals(getResources().getDrawable(R.mipmap.open_comment)
							.getConstantState())) {
				MessageBus.send("hide comment");
				ivSwitchComment.setImageResource(R.mipmap.hide_comment);
			} else {
				MessageBus.send("open comment");
				ivSwitchComment.setImageResource(R.mipmap.open_comment);
			}
		} else if (v == btnVideo) { // 开始或暂停直播
			onCenterBtn();
		} else if (v == ivSwitchCamera) { // 切换摄像
			// Any id other than front counts as back, so the press switches to the front camera.
			if (activity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
			} else {
				switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}

		} else if (v == ivSwitchLight) { // 切换闪光灯
			switchFlash();
		} else if (v == ivSwitchVoice) { // 关闭/开启麦克风
			toggleVoice();
		}
	}

	protected void showTip(String tipType, boolean isPositive) {
		// Cancelling first gives each new tip the full 4 seconds; an unknown tipType keeps the tip
		// set previously. Example: showTip("voice", true) sets tip 6, while ("voice", false) sets
		// 5.
		cancelAutoHide();
		if (tipType.equals("flash")) {
			if (isPositive) {
				tipPopup.setTip(3);
			} else {
				tipPopup.setTip(4);
			}
		} else if (tipType.equals("focus")) {
			if (isPositive) {
				tipPopup.setTip(1);
			} else {
				tipPopup.setTip(2);
			}
		} else if (tipType.equals("voice")) {
			if (isPositive) {
				tipPopup.setTip(6);
			} else {
				tipPopup.setTip(5);
			}
		} else if (tipType.equals("camera")) {
			if (isPositive) {
				tipPopup.setTip(7);
			} else {
				tipPopup.setTip(8);
			}
		}
		if (tipPopup == null) {
			Log.w("popuTip == null", "popuTip == null");
		}
		if (rlBottomBar == null) {
			Log.w("rlBottomBar == null", "rlBottomBar == null");
		}
		tipPopup.showAtLocation(rlBottomBar, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 250);
		startAutoHide();
	}

	@ReceiveEvents(name = EVT_FOCUS_TIP)
	private void onFocusTip(String msg) {
		tipPopup.dismiss();
	}

	// A double tap on the preview switches between auto focus and focusing on the tapped point.
	@ReceiveEvents(name = "FocusImageView.EVT_DOUBLE_CLICK")
	private void onDoubleClick(String event, Object data) {
		// manual holds the old auto-focus flag. If auto focus was on, it becomes false, manual
		// focus becomes true and the focus tip is shown as negative.
		boolean manual = activity.isAutoFocus();
		activity.setAutoFocus(!manual);
		activity.setManulFocus(manual);
		activity.getIvFocusMode().setManulFocus(manual);
		showTip("focus", !manual);
	}

	public void setCenterBtnImg() {
		if (activity.isLiveOpen()) {
			btnVideo.setImageResource(R.mipmap.live_video_on);
		} else {
			btnVideo.setImageResource(R.mipmap.live_video_off);
		}
	}

	public void onCenterBtn() {
		// An invalid live key blocks starting with a toast, unless debugEnabled is set or the
		// activity came from a live code.
		if (!activity.isLiveOpen()) {
			Log.i("ValidLiveKey_中间按钮",
					AppSession.getInstance().isValidLiveKey() + "");
			if (!AppSession.getInstance().isValidLiveKey()
					&& !QKApplication.debugEnabled) {
				if (!activity.isFromLiveCode) {
					ToastUtil.show(activity, "直播appkey无效，请检查账号后重新登录");
					return;
				}
			}
			activity.startLive(true);
		} else {
			// Ending is not immediate: the confirmation popup decides, through its OK button.
			if (endLivePopup == null) {
				endLivePopup = new EndLiveAskPopu(activity);
			}
			endLivePopup.showAtLocation(activity.getRootView(), Gravity.CENTER,
					0, 0);
		}
	}

	private void toggleVoice() {
		// Flips the activity flag, the live context audio, the icon and the tip in one step.
		if (activity.isAudioOpen()) {
			activity.setAudioOpen(false);
			activity.getLiveContext().switchAudio(false);
			ivSwitchVoice.setImageResource(R.mipmap.close_voice);
			showTip("voice", false);
		} else {
			activity.setAudioOpen(true);
			activity.getLiveContext().switchAudio(true);
			ivSwitchVoice.setImageResource(R.mipmap.open_voice);
			showTip("voice", true);
		}
	}

	public void switchFlash() {
		if (!activity.isFlashOpen()) {
			// The front camera refuses to turn the flash on and changes nothing; turning it off
			// works on either camera.
			if (activity.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				ToastUtil.show(activity, "前置摄像头不能开启闪光灯");
			} else {
				activity.getLiveContext().switchFlash(true);
				activity.setFlashOpen(true);
				ivSwitchLight.setImageResource(R.mipmap.open_light);
				showTip("flash", true);
			}
		} else {
			activity.getLiveContext().switchFlash(false);
			activity.setFlashOpen(false);
			ivSwitchLight.setImageResource(R.mipmap.close_light);
			showTip("flash", false);
		}
	}

	public void switchCamera(int cameraId) {
		// Refuses with a toast when the device cannot switch or the requested camera is already
		// active.
		if (!LiveContext.switchCameraSupport()) {
			ToastUtil.show(activity, "只有一个摄像头,不能切换");
		} else if (activity.getCameraId() == cameraId){
			ToastUtil.show(activity, "相同的摄像机,无需切换");
		} else {
			// The new id is stored before the flash check and the restart, so both see the target
			// camera.
			activity.setCameraId(cameraId);
			if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				if (activity.isFlashOpen()) {
					// With the flash open, switchFlash takes its off branch; its flash tip is
					// replaced at once by the camera tip below.
					switchFlash();
				}
				showTip("camera", false);
			} else {
				showTip("camera", true);
			}

			LiveContext liveContext = activity.getLiveContext();
			// Stops the stream and camera, clears the started flag, then hands over to
			// activity.initSurfaceView for the new camera.
			liveContext.stopLive();
			liveContext.stopCamera();
			activity.setStartCamera(false);
			activity.initSurfaceView();
		}
	}

	

	private void startAutoHide() {
		cancelAutoHide();
		// A fresh Timer per tip; after 4000 ms it posts EVT_FOCUS_TIP rather than touching the
		// popup directly.
		focusTimer = new Timer();
		focusTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				MessageBus.send(EVT_FOCUS_TIP);
			}
		}, 4000);
	}

	private void cancelAutoHide() {
		if (focusTimer != null) {
			// Cancelling drops the pending task, and nulling the field marks that no hide is
			// scheduled.
			focusTimer.cancel();
			focusTimer = null;
		}
	}
}
