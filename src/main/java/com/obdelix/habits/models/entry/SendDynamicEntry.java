/*
 * Mutable carrier for a post on its way to the server, filled through setters before sending and
 * updated with the reply. uuId ties the local draft to its later server form. locImg keeps device
 * paths while pics holds the uploaded ids, so the post can be shown locally before upload.
 * DynamicEntry.init reads id, uuId, the author fields, ts, privacy, content and locImg from it.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;
import java.util.List;

/**
 * A post being sent (user/activity/add). Built locally and passed to DynamicService; the server
 * reply fills id, ts and myScore.
 */
public class SendDynamicEntry implements Serializable {
    /** 服务器动态id */
    private String id;
    /** 本地标识, 用于匹配发送中的动态 */
    private String uuId;
    private String habitId;
    private String content;
    /** 本地图片路径 */
    private List<String> locImg;
    /** 上传后的图片id, 逗号分隔 */
    private String pics;
    /** 0 公开, 1 私密 */
    private Integer privacy;
    /**
     * A primitive, so it is 0 until setTs is called, and DynamicEntry.init copies it as is.
     */
    private long ts;
    /**
     * Boxed, so it stays null until setMyScore has been called.
     */
    private Integer myScore;
    private String userid;
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getHabitId() {
        return habitId;
    }

    public void setHabitId(String habitId) {
        this.habitId = habitId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getLocImg() {
        return locImg;
    }

    /**
     * Stored by reference, and DynamicEntry.init iterates it, so it must be non-null before init
     * runs.
     */
    public void setLocImg(List<String> locImg) {
        this.locImg = locImg;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public Integer getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public Integer getMyScore() {
        return myScore;
    }

    public void setMyScore(Integer myScore) {
        this.myScore = myScore;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
