/*
 * Hosts a two-page ViewPager for one habit: page 0 shows its develops and page 1 its perform
 * detail, both built from the same three arguments. On first onActivityCreated it unpacks the
 * arguments, builds the pager and picks the starting page from DevelopsModel. It opens page 0 if
 * any valid develop was last executed on a day other than today, and page 1 otherwise. A static
 * field holds the live instance from onCreate to onDestroy so that other code can call
 * showPerformDetail to switch to page 1.
 */
package com.obdelix.habits.fragments.habit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.view.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HabitDetailFragment extends BaseFragment {

    /**
     * Set in onCreate and cleared in onDestroy; null while no instance is alive.
     */
    public static HabitDetailFragment mhHabitDetailFragment;

    public static final String TAG = HabitDetailFragment.class.getName();
    private View view;
    private ViewPager vp_container;
    private HabitInfoEntry entry;
    private HabitEntry habitEntry; // 习惯
    private DevelopsModel developsModel;

    /**
     * Passed unchanged to both child pages.
     */
    private String groupId;



    public static HabitDetailFragment newInstance(HabitInfoEntry entry, HabitEntry habitEntry, String groupId) {
        Bundle args = new Bundle();
        args.putSerializable("info", entry);
        args.putSerializable("entry", habitEntry);
        args.putString("groupId", groupId);
        HabitDetailFragment fragment = new HabitDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mhHabitDetailFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_habit_detail, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only initBundle sets entry, so null means setup has not run yet; a returning fragment
        // keeps its view and pager.
        if (entry == null){
            initBundle();
            initView();
            init();
        }
    }

    private void initBundle() {
        Bundle bundle = getArguments();
        entry = (HabitInfoEntry) bundle.getSerializable("info");
        habitEntry = (HabitEntry) bundle.getSerializable("entry");
        groupId = bundle.getString("groupId");
    }

    private void initView() {
        // 01.初始化ViewPager
        vp_container = (ViewPager) view.findViewById(R.id.vp_container);

        // Order fixes the page indexes: 0 is develops and 1 is perform detail, as init and
        // showPerformDetail expect.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HabitDevelopsFragment.newInstance(entry, habitEntry, groupId));
        fragments.add(HabitPerformDetailFragment.newInstance(entry, habitEntry, groupId));

        // Uses the child fragment manager, so the pages belong to this fragment.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        vp_container.setAdapter(adapter);
    }

    private void init() {

        // 01.如果今天还有习惯待培养，那么显示培养界面；否则，显示"执行记录"界面。
        if (developsModel == null) {
            developsModel = new DevelopsModel(getContext());
        }

        // For example, a develop last executed yesterday opens page 0 at once; if every develop
        // was executed today, or the list is empty, page 1 is shown.
        List<DevelopEntry> list = developsModel.getValidDevelop(habitEntry.getId());
        // The loop variable hides the entry field; only the develop entries are read here.
        for (DevelopEntry entry:list) {
            // 最后执行时间和当前时间不在同一天
            if (!DateUtils.sameDay(entry.getLastExecuteTimeLong())) {
                // 显示培养界面
                vp_container.setCurrentItem(0);
                return;
            }
        }

        // 02.显示"执行记录"界面
        vp_container.setCurrentItem(1);

    }

    /**
     * 显示执行记录界面
     */
    public void showPerformDetail() {
        // Needs initView to have run, since vp_container is set there.
        vp_container.setCurrentItem(1);
    }

    @Override
    public void onDestroy() {
        // Cleared before super so the static field no longer points at this destroyed fragment.
        mhHabitDetailFragment = null;
        super.onDestroy();
    }
}
