/*
 * Downloads an update APK in the background and shows progress in a custom notification.
 * onStartCommand reads the URL and force flag, picks update.apk under AppConfig.DOWNLOAD_DIR,
 * posts the notification, registers a receiver for taps on it and starts DownloadThread.
 * DownloadThread, DownloadHandler and NotificationClickReceiver each receive this service and can
 * use helpers such as setNotificationText, installApk and collapseStatusBar. onDestroy unregisters
 * the receiver.
 */
package com.cydarex.qkliveInteract;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.cydarex.qkliveInteract.util.StorageUtil;

import java.io.File;
import java.lang.reflect.Method;

public class UpdateService extends Service {

	String downloadUrl;
	long totalSize;
	int downloadedSize;
	int progressPercent;
	NotificationManager notificationManager = null;
	Notification notification = null;
	private RemoteViews notificationViews;
	private Intent contentIntent = null;
	private PendingIntent pendingIntent = null;
	private boolean running = true;
	int forceUpdate = 1;
	File apkFile;
	boolean downloading = false;
	boolean downloaded = false;
	int notificationId = 9998;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	private BroadcastReceiver statusBarReceiver = new NotificationClickReceiver(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default return below makes the service sticky, so the system may restart it with a
		// null intent; there is then nothing to download, and START_NOT_STICKY stops further
		// restarts.
		if (intent == null) { // 粘性重启，无下载任务
			stopSelf(startId);
			return START_NOT_STICKY;
		}
        downloadUrl = intent.getStringExtra("url");
		// update_force defaults to 0 when the extra is missing, replacing the field's initial 1.
		forceUpdate = intent.getIntExtra("update_force", 0);
		if(downloadUrl == null){
			Log.i("debug", "downloadUrl == null");
			return -1;
		}else{
			// apkFile is set only when external storage is mounted.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// 下载到sdcard
				File dir = new File(AppConfig.DOWNLOAD_DIR);
				if (!dir.exists()){
					dir.mkdirs();
				}
				apkFile = new File(dir, "update.apk");
			}


			// 初始化Notification
			notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.mipmap.ic_launcher;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = "开始下载新版本";
			notification.when = System.currentTimeMillis();

			notificationViews = new RemoteViews(this.getPackageName(), R.layout.remoteview_update_notification);
			notification.contentView = notificationViews;
			notificationViews.setTextViewText(R.id.tv_time,StorageUtil.formatTime(System.currentTimeMillis()));
			setNotificationText("开始下载新版本", "准备下载...");
			// 注册一个广播，用来接收通知上的点击事件
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("STATUS_BAR_COVER_CLICK_ACTION");
			registerReceiver(statusBarReceiver, intentFilter);

			Intent in = new Intent("STATUS_BAR_COVER_CLICK_ACTION");
			// Request code 0 and no flags; a tap on ll_container sends this broadcast to
			// statusBarReceiver.
			PendingIntent pi = PendingIntent.getBroadcast(UpdateService.this, 0, in, 0);
			// 让按钮响应点击事件
			notificationViews.setOnClickPendingIntent(R.id.ll_container,pi);
			// Reusing notificationId 9998 means later notify calls replace this notification
			// instead of adding new ones.
			notificationManager.notify(notificationId, notification); // 新建一条通知
			
           //新建DownloadThread线程
			DownloadThread downloadThread = new DownloadThread(this);
           //启动新建的线程
			downloadThread.start();
			// Service's default return, which is START_STICKY on current targets.
			return super.onStartCommand(intent, flags, startId);
		}
	}
	
	@Override
	public void onDestroy() {
		// The receiver is registered in the same branch that creates notification, so a non-null
		// notification means there is a registration to undo.
		if (notification != null) { // 广播只在开始下载时注册
			unregisterReceiver(statusBarReceiver);
		}
		super.onDestroy();
	}

	// 用类实现Handler 处理相关信息
		Handler updateHandler = new DownloadHandler(this);
	
   // 设置Notification中的相关属性
	final void setNotificationText(String title, String msg) {
		// Changes to the RemoteViews appear only after the notification is posted again with
		// notify.
		notificationViews.setTextViewText(R.id.tv_title, title);
		notificationViews.setTextViewText(R.id.tv_progress, msg);
	}
   // 安装程序用的方法
	final void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required to start an activity from a Service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	final void collapseStatusBar() {
		try {
			Object statusBarService = getSystemService("statusbar");
			int sdkVersion = Build.VERSION.SDK_INT;
			Method collapse;

			// The panel method is collapse up to API 16 and collapsePanels after that; the
			// "statusbar" service has no public API here, so it is reached by reflection and any
			// failure is only printed.
			if (sdkVersion <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarService.getClass().getMethod("collapse");
			} else {
				collapse = statusBarService.getClass().getMethod(
						"collapsePanels");
			}

			collapse.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
