package com.obdelix.habits.models.entry;

import com.yokeyword.indexablelistview.IndexEntity;

import java.util.List;

/**
 * A group member (group/members). The indexed name comes from IndexEntity; GroupModel copies
 * nickname into it.
 */
public class GroupMemberEntry extends IndexEntity {
    private String userId;
    private String nickname;
    private String avatar;
    private List<HabitEntry> habits;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<HabitEntry> getHabits() {
        return habits;
    }

    /**
     * A habit of the member.
     */
    public class HabitEntry {
        private String habitId;
        private String habitName;
        private Integer executeDays;

        public String getHabitId() {
            return habitId;
        }

        public String getHabitName() {
            return habitName;
        }

        public Integer getExecuteDays() {
            return executeDays;
        }
    }
}
