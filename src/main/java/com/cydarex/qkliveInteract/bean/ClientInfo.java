/*
 * Lombok's @Data generates accessors, equals, hashCode and toString over all four strings.
 */
package com.cydarex.qkliveInteract.bean;

import lombok.Data;

/**
 * The device a login comes from; a failed keepalive carries the other device's one as JSON.
 */
@Data
public class ClientInfo {
    private String clientType;
    private String version;
    private String machine;
    private String sys;
}
