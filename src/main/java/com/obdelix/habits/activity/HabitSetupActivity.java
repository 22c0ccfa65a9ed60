/*
 * Opens the habit setup form in one of two modes, chosen by the "type" extra. Creating shows the
 * form at once with no entry. Updating first shows a progress placeholder, fetches the habit's
 * current setup by the "id" extra through HabitModel, and then replaces the placeholder with a
 * form filled from that entry. A missing or unknown type finishes the activity straight away.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.habit.HabitSetupFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.utils.SystemUtils;

public class HabitSetupActivity extends BaseActivity {

    /**
     * Only the update path creates this; on the create path it stays null.
     */
    private HabitModel model;

    private ProgressFragment progressFragment;

    /**
     * Read from the serializable "type" extra; it is null when absent, which falls through to the
     * finish branch.
     */
    private Type type;

    public enum Type{
        HABIT_CREATE,
        HABIT_UPDATE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        type = (Type) getIntent().getSerializableExtra("type");

        // Calling equals on the constant rather than on type keeps a null type from throwing.
        if(Type.HABIT_CREATE.equals(type)){
            // Creating needs no server data, so the form is shown directly with a null entry. A
            // recreated activity gets the form back from the fragment manager.
            if (savedInstanceState == null) {
                HabitSetupFragment habitSetupFragment = HabitSetupFragment.newInstance(null);
                iniFragment(habitSetupFragment, HabitSetupFragment.TAG);
            }
        }else if(Type.HABIT_UPDATE.equals(type)){
            progressFragment = ProgressFragment.newInstance();

            iniFragment(progressFragment, ProgressFragment.TAG);

            init();
        }else{
            finish();
        }
    }

    /**
     * Adds to android.R.id.content, the activity's root content view, under a tag the fragment
     * manager can look up.
     */
    private void iniFragment(Fragment fragment, String tag){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment, tag);
        fragmentTransaction.commit();
    }

    private void init(){
        model = new HabitModel(this);
        model.putCallback(HabitModel.GetSetupCallBack.class, new MyGetSetupCallBack());
        String id = getIntent().getStringExtra("id");
        model.getSetup(id);
    }

    private class MyGetSetupCallBack implements HabitModel.GetSetupCallBack{

        @Override
        public void success(HabitSetupEntry entry) {
            // Both outcomes call loaded() before handling the result.
            loaded();
            HabitSetupFragment habitSetupFragment = HabitSetupFragment.newInstance(entry);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out);
            // replace drops the placeholder so the filled form takes the whole content view.
            fragmentTransaction.replace(android.R.id.content, habitSetupFragment, HabitSetupFragment.TAG);
            fragmentTransaction.commit();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            // On failure the message is shown as a short toast and the placeholder stays; no retry
            // is offered here.
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }
}
