/*
 * Shows another user's profile screen, with a header and one list that switches between that
 * user's habits (a two-column grid loaded page by page) and their groups (a divided single-column
 * list loaded once). The user arrives as a serialized UserEntry argument. Each tab toggle reuses
 * the same UltimateRecyclerView and swaps its layout manager, decoration, padding and adapter.
 * Network work goes through model objects: a callback is registered, a progress state is started
 * whose cancel aborts the named call, and every callback ends that state with loaded(). Tapping a
 * habit either opens its details, after fetching develops and then info, or offers to join it
 * first.
 */
package com.obdelix.habits.fragments.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupPropertyActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.models.entry.UserInfoHabitEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.UserInfoGroupsAdapter;
import com.obdelix.habits.view.adapter.UserInfoHabitsAdapter;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Handles its own header clicks (back, tab switches); list item clicks are routed to the inner
 * listener classes given to the adapters.
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = UserInfoFragment.class.getName();


    /**
     * When true, switching to the habit tab re-enables load-more on the list; it is set once, when
     * the fragment is first initialised.
     */
    private boolean habitLoadMore;
    /**
     * 1-based page number of the next habit page to request; it advances only after a page arrives
     * successfully.
     */
    private int habitPage;
    private UltimateRecyclerView rv_user_info;
    private RelativeLayout rl_top;
    private FrameLayout fl_habit;
    private FrameLayout fl_habit_group;
    private ImageView iv_habit;
    private ImageView iv_habit_group;

    private HabitModel habitModel;
    private GroupModel groupModel;
    /**
     * The profile owner, read from the "entry" argument; a non-null value also marks the fragment
     * as already initialised.
     */
    private UserEntry entry;
    private UserInfoHabitsAdapter habitsAdapter;
    private UserInfoGroupsAdapter groupsAdapter;

    /**
     * Inflated once and kept, so a re-created view hierarchy reuses the same views and their
     * state.
     */
    private View view;

    /**
     * The user is passed as a Serializable under the "entry" key, which onActivityCreated reads
     * back.
     */
    public static UserInfoFragment newInstance(UserEntry entry){
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation happens only on the first call; later calls return the cached view.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_user_info, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs setup only on the first attach, so returning to the fragment does not reset the
        // page counter or rebuild the header.
        if (entry == null) {
            entry = (UserEntry) getArguments().getSerializable("entry");
            habitPage = 1;
            habitLoadMore = true;
            initView();
        }
    }

    private void initView() {
        rv_user_info = (UltimateRecyclerView) view.findViewById(R.id.rv_user_info);

        initHeadView();
    }

    private void initHeadView() {
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        ViewGroup.LayoutParams params = rl_top.getLayoutParams();
        // Adds the status bar height to the header, so content placed under the status bar still
        // leaves the header's own height visible.
        params.height += SystemUtils.getStatusBarHeight(getContext());
        rl_top.setLayoutParams(params);
        SystemUtils.initSatatusBarHeight(rl_top);

        view.findViewById(R.id.ll_left).setOnClickListener(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(entry.getNickName());

        view.findViewById(R.id.ll_right).setOnClickListener(this);

        SelectableRoundedImageView iv_avatar = (SelectableRoundedImageView) view.findViewById(R.id.iv_avatar);
        Picasso.with(getContext()).load(ImageUtils.getSmallImageURL(getContext(), entry.getAvatar())).placeholder(R.drawable.ic_avatar_default).error(R.drawable.ic_avatar_default).into(iv_avatar);

        TextView tv_motto_head = (TextView) view.findViewById(R.id.tv_motto_head);
        tv_motto_head.setText(entry.getMotto());
        fl_habit = (FrameLayout) view.findViewById(R.id.fl_habit);
        fl_habit_group = (FrameLayout) view.findViewById(R.id.fl_habit_group);
        iv_habit = (ImageView) view.findViewById(R.id.iv_habit);
        iv_habit_group = (ImageView) view.findViewById(R.id.iv_habit_group);
        fl_habit.setOnClickListener(this);
        fl_habit_group.setOnClickListener(this);

        // The habit tab is shown first, which also starts the first habit page load.
        selectTag(SelectTag.HABIT);
    }

    /**
     * Identifies which of the two lists is displayed.
     */
    public enum SelectTag{
        HABIT, GROUP;
    }

    /**
     * Configures the shared list for the chosen tab; calling it again for the same tab reuses the
     * existing adapter and refetches only if that adapter is still empty.
     */
    private void selectTag(SelectTag selectTag) {
        if(selectTag.equals(SelectTag.HABIT)){
            iv_habit.setVisibility(View.VISIBLE);
            iv_habit_group.setVisibility(View.GONE);

            // Habits are shown two per row, with 8dp side padding and without the group divider.
            rv_user_info.setLayoutManager(new GridLayoutManager(getContext(), 2));
            rv_user_info.removeItemDecoration(horizontalDividerItemDecoration);
            rv_user_info.setPadding(DipPxTransformUtil.dip2px(getContext(), 8), 0, DipPxTransformUtil.dip2px(getContext(), 8), 0);
            // The adapter is created once and kept, so switching tabs back and forth preserves the
            // loaded habit pages.
            if(habitsAdapter == null){
                habitsAdapter = new UserInfoHabitsAdapter(getContext());
                habitsAdapter.setClickListener(new OnHabitItemClickListener());
            }
            rv_user_info.setAdapter(habitsAdapter);
            habitsAdapter.notifyDataSetChanged();

            // Only an empty adapter triggers a fetch of the current habitPage; if data is already
            // present the list is shown as is.
            if(habitsAdapter.getAdapterItemCount() == 0){
                if(habitModel == null){
                    habitModel = new HabitModel(getContext());
                }
                // Cancelling the progress state aborts the in-flight "userHabitInfo" request.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        habitModel.cancelCall("userHabitInfo");
                    }
                }, true);

                // The callback is registered before the request is sent, so the reply has a
                // receiver.
                habitModel.putCallback(HabitModel.UserHabitInfoCallBack.class, new MyUserHabitInfoCallBack());
                habitModel.userHabitInfo(entry.getUserId(), habitPage);
            }
            // Load-more state follows habitLoadMore here; MyUserHabitInfoCallBack later switches
            // it off when a short page arrives.
            if(habitLoadMore) {
                rv_user_info.reenableLoadmore();
            } else {
                rv_user_info.disableLoadmore();
            }
            // Each scroll to the end requests the page in habitPage, which the success callback
            // has already advanced past the last page received.
            rv_user_info.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                    loading(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            habitModel.cancelCall("userHabitInfo");
                        }
                    }, true);

                    habitModel.putCallback(HabitModel.UserHabitInfoCallBack.class, new MyUserHabitInfoCallBack());
                    habitModel.userHabitInfo(entry.getUserId(), habitPage);
                }
            });
        } else if(selectTag.equals(SelectTag.GROUP)){
            iv_habit.setVisibility(View.GONE);
            iv_habit_group.setVisibility(View.VISIBLE);

            // Groups use a vertical list with a divider and no padding.
            rv_user_info.setLayoutManager(new LinearLayoutManager(getContext()));
            if(horizontalDividerItemDecoration == null){
                horizontalDividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                        .color(getColor(R.color.list_divider))
                        .size(getResources().getDimensionPixelSize(R.dimen.divider))
                        .build();
            }
            // Removing before adding keeps a single divider instance attached even after repeated
            // selections of this tab.
            rv_user_info.removeItemDecoration(horizontalDividerItemDecoration);
            rv_user_info.addItemDecoration(horizontalDividerItemDecoration);
            rv_user_info.setPadding(0, 0, 0, 0);
            if(groupsAdapter == null){
                groupsAdapter = new UserInfoGroupsAdapter(getContext());
                groupsAdapter.setClickListener(new OnGroupItemClickListener());
            }
            rv_user_info.setAdapter(groupsAdapter);
            groupsAdapter.notifyDataSetChanged();
            // Groups are fetched in one request, and only while the adapter holds nothing.
            if(groupsAdapter.getAdapterItemCount() == 0){
                if(groupModel == null){
                    groupModel = new GroupModel(getContext());
                }
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        groupModel.cancelCall("list");
                    }
                }, true);

                groupModel.putCallback(GroupModel.ListCallBack.class, new MyListCallBack());
                groupModel.list(entry.getUserId());
            }
            // Groups have no paging, so load-more is always off on this tab.
            rv_user_info.disableLoadmore();
        }
    }

    /**
     * Fetches the habit via the "home" call on a new HabitModel; MyHomeCallBack then announces the
     * newly joined habit.
     */
    public void getHabit(String habitId) {
        final HabitModel model = new HabitModel(getContext());
        model.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(habitId));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("home");
            }
        }, true);
        model.home(habitId);
    }

    /**
     * 初始化技能
     */
    private void initHabitDevelops(final HabitEntry entry) {
        // First step of opening a habit: fetch its develops, and on success MyGetDevelopsCallBack
        // goes on to getHbaitInfo.
        final DevelopsModel developsModel = new DevelopsModel(getContext());
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class,
                new MyGetDevelopsCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(entry.getId());
    }

    /**
     * 习惯信息
     */
    private void getHbaitInfo(final HabitEntry entry) {
        // Second step: fetch the habit's info, and on success MyInfoCallBack opens the details
        // screen with both objects.
        final HabitModel model = new HabitModel(getContext());
        model.putCallback(HabitModel.InfoCallBack.class, new MyInfoCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("info");
            }
        }, true);
        model.info(entry.getId());
    }
    @Override
    public void onClick(View v) {
        // ll_left closes the host activity, while ll_right is registered but has no case here, so
        // its click does nothing.
        switch (v.getId()){
            case R.id.ll_left:
                getActivity().finish();
                break;
            case R.id.fl_habit:
                selectTag(SelectTag.HABIT);
                break;
            case R.id.fl_habit_group:
                selectTag(SelectTag.GROUP);
                break;
        }
    }

    /**
     * Final step after joining a habit: refresh habit lists and offer to open the habit straight
     * away.
     */
    private class MyHomeCallBack implements HabitModel.HomeCallBack{
        String habitId;
        public MyHomeCallBack(String habitId){
            this.habitId = habitId;
        }
        @Override
        public void success() {
            loaded();
            // Sends the refresh broadcast so other screens showing habit lists reload.
            BroadcastreveiverUtils.refreshHabitList(getContext());
            // Looks the joined habit up by id; the entry's name feeds the dialog text and the
            // entry itself is passed on if the user opens it.
            final HabitEntry entry = habitModel.getHabit(habitId);
            CommonDialog dialog = new CommonDialog(getContext());
            dialog.show();
            dialog.initImageTitle(R.drawable.ic_habit_add_title);
            String val = getString(R.string.message_add_habit_success);
            // Every "**" in the message text is replaced with the habit name.
            dialog.initVal(val.replace("**", entry.getName()));
            dialog.initCancel(R.string.message_add_habit_know, null);
            // The enter button starts the develops → info → details chain for the new habit; the
            // cancel button just closes the dialog.
            dialog.initEnter(R.string.message_add_habit_do, new CommonDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    initHabitDevelops(entry);
                }
            });
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
    /**
     * After a successful join, getHabit is called with the same id to load the habit and show the
     * success dialog.
     */
    private class MyAddCallBack implements HabitModel.AddCallBack{
        String habitId;
        public MyAddCallBack(String habitId){
            this.habitId = habitId;
        }
        @Override
        public void success() {
            loaded();
            getHabit(habitId);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /**
     * Holds the HabitEntry across the request, so the details screen receives both it and the
     * fetched info.
     */
    private class MyInfoCallBack implements HabitModel.InfoCallBack{
        HabitEntry habitEntry;

        public MyInfoCallBack(HabitEntry habitEntry) {
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry entry) {
            loaded();
            // The keys "info" and "entry" are what MyHabitDetailsActivity gets in the bundle.
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", entry);
            bundle.putSerializable("entry", habitEntry);
            toActivity(MyHabitDetailsActivity.class, bundle, false);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
    /**
     * Appends each habit page to the adapter and decides whether more pages remain.
     */
    private class MyUserHabitInfoCallBack implements HabitModel.UserHabitInfoCallBack{
        @Override
        public void success(List<UserInfoHabitEntry> list) {
            loaded();
            habitsAdapter.addList(list);
            habitsAdapter.notifyDataSetChanged();
            // Advances only on success, so a failed page is requested again on the next load-more.
            habitPage ++;
            // A page shorter than 20 is taken as the last one: a page of 20 leaves load-more on
            // for the next page, a page of 7 turns it off.
            if(list.size() < 20) {
                rv_user_info.disableLoadmore();
            }
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
    /**
     * Replaces the whole group list with the result, instead of appending as the habit pages do.
     */
    private class MyListCallBack implements GroupModel.ListCallBack{
        @Override
        public void success(List<GroupEntry> list) {
            loaded();
            groupsAdapter.setList(list);
            groupsAdapter.notifyDataSetChanged();
        }
        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
    /**
     * Built lazily the first time the group tab is chosen and kept, so the same instance can be
     * removed again when switching tabs.
     */
    private HorizontalDividerItemDecoration horizontalDividerItemDecoration;

    private class OnGroupItemClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Relies on the clicked view's tag holding a GroupEntry; any other tag would make this
            // cast throw.
            GroupEntry entry = (GroupEntry) v.getTag();
            Intent intent = new Intent(getContext(), GroupPropertyActivity.class);
            intent.putExtra("id", entry.getGroupId());
            // Tells GroupPropertyActivity it was opened from the user info screen.
            intent.putExtra("from", GroupPropertyActivity.From.USERIFO);
            startActivity(intent);
        }
    }
    /**
     * Keeps the HabitEntry so the info request can follow once the develops arrive; the develop
     * list itself is not used here.
     */
    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack{
        HabitEntry entry;

        public MyGetDevelopsCallBack(HabitEntry entry) {
            this.entry = entry;
        }

        @Override
        public void success(List<DevelopEntry> list) {
            loaded();
            getHbaitInfo(entry);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
    /**
     * Decides per tapped habit whether the current user already has it: if so, details open; if
     * not, a join prompt is shown.
     */
    private class OnHabitItemClickListener implements View.OnClickListener{
        @Override
            public void onClick(View v) {
                final UserInfoHabitEntry entry = (UserInfoHabitEntry) v.getTag();
                // A non-null result from the local lookup means the habit is already the user's,
                // so no join step is needed.
                final HabitEntry habitEntry = habitModel.getHabit(entry.getHabitId());
                if(habitEntry != null){
                    initHabitDevelops(habitEntry);
                } else {
                    // Asks whether to join the habit, titled with its name; the negative button
                    // only closes the prompt.
                    new AlertDialog.Builder(getContext())
                            .setTitle(entry.getHabitName())
                            .setMessage(R.string.get_into_habit)
                            .setPositiveButton(R.string.join, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Joining triggers "add", then MyAddCallBack → getHabit →
                                    // MyHomeCallBack, which can lead on to the details screen.
                                    habitModel.putCallback(HabitModel.AddCallBack.class, new MyAddCallBack(entry.getHabitId()));
                                    loading(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            habitModel.cancelCall("add");
                                        }
                                    }, true);
                                    habitModel.add(entry.getHabitId());
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }
            }
        }
}
