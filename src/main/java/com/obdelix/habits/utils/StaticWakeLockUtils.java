/*
 * Holds one process-wide wake lock, created on the first lockOn. lockOn acquires it only if it is
 * not held and lockOff releases it only if it is held, so repeated calls of either have no extra
 * effect.
 */
package com.obdelix.habits.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * 闹钟唤醒锁: wakes the screen and keeps it on until lockOff.
 */
public class StaticWakeLockUtils {

    private static PowerManager.WakeLock wakeLock;

    public static void lockOn(Context context) {
        if (wakeLock == null) {
            // The application context is used because the lock is kept in a static field.
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "habits:alarm");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static void lockOff(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
