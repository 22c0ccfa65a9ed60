package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A banner of the discover page (habit/recommand), shown by BannerFragment.
 */
public class BannerEntry implements Serializable {
    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
