/*
 * Wraps fastjson's JSON.parseObject and takes the target Type from a GenericType, so parameterized
 * types keep their element types.
 */
package com.cydarex.json;

import com.alibaba.fastjson.JSON;

public class JsonParser {
    /**
     * Parses the JSON text into the type kept by genericType; throws on text that does not fit.
     */
    public static <T> T parse(String json, GenericType<T> genericType) {
        return JSON.parseObject(json, genericType.getType());
    }
}
