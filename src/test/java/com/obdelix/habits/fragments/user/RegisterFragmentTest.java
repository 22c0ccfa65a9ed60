/*
 * Drives the registration screen of LoginActivity under Robolectric against the test server that
 * HabitsTestCase exposes as server, with LoginScreens.type filling fields and waitFor polling for
 * asynchronous results. The first test goes through the rejections in turn (bad phone number, a
 * code the server never sent, a short password) and then a good registration, which finishes the
 * activity, starts MainActivity and stores the user id the server reports for the current token.
 * The second test registers while the activity is recreated and expects the account to be stored
 * anyway.
 */
package com.obdelix.habits.fragments.user;

import android.content.Intent;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.models.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.obdelix.habits.BackendCalls.me;
import static com.obdelix.habits.BackendCalls.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterFragmentTest extends LoginScreens {

    private static final String PHONE = "13600000011";

    @Test
    public void registerWithPhoneSmsCodeAndPasswordThenEnterTheMainTabs() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_register).performClick();
        waitFor(() -> login.findViewById(R.id.btn_register) != null);

        // a wrong phone number gets no code
        type(login, R.id.et_mobile, "1360000001");
        // The number typed above has ten digits, one fewer than PHONE, and no code is recorded for
        // it on the server, so the screen refuses it before sending anything.
        login.findViewById(R.id.btn_code).performClick();
        assertEquals(login.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCode("1360000001"));

        type(login, R.id.et_mobile, PHONE);
        login.findViewById(R.id.btn_code).performClick();
        // Sending a code is asynchronous, so the wait lasts until the server holds a code and the
        // button is disabled and shows the has_sended text.
        waitFor(() -> server.smsCode(PHONE) != null && !login.findViewById(R.id.btn_code).isEnabled()
                && ((android.widget.TextView) login.findViewById(R.id.btn_code)).getText().toString()
                .startsWith(login.getString(R.string.has_sended)));
        // The next line builds a code that differs from this one by adding one, wrapping at 10000
        // and padding to four digits, e.g. 0419 gives 0420 and 9999 gives 0000; parseInt needs the
        // code to be all digits.
        String code = server.smsCode(PHONE);

        // a code the server did not send
        type(login, R.id.et_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_register).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong verification code"));
        assertFalse(new UserModel(login).isLogin());

        // a short password
        type(login, R.id.et_code, code);
        type(login, R.id.et_password, "ab12");
        login.findViewById(R.id.btn_register).performClick();
        // ab12 has four characters, and the password_short toast is asserted with no wait, so this
        // rejection comes before any server reply.
        assertEquals(login.getString(R.string.password_short), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_register).performClick();
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored user id must equal the one the server returns for the stored token.
        assertEquals(new UserModel(login).getUserId(), me(token()).get("userId").getAsString());
    }

    @Test
    public void aRegistrationAnsweredAfterTheScreenTurnedKeepsTheAccount() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.tv_register).performClick();
        waitFor(() -> login.findViewById(R.id.btn_register) != null);
        type(login, R.id.et_mobile, "13600000012");
        login.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.smsCode("13600000012") != null);
        type(login, R.id.et_code, server.smsCode("13600000012"));
        type(login, R.id.et_password, PASSWORD);

        // The click and controller.recreate() run together inside whileServerWaits, so the request
        // comes from an activity instance that recreate then replaces, while login still refers to
        // that first instance.
        whileServerWaits(() -> {
            login.findViewById(R.id.btn_register).performClick();
            controller.recreate();
        });
        // Success is read from the stored user state rather than from the screen, because the
        // activity that sent the request is no longer the current one.
        waitFor(() -> new UserModel(login).isLogin());
        assertEquals(new UserModel(login).getUserId(), me(token()).get("userId").getAsString());
    }
}
