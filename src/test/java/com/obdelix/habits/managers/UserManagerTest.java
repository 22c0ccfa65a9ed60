/*
 * Tests UserManager. A user profile row round-trips every column and is replaced by user id. After
 * a signup, the stored login (user id, phone, password, token) is kept apart from the profile
 * fetched by userInfo, and exit clears both.
 */
package com.obdelix.habits.managers;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.dao.UserEntryDao;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.utils.PasswordUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserManagerTest extends HabitsTestCase {

    private final UserManager manager = new UserManager(RuntimeEnvironment.getApplication());

    @Test
    public void storesEveryColumnOfAUser() throws Exception {
        UserEntry user = Columns.fill(new UserEntry(), UserEntryDao.class, 1);
        manager.updateUser(user);
        Columns.assertSameColumns(UserEntryDao.class, user, manager.queryUser(user.getUserId()));

        UserEntry changed = Columns.fill(new UserEntry(), UserEntryDao.class, 2);
        changed.setUserId(user.getUserId());
        manager.updateUser(changed);
        Columns.assertSameColumns(UserEntryDao.class, changed, manager.queryUser(user.getUserId()));

        manager.deleteUser(user.getUserId());
        assertNull(manager.queryUser(user.getUserId()));
    }

    @Test
    public void keepsTheLoginApartFromTheProfileAndExitWipesBoth() throws Exception {
        final UserModel model = signUp("13300000001");
        // A one-element array lets the anonymous callback hand the profile back to the test.
        final UserEntry[] me = new UserEntry[1];
        model.putCallback(UserModel.UserInfoCallBack.class, new UserModel.UserInfoCallBack() {
            @Override
            public void onSuccess(UserEntry userEntry) {
                me[0] = userEntry;
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        model.userInfo(null, null);
        waitFor(() -> me[0] != null);

        assertEquals("用户0001", model.queryMe().getNickName());
        assertEquals(me[0].getUserId(), manager.getUserId());
        assertEquals("13300000001", manager.getTelephone());
        // The password is stored in its PasswordUtils encrypted form, not as typed.
        assertEquals(PasswordUtils.getInstance().encryption(PASSWORD), manager.getPassword());
        assertTrue(manager.getToken().length() > 0);

        model.exit();
        assertNull(model.queryMe());
        assertFalse(model.isLogin());
        // After exit the telephone reads as an empty string, not null, and the profile row is
        // gone.
        assertEquals("", manager.getTelephone());
        assertNull(manager.queryUser(me[0].getUserId()));
    }
}
