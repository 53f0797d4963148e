/*
 * Supplies temporary access credentials to the OSS client, which calls getFederationToken whenever
 * it needs them. Credentials come from the OssRes held by OssClient, refetched through ActivityApi
 * when older than ten minutes.
 */
package com.cydarex.qkliveInteract.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.oss.OssRes;

import org.droidparts.util.L;

class StsCredentialProvider extends OSSFederationCredentialProvider{
	
	final OssLoginTask loginTask;
	final long lastRefreshTime;
	
	StsCredentialProvider(OssLoginTask loginTask, long lastRefreshTime){
		this.loginTask = loginTask;
		this.lastRefreshTime = lastRefreshTime;
	}
	
	@Override
    public OSSFederationToken getFederationToken() {
		OSSFederationToken token = null;
		try {
			// lastRefreshTime is final, so once ten minutes (600000 ms) have passed since login
			// every call refetches; calls at minute 11 and minute 12 both query the server. A
			// failed refetch keeps the old OssRes.
			if(System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000){
				Code<OssRes> ossResRes = ActivityApi.getOssInfo(loginTask.appKey);
				if ("0".equals(ossResRes.getCode())) {
					OssRes stsRes = ossResRes.getValue();
					loginTask.client.setOssRes(stsRes);
				}
			}
			 // sts 接口
            OssRes stsRes = loginTask.client.getOssRes();
            loginTask.client.setOssRes(stsRes);
            
            String ak =  stsRes.getAccessKeyId();
            String sk = stsRes.getAccessKeySecret();
            String token2 = stsRes.getSecurityToken();
            String expiration = String.valueOf(stsRes.getExpiration());
            L.e("oss login success1");
            token = new OSSFederationToken(ak, sk, token2, expiration);
		} catch (Exception e) {
			e.printStackTrace();
		}
       
        // Null when any step threw, for example when no OssRes is set.
        return token;
    }
	
}
