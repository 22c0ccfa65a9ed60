/*
 * Tests QR code scanning by drawing a real QR image into a PNG file and handing its Uri to
 * QRScanActivity. A code that holds a group invitation link makes the scanner finish and start
 * HtmlComeInActivity, which joins the group and is checked on the server's group list. A code
 * without an invitation shows a refusal toast and starts nothing.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.fragments.group.GroupTestCase;
import com.obdelix.habits.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRScanActivityTest extends GroupTestCase {

    /** A picture of the QR code of this text, as a file the scanner is handed. */
    private static Uri picture(String text) throws Exception {
        // Each call writes a new temporary file, so the two tests never share an image.
        File file = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The code is drawn at 400×400 on a white background, and PNG quality 100 keeps it
            // lossless so that the scanner can decode it.
            ImageUtils.createQRImage(text, 400, 400, Color.WHITE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void scanningAGroupsCodeJoinsTheGroup() throws Exception {
        String other = user("13990000501");
        String groupId = group(other, "Night owls", "1").get("groupId").getAsString();
        String invitation = api(other, "friend/createInvitation", "groupId", groupId, "supervise", "0").getAsString();
        String me = user("13990000502");

        // The invitation code returned by the server takes the place of the "**" in the host
        // pattern, which gives the link the scanner must recognise.
        QRScanActivity scan = launch(QRScanActivity.class, new Intent().setData(picture(Constant.HABIT_HOST.replace("**", invitation))));
        // The latest toast serves as the failure message, so that a refused scan shows why.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), scan.isFinishing());
        HtmlComeInActivity link = (HtmlComeInActivity) follow(scan);
        // The link screen closes itself once the join request has finished.
        waitFor(() -> link.isFinishing());
        assertEquals("Night owls", api(me, "user/group/list").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aCodeWithoutAnInvitationIsRefused() throws Exception {
        user("13990000503");
        QRScanActivity scan = launch(QRScanActivity.class, new Intent().setData(picture("http://example.org/menu")));
        assertEquals(scan.getString(R.string.ui_qr_no_invitation), ShadowToast.getTextOfLatestToast());
        // A refused code leaves no started activity behind.
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
    }
}
