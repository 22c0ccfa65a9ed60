/*
 * Read-only record of one like notification: who liked, when, and which post, set only by
 * deserialization.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A like message of the message centre.
 */
public class LikeMessageEntry implements Serializable {
    private String senderAvatar;
    private String senderName;
    private long executeTime;
    /** 所属动态id */
    private String activityId;

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * A primitive long, so a missing value reads as 0.
     */
    public long getExecuteTime() {
        return executeTime;
    }

    public String getActivityId() {
        return activityId;
    }
}
