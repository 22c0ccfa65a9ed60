/*
 * Drives the habit setup screen, HabitSetupActivity, under Robolectric and checks each change to a
 * habit's methods against the server's getDevelops list. The tests cover switching a method off,
 * adding one, toggling its reminder and deleting it, refusing a new habit whose only reminder is
 * off, and a method photo whose upload fails. Each test signs up a phone number of its own and
 * loads the default methods first. A habit is then made through HabitModel, or the screen is
 * launched in create mode. The model and network answer asynchronously, so every step that touches
 * them is followed by a waitFor poll on the views or on the server.
 */
package com.obdelix.habits.fragments.habit;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.HabitSetupActivity;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.view.widgets.dialog.DevelopOnlyOneDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.obdelix.habits.HabitSteps.loadDefaultDevelops;
import static com.obdelix.habits.HabitSteps.openDetails;
import static com.obdelix.habits.HabitSteps.serverGet;
import static com.obdelix.habits.HabitSteps.views;
import static com.obdelix.habits.HabitSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DevelopListFragmentTest extends HabitsTestCase {

    /** H10: the creator adds a method, switches the other off, turns its reminder off and deletes it, all on the server; the last open method can't be switched off. */
    @Test
    public void manageTheMethodsOfMyHabit() throws Exception {
        // A phone number no other test in this class signs up with, so each test starts from a
        // fresh account.
        signUp("13700001001");
        loadDefaultDevelops();
        String id = createHabit("Whistling");
        // Opens the habit's details and clicks its title bar's right button; follow then yields
        // the started activity, and the cast fails if that is not the setup screen.
        HabitSetupActivity setup = (HabitSetupActivity) follow(clickRight(openDetails(id)));
        View root = setup.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.ll_alarm) != null && root.findViewById(R.id.ll_alarm).isShown());
        root.findViewById(R.id.ll_alarm).performClick();
        // A single cb_switch means only the habit's one default method is listed.
        waitFor(() -> views(root, R.id.cb_switch).size() == 1);
        // The first method's title as the server lists it; later steps find its row and its server
        // state by this title.
        String first = title(id, 0);

        ((CheckBox) views(root, R.id.cb_switch).get(0)).setChecked(false);
        // Switching off the only open method brings up DevelopOnlyOneDialog and leaves the box
        // checked, as the next assertion shows; the dialog is then dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DevelopOnlyOneDialog);
        assertTrue(((CheckBox) views(root, R.id.cb_switch).get(0)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();

        // On the method list the right button opens the form for a new method.
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.et_develop_title) != null);
        ((EditText) root.findViewById(R.id.et_develop_title)).setText("Tune");
        ((EditText) root.findViewById(R.id.et_name)).setText("Whistle one tune");
        // Submitting the form should add a second row and store the method under its title, so
        // states(id) can look it up as "Tune".
        root.findViewById(R.id.btn_finish).performClick();
        waitFor(() -> views(root, R.id.cb_switch).size() == 2);
        assertEquals("Whistle one tune", states(id).get("Tune").get("name").getAsString());

        // With two methods open, the first may now be switched off: a toast is shown and the
        // server's state for it drops to 0.
        CheckBox firstSwitch = (CheckBox) rowOf(root, first).findViewById(R.id.cb_switch);
        firstSwitch.setChecked(false);
        assertEquals(setup.getString(R.string.switch_closed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> states(id).get(first).get("state").getAsInt() == 0);

        // Flips the reminder from whatever it is and records the result, so the check does not
        // depend on the default; is_alarm_open must then read 1 for on and 0 for off.
        CheckBox remind = (CheckBox) rowOf(root, "Tune").findViewById(R.id.cb_remind_switch);
        remind.setChecked(!remind.isChecked());
        boolean open = remind.isChecked();
        waitFor(() -> states(id).get("Tune").get("is_alarm_open").getAsInt() == (open ? 1 : 0));

        // The delete icon asks for confirmation in an AlertDialog; only after its positive button
        // do both the server and the list fall back to one method.
        rowOf(root, first).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> states(id).size() == 1 && views(root, R.id.cb_switch).size() == 1);
    }

    /** H4 rule on the way: a new habit whose only method has its reminder off is refused. */
    @Test
    public void aNewHabitWithAllRemindersClosedIsRefused() throws Exception {
        signUp("13700001002");
        loadDefaultDevelops();
        // Create mode with a name given in the intent, so no habit exists on the server yet.
        HabitSetupActivity setup = launch(HabitSetupActivity.class, new Intent()
                .putExtra("type", HabitSetupActivity.Type.HABIT_CREATE).putExtra("name", "Yodel"));
        View root = setup.getWindow().getDecorView();
        // Opens the method list of the habit being created, whose single default method's reminder
        // is then switched off.
        root.findViewById(R.id.ll_alarm).performClick();
        waitFor(() -> views(root, R.id.cb_remind_switch).size() == 1);
        ((CheckBox) views(root, R.id.cb_remind_switch).get(0)).setChecked(false);
        // The left button goes back to the summary, which is known to be on show again once
        // ll_type is visible.
        root.findViewById(R.id.ll_left).performClick();
        waitFor(() -> root.findViewById(R.id.ll_type) != null && root.findViewById(R.id.ll_type).isShown());
        // Opens the type picker; the row whose tv_name reads "Life" is clicked through the text
        // view's parent.
        root.findViewById(R.id.ll_type).performClick();
        waitFor(() -> withText(root, R.id.tv_name, "Life") != null);
        ((View) withText(root, R.id.tv_name, "Life").getParent()).performClick();
        // The right button confirms the type and returns to the summary.
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_type) != null && root.findViewById(R.id.ll_type).isShown());

        // Submits the habit: it is refused with the all-reminders-closed toast, and the empty home
        // list on the server shows nothing was created.
        root.findViewById(R.id.ll_right).performClick();
        assertEquals(setup.getString(R.string.alarm_all_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverGet("user/habit/home").getAsJsonArray().size());
    }

    /** A method's photo whose upload fails (the file is gone before it is sent) can be picked again. */
    @Test
    public void aFailedPhotoUploadCanBePickedAgain() throws Exception {
        signUp("13700001003");
        loadDefaultDevelops();
        String id = createHabit("Juggling");
        HabitSetupActivity setup = (HabitSetupActivity) follow(clickRight(openDetails(id)));
        View root = setup.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.ll_alarm) != null && root.findViewById(R.id.ll_alarm).isShown());
        root.findViewById(R.id.ll_alarm).performClick();
        waitFor(() -> views(root, R.id.cb_switch).size() == 1);
        // Opens the add-method form, whose fl_img frame takes the method's photo.
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.fl_img) != null);
        View picture = root.findViewById(R.id.fl_img);
        picture.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_album).performClick();
        // The album screen is only recorded by Robolectric, not run; its intent is kept to deliver
        // a result for it.
        Intent album = shadowOf(setup).getNextStartedActivity();
        // The album result below carries no data, so a temporary file is put into
        // LocalAlbumHelper's selection before that result is delivered.
        LocalImageEntry picked = new LocalImageEntry();
        picked.setOriginalUri(Uri.fromFile(File.createTempFile("album", ".png")).toString());
        LocalAlbumHelper.newInstance().addSelect(picked);
        shadowOf(setup).receiveResult(album, Activity.RESULT_OK, null);
        // The next started activity is the crop step; its EXTRA_OUTPUT names the file the cropped
        // photo is expected in.
        Intent crop = shadowOf(setup).getNextStartedActivity();
        File photo = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // While the server's answers wait, an empty file is made at that path, the crop result
        // arrives, and the frame stops being clickable as the upload starts; the file is then
        // deleted so the upload finds nothing to send.
        whileServerWaits(() -> {
            new FileOutputStream(photo).close();
            shadowOf(setup).receiveResult(crop, Activity.RESULT_OK, null);
            assertFalse(picture.isClickable());
            photo.delete();
        });
        // When the upload fails the frame becomes clickable again, so the photo can be picked
        // anew, and tv_img shows the failure text.
        waitFor(picture::isClickable);
        assertEquals(setup.getString(R.string.failure), ((TextView) root.findViewById(R.id.tv_img)).getText().toString());
    }

    /**
     * Clicks the right button and returns the same activity, so it can sit between openDetails and
     * follow.
     */
    private static android.app.Activity clickRight(android.app.Activity activity) {
        activity.findViewById(R.id.ll_right).performClick();
        return activity;
    }

    /** A habit of mine, created through the app's model with one default method. */
    private static String createHabit(String name) throws Exception {
        // Builds the create entry: a name, period 0 and one catalog tag parsed from JSON.
        HabitSetupEntry entry = new HabitSetupEntry();
        entry.setName(name);
        entry.setPeriod(0);
        entry.setCatalogs(Collections.singletonList(new com.google.gson.Gson().fromJson("{\"id\":\"4\",\"name\":\"Life\"}", HabitTagsEntry.class)));
        DevelopHelper helper = DevelopHelper.newInstance();
        // init runs before getCreateList is read for habitCreate, which supplies the default
        // method the habit is created with.
        helper.init();
        // A one-element array, so the anonymous callback can hand the new id back to this method.
        final String[] id = new String[1];
        HabitModel model = new HabitModel(RuntimeEnvironment.getApplication());
        model.putCallback(HabitModel.HabitCreateCallBack.class, new HabitModel.HabitCreateCallBack() {
            public void success(String habitId) {
                id[0] = habitId;
            }

            public void onFailure(String message) {
                // A refused create fails the test with the server's message instead of leaving the
                // id null.
                throw new AssertionError(message);
            }
        });
        model.habitCreate(entry, helper.getCreateList());
        // habitCreate answers through the callback, so the id is polled for.
        waitFor(() -> id[0] != null);
        com.obdelix.habits.HabitSteps.fetch(id[0]);
        return id[0];
    }

    /**
     * Reads the server's method list for the habit and returns the title at that index, in the
     * order the server gives.
     */
    private static String title(String habitId, int index) throws Exception {
        return serverGet("user/habit/getDevelops?habitIds=" + habitId).getAsJsonArray().get(index).getAsJsonObject().get("title").getAsString();
    }

    /**
     * Keys each method's JSON by its title; if two methods share a title, the later one in the
     * server's list replaces the earlier.
     */
    private static Map<String, JsonObject> states(String habitId) throws Exception {
        Map<String, JsonObject> map = new HashMap<>();
        for (JsonElement e : serverGet("user/habit/getDevelops?habitIds=" + habitId).getAsJsonArray()) {
            map.put(e.getAsJsonObject().get("title").getAsString(), e.getAsJsonObject());
        }
        return map;
    }

    /**
     * Finds the text view showing the title, then climbs parent by parent until a view that
     * contains ll_info is reached, which is taken as the method's row. If no title matches,
     * withText's result is dereferenced and fails; if no ancestor holds ll_info, the climb reaches
     * a parent that is not a View and the cast fails.
     */
    private static View rowOf(View root, String title) {
        View t = withText(root, R.id.tv_develop_title, title);
        while (t.findViewById(R.id.ll_info) == null) {
            t = (View) t.getParent();
        }
        return t;
    }
}
