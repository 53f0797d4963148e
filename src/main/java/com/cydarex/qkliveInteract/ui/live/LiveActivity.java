/*
 * Runs a live-streaming screen that previews the camera, encodes and pushes video, and shows the
 * comment list. Intent extras are read once in initContent. Each onResume builds a fresh
 * SurfaceView, and its surfaceCreated callback opens the camera through LiveContext; startLive can
 * only begin encoding and RTMP push after that succeeds. SDK messages arrive on msgHandler, server
 * answers arrive through @ReceiveEvents handlers, a Timer polls for comments, and accelerometer
 * motion re-triggers autofocus. Volatile flags such as active, startCamera, liveOpen and autoFocus
 * are shared with the fragments through public accessors and decide which camera and live calls
 * may run.
 */
package com.cydarex.qkliveInteract.ui.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.clientsdk.LiveContext;
import com.cydarex.qkliveInteract.AppConfig;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.UserEnabledLogo;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.FocusImageView;
import com.cydarex.qkliveInteract.custom.FocusListener;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.ui.common.CommonAskSurePopwindow;
import com.cydarex.qkliveInteract.ui.common.CommonTimeUpPop;
import com.cydarex.qkliveInteract.upload.UploadHelper;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ScreenUtil;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectFragment;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class LiveActivity extends BaseActivity implements SensorEventListener,
		SurfaceHolder.Callback, FocusListener {

	private View rootView;
	/**
	 * Created in initContent and closed and nulled in onDestroy; only startLive and onDestroy
	 * check it for null, so the other callers must run between those two points.
	 */
	private LiveContext liveContext;
	public long activityId;
	/**
	 * Read from the "islogo" extra; only the value 1 (with logos enabled in prefs) leads to
	 * getLogo, and any other value clears the logo bitmap.
	 */
	private int logoFlag;
	private long liveStart;
	private long liveEnd;

	private String liveType;
	private String deviceId;
	private String appKey;
	String userId;
	// timer
	private Timer commentTimer;
	

	/**
	 * Registered with ClientSdk in initContent and removed in onDestroy, so SDK messages reach
	 * this activity only during that span.
	 */
	private Handler msgHandler;
	private CommonAskSurePopwindow endPopwindow;
	private CommonTimeUpPop timeUpPop;

	private volatile long baseTime = 0;// the encode time calculate
	private volatile boolean initedEncoder = false; // is inited encoder

	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder;
	private NoFreeSizeTipDialog noFreeSizeTipDialog;
	
	private SensorManager sensorManager;   
	private float lastX,lastY,lastZ;

	private DisplayMetrics displayMetrics;


	@InjectView(id = R.id.fl_surface_camera)
	private FrameLayout flPreview;
	@InjectView(id = R.id.iv_focus_mode)
	private FocusImageView ivFocusMode;

	@InjectFragment(id = R.id.fm_live_bottombar)
	private BottomFragment bottomFragment;
	@InjectFragment(id = R.id.fm_live_rightbar)
	private RightFragment rightFragment;
	@InjectFragment(id = R.id.fm_comment_list)
	public CommentFragment commentFragment;
	@InjectFragment(id = R.id.fm_screen_orientation)
	private ScreenOrientationFragment screenOrientationFragment;

	public FocusImageView getIvFocusMode() {
		return ivFocusMode;
	}

	public BottomFragment getBottomFragment() {
		return bottomFragment;
	}

	public RightFragment getRightFragment() {
		return rightFragment;
	}

	public CommentFragment getCommentFragment() {
		return commentFragment;
	}




	public ScreenOrientationFragment getScreenOrientationFragment() {
		return screenOrientationFragment;
	}


	/**
	 * the encode start time
	 */
	public long getNBaseTime() {
		return baseTime;
	}

	public boolean isInitedEncoder() {
		return initedEncoder;
	}

	public SurfaceView getMSurfaceView() {
		return surfaceView;
	}

	private volatile boolean flashLamp = false;

	/**
	 * is flash light
	 */
	public boolean isFlashLamp() {
		return flashLamp;
	}

	/**
	 * set flash light
	 */
	public void setFlashLamp(boolean flashLamp) {
		this.flashLamp = flashLamp;
	}

	private volatile boolean manulFocus = false;

	public boolean isManulFocus() {
		return manulFocus;
	}

	public void setManulFocus(boolean manulFocus) {
		this.manulFocus = manulFocus;
	}

	/**
	 * root view of the live layout
	 */
	@Override
	public View getRootView() {
		return rootView;
	}

	public LiveContext getLiveContext() {
		return liveContext;
	}

	// is onResume
	private volatile boolean active = true;

	/**
	 * The flag is set true in onResume and false in onPause; surfaceCreated returns early when it
	 * is false, so a surface that appears after pausing does not open the camera.
	 */
	public boolean isActive() {
		return active;
	}

	// set onResume state
	public void setActive(boolean active) {
		this.active = active;
	}

	// cameraID
	private volatile int cameraId = 0;

	/**
	 * Holds a CameraInfo facing constant chosen from prefs in initContent and passed to
	 * liveContext.startCamera.
	 */
	public int getCameraId() {
		return cameraId;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	/**
	 * True only after liveContext.startCamera succeeds in surfaceCreated, and reset to false in
	 * both onResume and onPause; startLive, ZoomOut and setAutoFocus do nothing with the camera
	 * while it is false.
	 */
	private volatile boolean startCamera = false;

	public boolean isStartCamera() {
		return startCamera;
	}

	public void setStartCamera(boolean startCamera) {
		this.startCamera = startCamera;
	}

	// live start or stop
	private volatile boolean liveOpen = false;

	/**
	 * The flag is set by startLive and never cleared here; while it is true, onPause leaves RTMP
	 * running, surfaceCreated restarts encoding with startLive(false), and the back key will not
	 * close the screen.
	 */
	public boolean isLiveOpen() {
		return liveOpen;
	}

	public void setLiveOpen(boolean liveOpen) {
		this.liveOpen = liveOpen;
	}

	private volatile boolean flashOpen = false;

	public boolean isFlashOpen() {
		return flashOpen;
	}

	public void setFlashOpen(boolean flashOpen) {
		this.flashOpen = flashOpen;
	}

	private volatile boolean audioOpen = true;

	public boolean isAudioOpen() {
		return audioOpen;
	}

	public void setAudioOpen(boolean audioOpen) {
		this.audioOpen = audioOpen;
	}

	private volatile boolean autoFocus = true;

	// if is auto focus
	public boolean isAutoFocus() {
		return autoFocus;
	}

	/**
	 * Read from the "stream_push" extra and may be null if it is missing; it is volatile because
	 * the comment Timer thread also reads it.
	 */
	volatile String rtmpUrl = "";

	public String getRtmpUrl() {
		return rtmpUrl;
	}

	public void setRtmpUrl(String rtmpUrl) {
		this.rtmpUrl = rtmpUrl;
	}

	/**
	 * Read from the "liveName" extra and sent with every recorded file path to UploadHelper.
	 */
	volatile String liveName = "";

	public String getLiveName() {
		return liveName;
	}

	public void setLiveName(String liveName) {
		this.liveName = liveName;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	private String jixingDefaultTag = "";

	public String getJixingDefaultTag() {
		return jixingDefaultTag;
	}

	private boolean shareLiveSquare;

	public void setShareLiveSquare(boolean shareLiveSquare) {
		this.shareLiveSquare = shareLiveSquare;
	}

	public boolean isShareLiveSquare() {
		return shareLiveSquare;
	}

	private int orientation;

	private boolean shareSuccess = false; // live share
	private String from = "live"; // live from
	private boolean paused = false;
	private boolean firstStart = true;
	/**
	 * Counts logo refetches after a nonzero answer code; the test comes before the increment, so
	 * counts 0, 1, 2 and 3 each pass, giving at most four retries.
	 */
	private int logoRetryCount = 0;

	public void setShareSuccess(boolean shareSuccess) {
		this.shareSuccess = shareSuccess;
	}

	public boolean isShareSuccess() {
		return shareSuccess;
	}

	public String getFrom() {
		return from;
	}

	public boolean isFromLiveCode;

	public long getLiveEnd() {
		return liveEnd;
	}

	public void setLiveEnd(long liveEnd) {
		this.liveEnd = liveEnd;
	}

	public long getLiveStart() {
		return liveStart;
	}

	public void setLiveStart(long liveStart) {
		this.liveStart = liveStart;
	}

	public String getLiveType() {
		return liveType;
	}

	@Override
	public void onPreInject() {
		// The inflated root is kept so that popups and the free-space dialog can be anchored to it
		// through getRootView and rootView.
		rootView = getLayoutInflater().inflate(R.layout.activity_live, null);
		setContentView(rootView);
	}

	/**
	 * Bus event posted by msgHandler on a server connect error and received by onSignFailure,
	 * which reacts with a status check and a toast.
	 */
	public static final String EVT_SIGN_FAILURE = "EVT_SIGN_FAILURE";

	@Override
	protected void initContent() {
		L.i("called onPostCreate");
		Intent intent = getIntent();
		activityId = intent.getLongExtra("activityId", 0);
		rtmpUrl = intent.getStringExtra("stream_push");
		logoFlag = intent.getIntExtra("islogo", 0);
		liveEnd = intent.getLongExtra("endTime", 0);
		liveType = intent.getStringExtra("type");
		isFromLiveCode = intent.getBooleanExtra("liveCode", false);
		liveName = intent.getStringExtra("liveName");
		
		
		userId = String.valueOf(AppSession.getInstance().getId());
		deviceId = AppPrefs.getDeviceId(this);
		appKey = AppSession.getInstance().getAppKey();

		L.i("直播请求_推流地址:rtmpUrl=%s", rtmpUrl);

		String appkey = intent.getStringExtra("appkey");

		L.i("onConnect_allID:activityId=%d", activityId);

		if (appkey != null) {
			L.i("live=appkey:" + appkey);
		}
		

		// getLogo runs only when logos are enabled in prefs and logoFlag is 1; every other path
		// clears the logo bitmap in LiveHelper.
		if (AppPrefs.isLogoEnabled(LiveActivity.this)) {// 免费logo配置
			L.i("configure=====>logo");
			if (logoFlag == 1) {
				if (AppPrefs.isLogoEnabled(LiveActivity.this)) {
					getLogo();
				} else {
					LiveHelper.getInstance().clearBmpLogo(LiveActivity.this);
				}
			} else {
				LiveHelper.getInstance().clearBmpLogo(LiveActivity.this);
			}
		} else {
			LiveHelper.getInstance().clearBmpLogo(LiveActivity.this);
		}

		from = "live";

		// camera open
		if (AppPrefs.isBackCamera(this)) {
			cameraId = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		} else {
			cameraId = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		// Keeps the display on for as long as this window is shown, so a live push is not cut off
		// by screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		L.i("liveContext.liveInit()");
		liveContext = new LiveContext();
		
		msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Known SDK codes map to a toast, the free-space dialog, a bus event, or a toast
				// followed by close; codes not listed are ignored.
				switch (msg.what) {
				case LiveContext.MSG_ERROR_INIT_ENCODER:
					L.w("EventType.ERROR_INIT_ENCODER");
					ToastUtil.show(LiveActivity.this, "请尝试使用软编");
					break;

				case LiveContext.MSG_ERROR_SDCARD_STATUS:
					L.w("EventType.ERROR_SDCARD_STATUS");
					showNoFreeSizeTip();
					break;

				case LiveContext.MSG_ERROR_SERVER_CONNECT:
					L.w("EventType.ERROR_SERVER_CONNECT");
					MessageBus.send(EVT_SIGN_FAILURE, "");
					break;
				// Message code 9999005 shows a toast and then closes the screen.
				case 9999005:
					L.w("called");
					ToastUtil.show(LiveActivity.this, "License验证失败");
					close();
					break;
				case LiveContext.MSG_RECORD_FILE_CREATED:
					L.w("EventType.MSG_RECORD_FILE_CREATED");
					// For a created record file, msg.obj carries the file path; it is queued for
					// upload together with the activity id, user id and live name.
					String path = msg.obj.toString();
					UploadHelper.addUploadFile(path, activityId, userId, liveName);
					L.d("userId：liveACtivity:path=%s，activityId=%s,userId=%s,liveName=%s", path, activityId, userId, liveName);
					break;
				default:
					break;
				}
			}
		};
		ClientSdk.addMsgListener(msgHandler);
		StorageUtil.init(LiveActivity.this, false);

		// The listener is registered in onResume and unregistered in onPause, so sensor events
		// only arrive while the screen is resumed.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);  

		// Screen pixel size used by manualFocus to relate tap coordinates to the whole display.
		displayMetrics = StorageUtil.getDisplayMetrics(this);
	}

	@Override
	protected void onResume() {
		L.i("called onResume");
		super.onResume();
		active = true;
		startCamera = false;
		LiveContext.setAudioGainControl(AppPrefs.getAudioGainLevel(LiveActivity.this));
		// Each resume puts the focus view back into automatic mode.
		ivFocusMode.setManulFocus(false);
		ivFocusMode.setFocusMode(this);
		initSurfaceView();
		setFragmentVisible(false, screenOrientationFragment);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
		startCommentTimer();
	}

	/**
	 * When opened from a live code, the logo comes from the serializable "logoInfo" extra and is
	 * passed on as it is, possibly null; otherwise it is fetched from the server and the answer is
	 * handled in onDownloadLiveLogo.
	 */
	public void getLogo() {
		if (isFromLiveCode) {
			UserEnabledLogo logo = (UserEnabledLogo) getIntent().getSerializableExtra("logoInfo");
			LiveHelper.getInstance().setBmpLogoAll(logo);
		} else {
			ActivityApi.fetchLogo();
		}
	}

	@ReceiveEvents(name = "ActivityService.EVT_ACTIVITY_LOGO")
	private void onDownloadLiveLogo(String evtType, Object data) {
		EventMessage evtMessage = (EventMessage) data;
		if (evtMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
			ToastUtil.show(this, evtMessage.getTag());
		} else {
			@SuppressWarnings("unchecked")
			Code<UserEnabledLogo> code = (Code<UserEnabledLogo>) evtMessage.getData();
			if (code == null) {
				L.i("code == null");
			} else if (!"0".equals(code.getCode())) {
				ToastUtil.show(this, code.getMsg());
				if (logoRetryCount <= 3) {
					++logoRetryCount;
					getLogo();
				}
			} else {
				UserEnabledLogo logo = code.getValue();
				if (logo == null) {
					L.i("userEnabledLogo == null");
				} else {
					LiveHelper.getInstance().setBmpLogoAll(logo);
				}
			}
		}
	}

	@ReceiveEvents(name = EVT_SIGN_FAILURE)
	private void onSignFailure(String eventType) {
		showSignFailure();
	}

	/**
	 * Asks the server for the live status and warns that the signal or push address may be bad.
	 */
	private void showSignFailure() {
		ActivityApi.checkLiveTime(activityId);
		ToastUtil.show(this, "信号不稳定,或者推流地址不正确！");
	}

	public long commentId = 0;

	final void requestComments() {
		// Runs on the Timer thread every five seconds, sending commentId as the cursor and
		// pageSize 10.
		ActivityApi.getLatestLiveData(activityId, commentId, pageSize);
	}

	@ReceiveEvents(name = "EVT_ACTIVITY_CHECK_LIVE_TIME")
	private void onActivityEnd(String evtType, Object data) {
		EventMessage evtMessage = (EventMessage) data;
		if (evtMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
			ToastUtil.show(this, evtMessage.getTag());
		} else {
			@SuppressWarnings("unchecked")
			Code<Integer> code = (Code<Integer>) evtMessage.getData();
			if (code == null) {
				L.i("code == null");
			} else {
				if (!"0".equals(code.getCode())) {
					ToastUtil.show(this, code.getMsg());
				}
				Integer currentStatus = code.getValue();
				// An error answer may carry no status; its message is shown above.
				if (currentStatus == null) {
					return;
				}
				if (currentStatus == -1) {
					L.i("直播未开始");
				} else if (currentStatus == 0) {
					L.i("直播中");
				} else if (currentStatus == 1) {
					L.i("已经结束");
					if (endPopwindow == null)
						endPopwindow = new CommonAskSurePopwindow(this);
					endPopwindow.fillData("直播已经结束！");
					endPopwindow.showAtLocation(getRootView(), Gravity.CENTER,
							0, 0);
				}
			}
		}
	}

	@ReceiveEvents(name = RightFragment.EVT_TIME_UP)
	private void onTimeUp(String evtType) {
		if (timeUpPop == null)
			timeUpPop = new CommonTimeUpPop(this);
		timeUpPop.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
	}

	// A drag down on the preview shows the bars, a drag up hides them.
	@ReceiveEvents(name = { "FocusImageView.EVT_SHOW", "FocusImageView.EVT_HIDE" })
	private void onShowHideBar(String evtType, Object data) {
		setFragmentVisible("FocusImageView.EVT_SHOW".equals(evtType), bottomFragment, rightFragment);
	}

	@ReceiveEvents(name = "CommonEvent.EVT_ASK_OK")
	private void onASK_OK(String evtType, Object data) {
		EventMessage evtMessage = (EventMessage) data;
		close();
	}

	public void initSurfaceView() {
		// Removing the previous view keeps a single preview surface in flPreview; the new holder
		// calls back into this activity, which starts the camera in surfaceCreated.
		L.i("called initSurfaceView");
		if (surfaceView != null)
			flPreview.removeView(surfaceView);
		surfaceView = new SurfaceView(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		flPreview.addView(surfaceView);
	}

	@Override
	public void onPause() {
		L.i("called pause");
		sensorManager.unregisterListener(this);
		active = false;
		startCamera = false;
		liveContext.stopLive();
		liveContext.stopCamera();
		if (!liveOpen) {
			liveContext.stopRtmp();
		}
		if (noFreeSizeTipDialog != null && noFreeSizeTipDialog.isShowing()) {
			noFreeSizeTipDialog.dismiss();
		}
		paused = false;
		closeCommentTimer();
		super.onPause();
	}

	public void closeCommentTimer() {
		// Timer.cancel may be called again on an already cancelled timer, so the second call from
		// onDestroy after onPause does no harm.
		if (commentTimer != null) {
			L.d("定时器-移除定时器");
			commentTimer.cancel();
			commentTimer.purge();
		}
	}

	@Override
	protected void onDestroy() {
		L.i("called");
		if (liveContext != null) {
			liveContext.stopRtmp();
			liveContext.stopLive();
			liveContext.stopCamera();
			liveContext.close();
			liveContext = null;
		}
		closeCommentTimer();
		ClientSdk.removeMsgListener(msgHandler);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		L.i("begin");

		if (!active) {
			L.i("active is false, return");
			return;
		}
		if (startCamera) {
			return;
		}

		// check horizontal
		if (AppPrefs.isLandscape(this)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		// audio gain
		int threshold = AppPrefs.getAudioGainThreshold(this);
		// This replaces the audio gain level that onResume set, because both calls go to the same
		// setting and this one runs later.
		LiveContext.setAudioGainControl(threshold);
		// set resolution
		int width = AppPrefs.getVideoWidth(this);
		int height = AppPrefs.getVideoHeight(this);
		int bitrate = AppPrefs.getVideoBitrate(this);

		// init encoder
		startCamera = liveContext.startCamera(surfaceHolder, width, height,
				bitrate, cameraId, orientation);
		L.d("startCamera:horizontal=%s", orientation);
		if (!startCamera) {
			L.e("init live encoder failed");
		} else {
			L.i("init live encoder succ");
			setAutoFocus(this.autoFocus);

			if (!liveOpen) {
				boolean enabledAutoStart = AppPrefs.isAutoStartEnabled(this);
				if (AppPrefs.isLandscape(this) && enabledAutoStart && firstStart) {
					firstStart = false;
				}
			}
			// RTMP was left open by onPause, so only encoding restarts here and no new connection
			// is made.
			if (liveOpen) {
				startLive(false);

			}

			// adjust the surfaceView to fit mobile screen
			Pair<Integer, Integer> pairs = ScreenUtil
					.getWindowSize(this);
			int windowWidth = pairs.first;
			int windowHeight = pairs.second;
			float windowAspectRatio = (float) windowWidth / (float) windowHeight;

			int videoWidth = liveContext.getMediaInfo().videoDstWidth;
			int videoHeight = liveContext.getMediaInfo().videoDstHeight;
			float videoAspectRatio = (float) videoWidth / (float) videoHeight;

			// The view is scaled so it covers the whole window while keeping the video aspect
			// ratio, and the overflow is centred. For a 1080x2340 window (about 0.46) and 720x1280
			// video (0.5625), the window is narrower, so w = 2340*0.5625 = 1316 and h = 2340.
			int w = windowWidth;
			if (windowAspectRatio > videoAspectRatio)
				w = windowWidth;
			else
				w = (int) (windowHeight * videoAspectRatio);

			// For a 2340x1080 window (about 2.17) and 1280x720 video (about 1.78), the window is
			// wider, so w = 2340 and h = 2340/1.78 ≈ 1316.
			int h = windowHeight;
			if (windowAspectRatio < videoAspectRatio)
				h = windowHeight;
			else
				h = (int) (windowWidth / videoAspectRatio);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h,
					Gravity.CENTER);

			// The surface buffer matches the encoded frame size, and the layout params scale it on
			// screen.
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
			surfaceView.setLayoutParams(lp);

			L.i("windowWidth=%d,windowHeight=%d,videoWidth=%d,videoHeight=%d,lp.width=%d,lp.height=%d",
							windowWidth, windowHeight, videoWidth,
							videoHeight, lp.width, lp.height);

			L.i("surfaceCreated end");
		}
	}

	public void startLive(boolean rtmpOpen) {
		// rtmpOpen decides whether a new RTMP connection is opened; surfaceCreated passes false to
		// resume encoding on a push that onPause kept. While the camera is still opening, the
		// method only shows a toast and leaves liveOpen unchanged.
		L.i("called startLive");
		if (liveContext == null) {
			L.e("liveContext == null");
			return;
		}

		if (!startCamera) {
			ToastUtil.show(this, "摄像头正在初始化，请稍候");
			return;
		}

		liveOpen = true;
		if (rtmpOpen) {
			liveContext.startRtmp(rtmpUrl, 3000);
		}
		liveContext.startLive(audioOpen, AppPrefs.getLiveEncodeOption(this), AppPrefs.getLiveRecordOption(this),
				AppConfig.RECORD_DIR);
		rightFragment.startTimer();
		bottomFragment.setCenterBtnImg();
	}

	final static public int PUSH_TIME = 8;

	public void startCommentTimer() {
		// The first poll runs after one second and then every five seconds on the Timer's own
		// thread, not on the UI thread.
		commentTimer = new Timer();
		commentTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				L.d("定时器-执行定时器操作");
				L.i("直播请求_推流和拉流:rtmpUrl=%s", rtmpUrl);
				requestComments();
			}
		}, 1000, 5000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		L.d("called, width=%d, height=%d", width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	/**
	 * manual focus
	 */
	@Override
	public void manualFocus(float x, float y) {
		L.d("manualFocus() begin");

		if (autoFocus == false) {
			liveContext.manualFocus(x, y, displayMetrics.widthPixels,
					displayMetrics.heightPixels, null);
		}
		L.d("manualFocus() end");
	}

	/**
	 * zoom in and zoom out
	 */
	@Override
	public void ZoomOut(double zoom) {
		// Zoom is applied only while resumed and after the camera has opened.
		if (active == true && startCamera == true)
			liveContext.zoomOut(zoom);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			L.d("onConfigurationChanged called-->  ORIENTATION_LANDSCAPE");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			L.d("onConfigurationChanged called-->  ORIENTATION_PORTRAIT");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		L.d("onKeyDown() : keyCode=" + keyCode);
		boolean hasHandler = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!liveOpen) {
				close();
			} else {
				ToastUtil.show(this, "正在直播中");
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// menu key is consumed
		} else {
			hasHandler = super.onKeyDown(keyCode, keyEvent);
		}
		return hasHandler;
	}

	public long getLiveTime() {
		// The elapsed live time comes from the display timer of the right bar.
		return rightFragment.getDisplayTimeLong();
	}

	/**
	 * Clears focusing when a focus cycle finishes, so onSensorChanged may start the next one.
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusing = false;
        }
    };
	/**
	 * The flag is stored even if the camera is not started yet. surfaceCreated applies it once the
	 * camera opens. An exception from the camera call clears focusing, as no autofocus runs then.
	 */
	public void setAutoFocus(boolean autoFocus) {
		this.autoFocus = autoFocus;

		if (startCamera) {
			Camera cameraInstance = liveContext.getCamera();
			if (cameraInstance != null) {
				try {
					// Each call with true starts one focus cycle that ends with the callback;
					// false cancels any cycle in progress.
					if (autoFocus) {
						cameraInstance.autoFocus(autoFocusCallback);
					} else {
						cameraInstance.cancelAutoFocus();
					}
				} catch (Exception e) {
					focusing = false;
				}
			}
		}
	}

	private final int pageSize = 10;

	/**
	 * While true, sensor events are ignored. It is set when motion triggers focus and cleared by
	 * the focus callback or by a camera exception.
	 */
	boolean focusing = false;
	/**
	 * The first reading seeds the last values, so the first event always gives zero deltas and
	 * starts no focus.
	 */
	private boolean sensorInitialized=false;

	@Override
	public void onSensorChanged(SensorEvent event) {  
		// Motion means a change above 0.5 on any axis between two readings. From (0, 9.8, 0) to
		// (0.6, 9.8, 0), deltaX is 0.6 and focus starts. The last values are updated on every
		// event, so slow drift below 0.5 per reading never starts focus.
		if (autoFocus) {
			if (focusing) {
				return;
			}
			//传感器信息改变时执行该方法
			float[] values = event.values;
			float x = values[0]; //x轴方向的重力加速度，向右为正
			float y = values[1]; //y轴方向的重力加速度，向前为正
			float z = values[2]; //z轴方向的重力加速度，向上为正
			if (!sensorInitialized) {
				lastX = x;
				lastY = y;
				lastZ = z;
				sensorInitialized = true;
			}
			float deltaX = Math.abs(lastX - x);
			float deltaY = Math.abs(lastY - y);
			float deltaZ = Math.abs(lastZ - z);
			if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5) {
				// Until the camera has started no autofocus runs, and none will clear focusing.
				focusing = startCamera;
				setAutoFocus(true);
			}
			lastX = x;
			lastY = y;
			lastZ = z;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {  

	}

	public void showNoFreeSizeTip() {
		// The dialog is built once and shown only when it is not already visible, so repeated
		// storage errors do not stack it; onPause dismisses it.
		if (noFreeSizeTipDialog == null) {
			noFreeSizeTipDialog = new NoFreeSizeTipDialog(this);
		}
		if (!noFreeSizeTipDialog.isShowing()) {
			noFreeSizeTipDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
	}
}
