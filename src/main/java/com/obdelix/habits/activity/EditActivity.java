/*
 * Hosts an EditFragment across the whole screen, built from the "type" extra and the current user
 * record read through UserModel.queryMe().
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.EditFragment;
import com.obdelix.habits.models.UserModel;

public class EditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // A recreated screen gets its edit fragment back from the saved state.
        if (savedInstanceState == null) {
            init();
        }
    }

    private void init() {
        UserModel userModel = new UserModel(this);

        // The extra is cast to EditFragment.Type. A missing extra gives null, which is passed to
        // newInstance as it is.
        EditFragment.Type type = (EditFragment.Type) getIntent().getSerializableExtra("type");
        EditFragment editFragment = EditFragment.newInstance(type, userModel.queryMe());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added to android.R.id.content under EditFragment.TAG.
        fragmentTransaction.add(android.R.id.content, editFragment, EditFragment.TAG);
        fragmentTransaction.commit();
    }


}
