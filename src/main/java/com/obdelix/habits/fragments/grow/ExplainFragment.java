/*
 * Builds the growth explanation screen by inflating one text row per GrowthSystem level, each
 * naming the level and the growth value where it begins. Each row's start value is the max of the
 * band that holds the previous start, so the rows follow on from one another.
 */
package com.obdelix.habits.fragments.grow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.GrowthSystem;
import com.obdelix.habits.fragments.BaseFragment;

/**
 * 养成值说明. Explains the growth points and lists the levels with the points each starts at.
 */
public class ExplainFragment extends BaseFragment {

    /**
     * Number of levels in GrowthSystem.
     */
    private static final int LEVELS = 7;

    public static ExplainFragment newInstance() {
        Bundle args = new Bundle();
        ExplainFragment fragment = new ExplainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grow_explain, container, false);
        LinearLayout ll_levels = (LinearLayout) view.findViewById(R.id.ll_levels);
        GrowthSystem growthSystem = GrowthSystem.newInstance();
        // Each level starts where the one before ends, e.g. "Lv.2  Sprout  50".
        int start = 0;
        for (int level = 1; level <= LEVELS; level++) {
            // Inflated with ll_levels as parent but not attached, so the row takes its layout
            // params from ll_levels before addView places it.
            TextView textView = (TextView) inflater.inflate(R.layout.item_grow_explain_level, ll_levels, false);
            textView.setText("Lv." + level + "  " + growthSystem.getLevelname(level) + "  " + start);
            ll_levels.addView(textView);
            // getGrowth(start) returns the band that holds start, and its max becomes the next
            // level's start.
            start = growthSystem.getGrowth(start).getMax();
        }
        return view;
    }
}
