/*
 * Tests how MyCallBack routes replies to onSuccess, onFailure and onError, using Recorder to log
 * each branch as a string. Replies come either from real requests to the test server or from
 * Retrofit Responses passed straight to onResponse. Further tests show that an error message
 * follows the device locale, that an unknown token clears the login and the stored habits,
 * finishes the open activity and starts LoginActivity, and that a timeout reply received in the
 * background logs out without starting any screen.
 */
package com.obdelix.habits.network.core;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.FeedbackActivity;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.managers.HabitManager;
import com.obdelix.habits.managers.UserManager;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.network.DevelopService;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCallBackTest extends HabitsTestCase {

    /** Which branch a reply took. */
    private static class Recorder extends MyCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onSuccess(JsonElement result) {
            // Only the size of the result array is logged, which is enough to tell the replies
            // apart here.
            calls.add("success " + result.getAsJsonArray().size());
        }

        @Override
        protected void onFailure(String message) {
            calls.add("failure " + message);
        }

        @Override
        protected void onError(int statusCode) {
            calls.add("error " + statusCode);
        }
    }

    @Test
    public void aResultGoesToOnSuccessAndHttpCodesToOnErrorOrOnFailure() throws Exception {
        final Recorder recorder = new Recorder();
        // A real fetch of the defaults, whose three entries give success 3.
        RequestHelper.create(DevelopService.class).defaultDevelops().enqueue(recorder);
        waitFor(() -> recorder.calls.size() == 1);

        for (int code : new int[]{400, 401, 404, 500, 600, 601}) {
            // Each code is passed as an error Response with a plain-text body, and the second
            // argument is null.
            recorder.onResponse(Response.<JsonObject>error(code, ResponseBody.create(MediaType.parse("text/plain"), "x")), null);
        }
        String failure = "failure " + RuntimeEnvironment.getApplication().getString(R.string.network_failure);
        // 400 and 601 go to onFailure with the network_failure text, while 401, 404, 500 and 600
        // reach onError with their code.
        assertEquals("[success 3, " + failure + ", error 401, error 404, error 500, error 600, " + failure + "]",
                recorder.calls.toString());
    }

    @Test
    public void anErrorReplyIsGivenInTheDevicesLanguageAndKeepsTheLogin() throws Exception {
        UserModel model = signUp("13300000002");
        // The default locale is saved here and restored in finally, so later tests keep their own
        // locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // Only the end of the message is checked, because it has a prefix before the colon;
            // the text after the colon follows the default locale.
            assertTrue(login(model, "13300000002").endsWith(":手机号或密码错误"));
            Locale.setDefault(Locale.US);
            assertTrue(login(model, "13300000002").endsWith(":Wrong phone number or password"));
        } finally {
            Locale.setDefault(locale);
        }
        // The failed logins leave the session from signUp in place.
        assertTrue(model.isLogin());
    }

    @Test
    public void anUnknownTokenLogsOutAndOpensTheLoginScreen() throws Exception {
        signUp("13300000003");
        UserManager user = new UserManager(RuntimeEnvironment.getApplication());
        HabitManager habits = new HabitManager(RuntimeEnvironment.getApplication());
        // A stored habit and a token the server does not know set up the logout.
        habits.insert(new HabitEntry("h1"));
        user.updateToken("expired");

        FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("Nice app");
        feedback.findViewById(R.id.btn_enter).performClick();
        // Submitting feedback sends a request with the unknown token, and an emptied token shows
        // that the logout happened.
        waitFor(() -> user.getToken().isEmpty());

        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":Please log in again"));
        // The logout deleted the stored habit.
        assertNull(habits.queryById("h1"));
        assertTrue(feedback.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // LoginActivity is started from the application with FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when an activity is started from a context that is not an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anUnknownTokenWithNoImSessionStillLogsOut() throws Exception {
        // There is no signUp here, only a stored token, and the unknown-token logout still
        // finishes the screen and opens login.
        UserManager user = new UserManager(RuntimeEnvironment.getApplication());
        user.updateToken("expired");

        FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("Nice app");
        feedback.findViewById(R.id.btn_enter).performClick();
        waitFor(() -> user.getToken().isEmpty());

        assertTrue(feedback.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTimeoutCodeInTheBackgroundLogsOutWithoutOpeningAScreen() throws Exception {
        signUp("13300000004");
        // The activity is created, started, resumed and then paused.
        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().pause();
        try {
            Recorder recorder = new Recorder();
            JsonObject reply = JsonParser.parseString(
                    "{\"apistatus\":0,\"error\":\"请求超时\",\"error_en\":\"Timed out\",\"error_code\":\"2-3\"}").getAsJsonObject();
            // The reply has apistatus 0, an error_code and an English error_en, and onFailure
            // receives the English text.
            recorder.onResponse(Response.success(reply), null);
            waitFor(() -> !new UserModel(RuntimeEnvironment.getApplication()).isLogin());

            assertEquals("[failure Timed out]", recorder.calls.toString());
            assertTrue(feedback.get().isFinishing());
            // No activity is started, even though the paused activity is finished and the login is
            // cleared.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // isRunInBackground is static, so it is set back to false for the tests that follow.
            HabitApplication.isRunInBackground = false;
        }
    }

    private static String login(UserModel model, String phone) throws Exception {
        // A one-element array carries the callback's result back: ok from onSuccess, or the
        // message from onFailure.
        final String[] message = new String[1];
        model.putCallback(UserModel.LoginCallBack.class, new UserModel.LoginCallBack() {
            @Override
            public void onSuccess() {
                message[0] = "ok";
            }

            @Override
            public void onFailure(String msg) {
                message[0] = msg;
            }
        });
        // The assertions expect the server to refuse abc999 as a wrong password for this phone.
        model.login(phone, "abc999");
        waitFor(() -> message[0] != null);
        return message[0];
    }
}
