package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.CreateGroupFragment;
import com.obdelix.habits.models.entry.GroupPropertyEntry;

/**
 * 创建群组. The habits picked on the way are kept in the BaseGroupActivity select list.
 */
public class CreateGroupActivity extends BaseGroupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // A new, empty group is filled in by the fragment and its sub-pages.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, CreateGroupFragment.newInstance(new GroupPropertyEntry()), CreateGroupFragment.TAG);
        fragmentTransaction.commit();
    }
}
