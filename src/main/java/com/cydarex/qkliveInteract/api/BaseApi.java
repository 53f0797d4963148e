/*
 * Shared plumbing for the API classes. It builds URLs from the configured cloud base and seeds
 * parameters with the session or token from AppSession. It offers two ways to send. enqueue wraps
 * a request in a RequestTask for TaskExecutor and reports the outcome through MessageBus. postJson
 * sends a JSON body synchronously over HttpURLConnection and returns a Code that is never null,
 * turning any failure into a result code.
 */
package com.cydarex.qkliveInteract.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.common.ResultVersion;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.net.ApiClient;
import com.cydarex.qkliveInteract.net.ApiConfig;
import com.cydarex.qkliveInteract.net.http.RequestParams;
import com.cydarex.qkliveInteract.util.JsonParser;
import com.cydarex.qkliveInteract.util.TaskExecutor;

import org.droidparts.util.IOUtils;
import org.droidparts.util.L;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseApi {
	/**
	 * This is plain concatenation with no separator added, so each path supplies its own leading
	 * slash.
	 */
	protected static String buildUrl(String path){
		return ApiConfig.getCloudUrl() + path;
	}
    /**
     * In these calls only keepalive uses the session. Every other call authenticates with the
     * token from tokenParams.
     */
    protected static RequestParams sessionParams(){
        RequestParams params = new RequestParams();
        params.put("session", AppSession.getInstance().getSession());
        return params;
    }
	protected static RequestParams tokenParams(){
		RequestParams params = new RequestParams();
		params.put("token", AppSession.getInstance().getToken());
		return params;
	}
	protected static ApiClient createHttpClient(){
		Context context = QKApplication.getAppContext();
		return new ApiClient(context);
	}
	 /**
	  * RequestTask uses this as a fallback when the typed parse fails. The body is reparsed as
	  * ResultVersion with String data and is still sent as a success event, so subscribers may
	  * receive either shape.
	  */
	 protected static void postResult(String action, String content) {
	        MessageBus.send(action, "HTTP_RESPONSE_SUCCESS",
	                JsonParser.parse(content, new ResultStringReference()));
	  }
	/**
	 * Nothing is returned here. The parsed body, or the failure, reaches subscribers of the event
	 * name through MessageBus.
	 */
	protected static <T> void enqueue(String action, RequestParams params, String event,
			TypeReference<T> typeRef) {
		TaskExecutor.getInstance().execute(new RequestTask(action, event, params, typeRef));
	}
    
	protected static <T> Code<T> postJson(String url, JSONObject params, TypeReference<Code<T>> typeRef){
		Code<T> result = null;
		byte[] postByte = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String responseStr = null;
		L.i("POST url : %s", url);
	    try {
	    	// Content-Length counts bytes, not characters; for example, a two-character Chinese
	    	// name becomes six UTF-8 bytes.
	    	postByte = params.toJSONString().getBytes("UTF-8");  
	    	URL requestUrl = new URL(url);
	    	conn = (HttpURLConnection)requestUrl.openConnection();  
	    	conn.setDoOutput(true);  
	    	conn.setRequestMethod("POST");  
	    	conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	    	conn.setRequestProperty("Content-Length", String.valueOf(postByte.length));
	    	// Only the connect phase is bounded here, at 7000 ms. Reading the reply uses the
	    	// connection's default timeout.
	    	conn.setConnectTimeout(7 * 1000);
	    	L.i("POST:%s", params.toString());
	    	OutputStream outStream = conn.getOutputStream();
	    	outStream.write(postByte);
	    	outStream.flush();
	    	outStream.close();
	    	// Only exactly 200 counts as success. Any other status, including 201 or 204, becomes
	    	// RESULT_NET_FAILED without the body being read.
	    	if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	    		is = new BufferedInputStream(conn.getInputStream());
	    		responseStr = readStream(is);
	    		L.i("responseStr" + responseStr);
	    		try {
				result = JsonParser.parse(responseStr, typeRef);
	    		}catch(Exception e) {
		    		L.e(e);
					// A body that is not the expected JSON still yields a non-null Code, tagged
					// RESULT_PARSE_JSON_FAIL.
					result = new Code<T>();
		    		result.setCode("RESULT_PARSE_JSON_FAIL");
		    		L.w("response failed,code=%s",result.getCode());
		    	}
	    	}else{
				result = new Code<T>();
	    		result.setCode("RESULT_NET_FAILED");
	    		L.w("response failed,code=%s",result.getCode());
	    	}
	    } catch (Exception e) {
	    	// Any URL, I/O or timeout error is reported as RESULT_NET_FAILED instead of being
	    	// thrown to the caller.
	    	L.e(e);
			result = new Code<T>();
    		result.setCode("RESULT_NET_FAILED");
    		L.w("response failed,code=%s",result.getCode());
	    } finally {
	    	// Closing the input stream also covers the Scanner in readStream, which is never
	    	// closed itself.
	    	IOUtils.silentlyClose(is);
	    	if (conn != null) {
	    		conn.disconnect();
	    	}
	    }
		return result;
	}
	@SuppressWarnings("resource")
	private static String readStream(InputStream is) {
	    // The \A delimiter matches only at the start of input, so next() returns the whole body as
	    // one token. An empty body gives an empty string.
	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
}
