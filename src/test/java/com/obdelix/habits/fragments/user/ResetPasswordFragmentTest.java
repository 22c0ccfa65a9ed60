/*
 * Registers an account through a backend call, then uses the forgotten-password screen of
 * LoginActivity to get an SMS code. It is refused with a wrong code, resets the password with the
 * right one, and shows on the login screen that only the new password logs in.
 */
package com.obdelix.habits.fragments.user;

import android.content.Intent;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.obdelix.habits.BackendCalls.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ResetPasswordFragmentTest extends LoginScreens {

    private static final String PHONE = "13600000021";

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() throws Exception {
        register(PHONE, PASSWORD);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forgot).performClick();
        waitFor(() -> login.findViewById(R.id.btn_reset_password) != null);

        type(login, R.id.et_mobile, PHONE);
        login.findViewById(R.id.btn_code).performClick();
        waitFor(() -> server.smsCode(PHONE) != null);
        String code = server.smsCode(PHONE);

        // a code the server did not send
        type(login, R.id.et_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        // This password stays in the field, so the retry below with the right code resets the
        // account to new456.
        type(login, R.id.et_password, "new456");
        login.findViewById(R.id.btn_reset_password).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong verification code"));

        type(login, R.id.et_code, code);
        login.findViewById(R.id.btn_reset_password).performClick();
        // Both conditions are awaited: the success toast, and btn_login, which shows that the
        // screen has gone back to login.
        waitFor(() -> login.getString(R.string.reset_password_success).equals(ShadowToast.getTextOfLatestToast())
                && login.findViewById(R.id.btn_login) != null);

        // back on the login screen: the old password no longer works, the new one does
        type(login, R.id.et_name, PHONE);
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The old PASSWORD gets the server's error message before the new one is tried.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong phone number or password"));
        type(login, R.id.et_password, "new456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
