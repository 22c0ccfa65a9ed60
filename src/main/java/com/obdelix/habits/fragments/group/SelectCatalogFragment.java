/*
 * Lets the user pick a catalog for a group and writes the choice into the GroupPropertyEntry read
 * from the arguments. The first time onActivityCreated runs, it reads the entry, builds the action
 * bar and list, shows a cancellable loading indicator and requests the catalog list through
 * GroupModel; pull-to-refresh repeats the same request. MyCatalogListCallBack fills the adapter
 * and re-checks any catalog already stored in the entry. The right action button saves the checked
 * catalog into the entry and pops the back stack, while the left one pops without saving.
 */
package com.obdelix.habits.fragments.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.CatalogEntry;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.GroupCatalogAdapter;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.io.Serializable;
import java.util.List;

public class SelectCatalogFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = SelectCatalogFragment.class.getName();
    private View view;
    private GroupPropertyEntry groupPropertyEntry;
    private SwipeRefreshLayout refresh;
    private GroupCatalogAdapter adapter;
    private RecyclerView rv_catalog;
    private GroupModel groupModel;

    /**
     * The argument is later cast to GroupPropertyEntry in onActivityCreated, so passing any other
     * Serializable fails with a ClassCastException there.
     */
    public static SelectCatalogFragment newInstance(Serializable serializable) {
        Bundle args = new Bundle();
        args.putSerializable("entry", serializable);
        SelectCatalogFragment fragment = new SelectCatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a repeated onCreateView returns the already set-up
        // layout instead of a blank one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_select_catalog, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupPropertyEntry doubles as a first-time flag, so setup and the initial request happen
        // once per instance.
        if (groupPropertyEntry == null) {
            groupPropertyEntry = (GroupPropertyEntry) getArguments().getSerializable("entry");
            initActionBar(getView());
            initView(getView());
            // Cancelling the loading dialog cancels the pending call tagged "catalogList";
            // groupModel is assigned by initVal just below, before the user can cancel.
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    groupModel.cancelCall("catalogList");
                }
            }, true);
            initVal();
        }
    }

    private void initActionBar(View view) {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.create_group_catalog);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_right.setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_ok);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView(View view) {
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initVal();
            }
        });
        refresh.setColorSchemeResources(R.color.cyan);
        rv_catalog = (RecyclerView) view.findViewById(R.id.rv_catalog);
        adapter = new GroupCatalogAdapter(getActivity());
        rv_catalog.setAdapter(adapter);
        rv_catalog.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_catalog.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_right:
                // With nothing checked, the screen stays open and shows a toast instead of
                // popping.
                if (adapter.getChecked() == null) {
                    SystemUtils.toastShort(getContext(), R.string.no_groupCatalog);
                    return;
                }
                // The name is stored as the group's catalog text, and the catalog object itself is
                // stored so a later load can mark it checked again.
                groupPropertyEntry.setGroupCatalog(adapter.getChecked().getName());
                groupPropertyEntry.setCatalog(adapter.getChecked());
                getFragmentManager().popBackStack();
                break;
        }
    }

    private void initVal() {
        // One GroupModel is created and reused for every refresh, so cancelCall reaches the same
        // model that issued the request.
        if (groupModel == null) {
            groupModel = new GroupModel(getActivity());
        }
        // Registering the callback before catalogList lets the response reach this fragment's
        // MyCatalogListCallBack.
        groupModel.putCallback(GroupModel.CatalogListCallBack.class, new MyCatalogListCallBack());
        groupModel.catalogList();
    }

    private class MyCatalogListCallBack implements GroupModel.CatalogListCallBack {

        @Override
        public void success(List<CatalogEntry> catalogEntries) {
            loaded();
            refresh.setRefreshing(false);
            adapter.setList(catalogEntries);
            // After the list is replaced, an earlier choice held in the entry is marked checked
            // again, for example after a pull-to-refresh.
            if (groupPropertyEntry.getCatalog() != null) {
                adapter.setChecked(groupPropertyEntry.getCatalog());
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            // Both the loading dialog and the refresh spinner are cleared, because the request may
            // have been started by either one.
            loaded();
            refresh.setRefreshing(false);
            SystemUtils.toastShort(getContext(), message);
        }
    }
}
