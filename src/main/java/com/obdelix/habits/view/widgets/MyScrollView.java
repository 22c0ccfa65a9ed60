package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that calls its listener when it is scrolled down to the bottom (load more). A null
 * listener switches this off.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollchangedDown {
        void onScrollChanged();
    }

    private OnScrollchangedDown onScrollchangedDown;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollchangedDown(OnScrollchangedDown onScrollchangedDown) {
        this.onScrollchangedDown = onScrollchangedDown;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollchangedDown == null || getChildCount() == 0 || t <= oldt) {
            return;
        }
        View child = getChildAt(0);
        // Fires once when the bottom edge is reached while scrolling down.
        int bottom = child.getMeasuredHeight() - getHeight();
        if (t >= bottom && oldt < bottom) {
            onScrollchangedDown.onScrollChanged();
        }
    }
}
