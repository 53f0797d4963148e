/*
 * Event name strings shared by the popups and their MessageBus listeners.
 */
package com.cydarex.qkliveInteract.ui.common;

public class CommonEvent {

    public static final String EVT_CALL_SHARE = "CommonEvent.EVT_CALL_SHARE";
    public static final String EVT_ASK_OK = "CommonEvent.EVT_ASK_OK";
    public static final String EVT_UPLOAD_DELETE_FILE = "CommonEvent.EVT_UPLOAD_DELETE_FILE";
    public static final String EVT_UPLOAD_RELOAD = "CommonEvent.EVT_UPLOAD_RELOAD";
    /**
     * These two values carry a PubList. prefix, not CommonEvent., and listeners must use the exact
     * string.
     */
    public static final String EVT_UPLOAD_WIFITIP_SHOW = "PubList.EVT_UPLOAD_WIFITIP_SHOW";
    public static final String EVT_UPLOAD_WIFI_CLOSE = "PubList.EVT_UPLOAD_WIFI_CLOSE";
}
