package com.obdelix.habits.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;

import com.google.gson.JsonObject;
import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.service.DynamicService;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.openim.Helper.ConversationHelper;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.SmilyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HabitDynamicSendActivityTest extends PostsTestCase {

    private static HabitDynamicSendActivity open(String habitId, String groupId) {
        return launch(HabitDynamicSendActivity.class, new Intent().putExtra("id", habitId).putExtra("groupId", groupId));
    }

    @Test
    public void postsTextEmojiAndAPhoto() throws Exception {
        login("13810000001");
        String habit = newHabit("Rise");
        HabitDynamicSendActivity send = open(habit, null);

        EditText text = (EditText) send.findViewById(R.id.et_val);
        text.setText("Up at six");
        // the soft keyboard (which Robolectric does not draw) brings up the emoji bar
        send.findViewById(R.id.ll_comments).setVisibility(View.VISIBLE);
        send.findViewById(R.id.face_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoji = (GridView) send.findViewById(R.id.gridview);
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        pickPhotos(send, 1);
        send.findViewById(R.id.ll_right).performClick();
        assertTrue(send.isFinishing());
        runStartedService(DynamicService.class);

        String posted = "Up at six" + SmilyUtils.newInstance().getSmilylist().get(0).getImgSrc();
        waitFor(() -> serverPost(habit, posted) != null);
        JsonObject post = serverPost(habit, posted);
        HttpURLConnection image = (HttpURLConnection) new URL(Constant.IMAGE_HOST + post.get("img").getAsString()).openConnection();
        assertEquals(200, image.getResponseCode());
    }

    @Test
    public void refusesAnEmptyPostAndStopsAtNinePhotos() throws Exception {
        login("13810000002");
        join("1");
        HabitDynamicSendActivity send = open("1", null);

        send.findViewById(R.id.ll_right).performClick();
        assertEquals(send.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        assertEquals(9, pickPhotos(send, 4));
        assertEquals(5, pickPhotos(send, 5));
        RecyclerView photos = (RecyclerView) send.findViewById(R.id.rv_photos);
        // nine photos and no add cell left
        assertEquals(9, photos.getAdapter().getItemCount());
        assertEquals(0, photos.getAdapter().getItemViewType(8));
    }

    @Test
    public void aPostForOnlyMeStaysPrivate() throws Exception {
        login("13810000003");
        String habit = newHabit("Quiet");
        HabitDynamicSendActivity send = open(habit, null);

        send.findViewById(R.id.rlyt_privacy).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        DynamicPrivacyActivity privacy = (DynamicPrivacyActivity) Robolectric.buildActivity(DynamicPrivacyActivity.class, pick.intent).setup().get();
        privacy.findViewById(R.id.rlyt_privacy).performClick();
        privacy.findViewById(R.id.ll_right).performClick();
        assertTrue(privacy.isFinishing());
        shadowOf(send).receiveResult(pick.intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        assertEquals(send.getString(R.string.private_), ((TextView) send.findViewById(R.id.tv_privacy)).getText().toString());

        ((EditText) send.findViewById(R.id.et_val)).setText("Just for me");
        send.findViewById(R.id.ll_right).performClick();
        runStartedService(DynamicService.class);
        waitFor(() -> serverPost(habit, "Just for me") != null);
        assertEquals(1, serverPost(habit, "Just for me").get("privacyType").getAsInt());
    }

    @Test
    public void aPublicPostInAGroupTellsTheTribe() throws Exception {
        login("13810000004");
        join("1");
        JsonObject group = api(token(), "group/create", "groupName=Larks&groupCatalogId=1&habitIds=1").getAsJsonObject();
        String groupId = group.get("groupId").getAsString();
        long tribeId = group.get("tribeId").getAsLong();
        Robolectric.buildService(AppDataService.class, new Intent().putExtra("type", AppDataService.Type.GROUP)).create().startCommand(0, 1);
        waitFor(() -> new GroupModel(RuntimeEnvironment.getApplication()).queryByGroupIdFromLoc(groupId) != null);

        HabitDynamicSendActivity send = open("1", groupId);
        ((EditText) send.findViewById(R.id.et_val)).setText("Morning all");
        send.findViewById(R.id.ll_right).performClick();
        runStartedService(DynamicService.class);

        YWConversation tribe = new ConversationHelper().getConversation(tribeId);
        waitFor(() -> tribe.getMessages().size() == 1);
        assertTrue(tribe.getMessages().get(0).getMessageBody().getContent().contains("Morning all"));
    }
}
