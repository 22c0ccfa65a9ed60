package com.obdelix.habits.view.widgets.dialog;

import android.app.Dialog;
import android.content.Intent;

import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.HabitDynamicSendActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.HabitModel;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareDialogTest extends PostsTestCase {

    /** The share icon on a habit: WeChat shares an invitation link to it; "post" opens the send screen. */
    @Test
    public void sharesACheckInAndOffersToPost() throws Exception {
        login("13810000061");
        String habit = newHabit("Shared");
        ShareAction.last = null;
        Intent intent = new Intent().putExtra("entry", new HabitModel(RuntimeEnvironment.getApplication()).getHabit(habit));
        MyHabitDetailsActivity details = launch(MyHabitDetailsActivity.class, intent);
        waitFor(() -> details.findViewById(R.id.iv_share) != null);

        details.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.tv_weixin).performClick();
        waitFor(() -> ShareAction.last != null);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        assertTrue(ShareAction.last.text, ShareAction.last.text.contains("Shared"));
        String link = ShareAction.last.targetUrl;
        assertTrue(link, link.startsWith(Constant.SERVER + "invitation/") && !link.endsWith("**"));
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());

        details.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_loc).performClick();
        Intent post = shadowOf(details).getNextStartedActivity();
        assertEquals(HabitDynamicSendActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(habit, post.getStringExtra("id"));
    }
}
