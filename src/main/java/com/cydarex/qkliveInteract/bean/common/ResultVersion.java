/*
 * Generic holder pairing a result string with a typed value.
 */
package com.cydarex.qkliveInteract.bean.common;

import lombok.Data;

@Data
public class ResultVersion<T> {
    private String result;
    private T value;

    public ResultVersion() {
    }
}
