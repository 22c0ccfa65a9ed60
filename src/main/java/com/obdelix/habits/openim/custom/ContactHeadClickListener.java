/*
 * Handles taps on avatars in chat views. Tapping any user other than the logged-in one opens
 * UserInfoActivity with the tapped id under the extra key "id". Group and custom avatar taps do
 * nothing.
 */
package com.obdelix.habits.openim.custom;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.models.UserModel;

public class ContactHeadClickListener implements IYWContactHeadClickListener {

    @Override
    public void onUserHeadClick(Fragment fragment, YWConversation conversation, String userId, String appKey, boolean isUser) {
        UserModel um=new UserModel(fragment.getContext());
        // The stored id of the current user is compared with the tapped id. When they are equal,
        // the user tapped their own avatar and no screen opens.
        if(!um.getUserId().equals(userId)){
            Intent intent = new Intent(fragment.getContext(), UserInfoActivity.class);
            intent.putExtra("id",userId);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void onTribeHeadClick(Fragment fragment, YWConversation conversation, long tribeId) {

    }

    @Override
    public void onCustomHeadClick(Fragment fragment, YWConversation conversation) {

    }
}
