/*
 * Serializable pair of display content and id for a QR code, with no setters, so values come only
 * from the two-argument constructor.
 */
package com.cydarex.qkliveInteract.bean;

import java.io.Serializable;

/**
 * 设置二维码中所需要的字段
 */
public class QRcodePickers implements Serializable{
    private String showContent;
    private String showId;

    public String getShowConetnt() {
        return showContent;
    }

    public String getShowId() {
        return showId;
    }

    public QRcodePickers(String showContent, String showId) {
        this.showContent = showContent;
        this.showId = showId;
    }

    /**
     * The no-argument constructor leaves both fields null.
     */
    public QRcodePickers() {
    }
}
