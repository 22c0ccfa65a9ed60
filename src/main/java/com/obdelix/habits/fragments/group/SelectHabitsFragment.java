/*
 * Lets the user choose among the habits stored locally by HabitModel, either for a group being
 * created or to add to an existing group. The current selection lives in the hosting
 * BaseGroupActivity: initVal pre-checks habits whose ids appear in its select list, and the action
 * buttons write that list back. In CREATE mode, confirming only stores the checked habits and pops
 * back. In UPDATE mode it also sends their comma-joined ids to GroupModel.habitAdd for the group
 * id in the arguments, and on success MyHabitAddCallBack broadcasts the comma-joined names and
 * pops back. The host must be a BaseGroupActivity, or the cast in initVal fails.
 */
package com.obdelix.habits.fragments.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.BaseGroupActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.CreateGroupHabitsAdapter;
import com.obdelix.habits.view.widgets.FullyLinearLayoutManager;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectHabitsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = SelectHabitsFragment.class.getName();
    private RecyclerView rv_my_habits;
    private LinearLayout ll_empty;
    private HabitModel habitModel;
    private CreateGroupHabitsAdapter myHabitsAdapter;
    private BaseGroupActivity activity;
    private Type type;

    public static SelectHabitsFragment newInstance(Type type, String groupId) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putString("id", groupId);
        SelectHabitsFragment fragment = new SelectHabitsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creation mode with a null group id, which is fine because the id is read only in UPDATE
     * mode.
     */
    public static SelectHabitsFragment newInstance() {
        return newInstance(Type.CREATE, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view is inflated every time, so onActivityCreated rebuilds the list and restores
        // the checks from the activity's selection.
        return inflater.inflate(R.layout.fragment_select_habits, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // type decides what the confirm button does, so it is read before any view is wired.
        type = (Type) getArguments().getSerializable("type");
        initActionBar(getView());
        initView(getView());
        initVal();
    }

    private void initActionBar(View view) {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.create_group_habits);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_right.setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_ok);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView(View view) {
        rv_my_habits = (RecyclerView) view.findViewById(R.id.rv_my_habits);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        rv_my_habits.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        rv_my_habits.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());
    }

    private void initVal() {
        habitModel = new HabitModel(getActivity());
        List<HabitEntry> habitEntries = habitModel.queryAll();
        myHabitsAdapter = new CreateGroupHabitsAdapter(getActivity());
        myHabitsAdapter.setList(habitEntries);
        rv_my_habits.setAdapter(myHabitsAdapter);
        // The empty placeholder is shown only when no habits are stored locally.
        if (habitEntries.size() > 0) {
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }
        activity = (BaseGroupActivity) getActivity();
        List<HabitEntry> selectEntries = activity.getSelectList();
        // Selected habits are matched to stored ones by id, so the adapter's own instances get
        // checked; a selected habit that is no longer stored is skipped, and the loop costs
        // selected times stored comparisons.
        for (HabitEntry selectEntry : selectEntries) {
            for (HabitEntry habitEntry : habitEntries) {
                if (selectEntry.getId().equals(habitEntry.getId())) {
                    myHabitsAdapter.addChecked(habitEntry);
                }
            }
        }
        myHabitsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                getFragmentManager().popBackStack();
                // Back discards the choice by giving the activity an empty list, so the previous
                // screen sees nothing selected.
                activity.setSelectList(new ArrayList<HabitEntry>());
                break;
            case R.id.ll_right:
                // The checked habits are copied into a new list, so the activity holds its own
                // list rather than the adapter's collection.
                List<HabitEntry> checkList = new ArrayList<>();
                checkList.addAll(myHabitsAdapter.getChecked());
                // The selection is stored before the empty check, so confirming with nothing
                // checked also clears the activity's list while the screen stays open.
                activity.setSelectList(checkList);
                if (checkList.size() == 0) {
                    SystemUtils.toastShort(getContext(), getString(R.string.no_select));
                    return;
                }
                if (type == Type.CREATE) {
                    getFragmentManager().popBackStack();
                } else if (type == Type.UPDATE) {
                    // In UPDATE mode the screen stays open until the server answers, and the
                    // callback does the pop.
                    GroupModel groupModel = new GroupModel(getActivity());
                    groupModel.putCallback(GroupModel.HabitAddCallBack.class, new MyHabitAddCallBack());
                    // Ids are joined with a trailing comma, which the substring then drops: "a"
                    // and "b" give "a,b," and then "a,b". The empty-list return above keeps the
                    // length at least 2.
                    StringBuilder habitIds = new StringBuilder();
                    for (HabitEntry habitEntry : checkList) {
                        habitIds.append(habitEntry.getId());
                        habitIds.append(",");
                    }
                    groupModel.habitAdd(getArguments().getString("id"), habitIds.substring(0, habitIds.length() - 1));
                }
                break;
        }
    }

    private class MyHabitAddCallBack implements GroupModel.HabitAddCallBack {

        @Override
        public void success() {
            // The callback reads back the list stored in onClick, so the names broadcast match the
            // ids that were sent.
            List<HabitEntry> checkList = activity.getSelectList();
            if (checkList.size() != 0) {
                StringBuilder habits = new StringBuilder();
                for (HabitEntry habitEntry : checkList) {
                    habits.append(habitEntry.getName());
                    habits.append(",");
                }
                // The same trimming applies here: names "Run" and "Read" become "Run,Read" before
                // the broadcast.
                BroadcastreveiverUtils.refreshGroupHabitsUpdate(getContext(), habits.substring(0, habits.length() - 1));
                loaded();
                getFragmentManager().popBackStack();
            }
        }

        @Override
        public void onFailure(String message) {
            // On failure the screen stays open and the selection remains in the activity, so the
            // user can confirm again.
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    public enum Type {
        CREATE, UPDATE
    }
}
