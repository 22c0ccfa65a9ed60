/*
 * Serializable model of one habit item, read and written by Gson. Fields annotated with
 * @SerializedName map to snake_case JSON keys, while id, name, title, url, state, nextRemindTime
 * and memo match keys spelled exactly like the field names. newInstance builds a fresh item from a
 * DevelopDefaultEntry with fixed defaults. The copy constructor and init both copy all eighteen
 * fields one to one; since every field is a String or a boxed number, both of which are immutable,
 * the copy shares no mutable state with its source.
 */
package com.obdelix.habits.models.entry;

import com.google.gson.annotations.SerializedName;
import com.obdelix.habits.common.Rings;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.StringUtils;

import java.io.Serializable;

public class DevelopEntry implements Serializable {
    private String id;// (string): ID,

    private String name;// (string): 习惯项名称,
    private String title;//(string):名称,
    @SerializedName("habit_id")
    private String habitId;//(string): 所属习惯id,
    private String url;//(string): 图标url,
    @SerializedName("sound_url")
    private String soundUrl;//(string): 访问音频文件url,
    @SerializedName("video_url")
    private String videoUrl;//(string): 访问视频文件url,
    /**
     * Boxed flag; newInstance sets it to 1.
     */
    private Integer state;//(number): 展示/隐藏,
    @SerializedName("remind_time")
    private String remindTime;//(string): 提醒时间(HH:mm),
    private Long nextRemindTime;//(number): 下一次提醒时间,
    @SerializedName("sound_id")
    private String soundId;//(string): 铃声id,
    @SerializedName("sound_name")
    private String soundName;//(string): 铃声参数,
    @SerializedName("is_vibration")
    private Integer isVibration;//(number): 是否震动,
    private String memo;//(string): 备注,
    @SerializedName("result_state")
    private Integer resultState;//(number): 执行状态,
    @SerializedName("last_execute_time_long")
    private Long lastExecuteTimeLong;//(number): 最后一次执行时间时间戳,
    @SerializedName("order_index")
    private Integer orderIndex;//(number): 排序顺序,
    @SerializedName("is_alarm_open")
    private Integer isAlarmOpen;//(number): 是否开启闹钟

    public DevelopEntry() {
    }

    /**
     * Copies only name, title and url from the default entry and generates a fresh id. The state,
     * alarm and vibration flags are all set to 1, the reminder time is the current time in HH:mm
     * form, and the sound name comes from the first ring. habitId, soundId, orderIndex and the
     * other fields stay null for the caller to fill in.
     */
    public static DevelopEntry newInstance(DevelopDefaultEntry defaultEntry) {
        DevelopEntry developEntry = new DevelopEntry();
        // Each call yields a new id, so two items built from the same default entry never share
        // one.
        developEntry.setId(StringUtils.getUUID());
        developEntry.setName(defaultEntry.getName());
        developEntry.setTitle(defaultEntry.getTitle());
        developEntry.setUrl(defaultEntry.getUrl());
        developEntry.setState(1);
        developEntry.setIsAlarmOpen(1);
        // Pattern HH:mm gives a 24-hour value such as 07:05, matching the format noted on the
        // remindTime field.
        developEntry.setRemindTime(DateUtils.getTime("HH:mm"));
        // Takes element 0 of whatever Rings.newInstance() returns.
        developEntry.setSoundName(Rings.newInstance().get(0));
        developEntry.setIsVibration(1);
        return developEntry;
    }

    /**
     * Sets only the id, leaving every other field null.
     */
    public DevelopEntry(String id) {
        this.id = id;
    }

    /**
     * Parameters follow the field order; many share the String or Integer type, so a swapped pair
     * compiles and misassigns silently.
     */
    public DevelopEntry(String id, String name, String title, String habitId, String url, String soundUrl, String videoUrl, Integer state, String remindTime, Long nextRemindTime, String soundId, String soundName, Integer isVibration, String memo, Integer resultState, Long lastExecuteTimeLong, Integer orderIndex, Integer isAlarmOpen) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.habitId = habitId;
        this.url = url;
        this.soundUrl = soundUrl;
        this.videoUrl = videoUrl;
        this.state = state;
        this.remindTime = remindTime;
        this.nextRemindTime = nextRemindTime;
        this.soundId = soundId;
        this.soundName = soundName;
        this.isVibration = isVibration;
        this.memo = memo;
        this.resultState = resultState;
        this.lastExecuteTimeLong = lastExecuteTimeLong;
        this.orderIndex = orderIndex;
        this.isAlarmOpen = isAlarmOpen;
    }

    /**
     * Dereferences entry at once, so a null argument throws NullPointerException.
     */
    public DevelopEntry(DevelopEntry entry) {
        this.id = entry.getId();
        this.name = entry.getName();
        this.title = entry.getTitle();
        this.habitId = entry.getHabitId();
        this.url = entry.getUrl();
        this.soundUrl = entry.getSoundUrl();
        this.videoUrl = entry.getVideoUrl();
        this.state = entry.getState();
        this.remindTime = entry.getRemindTime();
        this.nextRemindTime = entry.getNextRemindTime();
        this.soundId = entry.getSoundId();
        this.soundName = entry.getSoundName();
        this.isVibration = entry.getIsVibration();
        this.memo = entry.getMemo();
        this.resultState = entry.getResultState();
        this.lastExecuteTimeLong = entry.getLastExecuteTimeLong();
        this.orderIndex = entry.getOrderIndex();
        this.isAlarmOpen = entry.getIsAlarmOpen();
    }

    /**
     * Overwrites every field on an existing object, id included, so code already holding this
     * instance sees the new values without swapping its reference.
     */
    public void init(DevelopEntry entry) {

        this.id = entry.getId();
        this.name = entry.getName();
        this.title = entry.getTitle();
        this.habitId = entry.getHabitId();
        this.url = entry.getUrl();
        this.soundUrl = entry.getSoundUrl();
        this.videoUrl = entry.getVideoUrl();
        this.state = entry.getState();
        this.remindTime = entry.getRemindTime();
        this.nextRemindTime = entry.getNextRemindTime();
        this.soundId = entry.getSoundId();
        this.soundName = entry.getSoundName();
        this.isVibration = entry.getIsVibration();
        this.memo = entry.getMemo();
        this.resultState = entry.getResultState();
        this.lastExecuteTimeLong = entry.getLastExecuteTimeLong();
        this.orderIndex = entry.getOrderIndex();
        this.isAlarmOpen = entry.getIsAlarmOpen();
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHabitId() {
        return habitId;
    }

    public void setHabitId(String habitId) {
        this.habitId = habitId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public Long getNextRemindTime() {
        return nextRemindTime;
    }

    public void setNextRemindTime(Long nextRemindTime) {
        this.nextRemindTime = nextRemindTime;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public Integer getIsVibration() {
        return isVibration;
    }

    public void setIsVibration(Integer isVibration) {
        this.isVibration = isVibration;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Integer getResultState() {
        return resultState;
    }

    public void setResultState(Integer resultState) {
        this.resultState = resultState;
    }

    public Long getLastExecuteTimeLong() {
        return lastExecuteTimeLong;
    }

    public void setLastExecuteTimeLong(Long lastExecuteTimeLong) {
        this.lastExecuteTimeLong = lastExecuteTimeLong;
    }

    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    public Integer getIsAlarmOpen() {
        return isAlarmOpen;
    }

    public void setIsAlarmOpen(Integer isAlarmOpen) {
        this.isAlarmOpen = isAlarmOpen;
    }
}
