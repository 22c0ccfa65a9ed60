/*
 * Lists a habit's develop methods and lets the user open, create, delete, toggle and set reminders
 * for them. The HabitSetupEntry comes from the arguments, and editing controls are wired only when
 * it has no id or the user is its creator. Adapter events become requests on a lazily created
 * DevelopsModel; each handler registers a matching callback with putCallback before it sends the
 * request. Success callbacks flag the change and rebuild DevelopHelper's shared lists. Failure
 * callbacks toast the message and redraw the affected row. Editing and creation open
 * DevelopUpdateFragment over the activity content on the back stack.
 */
package com.obdelix.habits.fragments.habit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.DevelopDefaultEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.DevelopAdapter;
import com.obdelix.habits.view.animator.DevelopItemAnimator;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;

public class DevelopListFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = DevelopListFragment.class.getName();

    /**
     * The entry is stored only when non-null. The "list" value is stored under its own key.
     */
    public static DevelopListFragment newInstance(HabitSetupEntry entry, int list) {
        Bundle args = new Bundle();
        if (entry != null) {
            args.putSerializable("entry", entry);
        }
        args.putInt("list", list);
        DevelopListFragment fragment = new DevelopListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private HabitSetupEntry entry;
    private View view;
    private UltimateRecyclerView rv_develops;
    private DevelopAdapter adapter;
    private DevelopHelper developHelper;
    private DevelopsModel developsModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept, so returning from the back stack reuses the same hierarchy
        // and the state it holds.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_develop_list, container, false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the fragment comes back from the back stack, onActivityCreated runs again but the
        // fields are kept. The null check makes initActionBar and init run once, so listeners and
        // the item decoration are not added twice.
        if (entry == null) {
            entry = (HabitSetupEntry) getArguments().getSerializable("entry");
            initActionBar();
            init();
        }
    }

    private void initActionBar() {

        view.findViewById(R.id.ll_left).setOnClickListener(this);
        // For an entry with no id or one the user created, the right-side icon is hidden and a
        // "create" text button that calls newDevelop takes its place.
        if (entry.getId() == null || entry.isCreator()) {

            LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
            ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
            TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(R.string.develop_methods_and_remind);
            iv_right.setVisibility(View.GONE);
            tv_right.setText(R.string.create);
            tv_right.setVisibility(View.VISIBLE);

            ll_right.setVisibility(View.VISIBLE);
            ll_right.setOnClickListener(this);
        }

        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void init() {
        developHelper = DevelopHelper.newInstance();
        rv_develops = (UltimateRecyclerView) view.findViewById(R.id.rv_develops);
        rv_develops.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DevelopAdapter(getContext(), entry);
        // Item clicks and deletes follow the same rule as the create button. State toggles and
        // alarm switches are wired for every entry.
        if (entry.getId() == null || entry.isCreator()) {
            adapter.setOnClickListener(new OnItemClickListener());
            adapter.setOnDevelopDeleteListener(new MyOnDevelopDeleteListener());
        }
        adapter.setOnDevelopStateUpdateListener(new MyOnDevelopStateUpdateListener());
        adapter.setOnAlarmSwitchListener(new MyOnAlarmSwitchListener());
        rv_develops.setAdapter(adapter);
        // A transparent 8 dp divider acts only as spacing between cards.
        rv_develops.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .color(Color.TRANSPARENT)
                        .size(DipPxTransformUtil.dip2px(getContext(), 8))
                        .build());

        rv_develops.setItemAnimator(new DevelopItemAnimator());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is redrawn only when DevelopHelper reports a change, which avoids a full rebind
        // on every resume.
        if (developHelper.isDevelopListFragmentChanger()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_left:
                getFragmentManager().popBackStack();
                break;

            case R.id.ll_right:
                newDevelop();
                break;
        }
    }

    private void newDevelop() {
        if (developsModel == null) {
            developsModel = new DevelopsModel(getContext());
        }
        List<DevelopDefaultEntry> defaultList = developsModel.getDefaultDevelops();

        // A random default template fills in the new develop. The habit id is copied into it
        // before the update screen opens.
        int index = SystemUtils.random(0, defaultList.size() - 1);
        DevelopDefaultEntry defaultEntry = defaultList.get(index);
        DevelopEntry developEntry = DevelopEntry.newInstance(defaultEntry);
        developEntry.setHabitId(entry.getId());
        iniFragment(DevelopUpdateFragment.newInstance(developEntry), DevelopUpdateFragment.TAG);
    }

    private void iniFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // The four fades cover enter, exit, pop-enter and pop-exit, so going back with
        // popBackStack fades as well.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Replacing android.R.id.content swaps out the whole content area, not a container inside
        // this layout. The back-stack entry lets ll_left's popBackStack return here.
        fragmentTransaction.replace(android.R.id.content, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    private class OnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The adapter keeps each row's DevelopEntry as the clicked view's tag.
            DevelopEntry entry = (DevelopEntry) view.getTag();
            iniFragment(DevelopUpdateFragment.newInstance(entry), DevelopUpdateFragment.TAG);

        }
    }

    private class MyOnDevelopDeleteListener implements DevelopAdapter.OnDevelopDeleteListener {
        @Override
        public void developDelete(DevelopEntry entry) {
            if (developsModel == null) {
                developsModel = new DevelopsModel(getContext());
            }
            // The callback is registered before setDevelops runs, so it is in place when the
            // result arrives. The two-argument setDevelops is the delete form; stateUpdate sends a
            // third argument, the state.
            developsModel.putCallback(DevelopsModel.SetDevelopsCallBack.class, new MyOnDeleteDevelopCallBack(entry));
            developsModel.setDevelops(DevelopListFragment.this.entry.getId(), entry.getId());
        }
    }

    private class MyOnDevelopStateUpdateListener implements DevelopAdapter.OnDevelopStateUpdateListener {

        @Override
        public void stateUpdate(DevelopEntry entry) {
            // With no habit id, no request is sent; the setup screen is only flagged through
            // DevelopHelper.
            if (DevelopListFragment.this.entry.getId() != null) {
                if (developsModel == null) {
                    developsModel = new DevelopsModel(getContext());
                }
                developsModel.putCallback(DevelopsModel.SetDevelopsCallBack.class, new MyOnDevelopStateUpdateCallBack(entry));
                developsModel.setDevelops(DevelopListFragment.this.entry.getId(), entry.getId(), entry.getState());
            } else {
                developHelper.toHabitSetupFragmentChanger();
            }

        }
    }

    private class MyOnAlarmSwitchListener implements DevelopAdapter.OnAlarmSwitchListener {

        @Override
        public void alarmSwtch(DevelopEntry entry) {

            // An empty reminder time is filled with the current time as HH:mm, for example 08:30.
            // The row is redrawn before the request goes out.
            if (StringUtils.getLength(entry.getRemindTime()) <= 0) {
                entry.setRemindTime(DateUtils.getTime("HH:mm"));
                int position = adapter.indexOf(entry);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            }

            if (developsModel == null) {
                developsModel = new DevelopsModel(getContext());
            }

            developsModel.putCallback(DevelopsModel.SetRemindTimeCallBack.class, new MySetRemindTimeCallBack(entry));
            developsModel.setRemindTime(DevelopListFragment.this.entry.getId(), entry);
        }
    }

    private class MyOnDeleteDevelopCallBack implements DevelopsModel.SetDevelopsCallBack {
        DevelopEntry entry;

        public MyOnDeleteDevelopCallBack(DevelopEntry entry) {
            this.entry = entry;
        }

        @Override
        public void success() {
            // Both changer flags are set, and DevelopHelper's valid list and sort orders are
            // rebuilt for the other screens.
            loaded();
            developHelper.toHabitDevelopsFragmentChanger();
            developHelper.toHabitSetupFragmentChanger();
            developHelper.initValidDevelopList();
            developHelper.initSort();
            developHelper.initSortValidDevelop();
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(), message);
            // The toast always shows, but the list is restored only while the fragment is visible.
            // The full habit list is reloaded and the entry re-inserted at its index, so the row
            // comes back.
            if (isVisible()) {
                loaded();
                developHelper.initHabitAllList();
                developHelper.initSort();
                int position = adapter.indexOf(entry);
                if (position != -1) {
                    adapter.notifyItemInserted(position);
                }
            }

        }
    }

    private class MyOnDevelopStateUpdateCallBack implements DevelopsModel.SetDevelopsCallBack {

        DevelopEntry entry;

        public MyOnDevelopStateUpdateCallBack(DevelopEntry entry) {
            this.entry = entry;
        }


        @Override
        public void success() {
            developHelper.toHabitDevelopsFragmentChanger();
            developHelper.toHabitSetupFragmentChanger();
            developHelper.initValidDevelopList();
            developHelper.initSort();
            developHelper.initSortValidDevelop();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
            int position = adapter.indexOf(entry);
            if (position != -1) {
                // The toggle is reverted: state 1 becomes 0, and any other value, null included,
                // becomes 1.
                entry.setState(Integer.valueOf(1).equals(entry.getState()) ? 0 : 1);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private class MySetRemindTimeCallBack implements DevelopsModel.SetRemindTimeCallBack {
        DevelopEntry entry;

        public MySetRemindTimeCallBack(DevelopEntry entry) {
            this.entry = entry;
        }


        @Override
        public void success() {

            // A reminder change flags only the setup screen, not the habit develops screen, and
            // rebuilds the valid list and sort order.
            developHelper.toHabitSetupFragmentChanger();
            developHelper.initValidDevelopList();
            developHelper.initSort();

        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
            // The row is redrawn from the entry's current values, including a time filled in by
            // alarmSwtch.
            if (isVisible()) {
                int position = adapter.indexOf(entry);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            }

        }
    }
}
