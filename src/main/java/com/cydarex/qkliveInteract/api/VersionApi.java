package com.cydarex.qkliveInteract.api;

import com.cydarex.qkliveInteract.AppConfig;
import com.cydarex.qkliveInteract.net.http.RequestParams;

public class VersionApi extends BaseApi{
    /**
     * serverUrl must be a full base URL. This event name makes RequestTask send to it unchanged,
     * with no buildUrl and no https rewrite.
     */
    public static void checkVersion(String versionName, String serverUrl) {
        RequestParams params = new RequestParams();
        params.put("app_name", AppConfig.appId);
        params.put("version", versionName);
        enqueue(serverUrl + "/services/version/get_latest", params, "MiscService.EVT_CHECKVERSION", new VersionReference());
    }
}
