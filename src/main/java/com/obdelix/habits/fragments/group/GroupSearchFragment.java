/*
 * Searches groups by a query and shows the results a page at a time, with pull-to-refresh and
 * load-more. The query comes from the arguments or from refresh(String), and every request goes
 * through initVal, which registers MySearchCallBack on a GroupModel created on first use and asks
 * for pageNum. The first load and each new query show a loading dialog whose cancel cancels the
 * "search" call. The callback replaces or appends the results, turns load-more on or off by page
 * length, shows the empty view for an empty first page and advances pageNum.
 */
package com.obdelix.habits.fragments.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.SearchGroupAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

/**
 * fragment_ultimaterecyclerview
 */
public class GroupSearchFragment extends BaseFragment {

    public final static String TAG = GroupSearchFragment.class.getName();

    private UltimateRecyclerView recyclerView;
    private SearchGroupAdapter adapter;
    private GroupModel groupModel;

    /**
     * Current query, read from the arguments in initView and replaced by refresh.
     */
    private String search;
    /**
     * The next page to ask for. Page numbers start at 1. The page is reset to 1 on every new query
     * and on every pull-to-refresh, and advances with each page received.
     */
    private int pageNum = 1;

    public static GroupSearchFragment newInstance(String search){
        Bundle args = new Bundle();
        args.putString("search", search);
        GroupSearchFragment fragment = new GroupSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ultimaterecyclerview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
        // The cancel listener uses groupModel; initVal, which creates it, runs straight after
        // within the same call, before the user can cancel the dialog.
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                groupModel.cancelCall("search");
            }
        }, true);
        initVal();
    }

    private void initView(View view){
        recyclerView = (UltimateRecyclerView) view;

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the success callback replace the results instead of
                // appending to them.
                pageNum = 1;
                initVal();
            }
        });
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Requests pageNum as the last success advanced it: after page 1 has loaded, this
                // asks for page 2.
                initVal();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());

        adapter = new SearchGroupAdapter(getActivity(), getString(R.string.related));
        recyclerView.setAdapter(adapter);

        // Registers the empty view; the success callback shows it only when the first page comes
        // back empty.
        recyclerView.setEmptyView(R.layout.view_empty_search_group);

        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        recyclerView.setDefaultSwipeToRefreshColorScheme(getColor(R.color.cyan));

        pageNum = 1;
        // The query must be set here, before onActivityCreated calls initVal with it.
        search = getArguments().getString("search");
    }

    private void initVal() {
        if (groupModel == null) {
            groupModel = new GroupModel(getActivity());
        }
        groupModel.putCallback(GroupModel.SearchCallBack.class, new MySearchCallBack());
        groupModel.search(search, pageNum);
    }

    public void refresh(String search){
        // A new query starts again from page 1 under a new loading dialog.
        this.search = search;
        pageNum = 1;
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                groupModel.cancelCall("search");
            }
        }, true);
        initVal();
    }

    private class MySearchCallBack implements GroupModel.SearchCallBack {

        @Override
        public void success(List<GroupPropertyEntry> list) {
            loaded();
            recyclerView.setRefreshing(false);
            // Page 1 replaces the results; later pages are added after them.
            if (pageNum == 1) {
                adapter.setList(list);
            } else {
                // Later pages are appended to the adapter's own list in place.
                adapter.getList().addAll(list);
            }
            adapter.notifyDataSetChanged();
            // A page with fewer than 20 items is treated as the last: page 1 with 20 items keeps
            // load-more on, and a following page with 5 items turns it off, leaving 25 results.
            if (list.size() < 20){
                recyclerView.disableLoadmore();
            } else {
                recyclerView.reenableLoadmore();
            }

            // Only an empty first page shows the empty view; an empty later page just turns
            // load-more off.
            if (pageNum == 1 && list.size() == 0){
                recyclerView.showEmptyView();
            }
            // The page advances only on success, so load-more after a failure asks for the same
            // page again.
            pageNum++;
        }

        @Override
        public void onFailure(String message) {
            // On failure the loading dialog and the refresh spinner close and the previous results
            // stay.
            loaded();
            recyclerView.setRefreshing(false);
            SystemUtils.toastShort(getContext(), message);
        }
    }

}
