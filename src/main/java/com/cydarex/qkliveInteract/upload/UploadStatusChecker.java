/*
 * Checks each pending upload with the server once, on the thread started by
 * UploadHelper.startStatusChecker.
 */
package com.cydarex.qkliveInteract.upload;

import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.api.ActivityApi;

final class UploadStatusChecker implements Runnable {

    @Override
    public void run() {
        for (FileInfoStatus info : FileUploadDatabase.getInstance().findPendingUploads()) {
            // Only a code of "0" sets the record to status 4 and saves it; other records stay
            // pending.
            if ("0".equals(ActivityApi.uploadVideo(OssClient.getInstance().getAppKey(), info).getCode())) {
                info.setStatus(4);
                FileUploadDatabase.getInstance().updateStatus(info);
            }
        }

    }

}
