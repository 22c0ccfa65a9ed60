/*
 * Write-only payload for a custom group message. Callers fill it through setters, and
 * ChattingOperationCustomSample turns the whole object into JSON, so each field name becomes a key
 * in the sent content.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * The content of an IM custom message sent to a group's tribe (custommType 1 = a new post).
 */
public class CustomMessageEntry implements Serializable {
    /**
     * A primitive, so if it is never set it goes out as 0.
     */
    private int custommType;
    private String content;
    private String habitId;
    private String activityId;
    private String groupId;
    private String habitName;
    /** 第一张图片id */
    private String icon;

    public void setCustommType(int custommType) {
        this.custommType = custommType;
    }

    /**
     * content also becomes the summary the group list shows; if it is left null, Gson omits it and
     * the summary is an empty string.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setHabitId(String habitId) {
        this.habitId = habitId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHabitName(String habitName) {
        this.habitName = habitName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
