package com.obdelix.habits.openim.Helper;

import android.app.Application;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.models.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginSampleHelperTest extends HabitsTestCase {

    /** The IM login the app waits on, and a log-out in a later start of the program, which has only the IM's auto-login. */
    @Test
    public void loginAndLogoutInALaterStartReachTheAppsCallbacks() throws Exception {
        UserModel model = signUp("13200000001");
        assertEquals(model.getUserId(), LoginSampleHelper.getInstance().getIMKit().getIMCore().getUserId());

        Application app = RuntimeEnvironment.getApplication();
        forgetProcessState();
        app.onCreate();

        final String[] result = new String[1];
        UserModel later = new UserModel(app);
        later.putCallback(UserModel.LogOutCallBack.class, new UserModel.LogOutCallBack() {
            @Override
            public void onSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String msg) {
                result[0] = msg;
            }
        });
        later.logOut();
        waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
        assertFalse(new UserModel(app).isLogin());
    }
}
