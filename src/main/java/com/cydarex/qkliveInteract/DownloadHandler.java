/*
 * Turns the download thread's status codes into notification updates and the two flags
 * NotificationClickReceiver reads: 2 marks downloading, 0 marks downloaded, -1 marks neither so
 * that a click retries, and any other code stops the service. It runs on the Looper of the thread
 * that created it, which keeps notification work off the download thread.
 */
package com.cydarex.qkliveInteract;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final UpdateService service;

    DownloadHandler(UpdateService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2: // progress update
                service.downloading = true;
                service.downloaded = false;
                service.setNotificationText("正在下载", "已下载" + service.progressPercent + "%");
                service.notificationManager.notify(service.notificationId, service.notification);
                break;

            case 0: // download finished
                service.downloading = false;
                service.downloaded = true;
                // Only a forced update installs right away; otherwise the user installs by
                // clicking the completed notification.
                if (service.forceUpdate == 1) {
                    service.installApk();
                }
                service.notification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                service.setNotificationText("示例直播", "已下载完成,请点击安装");
                service.notificationManager.notify(service.notificationId, service.notification);
                break;

            case -1: // download failed
                service.downloading = false;
                service.downloaded = false;
                service.setNotificationText("下载失败,点击重试", "已下载" + service.progressPercent + "%");
                service.notificationManager.notify(service.notificationId, service.notification);
                break;

            default:
                service.stopSelf();
                break;
        }
    }
}
