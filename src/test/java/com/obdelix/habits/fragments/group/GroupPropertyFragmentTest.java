/*
 * Exercises the group page as admin and as member. The admin renames and introduces the group,
 * replaces its avatar, sees a later upload fail once its picture is deleted, and is refused
 * leaving. Two tests recreate or tear down the page while the server holds its replies. A member
 * invites through the share dialog, sets a nickname, mutes the chat so another user's messages
 * stop notifying, and leaves.
 */
package com.obdelix.habits.fragments.group;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.YWAPI;
import com.google.gson.JsonObject;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.managers.UserManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.obdelix.habits.activity.GroupPropertyActivity;
import com.obdelix.habits.models.GroupModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupPropertyFragmentTest extends GroupTestCase {

    /**
     * Waits for btn_group before returning, so callers get the page with the group loaded.
     */
    private static GroupPropertyActivity property(String groupId) throws Exception {
        GroupPropertyActivity activity = launch(GroupPropertyActivity.class, new Intent().putExtra("id", groupId));
        waitFor(() -> activity.findViewById(R.id.btn_group) != null);
        settle();
        return activity;
    }

    /**
     * Casts the view to TextView, so the id must name one that is on screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waiting for ed_val to be gone means the edit screen has closed and the page shows the new
     * value.
     */
    private static void edit(Activity activity, String value) throws Exception {
        ((EditText) activity.findViewById(R.id.ed_val)).setText(value);
        click(activity, R.id.ll_right);
        waitFor(() -> activity.findViewById(R.id.ed_val) == null);
        settle();
    }

    @Test
    public void theAdminRenamesAndIntroducesTheGroupButCannotLeaveIt() throws Exception {
        String me = user("13990000601");
        String groupId = group(me, "Old name", "1").get("groupId").getAsString();
        loadMyData(1, 0);
        GroupPropertyActivity activity = property(groupId);

        click(activity, R.id.ll_group_name);
        edit(activity, "Larks");
        click(activity, R.id.tv_introduce);
        edit(activity, "Up at five");
        // Both the page and the stored group reflect the two edits.
        assertEquals("Larks", text(activity, R.id.tv_group_name));
        assertEquals("Up at five", text(activity, R.id.tv_introduce_val));
        JsonObject stored = api(me, "group/property", "groupId", groupId).getAsJsonObject();
        assertEquals("Larks", stored.get("groupName").getAsString());
        assertEquals("Up at five", stored.get("introduction").getAsString());

        // a new avatar: a picture picked from the album, cropped, uploaded
        click(activity, R.id.iv_avatar);
        pickPhoto(activity);
        // The group was created without an avatar, so the field appears only once the upload has
        // been stored; polling the server avoids guessing how long that takes.
        waitFor(() -> api(me, "group/property", "groupId", groupId).getAsJsonObject().has("avatar"));
        String avatar = api(me, "group/property", "groupId", groupId).getAsJsonObject().get("avatar").getAsString();
        assertTrue(new URL(Constant.IMAGE_HOST + avatar).openStream().read() >= 0);
        // another picture, gone before it is sent (while a new upload sign is fetched): the upload
        // fails and the avatar may be picked again
        waitFor(() -> activity.findViewById(R.id.iv_avatar).isClickable());
        // An empty stored sign means the next upload must first fetch a new one.
        new UserManager(activity).updateImagesSign("");
        click(activity, R.id.iv_avatar);
        whileServerWaits(() -> {
            pickPhoto(activity);
            // Every file in the public Pictures/habits folder is deleted while the server is held.
            for (File photo : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "habits").listFiles()) {
                photo.delete();
            }
        });
        // The failure text in tv_avatar marks the failed upload; the check after it confirms the
        // avatar can still be picked.
        waitFor(() -> activity.getString(R.string.failure).equals(text(activity, R.id.tv_avatar)));
        assertTrue(activity.findViewById(R.id.iv_avatar).isClickable());

        click(activity, R.id.btn_group);
        // The admin's leave is refused with a toast, and the group stays in their list.
        assertEquals(activity.getString(R.string.group_creater_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(1, api(me, "user/group/list").getAsJsonArray().size());
    }

    @Test
    public void thePageTurnedWhileLoadingShowsTheGroup() throws Exception {
        String me = user("13990000606");
        String groupId = group(me, "Owls", "1").get("groupId").getAsString();
        loadMyData(1, 0);
        ActivityController<GroupPropertyActivity> controller = Robolectric.buildActivity(GroupPropertyActivity.class, new Intent().putExtra("id", groupId));
        // The page is set up and then recreated while the server holds its replies. The new
        // instance must still load and show the group's name.
        whileServerWaits(() -> controller.setup().recreate());
        waitFor(() -> controller.get().findViewById(R.id.tv_group_name) != null);
        settle();
        assertEquals("Owls", text(controller.get(), R.id.tv_group_name));
    }

    @Test
    public void leftBeforeTheChatSettingArrives() throws Exception {
        String me = user("13990000607");
        String groupId = group(me, "Larks", "1").get("groupId").getAsString();
        loadMyData(1, 0);
        ActivityController<GroupPropertyActivity> controller = Robolectric.buildActivity(GroupPropertyActivity.class, new Intent().putExtra("id", groupId));
        whileServerWaits(() -> controller.setup());
        // the page comes up, one step at a time, and is left before the tribe (its chat setting) arrives
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline is 15000 ms from now; past it, the loop fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (controller.get().findViewById(R.id.cb_open) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        // The page is torn down with the chat setting still pending; the test passes if neither
        // this teardown nor the settle after it throws.
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void aMemberInvitesFriendsThroughAShareApp() throws Exception {
        String admin = user("13990000604");
        String groupId = group(admin, "Hikers", "1").get("groupId").getAsString();
        String me = user("13990000605");
        api(me, "user/group/add", "groupId", groupId);
        loadMyData(1, 0);
        GroupPropertyActivity activity = property(groupId);

        tap(activity, activity.getString(R.string.invite));
        // the share dialog, not a loading one still on show
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_weixin) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_weixin).performClick();
        // ShareAction.last holds the last share built, which exposes its platform, text and link
        // to the checks.
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        assertTrue(ShareAction.last.text, ShareAction.last.text.contains("Hikers"));
        assertEquals(Constant.INVITATION_HOST, ShareAction.last.targetUrl);
    }

    @Test
    public void aMemberSetsANicknameAndMutesButCannotEditAndMayLeave() throws Exception {
        String admin = user("13990000602");
        // Read right after the admin signs up, because user() leaves the app logged in as the
        // latest user.
        String adminId = userId();
        JsonObject group = group(admin, "Walkers", "1");
        String groupId = group.get("groupId").getAsString();
        long tribeId = group.get("tribeId").getAsLong();
        String me = user("13990000603");
        api(me, "user/group/add", "groupId", groupId);
        loadMyData(1, 0);
        // the admin mutes the group on their own phone: that is their setting alone
        YWAPI.getIMKitInstance(adminId, "key").getTribeService().receiveNotAlertTribeMsg(IMStore.tribe(tribeId, null), null);
        GroupPropertyActivity activity = property(groupId);
        NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // A member sees no name row, and tapping the introduction opens no editor.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_group_name).getVisibility());
        activity.findViewById(R.id.tv_introduce).performClick();
        settle();
        assertEquals(null, activity.findViewById(R.id.ed_val));

        click(activity, R.id.ll_nickname);
        edit(activity, "Slow walker");
        assertEquals("Slow walker", text(activity, R.id.tv_nickname));
        // The nickname is stored on the server for this member in this group.
        assertEquals("Slow walker", api(me, "group/property", "groupId", groupId).getAsJsonObject().get("groupNickname").getAsString());

        CheckBox mute = (CheckBox) activity.findViewById(R.id.cb_open);
        // Unchecked although the admin muted the group: each user's mute setting is their own.
        assertFalse(mute.isChecked());
        say(adminId, tribeId, "Walk at six");
        settle();
        // One message from the admin gives one notification while the group is not muted.
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
        // Clearing the notifications here makes the count after muting start from zero.
        notices.cancelAll();
        mute.performClick();
        settle();
        say(adminId, tribeId, "Or seven");
        settle();
        assertEquals(0, shadowOf(notices).getAllNotifications().size());

        click(activity, R.id.btn_group);
        // Leaving is complete once the local group store is empty.
        waitFor(() -> new GroupModel(activity).queryLocList().isEmpty());
        assertEquals(activity.getString(R.string.group_exit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, api(me, "user/group/list").getAsJsonArray().size());
    }
}
