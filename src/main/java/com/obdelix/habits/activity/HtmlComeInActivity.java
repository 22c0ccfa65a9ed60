/*
 * Handles an invitation link opened from outside the app. The whole data URI string is sent as the
 * invitation id to UserModel.autoJoin while a progress placeholder is shown. On success, if the
 * activity is not finishing, it asks AppDataService to refresh habit and group data and moves to
 * the main screen through Skip. On failure the placeholder becomes a retry control that calls init
 * again.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.support.Skip;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.FragmentUtils;

public class HtmlComeInActivity extends BaseActivity {

    private UserModel userModel;

    /**
     * Holds the full URI text, not a parsed part of it.
     */
    private String invitationId;

    private ProgressFragment progressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        Uri uridata = getIntent().getData();

        // Precondition: the launching intent carries data, since getData returns null otherwise.
        invitationId = uridata.toString();

        progressFragment = ProgressFragment.newInstance();
        FragmentUtils.addFragment(getSupportFragmentManager(), android.R.id.content, progressFragment, ProgressFragment.TAG);
        init();
    }

    private void init(){
        // The model is created once and reused across retries; only the callback is registered
        // again.
        if(userModel == null){
            userModel = new UserModel(this);
        }
        userModel.putCallback(UserModel.AutoJoinCallBack.class, new MyAutoJoinCallBack());
        userModel.autoJoin(invitationId);
    }

    private class MyAutoJoinCallBack implements UserModel.AutoJoinCallBack{

        @Override
        public void onSuccess() {
            // The reply can arrive after the user has left; a finishing activity starts no
            // services and does not navigate.
            if(!isFinishing()){
                Intent intent = new Intent(HtmlComeInActivity.this, AppDataService.class);
                // Two separate start requests, each with its own type extra, give the service one
                // refresh per data type.
                intent.putExtra("type", AppDataService.Type.HABIT);
                startService(intent);
                // The invitation may be to a group, whose list is refreshed too.
                startService(new Intent(HtmlComeInActivity.this, AppDataService.class).putExtra("type", AppDataService.Type.GROUP));
                Skip.getInstance().main(HtmlComeInActivity.this);
            }
        }

        @Override
        public void onFailure(String message) {
            if(!isFinishing()){
                // The retry listener needs the fragment's view, which exists by now.
                progressFragment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        init();
                    }
                });
                progressFragment.onFailure();
            }
        }
    }
}
