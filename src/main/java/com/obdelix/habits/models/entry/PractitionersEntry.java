/*
 * Serializable split of users into two lists, executed and unexecuted; both stay null until set,
 * and unlike SearchHabitEntry there is no empty-list fallback.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.List;

public class PractitionersEntry implements Serializable {
    private List<UserEntry> executed;
    private List<UserEntry> unexecuted;

    public List<UserEntry> getExecuted() {
        return executed;
    }

    public void setExecuted(List<UserEntry> executed) {
        this.executed = executed;
    }

    public List<UserEntry> getUnexecuted() {
        return unexecuted;
    }

    public void setUnexecuted(List<UserEntry> unexecuted) {
        this.unexecuted = unexecuted;
    }
}
