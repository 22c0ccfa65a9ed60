/*
 * Read-only id and name of a group catalog, filled only by deserialization since it has no
 * setters.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A group catalog (group/catalog/list).
 */
public class CatalogEntry implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
