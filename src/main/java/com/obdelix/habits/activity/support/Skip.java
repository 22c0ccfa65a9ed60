package com.obdelix.habits.activity.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obdelix.habits.activity.DynamicPrivacyActivity;
import com.obdelix.habits.activity.ImageActivity;
import com.obdelix.habits.activity.MainActivity;
import com.obdelix.habits.activity.UserInfoActivity;

/**
 * 页面跳转. Starts the screens that are opened from several places.
 */
public class Skip {

    private static Skip skip;

    public static Skip getInstance() {
        if (skip == null) {
            skip = new Skip();
        }
        return skip;
    }

    /**
     * Another user's profile.
     */
    public void userInfo(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("id", userId);
        startActivity(context, intent);
    }

    /**
     * Full-screen viewer of the given image urls, opened at position.
     */
    public void showImage(Context context, String[] urls, int position) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("val", urls);
        intent.putExtra("position", position);
        startActivity(context, intent);
    }

    /**
     * The main tabs. A calling activity is finished, since it has done its job.
     */
    public void main(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Picks who can see a post; the result comes back to request 100 as "privacycode".
     */
    public void privacy(Activity activity, int privacy) {
        Intent intent = new Intent(activity, DynamicPrivacyActivity.class);
        intent.putExtra("INTENT_TO_P", privacy);
        activity.startActivityForResult(intent, 100);
    }

    private void startActivity(Context context, Intent intent) {
        // A context that is not an activity needs a new task to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
