package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.List;

/**
 * The alarms of one habit (user/habit/getAlarms); id is the habit id.
 */
public class AlarmArrayEntry implements Serializable {
    private String id;
    private List<AlarmEntry> alarms;

    public String getId() {
        return id;
    }

    public List<AlarmEntry> getAlarms() {
        return alarms;
    }
}
