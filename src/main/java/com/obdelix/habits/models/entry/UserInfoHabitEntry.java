/*
 * Serializable view of one habit in a user's profile, read and written by Gson, with every field
 * mapped to a snake_case JSON key. The creator flag is a primitive boolean that defaults to false.
 * The points and day counts are boxed, so they can be null when missing.
 */
package com.obdelix.habits.models.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoHabitEntry implements Serializable {
    @SerializedName("habit_id")
    private String habitId;
    @SerializedName("habit_name")
    private String habitName;
    @SerializedName("habit_image")
    private String habitImage;
    /**
     * The JSON key is spelled is_creatar, and the field name and accessors use the same spelling;
     * changing either spelling breaks the mapping.
     */
    @SerializedName("is_creatar")
    private boolean isCreatar;
    /**
     * Boxed, so unboxing an absent value throws NullPointerException.
     */
    @SerializedName("habit_points")
    private Integer habitPoints;
    @SerializedName("execute_days")
    private Integer executeDays;
    @SerializedName("habit_motto")
    private String habitMotto;

    public String getHabitId() {
        return habitId;
    }

    public void setHabitId(String habitId) {
        this.habitId = habitId;
    }

    public String getHabitName() {
        return habitName;
    }

    public void setHabitName(String habitName) {
        this.habitName = habitName;
    }

    public String getHabitImage() {
        return habitImage;
    }

    public void setHabitImage(String habitImage) {
        this.habitImage = habitImage;
    }

    /**
     * Bean-style pair: the getter keeps the "is" prefix while the setter is setCreatar, both
     * acting on the field isCreatar.
     */
    public boolean isCreatar() {
        return isCreatar;
    }

    public void setCreatar(boolean creatar) {
        isCreatar = creatar;
    }

    public Integer getHabitPoints() {
        return habitPoints;
    }

    public void setHabitPoints(Integer habitPoints) {
        this.habitPoints = habitPoints;
    }

    /**
     * Boxed like habitPoints and may be null.
     */
    public Integer getExecuteDays() {
        return executeDays;
    }

    public void setExecuteDays(Integer executeDays) {
        this.executeDays = executeDays;
    }

    public String getHabitMotto() {
        return habitMotto;
    }

    public void setHabitMotto(String habitMotto) {
        this.habitMotto = habitMotto;
    }
}
