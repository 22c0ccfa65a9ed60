/*
 * Lists the users who approved the item whose id comes in the intent under "id". A progress
 * fragment fills the screen while DynamicModel fetches the list. On success it is replaced by a
 * LikeUsersFragment with a fade. On failure the progress fragment shows the message and becomes a
 * retry button that repeats the request on the same model. The model is destroyed with the
 * activity, so each instance makes its own requests.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.dynamic.LikeUsersFragment;
import com.obdelix.habits.models.DynamicModel;
import com.obdelix.habits.models.entry.DynamicEntry;

import java.util.List;

public class ApprovalListActivity extends BaseActivity {
    private ProgressFragment progressFragment;
    private String activityId;
    private DynamicModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // A missing extra leaves activityId null, and it is passed to the request as is.
        activityId = getIntent().getStringExtra("id");

        // A recreated activity gets its fragments back: a list stays as it was, and only a page
        // still loading asks again.
        if (savedInstanceState == null) {
            init();
        } else {
            // After recreation this lookup finds the progress fragment only while it is still in
            // place. Once the list has replaced it, the result is null and no request is made.
            progressFragment = (ProgressFragment) getSupportFragmentManager().findFragmentByTag(ProgressFragment.TAG);
        }
        if (progressFragment != null) {
            initVal();
        }
    }

    private void init() {
        progressFragment = ProgressFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The commit is carried out later, but initVal can start the request at once; the reply
        // comes back on a later callback.
        fragmentTransaction.add(android.R.id.content, progressFragment, ProgressFragment.TAG);
        fragmentTransaction.commit();
    }

    private void initVal() {
        model = new DynamicModel(ApprovalListActivity.this);
        model.putCallback(DynamicModel.GetApprovalListCallBack.class, new MyGetApprovalListCallBack());
        model.getApprovalList(activityId);
    }

    private void initFragment(BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The same fade pair applies to entering and exiting, and to popping back.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        // replace removes the progress fragment, which is why a recreated activity with a list
        // finds no progress tag.
        fragmentTransaction.replace(android.R.id.content, fragment, tag);
        fragmentTransaction.commit();
    }

    private class MyGetApprovalListCallBack implements DynamicModel.GetApprovalListCallBack {

        @Override
        public void success(List<DynamicEntry.UserEntry> userEntryList) {
            LikeUsersFragment likeUsersFragment = LikeUsersFragment.newInstance(userEntryList);
            initFragment(likeUsersFragment, LikeUsersFragment.TAG);
        }

        @Override
        public void onFailure(String message) {
            // The retry listener is set before onFailure shows the message on the progress
            // fragment.
            progressFragment.setOnClickListener(new OnRelord());
            progressFragment.onFailure(message);
        }
    }

    @Override
    protected void onDestroy() {
        // A request still out belongs to this instance; a recreated one asks again.
        if (model != null) {
            model.destroy();
        }
        super.onDestroy();
    }

    private class OnRelord implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reuses the model built in initVal, which has always run before any failure can show
            // this button, and registers a fresh callback before asking again.
            progressFragment.startLoading();
            model.putCallback(DynamicModel.GetApprovalListCallBack.class, new MyGetApprovalListCallBack());
            model.getApprovalList(activityId);
        }
    }
}
