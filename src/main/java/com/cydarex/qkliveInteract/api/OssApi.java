/*
 * Requests OSS info using the user's token; the result is published on LocalOssService.EVT_GET_OSS
 * as a Code wrapping OssRes.
 */
package com.cydarex.qkliveInteract.api;

import com.cydarex.qkliveInteract.net.http.RequestParams;

public class OssApi extends BaseApi{
    public static void fetchOssInfo() {
        RequestParams params = tokenParams();
        enqueue("/services/upload/getOssInfo", params, "LocalOssService.EVT_GET_OSS", new OssInfoReference());
    }
}
