/*
 * Read-only record of one comment notification: who sent it, the text, whether it was deleted,
 * when it happened and which post it belongs to. Every field is set only by deserialization.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A comment message of the message centre.
 */
public class CommentMessageEntry implements Serializable {
    private String senderAvatar;
    private String senderName;
    private String content;
    /** 1 评论已删除 */
    private Integer deleteFlag;
    private long executeTime;
    /** 所属动态id */
    private String activityId;

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    /**
     * Boxed, so a missing flag reads as null rather than 0, and comparing it directly with an int
     * would throw on unboxing.
     */
    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public String getActivityId() {
        return activityId;
    }
}
