/*
 * Serializable token response with token and session, keepalive interval, private-server and
 * interact endpoint settings, and push URL entries.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AppTokenRes implements Serializable {
    String token;
    int keepaliveInterval = 0;
    String session = "";
    private int isPrivate = 0;
    private String appKey = "";
    private String privateServerUrl = "";
    List<PushUrlData> pushList;

    private String interactIp = "";
    private int interactPort = 0;
    private long id;
}
