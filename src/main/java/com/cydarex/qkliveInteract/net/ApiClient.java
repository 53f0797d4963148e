/*
 * Sends HTTP requests and returns each outcome as an ApiResponse of status code and body string.
 * postRequest calls the inherited request, which reaches executeRequest to set the Content-Type
 * header and run a RequestTask with the handler. The ClientResponseHandler built with the client
 * writes statusCode and response onto this instance, and postRequest reads both fields once
 * request returns.
 */
package com.cydarex.qkliveInteract.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.net.http.BaseHttpClient;
import com.cydarex.qkliveInteract.net.http.RequestParams;
import com.cydarex.qkliveInteract.net.http.RequestTask;
import com.cydarex.qkliveInteract.net.http.ResponseHandler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.droidparts.util.L;
import org.droidparts.util.LogLevel;

public class ApiClient extends BaseHttpClient {
    /**
     * Written by the handler from the HTTP status line, and replaced with 506 when a request
     * fails.
     */
    volatile int statusCode;
    protected String response;
    protected ResponseHandler handler = new ClientResponseHandler(this);
    private Context context;
    private boolean jsonHeaderSet = false;

    public ApiClient(Context context) {
        this.context = context;
    }

    @Override
    protected void executeRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest req, String contentType, ResponseHandler responseHandler, Context context) {
        // A null contentType gets the JSON header unless jsonHeaderSet is true; a non-null one is
        // used as given.
        if (null == contentType && !jsonHeaderSet){
            req.addHeader("Content-Type", "application/json;charset=utf-8");
        } else if (contentType != null) {
            req.addHeader("Content-Type", contentType);
        }

        RequestTask task = new RequestTask(client, httpContext, req, responseHandler);
        // run is called directly on the calling thread rather than started on a new one.
        task.run();
    }


    /**
     * The error's type picks the message: an unknown host, HttpException or refused connection
     * gives http_exception, either timeout gives connect_exception, HttpResponseException gives
     * http_response_exception, and anything else gives net_fail; content is not used.
     */
    public String getErrorMessage(Throwable error, String content) {
        return (error instanceof UnknownHostException) || (error instanceof HttpException) || (error instanceof ConnectException) ? context
                .getResources().
                        getString(R.string.http_exception) : ((error instanceof ConnectTimeoutException) || (error instanceof SocketTimeoutException) ? context
                .getResources()
                .getString(R.string.connect_exception) : ((error instanceof HttpResponseException) ? context.getResources()
                .getString(R.string.http_response_exception) : context.getResources().getString(R.string
                .net_fail)));
    }

    /**
     * 请求
     *
     * @param url
     * @return Response
     */
    public ApiResponse postRequest(String url, RequestParams requestParams) {
        jsonHeaderSet = false;
        request(url, requestParams, handler);

        // The check keeps the params from being serialized to JSON when info logging is off.
        if (LogLevel.get() <= L.INFO) {
            L.i("post url='%s',params=%s,response=%s", url, JSON.toJSONString(requestParams.getParams()), response);
        }

        return new ApiResponse(statusCode, response);
    }



}
