/*
 * Tests the post-sending screen. A send click finishes the screen and asks for a DynamicService
 * start, which the tests run themselves before polling the server for the post. Covered are text
 * with an emoji and a photo, the empty-post refusal and the nine-photo cap, and a private post
 * picked through DynamicPrivacyActivity. Also covered are a camera photo that arrives after a
 * recreate, and a group post that reaches the group's tribe conversation. Media answers a scan
 * with a file Uri for the scanned path, so the camera's file is found.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HabitDynamicSendActivityTest extends PostsTestCase {

    /**
     * A null group id leaves the post outside any group.
     */
    private static HabitDynamicSendActivity open(String habitId, String groupId) {
        return launch(HabitDynamicSendActivity.class, new Intent().putExtra("id", habitId).putExtra("groupId", groupId));
    }

    /** Sends this text from the send screen; returns the start of DynamicService that it asks for. */
    private static Intent send(String habitId, String groupId, String text) {
        HabitDynamicSendActivity send = open(habitId, groupId);
        ((EditText) send.findViewById(R.id.et_val)).setText(text);
        send.findViewById(R.id.ll_right).performClick();
        // Takes the last service start, the one this click asked for; earlier starts stay in the
        // list.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        return started.get(started.size() - 1);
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
        // Running the main looper lets the emoji grid appear.
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoji = (GridView) send.findViewById(R.id.gridview);
        // Clicks the first emoji, whose imgSrc is appended to the text, as the expected content
        // below shows.
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        pickPhotos(send, 1);
        send.findViewById(R.id.ll_right).performClick();
        // The screen closes at once; the post itself is sent by DynamicService, which
        // runStartedService runs here.
        assertTrue(send.isFinishing());
        runStartedService(DynamicService.class);

        // Expected content: "Up at six" followed by the first emoji's imgSrc string.
        String posted = "Up at six" + SmilyUtils.newInstance().getSmilylist().get(0).getImgSrc();
        waitFor(() -> serverPost(habit, posted) != null);
        JsonObject post = serverPost(habit, posted);
        // The post's img path, joined to IMAGE_HOST, must download with 200.
        HttpURLConnection image = (HttpURLConnection) new URL(Constant.IMAGE_HOST + post.get("img").getAsString()).openConnection();
        assertEquals(200, image.getResponseCode());
    }

    @Test
    public void refusesAnEmptyPostAndStopsAtNinePhotos() throws Exception {
        login("13810000002");
        join("1");
        HabitDynamicSendActivity send = open("1", null);

        // With no text and no photo, sending is refused.
        send.findViewById(R.id.ll_right).performClick();
        assertEquals(send.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        // The returned 9 and then 5 match the slots free before each pick: 9 - 4 = 5, and the
        // second pick of 5 fills all nine.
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
        // Request code 100 is the privacy pick, whose result is routed back through receiveResult
        // below.
        assertEquals(100, pick.requestCode);
        // The privacy screen is built from the intent the send screen started, and its result code
        // and intent are handed back as the system would.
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
        // The server stores the private choice as privacyType 1.
        assertEquals(1, serverPost(habit, "Just for me").get("privacyType").getAsInt());
    }

    /** The media store; a file it scans (the camera's output) is given its own file Uri. */
    public static class Media extends LocalAlbumActivityTest.MediaProvider {
        /**
         * For any scanned path, returns a bundle whose EXTRA_STREAM is that file's Uri.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** The system recreates the screen while the camera is open; the photo it took still comes in. */
    @Test
    public void aPhotoTakenWhileTheScreenIsRecreated() throws Exception {
        // Registered under the "media" authority, so MediaStore calls reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        login("13810000005");
        String habit = newHabit("Snap");
        ActivityController<HabitDynamicSendActivity> screen = Robolectric.buildActivity(HabitDynamicSendActivity.class, new Intent().putExtra("id", habit)).setup();
        HabitDynamicSendActivity send = screen.get();
        send.findViewById(R.id.rlyt_privacy).performClick();
        // Private is chosen directly with privacycode 1, so the check below shows it survives the
        // recreate.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("privacycode", 1));
        pickPhotos(send, 1);

        RecyclerView photos = (RecyclerView) send.findViewById(R.id.rv_photos);
        // The last cell is the add cell, which opens the dialog holding the take-photo button.
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        // The camera would write to EXTRA_OUTPUT; the test writes an 8x8 PNG there itself.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The screen is rebuilt before the camera answers, so the new instance must still know the
        // output path.
        screen.recreate();
        send = screen.get();
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // the album's photo, the camera's and the add cell; still for me only
        assertEquals(3, ((RecyclerView) send.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
        assertEquals(send.getString(R.string.private_), ((TextView) send.findViewById(R.id.tv_privacy)).getText().toString());
    }

    @Test
    public void aPublicPostInAGroupTellsTheTribe() throws Exception {
        login("13810000004");
        join("1");
        JsonObject group = api(token(), "group/create", "groupName=Larks&groupCatalogId=1&habitIds=1").getAsJsonObject();
        String groupId = group.get("groupId").getAsString();
        long tribeId = group.get("tribeId").getAsLong();
        // AppDataService loads the groups into the local store; the wait makes sure Larks is
        // stored before posting.
        Robolectric.buildService(AppDataService.class, new Intent().putExtra("type", AppDataService.Type.GROUP)).create().startCommand(0, 1);
        waitFor(() -> new GroupModel(RuntimeEnvironment.getApplication()).queryByGroupIdFromLoc(groupId) != null);

        // a post outside the group is sent before the group post is in; the service runs both
        ServiceController<DynamicService> service = Robolectric.buildService(DynamicService.class).create();
        whileServerWaits(() -> {
            service.withIntent(send("1", groupId, "Morning all")).startCommand(0, 1);
            service.withIntent(send("1", null, "Just mine")).startCommand(0, 2);
        });

        YWConversation tribe = new ConversationHelper().getConversation(tribeId);
        // Waits until the outside post is on the server and the tribe holds one message.
        waitFor(() -> serverPost("1", "Just mine") != null && tribe.getMessages().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, there is still one message: only the group post told the tribe,
        // and it contains its text.
        assertEquals(1, tribe.getMessages().size());
        assertTrue(tribe.getMessages().get(0).getMessageBody().getContent().contains("Morning all"));
    }
}
