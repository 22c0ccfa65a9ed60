package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.habit.HabitSetupFragment;
import com.obdelix.habits.models.entry.AlarmEntry;

import java.util.ArrayList;
import java.util.List;

public class CreateHabitActivity extends BaseActivity {
    /**
     * This list is public so hosted fragments can read and add alarms. It starts empty for every
     * new habit.
     */
    public List<AlarmEntry> alarmList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // Without an entry the setup fragment starts a fresh HabitSetupEntry itself, so this
        // screen always creates a habit and never edits one. A recreated activity gets the form
        // back from the fragment manager.
        if (savedInstanceState == null) {
            HabitSetupFragment habitSetupFragment = HabitSetupFragment.newInstance(null);
            iniFragment(habitSetupFragment, HabitSetupFragment.TAG);
        }
    }

    private void iniFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment, tag);
        fragmentTransaction.commit();
    }
}
