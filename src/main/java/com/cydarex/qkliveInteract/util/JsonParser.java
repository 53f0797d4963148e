/*
 * Turns JSON text into a typed object through fastjson, keeping generic types through the
 * TypeReference.
 */
package com.cydarex.qkliveInteract.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class JsonParser {
    /**
     * Parses the JSON text into the type the reference names; throws on text that does not fit.
     */
    public static <T> T parse(String json, TypeReference<T> typeReference) {
        return JSON.parseObject(json, typeReference);
    }
}
