package com.obdelix.habits;

import android.app.Activity;
import android.content.Intent;

import com.obdelix.habits.activity.WelcomeActivity;

import org.junit.Test;

/**
 * The README's start command: starts the launcher Activity in the host, follows the screens it
 * opens, and prints what the last one shows.
 */
public class StartApp extends HabitsTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        for (Activity next = follow(screen); next != null; next = follow(next)) {
            screen = next;
        }
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
