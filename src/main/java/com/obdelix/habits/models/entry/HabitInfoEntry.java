package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * My state on a habit (user/habit/info).
 */
public class HabitInfoEntry implements Serializable {
    /** 我的积分 (int as text) */
    private String score;
    private Integer memberCount;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    /**
     * A member's avatar (MemberAvatarAdapter).
     */
    public class MemberInfo implements Serializable {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
