package com.obdelix.habits.application;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.obdelix.habits.openim.Helper.InitHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口: starts the IM and keeps the open activities, one per class name.
 */
public class HabitApplication extends Application {

    private static HabitApplication application;

    /**
     * The database connection the managers share (managers/BaseManager).
     */
    public static SQLiteDatabase db;

    /**
     * false while an activity of the app is in the foreground.
     */
    public static boolean isRunInBackground;

    private static final Map<String, Activity> activities = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        InitHelper.initYWSDK(this);
    }

    public static HabitApplication getApplication() {
        return application;
    }

    public static void addActivity(Activity activity) {
        activities.put(activity.getClass().getName(), activity);
    }

    public static void removeActivity(Activity activity) {
        String name = activity.getClass().getName();
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
    }

    /**
     * Finishes the open activity of this class name.
     */
    public static void finishSingle(String className) {
        Activity activity = activities.remove(className);
        if (activity != null) {
            activity.finish();
        }
    }

    public static void finishAllSingle() {
        List<Activity> list = new ArrayList<>(activities.values());
        activities.clear();
        for (Activity activity : list) {
            activity.finish();
        }
    }
}
