/*
 * Lombok's @Data generates the accessors. The times are java.util.Date values, and urlGroup and
 * logoInfo hold nested UrlGroup and UserEnabledLogo objects.
 */
package com.cydarex.qkliveInteract.bean;

import java.util.Date;

import lombok.Data;

/**
 * The live activity a live code stands for.
 */
@Data
public class LiveCodeResponse {
    private long id;

    private long memberId;

    private int isLive;

    private int showLiveLogo;

    private String name;

    private Date startTime;

    private Date endTime;

    private UrlGroup urlGroup;

    private UserEnabledLogo logoInfo;
}
