/*
 * Read-only id and name of a habit catalog, filled only by deserialization since it has no
 * setters.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A habit catalog (habit/catalog/list).
 */
public class HabitTagsEntry implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
