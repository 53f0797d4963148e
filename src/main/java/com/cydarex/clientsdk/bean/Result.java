/*
 * Lombok's @Data generates the getters used by ClientSdk, such as getCode and getMsg.
 */
package com.cydarex.clientsdk.bean;

import lombok.Data;

/**
 * Answer of an SDK api call: code 0 is success, -1 a network failure, -2 an unreadable answer,
 * any other code is the server's own.
 */
@Data
public class Result<T> {
	private int code;
	private String msg;
	private T value;
}
