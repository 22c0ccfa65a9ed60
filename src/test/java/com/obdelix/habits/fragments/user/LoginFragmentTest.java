/*
 * Drives LoginActivity against the server and the IM login: phone-and-password login, a login
 * answered after the screen was recreated, refused passwords, and the three social sign-in
 * buttons. A login counts as done when the screen finishes, MainActivity is started, the stored
 * user id matches the server's and the IM core holds the same id. A refused login must leave the
 * screen open, start nothing and store no login.
 */
package com.obdelix.habits.fragments.user;

import android.content.Intent;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.obdelix.habits.BackendCalls.me;
import static com.obdelix.habits.BackendCalls.register;
import static com.obdelix.habits.BackendCalls.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFragmentTest extends LoginScreens {

    @Test
    public void phoneAndPasswordLogInToTheServerAndTheImAndOpenTheMainTabs() throws Exception {
        // The account is registered through the backend first, so the screen only logs in.
        register("13600000001", PASSWORD);
        LoginActivity login = launch(LoginActivity.class, new Intent());

        type(login, R.id.et_name, "13600000001");
        type(login, R.id.et_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String userId = new UserModel(login).getUserId();
        assertEquals(userId, me(token()).get("userId").getAsString());
        // The IM core must be logged in as the same user as the app and the server.
        assertEquals(userId, LoginSampleHelper.getInstance().getIMKit().getIMCore().getUserId());
    }

    @Test
    public void aLoginAnsweredAfterTheScreenTurnedKeepsTheAccount() throws Exception {
        register("13600000003", PASSWORD);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity login = controller.get();
        type(login, R.id.et_name, "13600000003");
        type(login, R.id.et_password, PASSWORD);

        // With the server's answer held back, the login is clicked and the activity recreated; the
        // answer arriving afterwards must still store the account.
        whileServerWaits(() -> {
            login.findViewById(R.id.btn_login).performClick();
            controller.recreate();
        });
        waitFor(() -> new UserModel(login).isLogin());
        assertEquals(new UserModel(login).getUserId(), me(token()).get("userId").getAsString());
    }

    @Test
    public void aWrongOrMalformedPasswordIsRefusedAndTheScreenStays() throws Exception {
        register("13600000002", PASSWORD);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_name, "13600000002");

        // too short: refused before any request
        type(login, R.id.et_password, "ab1");
        // Too short a password is refused on the spot with password_error, so no wait is needed.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());

        // well-formed but not the account's: the server's reason is shown
        type(login, R.id.et_password, "wrong123");
        login.findViewById(R.id.btn_login).performClick();
        // The server's refusal is shown as a toast; String.valueOf keeps the poll from failing on
        // a null toast text.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong phone number or password"));

        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new UserModel(login).isLogin());
    }

    @Test
    public void qqWeiboAndWechatSignInThroughTheirPlatformsAndOpenTheMainTabs() throws Exception {
        // Parallel arrays: button i signs in through the platform whose name must start the new
        // account's nickname.
        int[] buttons = {R.id.iv_qq_login, R.id.iv_sina_login, R.id.iv_weixin_login};
        String[] platforms = {"qq", "weibo", "weixin"};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh login screen for each platform.
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
            LoginActivity login = controller.get();

            login.findViewById(buttons[i]).performClick();
            waitFor(login::isFinishing);

            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(me(token()).get("nickName").getAsString().startsWith(platforms[i]));
            // The screen is torn down and UserModel.exit is called before the next platform's
            // pass.
            controller.pause().stop().destroy();
            new UserModel(RuntimeEnvironment.getApplication()).exit();
        }
    }
}
