/*
 * Keys come out in the order of their first put, because LinkedHashMap keeps insertion order;
 * putting a key again replaces its value in place.
 */
package com.cydarex.json;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values sent as one JSON object.
 */
public class JsonParams {
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public String toJson() {
        return JSON.toJSONString(params);
    }
}
