/*
 * Loads a group's properties for the "id" extra and shows them. A ProgressFragment fills the
 * screen while GroupModel.property runs. On success, MyPropertyCallBack replaces it with a
 * GroupPropertyFragment built from the result and the "from" extra. On failure, the progress
 * fragment shows its failure state with a click that retries. The model is destroyed in onDestroy.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.group.GroupPropertyFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.GroupPropertyEntry;

public class GroupPropertyActivity extends BaseGroupActivity {

    /**
     * Where the caller came from. A missing extra becomes DEFAUT.
     */
    private From from;
    public enum From {
        USERIFO, DEFAUT
    }

    private GroupModel groupModel;

    private ProgressFragment progressFragment;
    private GroupPropertyFragment groupPropertyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // The progress fragment is added before the request starts. A recreated activity gets its
        // fragments back: a group page stays as it was, and only a page still loading asks again.
        if (savedInstanceState == null) {
            init();
        } else {
            progressFragment = (ProgressFragment) getSupportFragmentManager().findFragmentByTag(ProgressFragment.TAG);
        }
        if (progressFragment != null) {
            initVal();
        }
    }

    private void init() {
        progressFragment = ProgressFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, progressFragment, ProgressFragment.TAG);
        fragmentTransaction.commit();
    }

    private void initVal() {
        // Read again on each initVal. A null value becomes DEFAUT, so GroupPropertyFragment always
        // gets a value.
        from = (From) getIntent().getSerializableExtra("from");
        if(from == null){
            from = From.DEFAUT;
        }
        // The model and its callback are made once per instance, and OnRelord reuses them.
        if (groupModel == null) {
            groupModel = new GroupModel(this);
            groupModel.putCallback(GroupModel.PropertyCallBack.class, new MyPropertyCallBack());
        }
        groupModel.property(getIntent().getStringExtra("id"));
    }

    @Override
    protected void onDestroy() {
        // A request still out belongs to this instance; a recreated one asks again.
        if (groupModel != null) {
            groupModel.destroy();
        }
        super.onDestroy();
    }

    /**
     * Retry: puts the progress fragment back into loading and repeats the same property request on
     * the same model.
     */
    private class OnRelord implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            progressFragment.startLoading();
            groupModel.property(getIntent().getStringExtra("id"));
        }
    }

    private class MyPropertyCallBack implements GroupModel.PropertyCallBack {

        @Override
        public void success(GroupPropertyEntry entry) {
            // Built from the result and the from value set in initVal.
            groupPropertyFragment = GroupPropertyFragment.newInstance(entry,from);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            // replace removes the progress fragment from android.R.id.content. After recreation,
            // the lookup by ProgressFragment.TAG therefore finds nothing and no reload starts.
            fragmentTransaction.replace(android.R.id.content, groupPropertyFragment, GroupPropertyFragment.TAG);
            fragmentTransaction.commit();
        }

        @Override
        public void onFailure(String msg) {
            // The retry listener is set before onFailure, so the failure state already has its
            // action.
            progressFragment.setOnClickListener(new OnRelord());
            progressFragment.onFailure();
        }
    }
}
