/*
 * Result code starting at 0 and an untyped data payload starting null, with no accessors declared.
 */
package com.cydarex.qkliveInteract.bean;

public class ResultObject {
    private int code = 0;
    private Object data = null;

}
