package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager whose RecyclerView wraps all its rows, for use inside a scrolling parent.
 * Auto-measure (recyclerview 23.2+) measures every child.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }
}
