/*
 * Message center screen. It shows a progress placeholder, asks MessageModel for a summary, and
 * then replaces the placeholder with a fragment built from the three returned entries: supervise,
 * comment and like. On failure the placeholder shows the message, and a retry click restarts
 * loading and repeats the request. init must run before initVal so the failure path has a
 * placeholder to update.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.fragments.ProgressFragment;
import com.obdelix.habits.fragments.message.MessageCenterFragment;
import com.obdelix.habits.models.MessageModel;
import com.obdelix.habits.models.entry.CommentMessageEntry;
import com.obdelix.habits.models.entry.LikeMessageEntry;
import com.obdelix.habits.models.entry.SuperviseMessageEntry;

public class MessageCenterActivity extends BaseActivity {

    /**
     * Created on first use and reused by every retry.
     */
    private MessageModel messageModel;

    private ProgressFragment progressFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        init();
        initVal();
    }

    private void init(){
        progressFragment = ProgressFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, progressFragment, ProgressFragment.TAG);
        fragmentTransaction.commit();
    }

    private void initVal(){
        if(messageModel == null){
            messageModel = new MessageModel(this);
        }

        // A fresh callback is registered before each summary request, retries included.
        messageModel.putCallback(MessageModel.SummaryCallBack.class, new MySummaryCallBack());

        messageModel.summary();
    }

    /**
     * Called only by the summary success path.
     */
    private void initFragment(BaseFragment fragment, String tag){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out);
        // replace removes the progress placeholder from the content container. The summary may
        // arrive after the screen saved its state (left for home), so the state loss is allowed.
        fragmentTransaction.replace(android.R.id.content, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private class MySummaryCallBack implements MessageModel.SummaryCallBack{

        @Override
        public void success(SuperviseMessageEntry superviseEntry, CommentMessageEntry commentEntry, LikeMessageEntry likeEntry) {
            // A screen destroyed by a rotation has left its place to a new one with its own request.
            if (getSupportFragmentManager().isDestroyed()) {
                return;
            }
            MessageCenterFragment messageCenterFragment = MessageCenterFragment.newInstance(superviseEntry, commentEntry, likeEntry);
            initFragment(messageCenterFragment, MessageCenterFragment.TAG);
        }

        @Override
        public void onFailure(String message) {
            // The listener is attached on each failure, so every failed attempt offers a retry.
            progressFragment.setOnClickListener(new OnRelord());
            progressFragment.onFailure(message);
        }
    }

    private class OnRelord implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Puts the placeholder back into its loading state before the request is sent again.
            progressFragment.startLoading();
            initVal();
        }
    }
}
