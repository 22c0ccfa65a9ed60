/*
 * Base screen that holds one list of selected habits for its subclasses and their fragments. The
 * list starts empty on each creation, and callers share it by reference.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;

import com.obdelix.habits.models.entry.HabitEntry;

import java.util.ArrayList;
import java.util.List;

public class BaseGroupActivity extends BaseActivity {
    //用于已选择的习惯
    private List<HabitEntry> selectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectList = new ArrayList<>();
    }
    
    public List<HabitEntry> getSelectList() {
        return selectList;
    }

    /**
     * Stores the given reference itself, so later reads return that same list and not a copy.
     */
    public void setSelectList(List<HabitEntry> selectList) {
        this.selectList = selectList;
    }
}
