package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A push message shown as a notification. type "1" = habit (id is the habit id), "2" = message
 * centre.
 */
public class PushMessageEntry implements Serializable {
    private String id;
    private String name;
    private String message;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
