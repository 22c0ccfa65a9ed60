/*
 * Opens the About screen from the Me tab, checks its version label, then runs the update check
 * twice against the backend's store: first with the version it holds unchanged, then with a newer,
 * mandatory one. The store's version object is edited in place through reflection and put back in
 * a finally block. The mandatory dialog must hide cancel, stay open after confirm, and start a
 * view intent whose link downloads an APK.
 */
package com.obdelix.habits.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.fragments.main.MeFragmentTest;
import com.obdelix.habits.view.widgets.dialog.UpdateDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends HabitsTestCase {

    /** The version the backend stand-in offers (its seed holds the app's own, 1). */
    private static JsonObject offeredVersion() throws Exception {
        // The private field "version" is read reflectively; the cast returns the object held in
        // that field, so changes to it change what the store holds.
        Object s = backendStore();
        Field version = s.getClass().getDeclaredField("version");
        version.setAccessible(true);
        return (JsonObject) version.get(s);
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckOffersOnlyANewerOne() throws Exception {
        MainActivity main = MeFragmentTest.meTab("13650000001");
        main.findViewById(R.id.tv_about).performClick();
        AboutActivity about = (AboutActivity) follow(main);
        assertEquals(about.getString(R.string.app_name) + " V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.ll_right).performClick();
        waitFor(() -> about.getString(R.string.no_new_version).equals(ShadowToast.getTextOfLatestToast()));

        JsonObject version = offeredVersion();
        // A deep copy keeps the original values for the finally block; a plain reference would
        // carry the edits too.
        JsonObject old = version.deepCopy();
        try {
            // A versionCode of "2" is above the app's 1, so the check offers the update, and
            // versionMandatory is what hides cancel below.
            version.addProperty("versionCode", "2");
            version.addProperty("versionMandatory", true);
            about.findViewById(R.id.ll_right).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        } finally {
            // Runs even when the wait fails, putting each original key back for later tests.
            for (String key : old.keySet()) {
                version.add(key, old.get(key));
            }
        }
        // The dialog is already showing, so restoring the store first does not affect it.
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.findViewById(R.id.tv_cancel).getVisibility());
        update.findViewById(R.id.tv_enter).performClick();
        assertTrue(update.isShowing());
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constant.UPDATE_HOST, view.getDataString());
        // Fetches the link itself: it must answer 200 with the APK MIME type.
        HttpURLConnection download = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        assertEquals(200, download.getResponseCode());
        assertEquals("application/vnd.android.package-archive", download.getContentType());
    }
}
