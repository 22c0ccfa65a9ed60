/*
 * Horizontal scroll view whose setCenter smoothly scrolls so that the chosen child of its single
 * container sits at the middle of the screen.
 */
package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.obdelix.habits.utils.ScreenUtils;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {
    int prevIndex = 0;
    Context context;

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSmoothScrollingEnabled(true);
    }

    public void setCenter(int index) {

        ViewGroup container = (ViewGroup) getChildAt(0);
        View v = container.getChildAt(index);
        // Offset placing the child's midpoint at the screen's midpoint, e.g. left 600, width 100,
        // screen 1080 gives 600 - 540 + 50 = 110.
        int scrollX = v.getLeft() - (ScreenUtils.getScreenWidth(context) / 2) + v.getWidth() / 2;
        smoothScrollTo(scrollX, 0);
        prevIndex = index;
    }
}
