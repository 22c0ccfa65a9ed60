/*
 * Shows the user's habit groups in a pull-to-refresh list, sorted so that groups with the most
 * recent chat message come first. The list is first filled from locally stored groups, and each
 * resume, broadcast or successful refresh rebuilds it the same way: query, sort, hand to the
 * adapter and notify. A pull to refresh asks GroupModel for the list through a registered
 * callback, and the result comes back asynchronously in MyGroupListCallBack. The action-bar button
 * opens a pop-up menu for creating, searching or scanning for a group, and the empty view offers
 * the search and create buttons.
 */
package com.obdelix.habits.fragments.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.obdelix.habits.R;
import com.obdelix.habits.activity.CreateGroupActivity;
import com.obdelix.habits.activity.QRScanActivity;
import com.obdelix.habits.activity.SearchGroupActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.openim.Helper.ConversationHelper;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.HabitGroupAdapter;
import com.obdelix.habits.view.widgets.PopMenuView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnClickListener only for the two buttons inside the empty view; the action-bar and
 * menu items use their own anonymous listeners.
 */
public class HabitGroupFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = HabitGroupFragment.class.getName();
    /**
     * Kept across onCreateView calls so the inflated layout and its wiring are reused instead of
     * rebuilt.
     */
    private View view;
    /**
     * Doubles as the "already initialised" flag that onActivityCreated checks.
     */
    private GroupModel groupModel;
    private HabitGroupAdapter adapter;
    /**
     * Created once, but registered in every onResume and unregistered in every onPause.
     */
    private GroupChangerBroadcastReceiver groupChangerBroadcastReceiver;
    private UltimateRecyclerView rv_groups;
    /**
     * Built lazily on the first tap of the action-bar button, then reused.
     */
    private PopMenuView mPopMenu;

    public static HabitGroupFragment newInstance() {

        Bundle args = new Bundle();

        HabitGroupFragment fragment = new HabitGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once keeps the listeners and adapter set in onActivityCreated attached to
        // the returned view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_habitgroup, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips setup when the fragment's view is recreated, because the cached view already
        // carries the action bar, list and adapter.
        if (groupModel == null) {
            initActionBar();
            initView();
            initVal();
        }
    }

    private void initActionBar() {
        view.findViewById(R.id.ll_left).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.habit_group);
        final ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_create_white);
        view.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is created on first use so its items are added only once.
                if (mPopMenu == null) {
                    initPopMenu();
                }
                mPopMenu.showAsDropDown(iv_right);
            }
        });
        view.findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initPopMenu() {
        mPopMenu = new PopMenuView(getActivity());
        mPopMenu.addItemMenu(R.drawable.ic_create_group, getString(R.string.menu_create_group), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                toActivity(CreateGroupActivity.class, null, false);
                mPopMenu.cancel();
            }
        });
        mPopMenu.addItemMenu(R.drawable.ic_query_group, getString(R.string.menu_query_group), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                toActivity(SearchGroupActivity.class, null, false);
                mPopMenu.cancel();
            }
        });
        mPopMenu.addItemMenu(R.drawable.ic_scan_group, getString(R.string.menu_scan_group), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                toActivity(QRScanActivity.class,
                        false
                );
                mPopMenu.cancel();
            }
        });
    }

    private void initView() {
        rv_groups = (UltimateRecyclerView) view.findViewById(R.id.rv_groups);
        rv_groups.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_groups.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());
        // The empty layout must be set before its buttons can be found through rv_groups on the
        // next lines.
        rv_groups.setEmptyView(R.layout.view_empty_group);
        rv_groups.findViewById(R.id.btn_search).setOnClickListener(this);
        rv_groups.findViewById(R.id.btn_create).setOnClickListener(this);
    }

    private void initVal() {
        groupModel = new GroupModel(getActivity());
        adapter = new HabitGroupAdapter(getActivity());
        rv_groups.setAdapter(adapter);
        // Only pull-to-refresh is used; paging is off because the whole group list arrives in one
        // call.
        rv_groups.disableLoadmore();
        rv_groups.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh callback is registered before each request, so the result of this
                // refresh lands in MyGroupListCallBack.
                groupModel.putCallback(GroupModel.ListCallBack.class, new MyGroupListCallBack());
                groupModel.list();
            }
        });
        rv_groups.setDefaultSwipeToRefreshColorScheme(getColor(R.color.cyan));
        updateGroupList();
    }

    /**
     * Reads only locally stored groups, so it needs no network and is cheap enough to call on
     * every resume.
     */
    private void updateGroupList() {
        List<GroupEntry> list = groupModel.queryLocList();
        sortListByLastConversation(list);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // The empty view is shown only when the local list has no groups.
        if (list.size() == 0) {
            rv_groups.showEmptyView();
        }
    }

    /**
     * 按最后一条消息接收时间排序
     */
    private void sortListByLastConversation(final List<GroupEntry> list) {
        final ConversationHelper conversationHelper = new ConversationHelper();
        // Sorts in place and in descending order of latest message time; groups with no message
        // sort after all others.
        Collections.sort(list, new Comparator<GroupEntry>() {
            @Override
            public int compare(GroupEntry lhs, GroupEntry rhs) {
                YWMessage lm = conversationHelper.getLatestMessage(lhs.getTribeId());
                YWMessage rm = conversationHelper.getLatestMessage(rhs.getTribeId());
                // Two groups with no messages count as equal, so the sort keeps their original
                // order.
                if (lm == null && rm == null) {
                    return 0;
                }
                // A group without a message is placed after one that has a message, whichever side
                // it is on.
                if (lm == null && rm != null) {
                    return 1;
                }
                if (lm != null && rm == null) {
                    return -1;
                }
                // Reversed comparison gives newest first: with lhs at 2000 ms and rhs at 1000 ms
                // this returns -1, so lhs comes before rhs.
                if (lm.getTimeInMillisecond() < rm.getTimeInMillisecond()) {
                    return 1;
                } else if (lm.getTimeInMillisecond() == rm.getTimeInMillisecond()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Listens for three actions; any of them triggers a re-sort of the local list.
     */
    private void initBroadcastReceiver() {
        if (groupChangerBroadcastReceiver == null) {
            groupChangerBroadcastReceiver = new GroupChangerBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdelix.habits.HabitGroupFragment.GroupChangerBroadcastReceiver");
        filter.addAction("com.obdelix.habits.service.GROUP");
        filter.addAction("com.obdelix.chat.unread.update");
        // Registered against the activity, so it must be unregistered in onPause to keep
        // registrations paired.
        getActivity().registerReceiver(groupChangerBroadcastReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                toActivity(CreateGroupActivity.class, null, false);
                break;
            case R.id.btn_search:
                toActivity(SearchGroupActivity.class, null, false);
                break;
        }
    }

    @Override
    public void onResume() {
        // Refreshes from local data before the receiver is registered, so changes made while
        // paused show up on return.
        updateGroupList();
        initBroadcastReceiver();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Undoes the registration done in onResume; this relies on onResume having run first.
        getActivity().unregisterReceiver(groupChangerBroadcastReceiver);
        super.onPause();
    }


    /**
     * Rebuilds the list from local data on each broadcast, since the sort order depends on the
     * newest message per group.
     */
    public class GroupChangerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<GroupEntry> list = groupModel.queryLocList();
            sortListByLastConversation(list);
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the result of groupModel.list() for one refresh and updates both the list and the
     * refresh behaviour.
     */
    private class MyGroupListCallBack implements GroupModel.ListCallBack {
        @Override
        public void success(List<GroupEntry> list) {
            // Clearing and notifying first drops the old rows before the new, sorted list is
            // installed.
            adapter.clear();
            adapter.notifyDataSetChanged();
            sortListByLastConversation(list);
            rv_groups.setRefreshing(false);
            adapter.setList(list);
            Log.e(TAG, "success: " + adapter.getAdapterItemCount());
            Log.e(TAG, "list: " + list.size());
            adapter.notifyDataSetChanged();
            // With no groups, swipe-to-refresh is turned off and its listener removed, leaving
            // only the empty view; otherwise the refresh listener is put back.
            if (list.size() <= 0) {
                rv_groups.mSwipeRefreshLayout.setEnabled(false);
                rv_groups.showEmptyView();
                rv_groups.setDefaultOnRefreshListener(null);
            } else {
                rv_groups.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        groupModel.putCallback(GroupModel.ListCallBack.class, new MyGroupListCallBack());
                        groupModel.list();
                    }
                });
            }
        }

        @Override
        public void onFailure(String message) {
            // The spinner is stopped on failure too, and the current list is left unchanged.
            rv_groups.setRefreshing(false);
            SystemUtils.toastShort(getContext(), message);
        }
    }


}
