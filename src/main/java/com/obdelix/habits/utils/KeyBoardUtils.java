/*
 * Detects the soft keyboard by listening to global layouts of the activity's decor view. On each
 * layout it compares the window's visible display frame with the view's height. The nested
 * interface is the callback that receives each change.
 */
package com.obdelix.habits.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘
 */
public class KeyBoardUtils {

    public interface OnSoftKeyBoardVisibleListener {
        void onSoftKeyBoardVisible(boolean visible);
    }

    /**
     * Reports each change of the soft keyboard's visibility: it counts as shown when it covers more
     * than a quarter of the window.
     */
    public static void addOnSoftKeyBoardVisibleListener(Activity activity, final OnSoftKeyBoardVisibleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so no callback fires until the keyboard is first seen shown. Each
            // registration keeps its own state.
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getHeight();
                // Example: a 1920px decor view with the frame bottom at 1100 leaves 820px hidden,
                // which is more than 480, so the keyboard counts as visible.
                boolean nowVisible = height - rect.bottom > height / 4;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onSoftKeyBoardVisible(visible);
                }
            }
        });
    }
}
