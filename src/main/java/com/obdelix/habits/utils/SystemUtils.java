/*
 * Gathers small Android helpers: short toasts, colour lookup, top padding for a translucent status
 * bar, a bounded random int, app version and device info, a locale check and a one-button message
 * dialog. Version info is read from the package manager through HabitApplication's application
 * context, so it needs no activity.
 */
package com.obdelix.habits.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.obdelix.habits.R;
import com.obdelix.habits.application.HabitApplication;

import java.util.Locale;
import java.util.Random;

/**
 * 系统工具
 */
public class SystemUtils {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static int getColor(int colorRes, Context context) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 沉浸式状态栏: from KitKat on the status bar is translucent, so the view's top padding grows
     * by its height.
     */
    public static void initSatatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The height is added to the existing top padding, so calling this twice on one view
            // adds it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name. getIdentifier returns 0 when
        // the name is not found, and the height is then reported as 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * A random int from min to max, both included.
     */
    public static int random(int min, int max) {
        // nextInt's bound is exclusive, hence the + 1: random(1, 3) draws 0..2 and returns 1..3.
        // When max is below min the bound is not positive and nextInt throws.
        return min + new Random().nextInt(max - min + 1);
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty name, or a code of 0 below, stands for a package that could not be found.
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = HabitApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isChinese() {
        // Only the language code is compared, so both zh_CN and zh_TW count.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static void showMsgDialog(Context context, String title, String msg) {
        // A null listener on the positive button just dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.enter, null).show();
    }
}
