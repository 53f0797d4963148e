/*
 * Feeds request outcomes back into the owning ApiClient by writing its statusCode and response
 * fields, which postRequest reads after the request.
 */
package com.cydarex.qkliveInteract.net;

import android.os.Message;

import com.cydarex.qkliveInteract.net.http.ResponseHandler;

import org.apache.http.HttpResponse;

class ClientResponseHandler extends ResponseHandler {
    final ApiClient owner;

    ClientResponseHandler(ApiClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void handleResponse(HttpResponse response) {
        // The status is recorded before the superclass handles the response.
        this.owner.statusCode = response.getStatusLine().getStatusCode();
        super.handleResponse(response);
    }

    @Override
    protected void handleMessage(Message message) {
        this.processMessage(message);
    }

    @Override
    public void handleSuccess(String content) {
        this.owner.response = content;
    }

    @Override
    public void handleFailure(Throwable error, String content) {
        this.owner.response = this.owner.getErrorMessage(error, content);
        // Any failure reports 506 to postRequest callers, replacing a status recorded earlier.
        this.owner.statusCode = 506;
    }
}
