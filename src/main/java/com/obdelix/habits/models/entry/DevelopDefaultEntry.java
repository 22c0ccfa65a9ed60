/*
 * Plain bean holding a template's name, title and url plus a local key. The empty constructor
 * serves deserialization, and the four-argument one rebuilds a stored row.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A default develop template (habit/defaultDevelops). Stored by greenDAO in DEVELOP_DEFAULT_ENTRY;
 * uuId is a local key set before insert.
 */
public class DevelopDefaultEntry implements Serializable {
    private String uuId;
    private String name;
    private String title;
    private String url;

    public DevelopDefaultEntry() {
    }

    /**
     * Arguments follow field order: uuId, name, title, url. All four are Strings, so a swapped
     * pair still compiles but stores the wrong values.
     */
    public DevelopDefaultEntry(String uuId, String name, String title, String url) {
        this.uuId = uuId;
        this.name = name;
        this.title = title;
        this.url = url;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
