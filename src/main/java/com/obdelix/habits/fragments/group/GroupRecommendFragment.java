/*
 * Shows recommended groups in a pull-to-refresh list. onActivityCreated sets up the recycler and
 * then calls initVal, which registers a result callback on a GroupModel created on first use and
 * requests the recommended list; each pull-to-refresh repeats that same request. The callback
 * stops the refresh spinner and then either replaces the adapter's whole list or shows the failure
 * message as a toast.
 */
package com.obdelix.habits.fragments.group;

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
public class GroupRecommendFragment extends BaseFragment {

    public final static String TAG = GroupRecommendFragment.class.getName();

    private GroupModel groupModel;

    private UltimateRecyclerView recyclerView;
    private SearchGroupAdapter adapter;

    public static GroupRecommendFragment newInstance(){
        // No arguments are stored; the empty bundle only gives the fragment an arguments object.
        Bundle args = new Bundle();

        GroupRecommendFragment fragment = new GroupRecommendFragment();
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
        initVal();
    }

    private void initView(View view){
        // The root of fragment_ultimaterecyclerview is itself the UltimateRecyclerView, so
        // getView() is cast to it directly.
        recyclerView = (UltimateRecyclerView) view;

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initVal();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());

        // The adapter is given the recommended label; the sticky-headers decoration below takes
        // its headers from this adapter.
        adapter = new SearchGroupAdapter(getActivity(), getString(R.string.recommended));
        recyclerView.setAdapter(adapter);

        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        recyclerView.setDefaultSwipeToRefreshColorScheme(getColor(R.color.cyan));
    }

    private void initVal() {
        // Created once and reused by every refresh.
        if (groupModel == null) {
            groupModel = new GroupModel(getActivity());
        }
        // The callback is registered before each request, with a new instance each time, so that
        // the result of this request has a handler.
        groupModel.putCallback(GroupModel.RecommendListCallBack.class, new MyRecommendListCallBack());
        groupModel.recommendList();
    }

    private class MyRecommendListCallBack implements GroupModel.RecommendListCallBack {

        @Override
        public void success(List<GroupPropertyEntry> list) {
            recyclerView.setRefreshing(false);
            // Each success replaces the whole list; this screen requests no further pages.
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            // On failure the spinner stops and the list already shown stays as it is.
            recyclerView.setRefreshing(false);
            SystemUtils.toastShort(getContext(), message);
        }
    }

}
