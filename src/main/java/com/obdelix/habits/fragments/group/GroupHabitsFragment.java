/*
 * Shows a group's habits in a list and lets the user add them to their own habits. The list is
 * loaded by GroupModel.habits, using the id of the GroupPropertyEntry passed through newInstance.
 * The Type argument sets up the action bar: FINISH shows a right-hand finish text that closes the
 * activity, while NO_FINISH lets the group admin open SelectHabitsFragment, handing over the
 * current list through the hosting BaseGroupActivity's select list. Tapping an item's button
 * starts a chain of requests: add, then home, then a dialog whose enter button leads on to
 * develops, info and MyHabitDetailsActivity. Every request shows a loading dialog, and each
 * callback in this class dismisses it with loaded() before handling the result.
 */
package com.obdelix.habits.fragments.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.BaseGroupActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.GroupHabitsAdapter;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupHabitsFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = GroupHabitsFragment.class.getName();
    //data
    private GroupPropertyEntry propertyEntry;
    /**
     * Read from the arguments in onActivityCreated; initActionBar, onClick and onBackPressed each
     * branch on it, so it must be set before any of them run.
     */
    private Type type;
    private GroupModel groupModel;
    //view
    private RecyclerView rv_habits;
    private GroupHabitsAdapter adapter;
    /**
     * Created lazily by the item button listener and the dialog's enter button and then shared
     * between them; getHabit and getHbaitInfo build their own local models instead.
     */
    private HabitModel habitModel;
    /**
     * Read from the "id" argument and forwarded unchanged to MyHabitDetailsActivity under the key
     * "groupId".
     */
    private String groupId;

    public enum Type {
        /**
         * 完成
         */
        FINISH,
        /**
         * 未完成
         */
        NO_FINISH
    }

    /**
     * The keys "entry", "type" and "id" must match the ones read back in onActivityCreated.
     */
    public static GroupHabitsFragment newInstance(GroupPropertyEntry entry, Type type, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", entry);
        bundle.putSerializable("type", type);
        bundle.putSerializable("id", groupId);
        GroupHabitsFragment fragment = new GroupHabitsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_habits, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here, before initActionBar, because the action bar setup needs
        // both type and propertyEntry.
        Bundle bundle = getArguments();
        propertyEntry = (GroupPropertyEntry) bundle.getSerializable("entry");
        type = (Type) bundle.getSerializable("type");
        groupId = bundle.getString("id");
        initActionBar(getView());
        // initView must run before initVal, because the habits callback writes into the adapter
        // that initView creates.
        initView(getView());
        initVal();
    }

    private void initActionBar(View view) {
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.group_habit);
        // In FINISH mode the back button is hidden and the right-hand slot shows the finish text
        // instead of an icon.
        if (type.equals(Type.FINISH)) {
            view.findViewById(R.id.ll_left).setVisibility(View.INVISIBLE);

            TextView tv_right = view.findViewById(R.id.tv_right);
            tv_right.setText(R.string.finish);
            tv_right.setVisibility(View.VISIBLE);

            view.findViewById(R.id.iv_right).setVisibility(View.GONE);

            LinearLayout ll_right = view.findViewById(R.id.ll_right);
            ll_right.setOnClickListener(this);
            ll_right.setVisibility(View.VISIBLE);
        } else if (type.equals(Type.NO_FINISH)) {
            view.findViewById(R.id.ll_left).setOnClickListener(this);

            // Only the group admin gets the add button, found by comparing the current user id
            // with the admin's id; for other users this code gives ll_right no listener and does
            // not make it visible.
            UserModel model = new UserModel(getActivity());
            if (model.getUserId().equals(propertyEntry.getAdmin().getId())) {
                ImageView iv_right = view.findViewById(R.id.iv_right);
                iv_right.setImageResource(R.drawable.ic_add);
                LinearLayout ll_right = view.findViewById(R.id.ll_right);
                ll_right.setOnClickListener(this);
                ll_right.setVisibility(View.VISIBLE);
            }
        }
        // Pads the action bar by the status bar height.
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView(View view) {
        rv_habits = view.findViewById(R.id.rv_habits);
        rv_habits.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_habits.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());
        // Each item's button goes to BtnOnclickListener, which reads the item position from the
        // view's tag.
        adapter = new GroupHabitsAdapter(this);
        adapter.setOnBtnclickListener(new BtnOnclickListener());
        rv_habits.setAdapter(adapter);
    }

    private void initVal() {
        groupModel = new GroupModel(getActivity());
        // The callback is registered before the request is sent so that the response has a
        // handler.
        groupModel.putCallback(GroupModel.HabitsCallBack.class, new MyHabitsCallBack());

        // Cancelling the loading dialog cancels the request tagged "habits".
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                groupModel.cancelCall("habits");
            }
        }, true);
        groupModel.habits(propertyEntry.getId());
    }

    @Override
    public void onClick(View view) {
        // In FINISH mode ll_left is hidden, so in practice only the ll_right branch is reached; in
        // NO_FINISH mode the left button pops this fragment off the back stack.
        switch (view.getId()) {
            case R.id.ll_left:
                if (type.equals(Type.FINISH)) {
                    getActivity().finish();
                } else if (type.equals(Type.NO_FINISH)) {
                    getFragmentManager().popBackStack();
                }

                break;
            case R.id.ll_right:
                if (type.equals(Type.FINISH)) {
                    getActivity().finish();
                } else if (type.equals(Type.NO_FINISH)) {
                    // The current list is stored in the activity before the switch, so
                    // SelectHabitsFragment can find it there.
                    initHabitList();
                    SelectHabitsFragment selectHabitsFragment = SelectHabitsFragment.newInstance(SelectHabitsFragment.Type.UPDATE, propertyEntry.getId());
                    newFragment(selectHabitsFragment, SelectHabitsFragment.TAG);
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back navigation mirrors the right-hand button, and the method returns true in every
        // case.
        if (type.equals(Type.FINISH)) {
            getActivity().finish();
        } else if (type.equals(Type.NO_FINISH)) {
            initHabitList();
            SelectHabitsFragment selectHabitsFragment = SelectHabitsFragment.newInstance(SelectHabitsFragment.Type.UPDATE, propertyEntry.getId());
            newFragment(selectHabitsFragment, SelectHabitsFragment.TAG);
        }
        return true;
    }

    /**
     * Copies the adapter's list and removes each habit already stored locally from the copy,
     * matching by id; breaking after a match avoids changing the copy further while it is being
     * iterated. For example, with adapter ids A, B, C and a stored A, the copy becomes B, C. The
     * activity receives the adapter's full list.
     */
    private void initHabitList() {
        List<HabitEntry> list = adapter.getList();
        List<HabitEntry> socialList = new ArrayList<>();
        socialList.addAll(list);
        HabitModel habitModel = new HabitModel(getActivity());
        List<HabitEntry> myList = habitModel.queryAll();
        for (HabitEntry habitEntry : myList) {
            for (HabitEntry socialEntry : socialList) {
                if (habitEntry.getId().equals(socialEntry.getId())) {
                    socialList.remove(socialEntry);
                    break;
                }
            }
        }

        BaseGroupActivity groupActivity = (BaseGroupActivity) getActivity();
        groupActivity.setSelectList(list);
    }

    /**
     * Replaces the whole content root and records the transaction under the tag, so popBackStack
     * returns here. The fade animations apply to enter, exit and both pop directions.
     */
    private void newFragment(Fragment fragment, String Tag) {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_in,
                android.R.anim.fade_out);
        fragmentTransaction.replace(android.R.id.content, fragment,
                Tag);
        fragmentTransaction.addToBackStack(Tag);
        fragmentTransaction.commit();
    }

    /**
     * A non-empty select list means initHabitList filled it before SelectHabitsFragment opened, so
     * the group's habits are reloaded. A successful load empties the list again, so later resumes
     * do not reload. The host must be a BaseGroupActivity whose select list is not null.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseGroupActivity groupActivity = (BaseGroupActivity) getActivity();
        List<HabitEntry> list = groupActivity.getSelectList();
        if (list.size() > 0) {
            initVal();
        }
    }

    /**
     * Fetches the habit's develops first; on success MyGetDevelopsCallBack moves on to the info
     * request for the same entry.
     */
    private void initHabitDevelops(HabitEntry entry) {
        final DevelopsModel developsModel = new DevelopsModel(getContext());
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack(entry));

        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(entry.getId());
    }

    /**
     * Keeps the entry so the follow-up info request can use it.
     */
    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {
        HabitEntry entry;

        public MyGetDevelopsCallBack(HabitEntry entry) {
            this.entry = entry;
        }

        @Override
        public void success(List<DevelopEntry> lists) {
            loaded();

            // The returned develops list is not used; success only moves the chain on.
            getHbaitInfo(entry);
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getContext(), msg);
        }
    }

    /**
     * On success, the info and the entry are passed on to the details screen.
     */
    private void getHbaitInfo(HabitEntry entry) {
        final HabitModel habitModel = new HabitModel(getContext());
        habitModel.putCallback(HabitModel.InfoCallBack.class, new MyInfoCallBack(entry));

        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                habitModel.cancelCall("info");
            }
        }, true);
        habitModel.info(entry.getId());
    }

    private class MyInfoCallBack implements HabitModel.InfoCallBack {
        HabitEntry habitEntry;

        public MyInfoCallBack(HabitEntry habitEntry) {
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry entry) {
            loaded();
            // The details activity reads "info", "entry" and "groupId" from this bundle.
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", entry);
            bundle.putSerializable("entry", habitEntry);
            bundle.putString("groupId", groupId);
            toActivity(MyHabitDetailsActivity.class, bundle, false);
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getContext(), msg);
        }
    }

    private class BtnOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The adapter must tag the button with an Integer position, or this cast fails.
            int position = (int) view.getTag();
            HabitEntry itemEntry = adapter.getItemEntry(position);
            if (habitModel == null) {
                habitModel = new HabitModel(getContext());
            }
            // A new AddCallBack holding this tap's position is registered on the shared model
            // before each add request.
            habitModel.putCallback(HabitModel.AddCallBack.class, new MyAddCallBack(position));
            // This overload takes no cancel listener, so cancelling the dialog cancels no request
            // here.
            loading(false);
            habitModel.add(itemEntry.getId());
        }
    }
    private class MyAddCallBack implements HabitModel.AddCallBack {
        private int position;

        public MyAddCallBack(int position) {
            this.position = position;
        }

        @Override
        public void success() {
            loaded();
            // After the add succeeds, the home request runs for the same position.
            getHabit(position);
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getContext(), msg);
        }
    }

    /**
     * Sends the home request for the item's id; the position is looked up in the adapter again
     * when the response arrives.
     */
    private void getHabit(int position) {
        final HabitModel habitModel = new HabitModel(getContext());
        habitModel.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(position));

        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                habitModel.cancelCall("home");
            }
        }, true);
        habitModel.home(adapter.getItemEntry(position).getId());
    }

    private class MyHomeCallBack implements HabitModel.HomeCallBack {

        private int position;

        public MyHomeCallBack(int position) {
            this.position = position;
        }

        @Override
        public void success() {
            loaded();
            // Marks the item as the user's habit, refreshes the list and broadcasts a habit-list
            // refresh before showing the confirmation dialog. Every "**" in the success message is
            // replaced with the habit's name.
            final HabitEntry entry = adapter.getItemEntry(position);
            adapter.getItemEntry(position).setIsMyHabit(1);
            adapter.notifyDataSetChanged();
            BroadcastreveiverUtils.refreshHabitList(getContext());
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.show();
            dialog.initImageTitle(R.drawable.ic_habit_add_title);
            String val = getString(R.string.message_add_habit_success);
            dialog.initVal(val.replace("**", entry.getName()));
            dialog.initCancel(R.string.message_add_habit_know, null);
            dialog.initEnter(R.string.message_add_habit_do, new CommonDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    if (habitModel == null) {
                        habitModel = new HabitModel(getContext());
                    }
                    // Looks the habit up in the local store by id. If no local copy is found, a
                    // network-failure toast is shown instead of going on to develops and details.
                    HabitEntry myEntry = habitModel.getHabit(entry.getId());
                    if (myEntry == null) {
                        SystemUtils.toastShort(getContext(), R.string.network_failure);
                    } else {
                        initHabitDevelops(myEntry);
                    }
                }
            });
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getContext(), msg);
        }
    }

    /**
     * When a started activity returns an "entry", its isMyHabit flag is copied onto every list
     * item with the same id, and the list is refreshed after each match.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            HabitEntry habitEntry = (HabitEntry) data.getSerializableExtra("entry");
            if (habitEntry != null) {
                for (HabitEntry entry : adapter.getList()) {
                    if (entry.getId().equals(habitEntry.getId())) {
                        entry.setIsMyHabit(habitEntry.getIsMyHabit());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    /**
     * On success the activity's select list is reset to empty, which stops onResume from
     * reloading, and the adapter's list is replaced with the response.
     */
    private class MyHabitsCallBack implements GroupModel.HabitsCallBack {
        @Override
        public void success(List<HabitEntry> habitEntries) {
            loaded();
            BaseGroupActivity groupActivity = (BaseGroupActivity) getActivity();
            groupActivity.setSelectList(new ArrayList<HabitEntry>());
            adapter.setList(habitEntries);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getContext(), msg);
        }
    }
}
