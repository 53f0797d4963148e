/*
 * Lombok's @Data generates the accessors for id, userName and msg.
 */
package com.cydarex.qkliveInteract.bean;

import lombok.Data;

/**
 * One live comment. Ids grow with time, so they serve as the list cursor.
 */
@Data
public class Comment {
    private long id;
    private String userName;
    private String msg;
}
