/*
 * Checks that the group page opens the group's QR code and that a long press saves it as an image
 * file named in a toast. It then hands that file to the app's scan screen, which must decode it,
 * finish, and start HtmlComeInActivity next.
 */
package com.obdelix.habits.fragments;

import android.content.Intent;
import android.net.Uri;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupPropertyActivity;
import com.obdelix.habits.activity.HtmlComeInActivity;
import com.obdelix.habits.activity.QRScanActivity;
import com.obdelix.habits.fragments.group.GroupTestCase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrCodeImageFragmentTest extends GroupTestCase {

    /** The code is drawn for real, logo and all; the app's own scanner reads the saved picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheGroupsCodeAndSavesIt() throws Exception {
        String me = user("13990001001");
        String groupId = group(me, "Coders", "2").get("groupId").getAsString();
        // Waits for one stored group and no habits, which matches the group just created.
        loadMyData(1, 0);
        GroupPropertyActivity activity = launch(GroupPropertyActivity.class, new Intent().putExtra("id", groupId));
        waitFor(() -> activity.findViewById(R.id.ll_qr_code) != null);
        click(activity, R.id.ll_qr_code);
        waitFor(() -> activity.findViewById(R.id.iv_qr_code) != null);
        settle();
        activity.findViewById(R.id.iv_qr_code).performLongClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存至 "));
        // The text after the fixed toast prefix is the saved file's path, so cutting at the prefix
        // length yields the File.
        File saved = new File(toast.substring("图片已保存至 ".length()));

        QRScanActivity scan = launch(QRScanActivity.class, new Intent().setData(Uri.fromFile(saved)));
        // The latest toast is the failure message, so a scan that did not finish reports why.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), scan.isFinishing());
        assertEquals(HtmlComeInActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
