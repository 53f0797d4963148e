/*
 * Builds the login and keepalive requests and enqueues them like the other API calls. Login starts
 * from empty parameters, without a token or session. It attaches a ClientInfo holding the app
 * version, device model and Android release. Keepalive authenticates with the session instead of
 * the token.
 */
package com.cydarex.qkliveInteract.api;

import android.os.Build;

import com.cydarex.qkliveInteract.bean.ClientInfo;
import com.cydarex.qkliveInteract.net.http.RequestParams;

public class UserApi extends BaseApi {
	/*
	 * 登录授权
	 */
	public static void login(final String username, String password, String device, String version){
		RequestParams params = new RequestParams();
		params.put("userName", username);
		params.put("password", password);
		ClientInfo ci = new ClientInfo();
		ci.setClientType("android");
        ci.setVersion(version);
        ci.setMachine(Build.MODEL);
        ci.setSys(Build.VERSION.RELEASE);
		params.put("clientInfo", ci);
		enqueue("/services/client/auth/loginByApp", params, "UserService.EVT_USER_LOGIN", new LoginReference());
	}

	/*
	 * 保活接口
	 */
	public static void keepAlive(){
		enqueue("/services/client/auth/keepalive", sessionParams(), "UserService.EVT_USER_KEEPLIVE", new KeepaliveReference());
	}
}
