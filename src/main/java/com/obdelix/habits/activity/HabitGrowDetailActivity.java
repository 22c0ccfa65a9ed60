/*
 * Shows a habit's growth details as two vertically swiped pages: a level page built from the
 * "score" and "habitname" intent extras, followed by an explanation page.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.grow.ExplainFragment;
import com.obdelix.habits.fragments.grow.LevelFragment;
import com.obdelix.habits.view.adapter.MyFragmentPagerAdapter;
import com.obdelix.habits.view.widgets.VerticalViewPager;

import java.util.ArrayList;

public class HabitGrowDetailActivity extends BaseActivity{
    private VerticalViewPager mViewPager;
    /**
     * The score stays a string as read from the intent and is passed on unparsed.
     */
    private String mScore;
    private String mHabitName;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initbundle();
        initView();
    }

    private void initbundle(){
        mScore = getIntent().getStringExtra("score");
        mHabitName = getIntent().getStringExtra("habitname");
    }

    private void initView(){
        setContentView(R.layout.activity_grow_detail);
        // Page order follows insertion order: the level page first, then the explanation.
        fragments.add(LevelFragment.newInstance(mScore, mHabitName));
        fragments.add(ExplainFragment.newInstance());
        mViewPager = (VerticalViewPager) findViewById(R.id.vp_grow_detail);
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
    }
}
