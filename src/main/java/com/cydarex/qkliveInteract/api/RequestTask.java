/*
 * Runnable that performs one enqueued request. It resolves the URL, posts the parameters through
 * ApiClient, and publishes the outcome on MessageBus under the task's event name. A status of 300
 * or above sends HTTP_RESPONSE_FAIL with the raw body. Otherwise the body is parsed with the
 * stored type token, and a parse failure falls back to BaseApi.postResult.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.net.ApiClient;
import com.cydarex.qkliveInteract.net.ApiResponse;
import com.cydarex.qkliveInteract.net.http.RequestParams;
import com.cydarex.qkliveInteract.util.JsonParser;

import org.droidparts.util.L;

 final class RequestTask implements Runnable {
	final String url;
	final String eventName;
	final RequestParams params;
	final TypeReference typeRef;

	RequestTask(String url, String eventName, RequestParams params, TypeReference typeRef) {
		this.url = url;
		this.eventName = eventName;
		this.params = params;
		this.typeRef = typeRef;
	}

	@Override
	public void run() {
        String reqUrl = BaseApi.buildUrl(url);
        if (eventName == "MiscService.EVT_CHECKVERSION") {
            // version check requests already carry a full URL
            reqUrl = url;
        } else if (reqUrl.startsWith("http://")) {
            reqUrl = "https://" + reqUrl.substring("http://".length());
        }
		ApiClient httpClient = BaseApi.createHttpClient();
		ApiResponse response = httpClient.postRequest(reqUrl, params);
		if (response.getResponseCode() >= 300) {
			MessageBus.send(eventName, "HTTP_RESPONSE_FAIL", response.getResult());
			return;
		}
		String result = response.getResult();
		try {
		Object ret = JsonParser.parse(result, typeRef);
		MessageBus.send(eventName, "HTTP_RESPONSE_SUCCESS", ret);
		} catch (Exception e) {
			L.w(e);
			BaseApi.postResult(eventName, result);
		}
	}
}
