/*
 * Loads another user's profile. onCreate adds a ProgressFragment to the content view and calls
 * initVal. initVal creates the UserModel and its callback once, then requests the user named by
 * the "id" extra. On success the progress page is replaced by a UserInfoFragment. On failure the
 * progress page shows the message and gets a click listener that restarts its spinner and calls
 * initVal again, so the request can be retried any number of times.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.user.UserInfoFragment;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.UserEntry;

/**
 * Another user's profile. Extra "id" is the user id. A progress fragment shows while the user is
 * fetched; on failure it offers a retry.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Created once; retries reuse it together with the callback registered on it.
     */
    private UserModel userModel;

    /**
     * Kept so the failure path can show the message and the retry on the page that is still
     * showing.
     */
    private ProgressFragment progressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        progressFragment = ProgressFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, progressFragment, ProgressFragment.TAG);
        fragmentTransaction.commit();

        initVal();
    }

    private void initVal() {
        // Guards against registering a second callback on each retry.
        if (userModel == null) {
            userModel = new UserModel(this);
            userModel.putCallback(UserModel.UserInfoCallBack.class, new MyUserInfoCallBack());
        }
        // getUserInfo leaves the locally stored user (me) untouched.
        userModel.getUserInfo(getIntent().getStringExtra("id"));
    }

    private class MyUserInfoCallBack implements UserModel.UserInfoCallBack {

        @Override
        public void onSuccess(UserEntry userEntry) {
            // The reply may arrive after the activity is closing; then nothing is shown.
            if (isFinishing()) {
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(android.R.id.content, UserInfoFragment.newInstance(userEntry), UserInfoFragment.TAG);
            // Committed with possible state loss because the callback can arrive after the state
            // was saved.
            fragmentTransaction.commitAllowingStateLoss();
        }

        @Override
        public void onFailure(String msg) {
            if (isFinishing()) {
                return;
            }
            // The click listener is set again on every failure, and each click sends one new
            // request.
            progressFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner is restarted before the request, so the error text does not stay
                    // on screen while loading.
                    progressFragment.startLoading();
                    initVal();
                }
            });
            progressFragment.onFailure(msg);
        }
    }
}
