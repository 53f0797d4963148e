/*
 * Polls every three seconds once login is complete: when uploading is not allowed it stops the
 * current upload and sets the state to -1, otherwise it starts the next queued file whenever none
 * is in flight and uploadState is not 0.
 */
package com.cydarex.qkliveInteract.upload;

import com.cydarex.qkliveInteract.ui.setting.RecordManagerActivity;

import org.droidparts.util.L;

class UploadLoopTask implements Runnable {

	final FileUploadManager manager;
    
	UploadLoopTask(FileUploadManager manager){
		this.manager = manager;
	}
	
    public void run(){
    	// Any exception ends this thread permanently.
    	try {
	        while(true){
				L.d("threadRun");
				Thread.sleep(3000);
				if(OssClient.getInstance().getOssRes() != null && OssClient.getInstance().getOssClient() != null){
					L.d("oss logined");
					boolean isUpload = RecordManagerActivity.isCanUpLoad();
					L.d("isUpload=%s", isUpload);
					if(!isUpload){
						manager.stopUpload();
						FileUploadManager.uploadState = -1;
						continue;
					}
					if(FileUploadManager.uploadState != 0){
						if(manager.fileInfoStatus == null){
							manager.startUpload();
							Thread.sleep(3000);
						}
					}
				}
	        }
        } catch (Exception e) {
        	L.e(e);
        }
    }

}
