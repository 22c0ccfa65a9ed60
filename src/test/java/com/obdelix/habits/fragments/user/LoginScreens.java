package com.obdelix.habits.fragments.user;

import android.app.Activity;
import android.widget.EditText;

import com.obdelix.habits.HabitsTestCase;

/** Tests that start at the login screen. */
abstract class LoginScreens extends HabitsTestCase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
