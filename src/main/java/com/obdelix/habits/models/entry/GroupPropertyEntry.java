/*
 * Carries a group's details as received and also serves as the editable form when a group is
 * created or changed. Name, avatar, catalog name, habits, introduction and my nickname have
 * setters, while id, member count, admin and member list are only read. The catalog field holds
 * the chosen CatalogEntry alongside the groupCatalog name string, and nothing here keeps the two
 * in step. AdminEntry and MemberEntry are non-static inner classes.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.List;

/**
 * Group details (group/info, search results, and the form of a group being created or edited).
 */
public class GroupPropertyEntry implements Serializable {
    /** 团id */
    private String id;
    private String groupName;
    private String avatar;
    /** 团分类名称 */
    private String groupCatalog;
    /** 团习惯, 逗号分隔 */
    private String groupHabits;
    /**
     * Boxed, so it is null when the count is missing, and unboxing it directly would throw.
     */
    private Integer memberCount;
    private String introduction;
    /** 我在团里的昵称 */
    private String groupNickname;
    private AdminEntry admin;
    private List<MemberEntry> groupMembers;
    /** 选中的团分类, 仅本地 */
    private CatalogEntry catalog;

    public String getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGroupCatalog() {
        return groupCatalog;
    }

    public void setGroupCatalog(String groupCatalog) {
        this.groupCatalog = groupCatalog;
    }

    public String getGroupHabits() {
        return groupHabits;
    }

    /**
     * Expects the comma-separated form, for example "read,run" for two habits; this class neither
     * splits nor checks it.
     */
    public void setGroupHabits(String groupHabits) {
        this.groupHabits = groupHabits;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    public void setGroupNickname(String groupNickname) {
        this.groupNickname = groupNickname;
    }

    public AdminEntry getAdmin() {
        return admin;
    }

    public List<MemberEntry> getGroupMembers() {
        return groupMembers;
    }

    public CatalogEntry getCatalog() {
        return catalog;
    }

    /**
     * Does not touch groupCatalog, so the name string keeps its old value unless it is set
     * separately.
     */
    public void setCatalog(CatalogEntry catalog) {
        this.catalog = catalog;
    }

    /**
     * 团管理员
     */
    public class AdminEntry implements Serializable {
        /**
         * The admin's avatar arrives under the plain avatar key, unlike MemberEntry.
         */
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * 团成员 (the avatar key is user_avatar)
     */
    public class MemberEntry implements Serializable {
        private String id;
        private String name;
        /**
         * Named user_avatar to match that key, so renaming the field would leave member avatars
         * empty after deserialization.
         */
        private String user_avatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }
    }
}
