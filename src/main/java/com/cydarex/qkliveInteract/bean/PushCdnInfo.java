/*
 * One push CDN option: name, push URL, a byte strength, a selection flag and a delay, with Lombok
 * accessors.
 */
package com.cydarex.qkliveInteract.bean;

import lombok.Data;

@Data
public class PushCdnInfo {
    private String cdnName;
    private String pushUrl;
    private byte strength;
    boolean isSelect;
    int delay;

    public boolean canEqual(Object other) {
        return other instanceof PushCdnInfo;
    }
}
