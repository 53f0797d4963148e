/*
 * Generic result wrapper carrying a string code, a message and a typed value; the constants are
 * the code strings, with "0" marking success.
 */
package com.cydarex.qkliveInteract.bean.common;

import lombok.Data;

@Data
public class Code<T> {
    public static final String RECORD_FILE_NOT_FIND = "RECORD_FILE_NOT_FIND";
    public static final String RESULT_OK = "0";
    public static final String RESULT_NET_FAILED = "RESULT_NET_FAILED";
    public static final String RESULT_NOT_FOUND_FILE = "RESULT_NOT_FOUND_FILE";
    public static final String RESULT_PARSE_JSON_FAIL = "RESULT_PARSE_JSON_FAIL";
    /**
     * The key name "code", not a code value.
     */
    public static final String RESULT_CODE = "code";
    String code;
    String msg;
    private T value;
}
