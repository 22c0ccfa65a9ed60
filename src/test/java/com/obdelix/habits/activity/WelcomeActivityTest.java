/*
 * Tests the launch screen's routing. With no stored login, WelcomeActivity starts LoginActivity.
 * With a stored token, it starts MainActivity and passes on the "tag" extra. In both cases it
 * finishes itself.
 */
package com.obdelix.habits.activity;

import android.content.Intent;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.fragments.main.HabitGroupFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends HabitsTestCase {

    @Test
    public void withNobodyLoggedInItMovesOnToLogin() {
        // No sign-up runs first, so no token is stored.
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));

        // The next activity is read at once, so the routing must happen during launch.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withAStoredTokenItMovesOnToMainForwardingTheTag() throws Exception {
        // Signing up stores the token that the second route depends on.
        signUp("13800000001");

        WelcomeActivity welcome = launch(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("tag", HabitGroupFragment.TAG));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HabitGroupFragment.TAG, next.getStringExtra("tag"));
        assertTrue(welcome.isFinishing());
    }
}
