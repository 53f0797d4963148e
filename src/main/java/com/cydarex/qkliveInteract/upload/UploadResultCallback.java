package com.cydarex.qkliveInteract.upload;

import com.alibaba.a.a.a.d.u;
import com.alibaba.a.a.a.d.v;
import com.alibaba.a.a.a.e_2;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.common.Code;

import org.droidparts.util.L;

class UploadResultCallback implements com.alibaba.a.a.a.a.a_2<u, v> {
	
	final FileUploadManager manager;
	
	UploadResultCallback(FileUploadManager manager){
		this.manager = manager;
	}

	/**
	 * Status 3 means the file is stored in OSS. It becomes 4 only when uploadVideo returns code
	 * "0". The finish notice carries that API code, then fileUploadEnd frees the path.
	 */
	@Override
	public void a(u request, v result) {
		L.i("resumableUpload success!");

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

	/**
	 * The current file goes back to the queue head. fileUploadEnd then finds no current file, so
	 * the path stays registered and no path-ready notice is sent.
	 */
	@Override
	public void a(u request, com.alibaba.a.a.a.b_2 clientException, e_2 serviceException) {
        L.e("onFailure");
        if (clientException != null) {
            clientException.printStackTrace();
        }
        if (serviceException != null) {
        	L.e("serviceException");
        	// 服务异常
            L.i( "ErrorCode" + serviceException.b());
            L.i( "RequestId" + serviceException.c());
            L.i( "HostId" + serviceException.d());
            L.i( "RawMessage" + serviceException.e());
        }
        if (null != manager.fileInfoStatus) {
            manager.fileInfoStatus_tasks.add(0, manager.fileInfoStatus);
            manager.fileInfoStatus = null;
        }
        manager.fileUploadEnd();
	}
}
