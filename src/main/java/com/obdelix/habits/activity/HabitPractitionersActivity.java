/*
 * Shows who practises one habit in a group. A progress placeholder fills the container while
 * GroupModel fetches the list, and then the list fragment replaces it. onCreate must read the
 * extras before setVal runs, because the request uses groupId and habitId, and initBundle also
 * creates the model that setVal registers on. If the request fails, the placeholder becomes a
 * retry control that repeats the same request through setVal. The back arrow in the action bar
 * finishes the activity.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.group.PractitionersFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.PractitionersEntry;
import com.obdelix.habits.utils.SystemUtils;

public class HabitPractitionersActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created in initBundle; setVal registers the callback on it and then sends the request.
     */
    private GroupModel groupModel;

    /**
     * Kept in a field so the failure callback can switch this same placeholder to its retry state.
     */
    private ProgressFragment progressFragment;

    private String groupId;
    private String habitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_actionbar);

        initBundle();
        initActionBar();
        init();
        setVal();
    }

    private void initActionBar(){
        findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.today_to_perform);

        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }

    /**
     * Precondition: the launching intent must carry extras, since getExtras returns null when
     * there are none and the next line would then throw.
     */
    private void initBundle(){
        Bundle bundle = getIntent().getExtras();
        groupId = bundle.getString("groupId");
        habitId = bundle.getString("habitId");

        groupModel = new GroupModel(this);
    }

    private void init(){
        progressFragment = ProgressFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_container, progressFragment, ProgressFragment.TAG);
        fragmentTransaction.commit();
    }

    private void setVal(){
        // Registered under the callback interface's class before the request is sent; each retry
        // through setVal registers a new instance.
        groupModel.putCallback(GroupModel.ParticipantsCallBack.class, new MyParticipantsCallBack());
        groupModel.participants(groupId, habitId, "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                finish();
                break;
            default:
                break;
        }
    }

    private class MyParticipantsCallBack implements GroupModel.ParticipantsCallBack{

        @Override
        public void success(PractitionersEntry entry) {
            // The list fragment gets the fetched entry plus both ids and replaces the placeholder
            // in fl_container with a fade.
            PractitionersFragment practitionersFragment = PractitionersFragment.newInstance(groupId, habitId, entry);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.fl_container, practitionersFragment, PractitionersFragment.TAG);
            fragmentTransaction.commit();
        }

        @Override
        public void onFailure(String message) {
            // A retry click calls setVal, which sends the same request with the ids read at start.
            progressFragment.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    setVal();
                }
            });
            progressFragment.onFailure();
        }
    }
}
