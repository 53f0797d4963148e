/*
 * Groups push, HLS, HDL, record, play, iframe and RTMP URLs as strings, with Lombok-generated
 * accessors.
 */
package com.cydarex.qkliveInteract.bean;

import lombok.Data;

@Data
public class UrlGroup {
    String pushUrl;
    String hlsUrl;
    String hdlUrl;
    String recordUrl;
    String playUrl;
    String iframeUrl;
    String rtmpUrl;

    public boolean canEqual(Object other) {
        return other instanceof UrlGroup;
    }
}
