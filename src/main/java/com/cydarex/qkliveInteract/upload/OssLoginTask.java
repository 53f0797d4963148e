/*
 * Performs login on a background thread: it fetches object-storage settings for the app key and,
 * on code "0", stores them and builds an OSS client for the returned endpoint. The queue-state
 * event is sent whether login succeeded or not.
 */
package com.cydarex.qkliveInteract.upload;

import com.alibaba.sdk.android.oss.OSSClient;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.oss.OssRes;

import org.droidparts.util.L;

class OssLoginTask implements Runnable{
	
	final OssClient client;
	final String appKey;
	
	OssLoginTask(OssClient client, String appKey){
		this.client = client;
		this.appKey = appKey;
	}

	@Override
	public void run() {
		// Taken before the request, so the credential provider's ten-minute age counts from the
		// start of login.
		long refreshTimestamp = System.currentTimeMillis();
		Code<OssRes> ossResRes = ActivityApi.getOssInfo(appKey);
		if("0".equals(ossResRes.getCode())){
			L.e("oss login success");
			OssRes ossRes = ossResRes.getValue();
			client.setOssRes(ossRes);
			String endPoint = ossRes.getEndpoint();
			OSSClient ossClient = new OSSClient(QKApplication.getAppContext(), endPoint, new StsCredentialProvider(this, refreshTimestamp));
			client.setOssClient(ossClient);
		}else{
			L.e("oss login erroror");
		}
		UploadNotifier.notifyQueueState(ossResRes.getCode());
	}
}
