package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager whose RecyclerView wraps all its rows, for use inside a scrolling parent.
 * Auto-measure (recyclerview 23.2+) measures every child.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}
