/*
 * Holds a habit's settings, both as loaded for editing and as filled in for a new habit. Setters
 * cover the editable fields, while type, remindTime and creator are only read. A null id marks the
 * create case, so getId() == null tells the two cases apart.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A habit's settings (user/habit/editView), also the form of a habit being created.
 */
public class HabitSetupEntry implements Serializable {
    /** 习惯id, 新建时为null */
    private String id;
    private String name;
    /** 0 签到, 1 记录, 2 计时 */
    private Integer type;
    /** 0 每天, 1 工作日 */
    private Integer period;
    private String img;
    private String motto;
    private List<HabitTagsEntry> catalogs;
    /**
     * Text with no setter here, so it only ever holds what deserialization put in.
     */
    private String remindTime;
    /** 是否为创建者 */
    private boolean creator;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public List<HabitTagsEntry> getCatalogs() {
        return catalogs;
    }

    /**
     * Stores the given list by reference and replaces the whole catalog selection.
     */
    public void setCatalogs(List<HabitTagsEntry> catalogs) {
        this.catalogs = catalogs;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public boolean isCreator() {
        return creator;
    }
}
