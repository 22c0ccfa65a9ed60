package com.obdelix.habits.openim.custom;

import android.content.Intent;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;
import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.activity.LoginActivity;
import com.obdelix.habits.models.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class YWConnectionListenerImplTest extends HabitsTestCase {

    /** The same account logs in to the IM on another phone: this one is logged out and shows the login screen. */
    @Test
    public void aLoginElsewhereLogsOut() throws Exception {
        final UserModel model = signUp("13200000004");

        YWAPI.getIMKitInstance(model.getUserId(), "YOUR_OPENIM_APP_KEY").getLoginService()
                .login(YWLoginParam.createLoginParam(model.getUserId(), "pw"), null);
        waitFor(() -> !model.isLogin());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
