/*
 * Performs one blocking HTTP call on whatever thread runs it and sends the outcome into the
 * handler's message path, with no result returned to the caller.
 */
package com.cydarex.qkliveInteract.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * Sends one request and hands the response, or the failure, to the handler.
 */
public class RequestTask implements Runnable {
    private final DefaultHttpClient client;
    private final HttpContext httpContext;
    private final HttpUriRequest request;
    private final ResponseHandler responseHandler;

    public RequestTask(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, ResponseHandler responseHandler) {
        this.client = client;
        this.httpContext = httpContext;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        HttpResponse response;
        try {
            // Blocks this thread until the server answers or the connection fails.
            response = client.execute(request, httpContext);
        } catch (IOException e) {
            // A transport failure has no body, so content is null; the return keeps handleResponse
            // from running without a response.
            responseHandler.sendFailureMessage(e, null);
            return;
        }
        // Every status, error codes included, goes here; the handler decides success or failure
        // from the status code.
        responseHandler.handleResponse(response);
    }
}
