/*
 * Converts one finished request into an Android Message and dispatches it by its what code to two
 * overridable callbacks. Everything runs synchronously on the caller's thread: the send methods
 * pass the Message straight to handleMessage, never through a queue.
 */
package com.cydarex.qkliveInteract.net.http;

import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Receives the outcome of one request. handleResponse reads the body and turns it into a success
 * message, or into a failure message for a status of 300 or above or a body that cannot be read;
 * handleMessage hands each message to processMessage, which calls handleSuccess or handleFailure.
 */
public class ResponseHandler {
    /**
     * These are the what codes of the Messages built here; processMessage ignores any other code.
     */
    static final int SUCCESS_MESSAGE = 0;
    static final int FAILURE_MESSAGE = 1;

    protected void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        // Stays null when the response has no entity, so a success may report null content.
        String content = null;
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // UTF-8 is used only when the entity declares no charset of its own.
                content = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            sendFailureMessage(e, null);
            return;
        }
        // Example: 404 gives an HttpResponseException carrying 404 and its reason phrase, plus the
        // error body; 200 or 204 counts as success.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), content);
        } else {
            sendSuccessMessage(content);
        }
    }

    void sendSuccessMessage(String content) {
        // The Message has no target Handler, so it is never sent; only its what and obj are read.
        handleMessage(Message.obtain(null, SUCCESS_MESSAGE, content));
    }

    void sendFailureMessage(Throwable error, String content) {
        handleMessage(Message.obtain(null, FAILURE_MESSAGE, new Object[]{error, content}));
    }

    protected void handleMessage(Message message) {
        processMessage(message);
    }

    protected void processMessage(Message message) {
        switch (message.what) {
            case SUCCESS_MESSAGE:
                handleSuccess((String) message.obj);
                break;
            case FAILURE_MESSAGE:
                // The failure payload is {error, content}; content is null for transport and read
                // failures.
                Object[] failure = (Object[]) message.obj;
                handleFailure((Throwable) failure[0], (String) failure[1]);
                break;
            default:
                break;
        }
    }

    /**
     * Empty; a subclass overrides this and handleFailure to act on the outcome.
     */
    public void handleSuccess(String content) {
    }

    public void handleFailure(Throwable error, String content) {
    }
}
