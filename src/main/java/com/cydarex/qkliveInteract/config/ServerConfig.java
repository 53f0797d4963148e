/*
 * The URL is stored in a volatile field, so a value set on one thread is seen by all others.
 */
package com.cydarex.qkliveInteract.config;

/**
 * The server base URL chosen at run time (debug builds switch it before logging in).
 */
public class ServerConfig {
    private static volatile String serverUrl = "";

    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
