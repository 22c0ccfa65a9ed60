/*
 * Runs the my-habits tab: a paged list of habits read from the local HabitModel store, a menu to
 * search for or create habits, and the chain of requests that opens a habit's details. The view,
 * models and adapter are built once per fragment instance and reused when the view is requested
 * again. refreshList resets the list to page one and the load-more listener appends pages.
 * Pull-to-refresh and the HOME broadcast both end in refreshList. Tapping a card fetches the
 * habit's develops and then its info, each under the host's loading dialog, and
 * MyHabitDetailsActivity starts only after both succeed.
 */
package com.obdelix.habits.fragments.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.CreateHabitActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.activity.SearchHabitActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.MyHabitAdapter;
import com.obdelix.habits.view.widgets.PopMenuView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

/**
 * 我的习惯. My habits from the local store, newest update first, five per page. It reloads on the
 * HOME broadcast; pulling down fetches the list from the server. A card opens the habit.
 */
public class MyHabitFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MyHabitFragment.class.getName();

    /**
     * Page size of HabitModel.queryHomeHabitByPage.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * Inflated once and kept, so onCreateView returns the same tree, with its list state, when it
     * is called again.
     */
    private View view;
    private HabitModel habitModel;
    private MyHabitAdapter adapter;
    private UltimateRecyclerView rv_habits;
    private PopMenuView mPopMenu;
    private HomeBroadcastReceiver homeBroadcastReceiver;
    /**
     * The 1-based page last read from the local store: refreshList sets it to 1 and each load-more
     * adds 1.
     */
    private int pageNum = 1;

    public static MyHabitFragment newInstance() {
        Bundle args = new Bundle();
        MyHabitFragment fragment = new MyHabitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the kept view instead of inflating a new one each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_habit, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per instance, even if the cached view is attached again.
        if (habitModel == null) {
            // habitModel also marks that setup has run, and it is created first because
            // refreshList and the refresh listener use it.
            habitModel = new HabitModel(getActivity());
            initActionBar();
            initView();
            // refreshList needs the adapter and rv_habits, so it follows initView.
            refreshList();
            // Registered until onDestroy, so changes made on other screens reach the list.
            homeBroadcastReceiver = new HomeBroadcastReceiver();
            getActivity().registerReceiver(homeBroadcastReceiver, new IntentFilter("com.obdelix.habits.service.HOME"));
        }
    }

    private void initActionBar() {
        // INVISIBLE hides the left button but keeps its space in the bar.
        view.findViewById(R.id.ll_left).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.ui_my_habit);
        final ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.ic_create_white);
        view.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop menu is built on the first tap and kept for later taps.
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
        mPopMenu.addItemMenu(R.drawable.ic_query_group, getString(R.string.ui_menu_search_habit), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                toActivity(SearchHabitActivity.class, false);
                // Each menu item closes the menu after starting its screen.
                mPopMenu.cancel();
            }
        });
        mPopMenu.addItemMenu(R.drawable.ic_create, getString(R.string.ui_menu_create_habit), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                toActivity(CreateHabitActivity.class, false);
                mPopMenu.cancel();
            }
        });
    }

    private void initView() {
        rv_habits = (UltimateRecyclerView) view.findViewById(R.id.rv_habits);
        rv_habits.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyHabitAdapter(this);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's tag is its HabitEntry.
                initHabitDevelops((HabitEntry) v.getTag());
            }
        });
        rv_habits.setAdapter(adapter);
        rv_habits.setEmptyView(R.layout.view_empty_my_habit);
        // Searched inside rv_habits after setEmptyView has given it the empty layout.
        rv_habits.findViewById(R.id.btn_search).setOnClickListener(this);
        rv_habits.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The callback is set before home() starts, so the result comes back to this
                // fragment.
                habitModel.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack());
                habitModel.home();
            }
        });
        rv_habits.setDefaultSwipeToRefreshColorScheme(getColor(R.color.cyan));
        rv_habits.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Pages follow on from the last one. For example, with 12 stored habits, pages 1
                // and 2 give 5 each and page 3 gives 2, which turns load-more off.
                pageNum++;
                List<HabitEntry> list = habitModel.queryHomeHabitByPage(pageNum);
                // Counted before adding, so the inserted range starts at the first new row.
                int start = adapter.getAdapterItemCount();
                adapter.addList(list);
                adapter.notifyItemRangeInserted(start, list.size());
                if (list.size() < PAGE_SIZE) {
                    rv_habits.disableLoadmore();
                }
            }
        });
    }

    /**
     * Shows the first page of the local store again.
     */
    private void refreshList() {
        // Back to page 1, so the next load-more asks for page 2.
        pageNum = 1;
        List<HabitEntry> list = habitModel.queryHomeHabitByPage(pageNum);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // A full page may have more behind it.
        if (list.size() < PAGE_SIZE) {
            rv_habits.disableLoadmore();
        } else {
            // Turned back on because an earlier short page may have disabled it.
            rv_habits.reenableLoadmore();
        }
        if (list.size() == 0) {
            rv_habits.showEmptyView();
        } else {
            rv_habits.hideEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                toActivity(SearchHabitActivity.class, false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Null unless onActivityCreated ran its first-time setup, which is the only place the
        // receiver is registered.
        if (homeBroadcastReceiver != null) {
            getActivity().unregisterReceiver(homeBroadcastReceiver);
        }
        super.onDestroy();
    }

    private class HomeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 from the local store and does not go to the server.
            refreshList();
        }
    }

    private class MyHomeCallBack implements HabitModel.HomeCallBack {

        @Override
        public void success() {
            // The spinner is stopped on both outcomes of the server call.
            rv_habits.setRefreshing(false);
            // home() has replaced the local store.
            refreshList();
        }

        @Override
        public void onFailure(String message) {
            rv_habits.setRefreshing(false);
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /**
     * Opening a habit: its develops first, then its info, then the detail screen.
     */
    private void initHabitDevelops(HabitEntry entry) {
        // A new DevelopsModel for each tap, so this tap's callback and cancel refer to this
        // request only.
        final DevelopsModel developsModel = new DevelopsModel(getContext());
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the request by its call name.
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(entry.getId());
    }

    private void getHabitInfo(HabitEntry entry) {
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

    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {

        HabitEntry entry;

        public MyGetDevelopsCallBack(HabitEntry entry) {
            this.entry = entry;
        }

        @Override
        public void success(List<DevelopEntry> list) {
            // The first dialog is closed before getHabitInfo opens the second.
            loaded();
            getHabitInfo(entry);
        }

        @Override
        public void onFailure(String message) {
            // On failure the chain stops here, and the detail screen is not opened.
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyInfoCallBack implements HabitModel.InfoCallBack {

        HabitEntry habitEntry;

        public MyInfoCallBack(HabitEntry habitEntry) {
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry entry) {
            loaded();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", entry);
            bundle.putSerializable("entry", habitEntry);
            // The detail screen receives the fetched info and the tapped habit under the keys info
            // and entry.
            toActivity(MyHabitDetailsActivity.class, bundle, false);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
}
