/*
 * Converts between dp and pixels using the display density, rounding the result to the nearest
 * int.
 */
package com.obdelix.habits.utils;

import android.content.Context;

/**
 * dp 与 px 转换
 */
public class DipPxTransformUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values: 3dp at density 1.5 gives 4.5 + 0.5,
        // so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
