/*
 * Records progress of the current upload: each callback stores the percent in the database and
 * forwards the byte counts to listeners.
 */
package com.cydarex.qkliveInteract.upload;

import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;

class UploadProgressListener implements com.alibaba.sdk.android.oss.callback.OSSProgressCallback<ResumableUploadRequest>{
	
	final FileUploadManager manager;
	
	UploadProgressListener(FileUploadManager manager){
		this.manager = manager;
	}

	@Override
	public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
		if(manager.fileInfoStatus != null){
			FileInfoStatus finfo = manager.fileInfoStatus;
			// For example 50 of 200 bytes gives 25.0; a totalSize of 0 gives Infinity or NaN
			// rather than an exception.
			finfo.setPercent(currentSize * 100.0 / totalSize);
			FileUploadDatabase.getInstance().updateStatus(finfo);
			UploadNotifier.notifyUploadProgress("0", finfo, currentSize, totalSize);
		}
	}
}
