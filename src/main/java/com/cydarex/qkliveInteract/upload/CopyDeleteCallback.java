/*
 * Receives the outcome of the asynchronous object-storage delete that
 * FileUploadManager.deleteRemoteObject issues, and turns it into a notifyDeleteFinished event for
 * the FileInfoStatus this callback was built with.
 */
package com.cydarex.qkliveInteract.upload;

import com.alibaba.sdk.android.oss.ServiceException;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.bean.common.Code;

import org.droidparts.util.L;

class CopyDeleteCallback implements com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.DeleteObjectRequest, com.alibaba.sdk.android.oss.model.DeleteObjectResult> {
	
	final FileUploadManager manager;
	/**
	 * The record named in every delete event; it is captured at construction, so it stays fixed
	 * even after the manager's current slot moves on to another file.
	 */
	final FileInfoStatus fileInfo;
	
	CopyDeleteCallback(FileUploadManager manager, FileInfoStatus fileInfo){
		this.manager = manager;
		this.fileInfo = fileInfo;
	}

	@Override
	public void onSuccess(com.alibaba.sdk.android.oss.model.DeleteObjectRequest request, com.alibaba.sdk.android.oss.model.DeleteObjectResult result) {
		L.d("asyncCopyAndDelObject", "success!");
		UploadNotifier.notifyDeleteFinished("0", fileInfo);
	}

	/**
	 * A client-side failure sends notifyDeleteFinished with RESULT_NET_FAILED, a service failure
	 * with the service error code in place of "0".
	 */
	@Override
	public void onFailure(com.alibaba.sdk.android.oss.model.DeleteObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
		// The two checks are independent: if the SDK passes both exceptions, listeners receive two
		// delete events, the network-failure one first.
		if (clientException != null) {
			clientException.printStackTrace();
			UploadNotifier.notifyDeleteFinished(Code.RESULT_NET_FAILED, fileInfo);
		}
		if (serviceException != null) {
			L.e("ErrorCode", serviceException.getErrorCode());
			L.e("RequestId", serviceException.getRequestId());
			L.e("HostId", serviceException.getHostId());
			L.e("RawMessage", serviceException.getRawMessage());
			UploadNotifier.notifyDeleteFinished(serviceException.getErrorCode(), fileInfo);
		}
	}
}
