/*
 * Models a post with its author, text, images, privacy, like and comment counts and lists, plus
 * two inner classes for people and comments. A post being sent becomes one through init, which
 * copies author and content from a SendDynamicEntry and joins its local image paths into img.
 * Counts and lists are reset there and changed later through the setters. Both inner classes are
 * non-static, so newComments and newUserEntry create instances bound to this post.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post ("dynamic") with its likes and comments. Entries built by init(SendDynamicEntry) carry a
 * uuId and local image paths in img while they are being sent.
 */
public class DynamicEntry implements Serializable {
    private String activityId;
    /** 本地标识, 仅发送中的动态有值 */
    private String uuId;
    private String userid;
    private String nickname;
    private String avatar;
    private int executeDays;
    private long ts;
    /** 0 公开, 1 私密 */
    private Integer privacyType;
    private String text;
    /** 图片id, 逗号分隔 */
    private String img;
    private int numLike;
    private int numComments;
    private List<UserEntry> likeList;
    private List<Comments> comments;

    /**
     * Fills this entry from a post being sent, with no likes and no comments yet.
     */
    public void init(SendDynamicEntry entry) {
        // Takes the SendDynamicEntry id, which stays null until setId has been called on it.
        this.activityId = entry.getId();
        this.uuId = entry.getUuId();
        this.userid = entry.getUserid();
        this.nickname = entry.getNickname();
        this.avatar = entry.getAvatar();
        this.ts = entry.getTs();
        this.privacyType = entry.getPrivacy();
        this.text = entry.getContent();
        // Joins paths with commas and no trailing separator: [a.jpg, b.jpg] gives "a.jpg,b.jpg",
        // one path gives "a.jpg", and an empty list gives "". A null list throws
        // NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (String path : entry.getLocImg()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(path);
        }
        this.img = sb.toString();
        // A post being sent has no likes or comments, so the counts start at zero and the lists
        // are fresh empty ArrayLists that callers can add to.
        this.numLike = 0;
        this.numComments = 0;
        this.likeList = new ArrayList<>();
        this.comments = new ArrayList<>();
    }

    /**
     * Comments is a non-static inner class and needs this enclosing instance; this factory spares
     * callers the outer.new syntax.
     */
    public Comments newComments() {
        return new Comments();
    }

    /**
     * Converts the stored user into the liker/author form.
     */
    public UserEntry newUserEntry(com.obdelix.habits.models.entry.UserEntry user) {
        UserEntry userEntry = new UserEntry();
        userEntry.id = user.getUserId();
        userEntry.nickname = user.getNickName();
        userEntry.avatar = user.getAvatar();
        userEntry.motto = user.getMotto();
        return userEntry;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUuId() {
        return uuId;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getExecuteDays() {
        return executeDays;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public Integer getPrivacyType() {
        return privacyType;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public int getNumLike() {
        return numLike;
    }

    public void setNumLike(int numLike) {
        this.numLike = numLike;
    }

    public int getNumComments() {
        return numComments;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
    }

    public List<UserEntry> getLikeList() {
        return likeList;
    }

    /**
     * Replaces the list only; numLike, and likewise numComments in setComments, is a separate
     * field and is not recomputed from the list.
     */
    public void setLikeList(List<UserEntry> likeList) {
        this.likeList = likeList;
    }

    public List<Comments> getComments() {
        return comments;
    }

    public void setComments(List<Comments> comments) {
        this.comments = comments;
    }

    /**
     * A liker or comment author (not the stored UserEntry: id and nickname, lower-case).
     */
    public class UserEntry implements Serializable {
        private String id;
        private String nickname;
        private String avatar;
        private String motto;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMotto() {
            return motto;
        }
    }

    /**
     * A comment; to is null for a top-level comment. hide is local only.
     */
    public class Comments implements Serializable {
        private String commentId;
        private UserEntry by;
        private UserEntry to;
        private String text;
        /**
         * A plain boolean, so every comment starts not hidden.
         */
        private boolean hide;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public UserEntry getBy() {
            return by;
        }

        public void setBy(UserEntry by) {
            this.by = by;
        }

        public UserEntry getTo() {
            return to;
        }

        public void setTo(UserEntry to) {
            this.to = to;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }
    }
}
