package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A group the user belongs to (user/group/list). Stored by greenDAO in GROUP_ENTRY with groupId as
 * key; only the five constructor fields are persisted, member and habits are not.
 */
public class GroupEntry implements Serializable {
    private String groupId;
    private String name;
    private String avatar;
    /** no caller reads it; HabitModel.create stores false */
    private Boolean isTop;
    /** OpenIM tribe id */
    private Long tribeId;
    private Integer member;
    private List<HabitEntry> habits;

    public GroupEntry() {
    }

    public GroupEntry(String groupId, String name, String avatar, Boolean isTop, Long tribeId) {
        this.groupId = groupId;
        this.name = name;
        this.avatar = avatar;
        this.isTop = isTop;
        this.tribeId = tribeId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop;
    }

    public Long getTribeId() {
        return tribeId;
    }

    public void setTribeId(Long tribeId) {
        this.tribeId = tribeId;
    }

    public Integer getMember() {
        return member;
    }

    public List<HabitEntry> getHabits() {
        return habits;
    }

    /**
     * A habit shared in the group (only its name is shown).
     */
    public class HabitEntry implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
