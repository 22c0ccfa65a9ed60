package com.obdelix.habits.fragments.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.BackendCalls;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.managers.UserManager;
import com.obdelix.habits.managers.sharedpreferences.UserSharedPreferences;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.service.AppDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the group tests share: another user's actions over HTTP, and taps on what the screen shows. */
public abstract class GroupTestCase extends HabitsTestCase {

    /** Signs up a user (the app is then logged in as them) and returns their token. */
    protected static String user(String phone) throws Exception {
        signUp(phone);
        return BackendCalls.token();
    }

    /** A call to the backend as the user with this token; returns "result", fails on an error reply. */
    protected static JsonElement api(String token, String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8").replace("+", "%20"));
        }
        JsonObject reply = BackendCalls.api(path + query, token);
        assertEquals(reply.toString(), 1, reply.get("apistatus").getAsInt());
        return reply.get("result");
    }

    /** Creates a group as that user over HTTP; returns {groupId, tribeId}. */
    protected static JsonObject group(String token, String name, String habitIds) throws Exception {
        return api(token, "group/create", "groupName", name, "habitIds", habitIds, "groupCatalogId", "1",
                "introduction", "About " + name).getAsJsonObject();
    }

    /** Taps the view with this id on the screen. */
    protected static void click(Activity activity, int id) {
        settle();
        View v = activity.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + visibleTexts(activity));
        }
        v.performClick();
        settle();
    }

    /** Picks the item with this text in the pop-up menu on show. */
    protected static void menu(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** The logged-in user's id. */
    protected static String userId() {
        return UserSharedPreferences.newInstance(RuntimeEnvironment.getApplication()).getUserId();
    }

    /**
     * What the app loads after login (AppDataService ALL: my habits, groups, profile, ...), waiting until
     * my profile, this many groups and this many habits are stored.
     */
    protected static void loadMyData(int groups, int habits) throws Exception {
        Robolectric.buildService(AppDataService.class, new Intent().putExtra("type", AppDataService.Type.ALL))
                .create().startCommand(0, 1);
        UserManager users = new UserManager(RuntimeEnvironment.getApplication());
        waitFor(() -> users.queryUser(userId()) != null
                && new GroupModel(RuntimeEnvironment.getApplication()).queryLocList().size() == groups
                && new HabitModel(RuntimeEnvironment.getApplication()).queryAll().size() == habits);
    }

    /** Starts the Activity the given one started last and hands over its controller. */
    protected static ActivityController<? extends Activity> open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /**
     * In the photo dialog on show: "album", one picture picked there, and the crop done, as the album
     * and crop screens would answer.
     */
    protected static void pickPhoto(Activity activity) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        LocalImageEntry picked = new LocalImageEntry();
        picked.setOriginalUri(Uri.fromFile(photo(File.createTempFile("album", ".png"))).toString());
        LocalAlbumHelper.newInstance().addSelect(picked);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        photo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static File photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Another user says something in the group's chat. */
    protected static void say(String userId, long tribeId, String text) {
        YWAPI.getIMKitInstance(userId, "key").getConversationService().getTribeConversation(tribeId)
                .sendMessage(YWMessageChannel.createTextMessage(text), null);
    }

    /** The texts shown under a view, in order. */
    protected static List<String> texts(View root) {
        List<String> list = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().toString().trim().length() > 0) {
                list.add(((TextView) root).getText().toString().trim());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    list.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return list;
    }

    /** Lets layout and short animations run. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The shown view whose text is exactly this, under root. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The first shown view of this class under root. */
    protected static View find(View root, Class<? extends View> cls) {
        if (cls.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text (or the nearest clickable view holding it). */
    protected static void tap(Activity activity, String text) {
        settle();
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + visibleTexts(activity));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }
}
