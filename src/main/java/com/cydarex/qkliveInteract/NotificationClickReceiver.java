/*
 * Handles clicks on the update notification using the flags DownloadHandler keeps. A finished
 * download collapses the status bar and installs the APK. A failed or not-yet-started one starts a
 * new DownloadThread and shows the downloading text. A click while downloading is ignored, and
 * only the STATUS_BAR_COVER_CLICK_ACTION action is acted on.
 */
package com.cydarex.qkliveInteract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationClickReceiver extends BroadcastReceiver {
    final UpdateService service;

    NotificationClickReceiver(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("STATUS_BAR_COVER_CLICK_ACTION")) {
            if (!service.downloading && service.downloaded) {
                service.collapseStatusBar();
                service.installApk();
            } else if (!service.downloading && !service.downloaded) {
                service.downloading = false;
                service.downloaded = false;
                new DownloadThread(service).start();
                service.setNotificationText("正在下载",
                        "已下载" + service.progressPercent + "%");
                service.notificationManager.notify(service.notificationId, service.notification);
            }
        }
    }
}
