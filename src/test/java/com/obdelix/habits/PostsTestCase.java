package com.obdelix.habits;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.service.AlarmService;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.view.widgets.BadgeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Posts need a user who follows a habit; the backend's state is read through its own API. */
public abstract class PostsTestCase extends HabitsTestCase {

    /** Registers and logs in, then runs the AppDataService (ALL) that the app starts after a login. */
    protected static void login(String phone) throws Exception {
        signUp(phone);
        Intent load = new Intent(RuntimeEnvironment.getApplication(), AppDataService.class)
                .putExtra("type", AppDataService.Type.ALL);
        Robolectric.buildService(AppDataService.class, load).create().startCommand(0, 1);
        // done when the develops, fetched after my habits, have restarted the reminders
        waitFor(() -> new UserModel(RuntimeEnvironment.getApplication()).queryMe() != null && alarmServiceStarted());
    }

    private static boolean alarmServiceStarted() {
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (AlarmService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new habit of the user's own (the backend keeps every test's posts, so each test posts to a
     * habit of its own), loaded as the app loads it: home, then the develops.
     */
    protected static String newHabit(String name) throws Exception {
        String develops = URLEncoder.encode("[{\"title\":\"Do\",\"name\":\"Do it\",\"state\":1,"
                + "\"remind_time\":\"07:00\",\"is_alarm_open\":0,\"is_vibration\":0}]", "UTF-8");
        String habitId = api(token(), "habit/create", "name=" + name + "&habitDevelops=" + develops).getAsString();
        load(habitId);
        return habitId;
    }

    /** Joins a habit as the join flow does: add, then home and the develops. */
    protected static void join(String habitId) throws Exception {
        final String[] result = new String[1];
        HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());
        model.putCallback(HabitModel.AddCallBack.class, new HabitModel.AddCallBack() {
            public void success() { result[0] = "ok"; }
            public void onFailure(String message) { result[0] = message; }
        });
        model.add(habitId);
        waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
        load(habitId);
    }

    private static void load(String habitId) throws Exception {
        final String[] result = new String[1];
        final DevelopsModel develops = new DevelopsModel(RuntimeEnvironment.getApplication());
        develops.putCallback(DevelopsModel.GetDevelopsCallBack.class, new DevelopsModel.GetDevelopsCallBack() {
            public void success(List<DevelopEntry> list) { result[0] = "ok"; }
            public void onFailure(String message) { result[0] = message; }
        });
        HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());
        model.putCallback(HabitModel.HomeCallBack.class, new HabitModel.HomeCallBack() {
            public void success() { develops.getDevelops(habitId); }
            public void onFailure(String message) { result[0] = message; }
        });
        model.home();
        waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** The post with this text on the habit's feed, as the server holds it. */
    protected static JsonObject serverPost(String habitId, String text) throws Exception {
        for (JsonElement post : api(token(), "user/activity/activities", "habitId=" + habitId).getAsJsonArray()) {
            if (text.equals(post.getAsJsonObject().get("text").getAsString())) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    /** The logged-in user's token, for acting as that user later. */
    protected static String token() {
        return BackendCalls.token();
    }

    /** Calls the backend as the user with this token; returns the "result" of its reply. */
    protected static JsonElement api(String token, String route, String query) throws Exception {
        JsonObject reply = BackendCalls.api(route + "?" + query, token);
        assertEquals(reply.toString(), 1, reply.get("apistatus").getAsInt());
        return reply.get("result");
    }

    /** The habit's detail screen, then "more" slides up the posts. */
    protected static MyHabitDetailsActivity openPosts(String habitId) throws Exception {
        Intent intent = new Intent().putExtra("entry", new HabitModel(RuntimeEnvironment.getApplication()).getHabit(habitId));
        MyHabitDetailsActivity details = launch(MyHabitDetailsActivity.class, intent);
        waitFor(() -> details.findViewById(R.id.ll_more_page) != null);
        details.findViewById(R.id.ll_more_page).performClick();
        waitFor(() -> details.findViewById(R.id.rv_container) != null);
        return details;
    }

    /** The post texts on show, top first. */
    protected static List<String> posts(Activity activity) {
        List<String> posts = new ArrayList<>();
        for (String text : visibleTexts(activity)) {
            if (text.startsWith("post ")) {
                posts.add(text);
            }
        }
        return posts;
    }

    /**
     * The album path of the send screen: the add cell, "album", and LocalAlbumActivity hands back
     * this many new images through LocalAlbumHelper. Returns how many the album was allowed to pick.
     */
    protected static int pickPhotos(Activity send, int count) throws Exception {
        RecyclerView photos = (RecyclerView) send.findViewById(R.id.rv_photos);
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_album).performClick();
        Intent album = shadowOf(send).getNextStartedActivityForResult().intent;
        LocalAlbumHelper.newInstance().removeSelect();
        for (int i = 0; i < count; i++) {
            File image = File.createTempFile("album", ".png");
            FileOutputStream out = new FileOutputStream(image);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            LocalImageEntry entry = new LocalImageEntry();
            entry.setOriginalUri(image.getPath());
            LocalAlbumHelper.newInstance().addSelect(entry);
        }
        shadowOf(send).receiveResult(album, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return album.getIntExtra("val", 1);
    }

    /** Waits until the screen shows this text; tells what it shows if it never does. */
    protected static void waitForText(Activity activity, String text) throws Exception {
        try {
            waitFor(() -> viewWithText(activity, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + visibleTexts(activity));
        }
    }

    /** The card (list item) that shows this text. */
    protected static View card(Activity activity, String text) {
        View view = viewWithText(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The counts of the badges on show under view. */
    protected static List<String> badges(View view) {
        List<String> shown = new ArrayList<>();
        if (view instanceof BadgeView && view.getVisibility() == View.VISIBLE && view.isShown()) {
            shown.add(((BadgeView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.addAll(badges(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown;
    }

    /** The first view under root whose text is this. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View viewWithText(Activity activity, String text) {
        return viewWithText(activity.getWindow().getDecorView(), text);
    }
}
