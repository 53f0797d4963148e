/*
 * Finishes the current upload in FileUploadManager. On success it marks the file uploaded,
 * registers it with the server and releases it; on failure it returns the file to the queue head
 * so the loop retries it.
 */
package com.cydarex.qkliveInteract.upload;

import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.common.Code;

import org.droidparts.util.L;

class UploadResultCallback implements com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
	
	final FileUploadManager manager;
	
	UploadResultCallback(FileUploadManager manager){
		this.manager = manager;
	}

	@Override
	public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
		L.i("resumableUpload success!");

		// Status 3 and percent 100 are saved before the synchronous uploadVideo call, so a failed
		// registration leaves the row at 3 for findPendingUploads; only code "0" advances it to 4.
		manager.fileInfoStatus.setStatus(3);
		manager.fileInfoStatus.setPercent(100);
		FileUploadDatabase.getInstance().updateStatus(manager.fileInfoStatus);
		Code<String> uploadVideoRes = ActivityApi.uploadVideo(OssClient.getInstance().getAppKey(), manager.fileInfoStatus);
		if("0".equals(uploadVideoRes.getCode())){
			manager.fileInfoStatus.setStatus(4);
			FileUploadDatabase.getInstance().updateStatus(manager.fileInfoStatus);
		}
		UploadNotifier.notifyUploadFinished(uploadVideoRes.getCode(), manager.fileInfoStatus);

		manager.fileUploadEnd();
	}

	@Override
	public void onFailure(ResumableUploadRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
        L.e("onFailure");
        if (clientException != null) {
            clientException.printStackTrace();
        }
        if (serviceException != null) {
        	L.e("serviceException");
        	// 服务异常
            L.i( "ErrorCode" + serviceException.getErrorCode());
            L.i( "RequestId" + serviceException.getRequestId());
            L.i( "HostId" + serviceException.getHostId());
            L.i( "RawMessage" + serviceException.getRawMessage());
        }
        // Requeuing clears the slot first, so fileUploadEnd below finds no current file: the path
        // stays registered and no path-ready event is sent.
        if (null != manager.fileInfoStatus) {
            manager.fileInfoStatus_tasks.add(0, manager.fileInfoStatus);
            manager.fileInfoStatus = null;
        }
        manager.fileUploadEnd();
	}
}
