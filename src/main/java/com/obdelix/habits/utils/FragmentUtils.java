/*
 * Adds a fragment under a tag into a container view in one transaction. The transaction is
 * committed with commit(), so it runs later rather than at once.
 */
package com.obdelix.habits.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment 工具
 */
public class FragmentUtils {

    public static void addFragment(FragmentManager manager, int containerId, Fragment fragment, String tag) {
        manager.beginTransaction().add(containerId, fragment, tag).commit();
    }
}
