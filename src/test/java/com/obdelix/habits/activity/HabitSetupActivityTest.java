/*
 * Drives the habit settings screen through its create, edit and delete flows against the test
 * server. Each setting row opens an editing panel in the same window; ll_right confirms that panel
 * and returns to the row list, and on the row list itself submits the new habit. The tests
 * therefore click a row, wait for the panel's widgets, confirm, and wait for the row to be shown
 * again before the next step. Results are checked on screen and by reading the user's habits,
 * settings and methods back from the server.
 */
package com.obdelix.habits.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.group.GroupTestCase;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.view.adapter.HabitCatalogsAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.obdelix.habits.HabitSteps.join;
import static com.obdelix.habits.HabitSteps.loadDefaultDevelops;
import static com.obdelix.habits.HabitSteps.openDetails;
import static com.obdelix.habits.HabitSteps.serverGet;
import static com.obdelix.habits.HabitSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HabitSetupActivityTest extends GroupTestCase {

    /** H4: the search's name, a catalog, working days and a motto make a habit on the server with the default methods. */
    @Test
    public void createAHabit() throws Exception {
        signUp("13700000401");
        // The default methods are loaded first because the created habit is expected to end up
        // with one method, checked at the end.
        loadDefaultDevelops();
        HabitSetupActivity activity = launch(HabitSetupActivity.class, new Intent()
                .putExtra("type", HabitSetupActivity.Type.HABIT_CREATE).putExtra("name", "Juggling"));
        View root = activity.getWindow().getDecorView();
        assertEquals("Juggling", ((TextView) root.findViewById(R.id.tv_name)).getText().toString());

        root.findViewById(R.id.ll_type).performClick();
        // Catalogs come from the server, so the test waits for the Sport entry before clicking its
        // row, which is the label's parent view.
        waitFor(() -> withText(root, R.id.tv_name, "Sport") != null);
        ((View) withText(root, R.id.tv_name, "Sport").getParent()).performClick();
        root.findViewById(R.id.ll_right).performClick();
        // Confirming a catalog returns to the row list; ll_period being shown again marks that the
        // panel has closed.
        waitFor(() -> root.findViewById(R.id.ll_period) != null && root.findViewById(R.id.ll_period).isShown());
        assertEquals("Sport", ((TextView) root.findViewById(R.id.tv_type)).getText().toString());

        root.findViewById(R.id.ll_period).performClick();
        waitFor(() -> root.findViewById(R.id.rb_workingday) != null);
        root.findViewById(R.id.rb_workingday).performClick();
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_motto) != null && root.findViewById(R.id.ll_motto).isShown());

        root.findViewById(R.id.ll_motto).performClick();
        waitFor(() -> root.findViewById(R.id.ed_val) != null);
        ((EditText) root.findViewById(R.id.ed_val)).setText("Three balls");
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_motto) != null && root.findViewById(R.id.ll_motto).isShown());
        assertEquals("Three balls", ((TextView) root.findViewById(R.id.tv_motto)).getText().toString());

        root.findViewById(R.id.ll_right).performClick();
        // Waiting on either finishing or any toast lets a refused save end the wait too, so the
        // next assertion reports the wrong toast instead of timing out.
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.finish), ShadowToast.getTextOfLatestToast());
        JsonObject habit = serverGet("user/habit/home").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Juggling", habit.get("name").getAsString());
        JsonObject setup = serverGet("user/habit/editView?habitId=" + habit.get("id").getAsString()).getAsJsonObject();
        // The working-days choice is stored as period 1; the edit test below expects the same
        // value.
        assertEquals(1, setup.get("period").getAsInt());
        assertEquals("Three balls", setup.get("motto").getAsString());
        assertEquals("Sport", setup.getAsJsonArray("catalogs").get(0).getAsJsonObject().get("name").getAsString());
        // The server holds one method for the new habit, coming from the defaults loaded at the
        // start.
        assertEquals(1, serverGet("user/habit/getDevelops?habitIds=" + habit.get("id").getAsString()).getAsJsonArray().size());
    }

    /** H4 rules: a habit needs a name, then a catalog; nothing reaches the server before. */
    @Test
    public void aHabitWithoutNameOrCatalogIsRefused() throws Exception {
        signUp("13700000402");
        loadDefaultDevelops();
        HabitSetupActivity activity = launch(HabitSetupActivity.class, new Intent()
                .putExtra("type", HabitSetupActivity.Type.HABIT_CREATE));
        View root = activity.getWindow().getDecorView();
        // A save with no name must be refused at once: the toast is read straight after the click,
        // with no waiting.
        root.findViewById(R.id.ll_right).performClick();
        assertEquals(activity.getString(R.string.no_habitname), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.ll_name).performClick();
        waitFor(() -> root.findViewById(R.id.ed_val) != null);
        // An empty name field is refused the same way while its panel is open.
        root.findViewById(R.id.ll_right).performClick();
        assertEquals(activity.getString(R.string.no_habitname), ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(R.id.ed_val)).setText("Knitting");
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_name) != null && root.findViewById(R.id.ll_name).isShown());
        assertEquals("Knitting", ((TextView) root.findViewById(R.id.tv_name)).getText().toString());

        root.findViewById(R.id.ll_right).performClick();
        // With a name but no catalog the save is refused with its own message, the screen stays
        // open and the server still holds no habit.
        assertEquals(activity.getString(R.string.catalogs_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, serverGet("user/habit/home").getAsJsonArray().size());
    }

    /** H4: a catalog list longer than a page brings its next page when scrolled to the end. */
    @Test
    public void theCatalogListLoadsItsNextPageAtTheEnd() throws Exception {
        signUp("13700000403");
        loadDefaultDevelops();
        // The backend store's catalog list is reached by reflection and extended in place, so the
        // server has more entries to page through than its seed.
        Field field = backendStore().getClass().getDeclaredField("habitCatalogs");
        field.setAccessible(true);
        JsonArray catalogs = (JsonArray) field.get(backendStore());
        int seeded = catalogs.size();
        try {
            // The shared list is changed only while holding the store's monitor, here and in the
            // clean-up.
            synchronized (backendStore()) {
                // Ids continue from the seeded count up to 24, so the list totals 24 whatever the
                // seed held; with 6 seeded, ids 7 to 24 are added, and with 24 or more nothing is.
                for (int i = seeded + 1; i <= 24; i++) {
                    catalogs.add(JsonParser.parseString("{\"id\":\"" + i + "\",\"name\":\"Catalog " + i + "\"}"));
                }
            }
            HabitSetupActivity activity = launch(HabitSetupActivity.class, new Intent()
                    .putExtra("type", HabitSetupActivity.Type.HABIT_CREATE).putExtra("name", "Juggling"));
            View root = activity.getWindow().getDecorView();
            root.findViewById(R.id.ll_type).performClick();
            waitFor(() -> withText(root, R.id.tv_name, "Sport") != null);
            UltimateRecyclerView list = (UltimateRecyclerView) root.findViewById(R.id.rv_tags);
            // Each poll scrolls further down; reaching the end asks for the next page, and the
            // wait ends once the adapter holds all 24.
            waitFor(() -> {
                list.mRecyclerView.scrollBy(0, 2000);
                return ((HabitCatalogsAdapter) list.getAdapter()).getAdapterItemCount() == 24;
            });
        } finally {
            // Added entries are removed from the end of the seed in the finally block, so later
            // tests see the original catalogs even when this one fails.
            synchronized (backendStore()) {
                while (catalogs.size() > seeded) {
                    catalogs.remove(seeded);
                }
            }
        }
    }

    /** H9: a joined habit's motto and period are changed on the server from its settings. */
    @Test
    public void editAHabitsMottoAndPeriod() throws Exception {
        signUp("13700000901");
        // Habit 2 is joined and its details opened through shared steps; the settings are reached
        // from the details' ll_right button, and follow picks up the screen that click started.
        join("2");
        MyHabitDetailsActivity details = openDetails("2");
        details.findViewById(R.id.ll_right).performClick();
        HabitSetupActivity activity = (HabitSetupActivity) follow(details);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.ll_motto) != null && root.findViewById(R.id.ll_motto).isShown());
        // The motto and the everyday period shown first are the joined habit's starting values.
        assertEquals("Twenty pages a day", ((TextView) root.findViewById(R.id.tv_motto)).getText().toString());
        assertEquals(activity.getString(R.string.everyday), ((TextView) root.findViewById(R.id.tv_period)).getText().toString());

        root.findViewById(R.id.ll_motto).performClick();
        waitFor(() -> root.findViewById(R.id.ed_val) != null);
        ((EditText) root.findViewById(R.id.ed_val)).setText("Forty pages a day");
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_motto) != null && root.findViewById(R.id.ll_motto).isShown());
        assertEquals("Forty pages a day", ((TextView) root.findViewById(R.id.tv_motto)).getText().toString());

        root.findViewById(R.id.ll_period).performClick();
        waitFor(() -> root.findViewById(R.id.rb_workingday) != null);
        root.findViewById(R.id.rb_workingday).performClick();
        root.findViewById(R.id.ll_right).performClick();
        waitFor(() -> root.findViewById(R.id.ll_period) != null && root.findViewById(R.id.ll_period).isShown());
        assertEquals(activity.getString(R.string.workingday), ((TextView) root.findViewById(R.id.tv_period)).getText().toString());

        // The server copy is read after both edits with no submit pressed, so each panel's confirm
        // must have saved on its own.
        JsonObject setup = serverGet("user/habit/editView?habitId=2").getAsJsonObject();
        assertEquals("Forty pages a day", setup.get("motto").getAsString());
        assertEquals(1, setup.get("period").getAsInt());

        // a new cover image from the album: the habit's card on the first tab keeps the motto
        String cover = new HabitModel(activity).getHabit("2").getPhotoLib().get(0).getImage();
        root.findViewById(R.id.ll_image).performClick();
        pickPhoto(activity);
        waitFor(() -> !new HabitModel(activity).getHabit("2").getPhotoLib().get(0).getImage().equals(cover));
        MainActivity main = launch(MainActivity.class, new Intent());
        // A fresh main screen must still show the edited motto after the cover changed.
        waitFor(() -> visibleTexts(main).contains("Forty pages a day"));
    }

    /** H12: "Delete" in the confirm dialog removes the habit on the server and closes the settings. */
    @Test
    public void deleteAHabit() throws Exception {
        signUp("13700001201");
        join("5");
        MyHabitDetailsActivity details = openDetails("5");
        details.findViewById(R.id.ll_right).performClick();
        HabitSetupActivity activity = (HabitSetupActivity) follow(details);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.btn_delete) != null && root.findViewById(R.id.btn_delete).isShown());
        root.findViewById(R.id.btn_delete).performClick();
        // In this confirm dialog the tv_cancel view carries the delete text, so clicking it
        // confirms the deletion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_delete_habit_do),
                ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Deleting closes the settings screen, after which the user's habit list on the server is
        // empty.
        waitFor(activity::isFinishing);
        assertEquals(0, serverGet("user/habit/home").getAsJsonArray().size());
    }
}
