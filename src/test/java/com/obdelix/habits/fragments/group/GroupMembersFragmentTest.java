/*
 * A second user joins the admin's group and sets a nickname, then the members screen is opened
 * from the group page. The test checks the full list, a text search, and the same-habit filter
 * chosen from the dialog behind the title bar's right button. Last, a recreate while the server
 * holds its replies must bring back the search result with no progress view.
 */
package com.obdelix.habits.fragments.group;

import android.content.Intent;
import android.widget.EditText;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupPropertyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupMembersFragmentTest extends GroupTestCase {

    @Test
    public void browsesSearchesAndFiltersTheMembers() throws Exception {
        String admin = user("13990000901");
        String groupId = group(admin, "Pages", "2").get("groupId").getAsString();
        String me = user("13990000902");
        api(me, "user/habit/add", "habitId", "2");
        api(me, "user/group/add", "groupId", groupId);
        api(me, "user/group/nickname", "groupId", groupId, "textValue", "Bookworm");
        loadMyData(1, 1);
        // A controller is built here, rather than using launch(), so that the same activity can be
        // recreated later.
        ActivityController<GroupPropertyActivity> controller = Robolectric.buildActivity(GroupPropertyActivity.class, new Intent().putExtra("id", groupId)).setup();
        GroupPropertyActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.tv_members) != null);
        click(activity, R.id.tv_members);
        waitFor(() -> activity.findViewById(R.id.lv_members) != null);
        settle();
        List<String> all = texts(activity.findViewById(R.id.lv_members));
        // The joined member shows under the nickname set for this group, and the admin under their
        // listed name.
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Bookworm", "用户0901")));
        ((EditText) activity.findViewById(R.id.et_search)).setText("book");
        settle();
        List<String> found = texts(activity.findViewById(R.id.lv_members));
        assertTrue(found.contains("Bookworm"));
        assertFalse(found.contains("用户0901"));
        click(activity, R.id.ll_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_same_habit).performClick();
        settle();
        // The same-habit filter fills a separate list, rv_members, which must hold both users.
        assertTrue(texts(activity.findViewById(R.id.rv_members)).containsAll(Arrays.asList("用户0901", "Bookworm")));

        // turned sideways: the members found for "book" again, with nothing loading over them
        whileServerWaits(() -> {
            controller.recreate();
            settle();
            // With no iv_progress view, the recreated screen is not loading over the list, and the
            // found member is still shown.
            assertEquals(null, controller.get().findViewById(R.id.iv_progress));
            assertTrue(texts(controller.get().findViewById(R.id.lv_members)).contains("Bookworm"));
        });
    }
}
