package com.obdelix.habits.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdelix.habits.models.entry.HabitTagsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages a fixed list of fragments. When tags are set, page i takes the name of tag i as its title
 * (TabLayout.setupWithViewPager reads it).
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<HabitTagsEntry> tags;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        this(fm, new ArrayList<Fragment>());
    }

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Does not notify; the caller calls notifyDataSetChanged.
     */
    public void addItem(Fragment fragment) {
        fragments.add(fragment);
    }

    public void setList(List<HabitTagsEntry> tags) {
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tags != null && position < tags.size()) {
            return tags.get(position).getName();
        }
        return super.getPageTitle(position);
    }
}
