/*
 * request turns a RequestParams into a JSON string, posts it as a UTF-8 body, and passes the
 * HttpPost to executeRequest. By default, executeRequest runs a RequestTask synchronously with the
 * client's shared HttpContext. One DefaultHttpClient with a BasicClientConnectionManager serves
 * every request of an instance, and that manager holds a single connection at a time.
 */
package com.cydarex.qkliveInteract.net.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Posts request params as a JSON body. Subclasses may override executeRequest to set headers or
 * to run the request elsewhere.
 */
public class BaseHttpClient {
    private final DefaultHttpClient httpClient;
    /**
     * Reused for every request of this client instead of creating a new context for each call.
     */
    private final HttpContext httpContext = new BasicHttpContext();

    public BaseHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain sockets on port 80 for http URLs.
        schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // Registered through the SocketFactory constructor, which both the platform's
        // SSLSocketFactory and httpclient's accept. Hosts are checked against the certificate.
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        httpClient = new DefaultHttpClient(new BasicClientConnectionManager(schemeRegistry));
    }

    public void request(String url, RequestParams params, ResponseHandler responseHandler) {
        HttpPost post = new HttpPost(url);
        // Serializes the params map with fastjson; "UTF-8" sets the body's charset, while the
        // Content-Type stays unset because contentType is null below.
        post.setEntity(new StringEntity(JSON.toJSONString(params.getParams()), "UTF-8"));
        // Passes null for both contentType and context, so the default executeRequest adds no
        // header.
        executeRequest(httpClient, httpContext, post, null, responseHandler, null);
    }

    /**
     * Runs the request on the calling thread. A contentType other than null is sent as the
     * Content-Type header.
     */
    protected void executeRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest req, String contentType, ResponseHandler responseHandler, Context context) {
        if (contentType != null) {
            req.addHeader("Content-Type", contentType);
        }
        // Calls run() directly instead of starting a thread, so the caller waits until
        // RequestTask.run returns.
        new RequestTask(client, httpContext, req, responseHandler).run();
    }
}
