package com.obdelix.habits.fragments;

import android.content.Intent;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupPropertyActivity;
import com.obdelix.habits.fragments.group.GroupTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertTrue;

public class QrCodeImageFragmentTest extends GroupTestCase {

    @Test
    public void showsTheGroupsCodeAndSavesIt() throws Exception {
        String me = user("13990001001");
        String groupId = group(me, "Coders", "2").get("groupId").getAsString();
        loadMyData(1, 0);
        GroupPropertyActivity activity = launch(GroupPropertyActivity.class, new Intent().putExtra("id", groupId));
        waitFor(() -> activity.findViewById(R.id.ll_qr_code) != null);
        click(activity, R.id.ll_qr_code);
        waitFor(() -> activity.findViewById(R.id.iv_qr_code) != null);
        settle();
        activity.findViewById(R.id.iv_qr_code).performLongClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存至 "));
        assertTrue(new File(toast.substring("图片已保存至 ".length())).length() > 0);
    }
}
