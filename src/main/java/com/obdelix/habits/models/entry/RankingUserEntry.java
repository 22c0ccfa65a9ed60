package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * A row of a group leaderboard. index is the local rank, set by the adapter.
 */
public class RankingUserEntry implements Serializable {
    private String userId;
    private String avatar;
    private String userNickname;
    private Integer points;
    private Integer index;

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public Integer getPoints() {
        return points;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }
}
