/*
 * Opens feedback from the Me tab. It checks that an empty send shows not_null and keeps the screen
 * open, and that the counter shows the length and turns red past the limit. A real text is then
 * sent, which closes the screen with the success toast.
 */
package com.obdelix.habits.activity;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.main.MeFragmentTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends HabitsTestCase {

    @Test
    public void feedbackFromTheMeTabIsSentAndAnEmptyOneIsNot() throws Exception {
        MainActivity main = MeFragmentTest.meTab("13640000001");
        main.findViewById(R.id.tv_feedback).performClick();
        FeedbackActivity feedback = (FeedbackActivity) follow(main);
        EditText text = (EditText) feedback.findViewById(R.id.ed_feedback);
        TextView counter = (TextView) feedback.findViewById(R.id.feedback_chg);

        feedback.findViewById(R.id.btn_enter).performClick();
        waitFor(() -> feedback.getString(R.string.not_null).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());

        // the counter turns red above 200 characters
        text.setText(new String(new char[201]).replace('\0', 'a'));
        assertEquals("201", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());

        text.setText("The reminder rings twice");
        feedback.findViewById(R.id.btn_enter).performClick();
        // Sending is asynchronous, so the test waits for the screen to finish before reading the
        // success toast.
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast());
    }
}
