package com.obdelix.habits.common;

/**
 * 通知id: a new id for every notification, so one does not replace another.
 */
public class NotificationID {

    private static int id = 0;

    public static synchronized int getID() {
        return ++id;
    }
}
