/*
 * Exercises the Me tab of MainActivity against the server: editing the nickname, sex, single
 * status and birthday, uploading an avatar that is picked from the album and cropped, and logging
 * out. meTab signs up, runs the app data service with Type.ALL, waits for the stored profile,
 * launches MainActivity and switches to Me; it is public so other test classes can start from the
 * same screen. Each edit is checked twice: on screen, and in the profile the server returns from
 * me(token).
 */
package com.obdelix.habits.fragments.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.EditActivity;
import com.obdelix.habits.fragments.EditFragment;
import com.obdelix.habits.activity.LocalAlbumActivity;
import com.obdelix.habits.activity.LocalAlbumActivityTest;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.service.AppDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import static com.obdelix.habits.BackendCalls.api;
import static com.obdelix.habits.BackendCalls.me;
import static com.obdelix.habits.BackendCalls.startDataService;
import static com.obdelix.habits.BackendCalls.token;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeFragmentTest extends HabitsTestCase {

    /** Logged in as after the login screen (its data service run), on the Me tab. */
    public static MainActivity meTab(String phone) throws Exception {
        signUp(phone);
        startDataService(AppDataService.Type.ALL);
        // The data service stores the user's profile locally; the main screen is launched only
        // once it is there.
        waitFor(() -> new UserModel(RuntimeEnvironment.getApplication()).queryMe() != null);
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.ll_me).performClick();
        waitFor(() -> true);
        return main;
    }

    /**
     * Reads a view's text; the cast fails if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editNicknameSexSingleAndBirthdayOnTheMeTab() throws Exception {
        MainActivity main = meTab("13610000001");
        String token = token();
        // The shown nickname must already match the server's.
        assertEquals(me(token).get("nickName").getAsString(), text(main, R.id.tv_name));

        main.findViewById(R.id.ll_name).performClick();
        // turned while open: still one edit form
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        // After the edit screen is recreated, exactly one EditFragment must be held; a restored
        // fragment plus a freshly added one would give two.
        assertEquals(1, edit.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EditFragment).count());
        ((EditText) edit.findViewById(R.id.ed_val)).setText("Sunny");
        // Saving finishes the edit screen; the Me tab then shows the new name, and the server
        // holds it.
        edit.findViewById(R.id.ll_right).performClick();
        waitFor(edit::isFinishing);
        waitFor(() -> "Sunny".equals(text(main, R.id.tv_name)));
        assertEquals("Sunny", me(token).get("nickName").getAsString());

        main.findViewById(R.id.ll_sex).performClick();
        // Choosing woman in the dialog updates the tab, and the server then stores sex as 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_woman).performClick();
        waitFor(() -> main.getString(R.string.sex_woman).equals(text(main, R.id.tv_sex)));
        assertEquals(2, me(token).get("sex").getAsInt());

        main.findViewById(R.id.ll_bachelordom).performClick();
        // Answering yes updates the tab and sets isSingle on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        waitFor(() -> main.getString(R.string.yes).equals(text(main, R.id.tv_bachelordom)));
        assertTrue(me(token).get("isSingle").getAsBoolean());

        // a birthday in the future is refused
        main.findViewById(R.id.ll_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date on 1 January of next year; DatePicker months count from 0.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.getString(R.string.time_error).equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.ll_birthday).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, as months count from 0, so the tab shows 05. The server keeps the
        // birthday in seconds, hence the times 1000, and reading it back gives month 4, day 20.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990年05月20日".equals(text(main, R.id.tv_birthday)));
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(me(token).get("birthday").getAsLong() * 1000);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(4, birthday.get(Calendar.MONTH));
        assertEquals(20, birthday.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void anAvatarPickedFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        LocalAlbumActivityTest.photosOnThePhone();
        MainActivity main = meTab("13610000003");
        main.findViewById(R.id.fl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_album).performClick();
        Intent albumIntent = shadowOf(main).getNextStartedActivity();
        // The album screen is built from the intent the Me tab started, its first photo is
        // selected and confirmed, and the Me tab is then sent RESULT_OK without data.
        Activity album = Robolectric.buildActivity(LocalAlbumActivity.class, albumIntent).setup().get();
        LocalAlbumActivityTest.select(album, 0);
        album.findViewById(R.id.ll_right).performClick();
        shadowOf(main).receiveResult(albumIntent, Activity.RESULT_OK, null);

        // the phone's crop screen writes the square picture where it is asked to
        Intent crop = shadowOf(main).getNextStartedActivity();
        // The avatar is cropped through the phone's crop action on the selected photo's
        // media-store URI.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/11", crop.getDataString());
        // Three known bytes written at the output path the crop intent asks for, so the upload can
        // be compared byte for byte.
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 42};
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(cropped);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);

        String token = token();
        // Waits until the server has an avatar and the tab hides tv_avatar.
        waitFor(() -> me(token).has("avatar") && main.findViewById(R.id.tv_avatar).getVisibility() == View.GONE);
        // Fetches the stored image from the image host and expects the same three bytes back.
        URLConnection image = new URL(Constant.IMAGE_HOST + me(token).get("avatar").getAsString()).openConnection();
        byte[] stored = new byte[3];
        assertEquals(3, image.getInputStream().read(stored));
        assertArrayEquals(cropped, stored);
    }

    @Test
    public void logOutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        MainActivity main = meTab("13610000002");
        String token = token();

        // Exit asks for confirmation; its positive button finishes the main screen.
        main.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);

        Intent next = shadowOf(main).getNextStartedActivity();
        // The login screen is started in a new task, and the app no longer holds a login or a
        // stored profile.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(new UserModel(main).isLogin());
        assertEquals(null, new UserModel(main).queryMe());
        // Polls until the server answers the old token with that error code.
        waitFor(() -> api("user/userInfo", token).toString().contains("\"error_code\":\"2-10\""));
    }
}
