/*
 * Data holder pairing a generic comment list with praise, online and reward totals.
 */
package com.cydarex.qkliveInteract.bean;

import java.util.List;

import lombok.Data;

@Data
public class ActivityInfoBean<T> {
    private List<T> commentList;
    private long praiseCount;
    private long onlineCount;
    private double rewardCash;
}
