/*
 * Holds the shared upload login state: the app key and user id given to initialize, the OSS client
 * and the OssRes server info. The last two start null and are filled by OssLoginTask on its own
 * thread; the upload classes treat the client as not logged in until both are set.
 */
package com.cydarex.qkliveInteract.upload;

import com.cydarex.qkliveInteract.bean.oss.OssRes;

import org.droidparts.util.L;

public class OssClient {
	
	private static OssClient instance = new OssClient();
	public static OssClient getInstance(){
		return instance;
	}
	
	private String appKey;
	private String userId;
	private com.alibaba.sdk.android.oss.OSS ossClient = null;
	/**oss登入成功返回的服务器信息*/
    private OssRes ossRes = null;
    
    public String getAppKey(){
    	return appKey;
    }
    
    public void setAppKey(String appKey){
    	this.appKey = appKey;
    }
    
    public com.alibaba.sdk.android.oss.OSS getOssClient(){
    	return ossClient;
    }
    
    public void setOssClient(com.alibaba.sdk.android.oss.OSS ossClient){
    	this.ossClient = ossClient;
    }
    
    public OssRes getOssRes(){
    	return ossRes;
    }
    
    public void setOssRes(OssRes ossRes){
    	this.ossRes = ossRes;
    }
    
    public String getUserId(){
    	return this.userId;
    }
    
    public void setUserId(String userId){
    	this.userId = userId;
    }
    
    /**
     * Returns at once; the login runs on a new thread and its result arrives through
     * notifyQueueState.
     */
    public void initialize(String appKey, String userId){
    	L.d("setAppKey");
		synchronized (this) {
			setAppKey(appKey);
			setUserId(userId);
			new Thread(new OssLoginTask(this, appKey)).start();
		}
    }
}
