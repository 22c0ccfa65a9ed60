/*
 * Returns the current display width in pixels from the context's display metrics.
 */
package com.obdelix.habits.utils;

import android.content.Context;

/**
 * 屏幕工具
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
