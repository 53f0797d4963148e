/*
 * Serializable record pairing a live id with its online count and a live-info string, with
 * Lombok-generated accessors and equality.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;

import lombok.Data;

/*
直播在线人数bean
 */
@Data
public class PresenceBean implements Serializable {
    private long liveId;
    private int online;
    private String liveInfo;

    public boolean canEqual(Object other) {
        return other instanceof PresenceBean;
    }
}
