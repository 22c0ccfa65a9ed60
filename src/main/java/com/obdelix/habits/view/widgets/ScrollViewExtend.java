/*
 * Passes each scroll position change, after the base ScrollView has handled it, to one optional
 * listener together with this view; setting a listener replaces the earlier one, and null stops
 * the calls.
 */
package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll offset change to a listener.
 */
public class ScrollViewExtend extends ScrollView {

    /**
     * x and y are the new scroll offsets in pixels, oldx and oldy the previous ones.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;

    public ScrollViewExtend(Context context) {
        super(context);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
