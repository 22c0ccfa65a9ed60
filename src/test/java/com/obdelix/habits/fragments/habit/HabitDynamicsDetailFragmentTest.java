/*
 * Checks the posts list on a habit's details screen against the server: paging through the Latest
 * and Popular tabs, a post that shows while it sends and vanishes when sending fails, and liking,
 * commenting, replying and deleting. Posts are either added straight through the API or sent
 * through HabitDynamicSendActivity. In the second case the started DynamicService is run by hand,
 * after the photo may have been deleted. offline swaps RequestHelper's static Retrofit for one
 * that reaches no server and restores it afterwards. readToEnd keeps scrolling until the adapter
 * holds a given count. Each check waits on the list's text, a card's views or the server's copy of
 * a post.
 */
package com.obdelix.habits.fragments.habit;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;

import com.obdelix.habits.PostsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.service.DynamicService;
import com.obdelix.habits.activity.HabitDynamicSendActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.view.adapter.HabitDynamicAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.SendDynamicEntry;
import com.obdelix.habits.network.core.RequestHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every card of a page is laid out. */
@Config(qualifiers = "w400dp-h4000dp")
public class HabitDynamicsDetailFragmentTest extends PostsTestCase {

    /** Posts a text and a photo through the send screen; the photo is gone before it uploads if lost. */
    private static void send(String habitId, String text, boolean lost) throws Exception {
        // Opens the send screen for the habit, types the text, picks one photo and sends.
        HabitDynamicSendActivity send = launch(HabitDynamicSendActivity.class, new Intent().putExtra("id", habitId));
        ((EditText) send.findViewById(R.id.et_val)).setText(text);
        pickPhotos(send, 1);
        send.findViewById(R.id.ll_right).performClick();
        if (lost) {
            // Every service start recorded so far that carries a SendDynamicEntry has its first
            // local image deleted, not only this send's; those of earlier sends go too.
            for (Intent start : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                SendDynamicEntry entry = (SendDynamicEntry) start.getSerializableExtra("entry");
                if (entry != null) {
                    new File(entry.getLocImg().get(0)).delete();
                }
            }
        }
        // Robolectric only records started services, so DynamicService is run here, after any
        // deletion, and its upload meets the missing file.
        runStartedService(DynamicService.class);
        // the "sending" broadcast arrives and the list is drawn; the upload takes more trips to the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the steps with the phone offline: the requests that the app makes meanwhile reach no server. */
    private static void offline(Steps steps) throws Exception {
        // The static field is reached by reflection and set with a null target; the previous
        // Retrofit is kept first.
        Field retrofit = RequestHelper.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Retrofit online = RequestHelper.getRetrofit();
        // A Retrofit with a base URL no server answers on, so every request made during the steps
        // fails.
        retrofit.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create()).build());
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing step does not leave the app offline for the
            // remaining steps.
            retrofit.set(null, online);
        }
    }

    /** The user swipes the list on show on to its end until it holds this many posts. */
    private static void readToEnd(MyHabitDetailsActivity details, int count) throws Exception {
        // Each poll scrolls the inner RecyclerView 2000 pixels to reach its end and load the next
        // page; the count must be hit exactly, or the wait never succeeds.
        UltimateRecyclerView list = (UltimateRecyclerView) details.findViewById(R.id.rv_container);
        waitFor(() -> {
            list.mRecyclerView.scrollBy(0, 2000);
            return ((HabitDynamicAdapter) list.getAdapter()).getAdapterItemCount() == count;
        });
    }

    /** A phone's screen: a page of posts is more than it shows, so the next one loads as the list is read on. */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void browsesLatestAndHotWithPaging() throws Exception {
        login("13810000021");
        String habit = newHabit("Pages");
        String token = token();
        // Seven posts, "post 1" to "post 7", more than the five the screen loads per page.
        for (int i = 1; i <= 7; i++) {
            api(token, "user/activity/add", "habitId=" + habit + "&content=post%20" + i);
        }
        // The fifth entry of the server's list is liked so it ranks first under Popular; the test
        // expects that to be "post 3".
        String third = api(token, "user/activity/activities", "habitId=" + habit + "&activityId=").getAsJsonArray()
                .get(4).getAsJsonObject().get("activityId").getAsString();
        api(token, "user/activity/approval", "activityId=" + third + "&isMyLike=1");

        // The screen is started with the habit's entry as HabitModel returns it locally.
        Intent intent = new Intent().putExtra("entry", new HabitModel(RuntimeEnvironment.getApplication()).getHabit(habit));
        MyHabitDetailsActivity details = launch(MyHabitDetailsActivity.class, intent);
        waitFor(() -> details.findViewById(R.id.ll_more_page) != null);
        // Popular is on show before either tab's first page is in
        whileServerWaits(() -> {
            details.findViewById(R.id.ll_more_page).performClick();
            waitFor(() -> details.findViewById(R.id.tl_tab) != null);
            ((TabLayout) details.findViewById(R.id.tl_tab)).getTabAt(1).select();
        });
        // the most liked and commented first; five a page, read on to the end
        waitFor(() -> posts(details).indexOf("post 3") == 0);
        readToEnd(details, 7);

        // Latest has its own next page
        ((TabLayout) details.findViewById(R.id.tl_tab)).getTabAt(0).select();
        // Latest, newest first, keeps its own page count and likewise needs a second page to reach
        // seven.
        waitFor(() -> posts(details).indexOf("post 7") == 0);
        readToEnd(details, 7);
    }

    @Test
    public void aPostShowsWhileSendingAndGoesIfItFails() throws Exception {
        login("13810000022");
        String habit = newHabit("Sends");
        MyHabitDetailsActivity details = openPosts(habit);
        // The empty-view icon shows because the habit has no posts yet.
        waitFor(() -> details.findViewById(R.id.iv_empty_view).getVisibility() == View.VISIBLE);

        // still on its way
        whileServerWaits(() -> {
            // Held back by the server, the post already shows as the only item; opening its
            // comments only brings the busy toast, since the server has not confirmed it.
            send(habit, "post sent", false);
            assertEquals("[post sent]", posts(details).toString());
            card(details, "post sent").findViewById(R.id.ll_comments).performClick();
            assertEquals(details.getString(R.string.service_is_busy), ShadowToast.getTextOfLatestToast());
        });

        // Once the server lists the post, opening its comments shows the comment input bar.
        waitFor(() -> serverPost(habit, "post sent") != null);
        waitFor(() -> true);
        card(details, "post sent").findViewById(R.id.ll_comments).performClick();
        assertEquals(View.VISIBLE, ((View) details.findViewById(R.id.et_comments).getParent()).getVisibility());

        // its photo is gone before the upload: it may show for a moment, and then goes
        send(habit, "post lost", true);
        waitFor(() -> posts(details).size() == 1);
        assertEquals("[post sent]", posts(details).toString());
        assertNull(serverPost(habit, "post lost"));

        // offline, its upload is never signed: it goes too
        offline(() -> send(habit, "post offline", false));
        waitFor(() -> posts(details).size() == 1);
        assertEquals("[post sent]", posts(details).toString());

        // Popular was loaded before any post: it shows none
        ((TabLayout) details.findViewById(R.id.tl_tab)).getTabAt(1).select();
        // Advances the main looper by 50 ms so the tab switch's work runs before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Popular was loaded before any post was added, so it shows none and its empty view is on
        // show.
        assertEquals("[]", posts(details).toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_empty_view).getVisibility());
    }

    @Test
    public void likesCommentsRepliesAndDeletes() throws Exception {
        // A second account, named Bee through the API, supplies the comment that is later replied
        // to.
        signUp("13810000023");
        String bee = token();
        api(bee, "user/nickName", "textValue=Bee");
        login("13810000024");
        // The logged-in user's own nickname as stored by the app, used to match the lines the app
        // writes for this user's comments.
        String ann = new UserModel(RuntimeEnvironment.getApplication()).queryMe().getNickName();
        String habit = newHabit("Chat");
        String id = api(token(), "user/activity/add", "habitId=" + habit + "&content=post%20talk")
                .getAsJsonObject().get("id").getAsString();
        // Bee comments first, so the post starts with one comment.
        api(bee, "user/activity/addComment", "activityId=" + id + "&text=Hi");
        MyHabitDetailsActivity details = openPosts(habit);
        waitFor(() -> posts(details).contains("post talk"));

        CheckBox like = (CheckBox) card(details, "post talk").findViewById(R.id.cb_like);
        // Each click on ll_like toggles the like: checked with a count of "1" and numLike 1 on the
        // server, then unchecked with "0" and numLike 0.
        card(details, "post talk").findViewById(R.id.ll_like).performClick();
        waitFor(() -> like.isChecked() && "1".equals(like.getText().toString()));
        assertEquals(1, serverPost(habit, "post talk").get("numLike").getAsInt());
        card(details, "post talk").findViewById(R.id.ll_like).performClick();
        waitFor(() -> !like.isChecked() && "0".equals(like.getText().toString()));
        assertEquals(0, serverPost(habit, "post talk").get("numLike").getAsInt());

        EditText input = (EditText) details.findViewById(R.id.et_comments);
        // Opening the post's comments targets the input at this post; the new comment shows as the
        // nickname and text joined by a full-width colon.
        card(details, "post talk").findViewById(R.id.ll_comments).performClick();
        input.setText("Nice");
        details.findViewById(R.id.btn_comments_send).performClick();
        waitFor(() -> viewWithText(details, ann + "：Nice") != null);

        // Tapping Bee's comment turns the next comment into a reply: the hint names Bee, and the
        // line shows the replier, a fixed marker, Bee and the text.
        viewWithText(details, "Bee：Hi").performClick();
        assertEquals("回复Bee", input.getHint().toString());
        input.setText("Thanks");
        details.findViewById(R.id.btn_comments_send).performClick();
        waitFor(() -> viewWithText(details, ann + "回复了Bee：Thanks") != null);

        // A long click on one's own comment asks for confirmation; deleting it takes the count
        // from 3 to 2.
        viewWithText(details, ann + "：Nice").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> serverPost(habit, "post talk").get("numComments").getAsInt() == 2);
        // The remaining comments keep their order, Bee's "Hi" then the reply "Thanks", whose "to"
        // names Bee; the card's counter also reads 2.
        JsonArray comments = serverPost(habit, "post talk").getAsJsonArray("comments");
        assertEquals("Hi", comments.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("Thanks", comments.get(1).getAsJsonObject().get("text").getAsString());
        assertEquals("Bee", comments.get(1).getAsJsonObject().getAsJsonObject("to").get("nickname").getAsString());
        assertEquals("2", ((TextView) card(details, "post talk").findViewById(R.id.tv_comments)).getText().toString());
    }
}
