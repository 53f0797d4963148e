/*
 * Activity response data with dates, a URL group and integer flags, accessed through
 * Lombok-generated accessors.
 */
package com.cydarex.qkliveInteract.bean;

import java.util.Date;

import lombok.Data;

@Data
public class ActivityResponse {
    private Long id;

    private String name;

    private Date startTime;

    private Date endTime;

    private String capture;

    private Date recordExpire;

    private UrlGroup urlGroup;

    private int isLive = 0; //现在直播状态

    private int hasMultiList = 0; //是不是多路直播

    /**
     * Starts at 1, unlike isLive and hasMultiList, which start at 0.
     */
    private int showLiveLogo = 1;

    private long startRemain;

    private long userId;
}
