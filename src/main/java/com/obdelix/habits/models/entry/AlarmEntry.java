/*
 * Plain serializable record of one reminder: its owner, linked habit, on/off and vibration flags
 * held as Integer, sound name, memo, weekday setting, the time as both a string and a number, and
 * the next trigger time as a Long. It holds no logic, and each field has a matching getter and
 * setter. Because every field is a reference type, any field left unset reads as null.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

public class AlarmEntry implements Serializable {
    /**主键id**/
    private String remindId;
    /**
     * 主人id
     */
    private String ownerUserId;
    /**
     * 是否开启
     */
    private Integer isOpen;
    /**
     * 声音名称
     */
    private String soundName;
    /**
     * 备注
     */
    private String memo;
    /**
     * 习惯id
     */
    private String habitId;
    /**
     * 提醒星期设置
     */
    private String remindDay;
    /**
     * 提醒时间
     */
    private String remindTime;
    /**
     * 提醒时间数值
     */
    private Integer remindTimeNumber;
    /**
     * 下次提醒时间
     */
    private Long nextRemindTime;
    /**
     * 是否震动
     */
    private Integer isVibration;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public AlarmEntry() {
    }

    /**
     * Sets only the id, leaving all other settings null.
     */
    public AlarmEntry(String remindId) {
        this.remindId = remindId;
    }

    /**
     * Arguments follow the field order; several neighbouring parameters share a type (String,
     * Integer), so swapping two of them still compiles and silently misassigns values.
     */
    public AlarmEntry(String remindId, String ownerUserId,
                      Integer isOpen, String soundName, String memo, String habitId,
                      String remindDay, String remindTime, Integer remindTimeNumber,
                      Long nextRemindTime, Integer isVibration) {
        this.remindId = remindId;
        this.ownerUserId = ownerUserId;
        this.isOpen = isOpen;
        this.soundName = soundName;
        this.memo = memo;
        this.habitId = habitId;
        this.remindDay = remindDay;
        this.remindTime = remindTime;
        this.remindTimeNumber = remindTimeNumber;
        this.nextRemindTime = nextRemindTime;
        this.isVibration = isVibration;
    }

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    /**
     * Returns the boxed flag as stored; unboxing it into an int throws NullPointerException when
     * it was never set.
     */
    public Integer getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Integer isOpen) {
        this.isOpen = isOpen;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getHabitId() {
        return habitId;
    }

    public void setHabitId(String habitId) {
        this.habitId = habitId;
    }

    public String getRemindDay() {
        return remindDay;
    }

    public void setRemindDay(String remindDay) {
        this.remindDay = remindDay;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * Numeric form of the reminder time, kept alongside the string form; nothing here keeps the
     * two in step, so callers must update both.
     */
    public Integer getRemindTimeNumber() {
        return remindTimeNumber;
    }

    public void setRemindTimeNumber(Integer remindTimeNumber) {
        this.remindTimeNumber = remindTimeNumber;
    }

    /**
     * Null until a next trigger time has been assigned.
     */
    public Long getNextRemindTime() {
        return nextRemindTime;
    }

    public void setNextRemindTime(Long nextRemindTime) {
        this.nextRemindTime = nextRemindTime;
    }

    /**
     * Boxed like isOpen, so the same null-unboxing care applies.
     */
    public Integer getIsVibration() {
        return isVibration;
    }

    public void setIsVibration(Integer isVibration) {
        this.isVibration = isVibration;
    }
}
