/*
 * One user, named Bee with a motto, likes a post made by a second user through the API. The second
 * user's posts screen must then open a likers list that shows Bee, after a recreate and when
 * recreated while its request is still waiting. Tapping Bee opens UserInfoActivity with Bee's user
 * id.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;

import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ApprovalListActivityTest extends PostsTestCase {

    /** The avatar row of a liked post opens the likers; a liker opens that user's profile. */
    @Test
    public void listsWhoLikedAPost() throws Exception {
        signUp("13810000041");
        // The token is kept before login switches the current user, so these calls still act as
        // Bee.
        String bee = token();
        api(bee, "user/nickName", "textValue=Bee");
        api(bee, "user/motto", "textValue=Buzz");
        login("13810000042");
        String habit = newHabit("Liked");
        String id = api(token(), "user/activity/add", "habitId=" + habit + "&content=post%20liked")
                .getAsJsonObject().get("id").getAsString();
        api(bee, "user/activity/approval", "activityId=" + id + "&isMyLike=1");
        MyHabitDetailsActivity details = openPosts(habit);
        waitForText(details, "post liked");

        card(details, "post liked").findViewById(R.id.ll_like_list).performClick();
        // The started intent is built into an activity through a kept controller, so that recreate
        // can be called on it.
        ActivityController<ApprovalListActivity> screen = Robolectric.buildActivity(ApprovalListActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        waitForText(screen.get(), "Bee");
        // turned: the system recreates the screen and its list
        screen.recreate();
        Activity likers = screen.get();
        waitForText(likers, "Bee");
        assertEquals(true, visibleTexts(likers).contains("Buzz"));
        // the same list turned sideways while it loads
        ActivityController<ApprovalListActivity> turned = Robolectric.buildActivity(ApprovalListActivity.class, likers.getIntent());
        // Setup and recreate run inside whileServerWaits, so the screen is rebuilt before its list
        // request has been answered.
        whileServerWaits(() -> turned.setup().recreate());
        waitForText(turned.get(), "Bee");

        card(likers, "Bee").performClick();
        Intent profile = shadowOf(likers).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The id extra must equal the userId the server reports for Bee.
        assertEquals(api(bee, "user/userInfo", "").getAsJsonObject().get("userId").getAsString(), profile.getStringExtra("id"));
    }
}
