/*
 * One singleton class holds two separate delivery paths. The static send overloads wrap a name
 * with an optional message, data or tag in an EventMessage and post it through the droidparts
 * EventBus under that name. The instance keeps a list of Android Handlers, and dispatch fans a
 * what code and a Bundle out to them. addHandler, removeHandler and dispatch are synchronized on
 * the singleton, so the list cannot change during a dispatch.
 */
package com.cydarex.qkliveInteract.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

import org.droidparts.bus.EventBus;
import org.droidparts.util.L;

/**
 * Handler消息传输总线
 **/
public class MessageBus {
    private List<Handler> handlers = new LinkedList<Handler>();
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static MessageBus instance = new MessageBus();

    private MessageBus() {

    }

    public static MessageBus getInstance() {
        return instance;
    }

    /**
     * The static send overloads hand events to EventBus and never touch the handlers list; only
     * dispatch reaches registered Handlers.
     */
    public static void send(String eventName) {
        // Posts the bare name with no EventMessage, so receivers of this form get no payload
        // object.
        EventBus.postEvent(eventName);
    }
    public static void send(String eventName, String message) {
        EventMessage msg = EventMessage.create();
        msg.setEventName(eventName);
        msg.setMessage(message);
        EventBus.postEvent(eventName, msg);
    }
    public static void send(String eventName, String message, Object data) {
        EventMessage msg = EventMessage.create();
        msg.setEventName(eventName);
        msg.setMessage(message);
        msg.setData(data);
        EventBus.postEvent(eventName, msg);
    }
    /**
     * A String argument selects the message overload above, so a String meant as data must be cast
     * to Object.
     */
    public static void send(String eventName, Object data) {
        EventMessage msg = EventMessage.create();
        msg.setEventName(eventName);
        msg.setData(data);
        EventBus.postEvent(eventName, msg);
    }

    /**
     * Differs from send(name, message, data) only by the static type of the third argument: a
     * String selects this tag form.
     */
    public static void send(String eventName, String message, String tag) {
        EventMessage msg = EventMessage.create();
        msg.setEventName(eventName);
        msg.setMessage(message);
        msg.setTag(tag);
        EventBus.postEvent(eventName, msg);
    }

    public synchronized void addHandler(Handler msgHandle) {
        // A null is logged and ignored, so dispatch never meets a null Handler.
        if (msgHandle == null) {
            L.e("msgHandle == null");
            return;
        }

        // Duplicates are not checked, so a Handler added twice receives each dispatch twice.
        // List.remove deletes one occurrence per call.
        handlers.add(msgHandle);
    }

    public synchronized void removeHandler(Handler msgHandle) {

        if (msgHandle == null) {
            L.e("msgHandle == null");
            return;
        }

        handlers.remove(msgHandle);
    }

    /**
     * Each Handler gets its own Message because one Message cannot sit in two queues. A failing
     * send is logged and the loop moves on to the next Handler.
     */
    public synchronized void dispatch(int what, Bundle data) {
        for (Handler handler : handlers) {
            try {
                Message msg = new Message();
                msg.what = what;
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (Exception e) {
                L.w(e);
            }
        }
    }
}
