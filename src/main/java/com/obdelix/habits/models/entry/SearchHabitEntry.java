/*
 * Serializable search result holding a total count, a similar count mapped from the JSON key
 * similar_count, and the matched habits.
 */
package com.obdelix.habits.models.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchHabitEntry implements Serializable {
    /**
     * Primitive, so it reads 0 when never set.
     */
    private int count;
    @SerializedName("similar_count")
    private int similarCount;
    private List<HabitEntry> habits;

    public int getSimilarCount() {
        return similarCount;
    }

    public void setSimilarCount(int similarCount) {
        this.similarCount = similarCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * When habits is unset, returns a fresh empty list that is not stored, so items added to it
     * are lost and each call returns a different instance.
     */
    public List<HabitEntry> getHabits() {
        return habits == null ? new ArrayList<HabitEntry>() : habits;
    }

    public void setHabits(List<HabitEntry> habits) {
        this.habits = habits;
    }

}
