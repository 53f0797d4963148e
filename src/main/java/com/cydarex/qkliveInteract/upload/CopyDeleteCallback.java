package com.cydarex.qkliveInteract.upload;

import com.alibaba.a.a.a.e_2;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.bean.common.Code;

import org.droidparts.util.L;

/**
 * Reports the result of deleteRemoteObject for the file given at construction.
 */
class CopyDeleteCallback implements com.alibaba.a.a.a.a.a_2<com.alibaba.a.a.a.d.h, com.alibaba.a.a.a.d.i> {
	
	final FileUploadManager manager;
	final FileInfoStatus fileInfo;
	
	CopyDeleteCallback(FileUploadManager manager, FileInfoStatus fileInfo){
		this.manager = manager;
		this.fileInfo = fileInfo;
	}

	@Override
	public void a(com.alibaba.a.a.a.d.h request, com.alibaba.a.a.a.d.i result) {
		L.d("asyncCopyAndDelObject", "success!");
		UploadNotifier.notifyDeleteFinished("0", fileInfo);
	}

	/**
	 * A client-side failure sends notifyDeleteFinished with RESULT_NET_FAILED, a service failure
	 * with the service error code in place of "0".
	 */
	@Override
	public void a(com.alibaba.a.a.a.d.h request, com.alibaba.a.a.a.b_2 clientException, e_2 serviceException) {
		if (clientException != null) {
			clientException.printStackTrace();
			UploadNotifier.notifyDeleteFinished(Code.RESULT_NET_FAILED, fileInfo);
		}
		if (serviceException != null) {
			L.e("ErrorCode", serviceException.b());
			L.e("RequestId", serviceException.c());
			L.e("HostId", serviceException.d());
			L.e("RawMessage", serviceException.e());
			UploadNotifier.notifyDeleteFinished(serviceException.b(), fileInfo);
		}
	}
}
