/*
 * Mutable profile bean with a no-arg constructor and an eight-argument constructor listing every
 * field in declaration order, so it can be built from JSON or rebuilt from a stored row. Sex,
 * single status, birthday, region and motto are boxed or text values, so any of them may be null
 * when missing. DynamicEntry.newUserEntry copies id, nickname, avatar and motto from it into the
 * lighter liker form.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * The user profile (user/userInfo). Stored by greenDAO in USER_ENTRY with userId as key.
 */
public class UserEntry implements Serializable {
    private String userId;
    private String nickName;
    private String avatar;
    /** 1 男, 2 女 */
    private Integer sex;
    private Boolean isSingle;
    /** 生日, 秒 */
    private String birthday;
    private String region;
    private String motto;

    public UserEntry() {
    }

    /**
     * Argument order is userId, nickName, avatar, sex, isSingle, birthday, region, motto. Several
     * are Strings, so a swapped pair still compiles but fills the wrong fields.
     */
    public UserEntry(String userId, String nickName, String avatar, Integer sex, Boolean isSingle,
                     String birthday, String region, String motto) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.sex = sex;
        this.isSingle = isSingle;
        this.birthday = birthday;
        this.region = region;
        this.motto = motto;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Boolean getIsSingle() {
        return isSingle;
    }

    public void setIsSingle(Boolean isSingle) {
        this.isSingle = isSingle;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }
}
