/*
 * Activity request data where each string field starts empty, so unset ones read as empty rather
 * than null.
 */
package com.cydarex.qkliveInteract.bean;

import lombok.Data;

@Data
public class ActivityRequest {
    private long id;

    private String name = "";

    private String startTime= "";

    private String endTime= "";

    private String expireTime= "";

    private String memberName= "";
}
