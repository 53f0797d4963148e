/*
 * Collects one request's values by name in an insertion-ordered map; getParams returns that map
 * itself, so later puts show through it.
 */
package com.cydarex.qkliveInteract.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of one request; BaseHttpClient sends them as one JSON object.
 */
public class RequestParams {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
