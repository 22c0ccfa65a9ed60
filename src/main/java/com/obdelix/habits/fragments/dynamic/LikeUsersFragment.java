/*
 * Shows the users handed to newInstance in a vertical RecyclerView with dividers, and a back
 * control that finishes the host activity. newInstance stores the list both as a field and as a
 * serialized copy in the arguments. onActivityCreated falls back to the copy only when the field
 * is null, then builds the action bar and list once. The inflated view and the adapter are kept in
 * fields, so a later onActivityCreated on the same instance reuses them.
 */
package com.obdelix.habits.fragments.dynamic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.DynamicLikersAdapter;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users who liked a dynamic entry. The list travels in the arguments Bundle, so a
 * fragment the system recreates has it too.
 */
public class LikeUsersFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = LikeUsersFragment.class.getName();

    private View view;

    private RecyclerView rv_users;

    private DynamicLikersAdapter adapter;

    private List<DynamicEntry.UserEntry> list;

    /**
     * The list is wrapped in a new ArrayList because putSerializable needs a Serializable, and the
     * List interface is not one. The caller's reference is also kept through setList, so an
     * instance that is not recreated never reads the Bundle.
     */
    public static LikeUsersFragment newInstance(List<DynamicEntry.UserEntry> list) {
        Bundle args = new Bundle();
        args.putSerializable("list", new ArrayList<>(list));
        LikeUsersFragment fragment = new LikeUsersFragment();
        fragment.setArguments(args);
        fragment.setList(list);
        return fragment;
    }

    public void setList(List<DynamicEntry.UserEntry> list) {
        this.list = list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only once keeps the same view, with the adapter already bound to it, when this
        // instance's view is requested again.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_like_users,container,false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter acts as a done-once flag: without it, each call would add another divider
        // decoration and set up listeners again.
        if(adapter == null) {
            // list is null only when the fragment was built without newInstance's setList call, as
            // when the system recreates it through the no-argument constructor.
            if (list == null) {
                list = (List<DynamicEntry.UserEntry>) getArguments().getSerializable("list");
            }
            initActionBar();
            initView();
        }
    }

    private void initActionBar(){
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText(R.string.like_user_list);
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView(){
        rv_users = (RecyclerView) view.findViewById(R.id.rv_users);
        rv_users.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DynamicLikersAdapter(getActivity());
        // The adapter is given the same list reference that was passed to newInstance, or, in a
        // fragment the system recreated, the copy in the arguments.
        adapter.setList(list);
        rv_users.setAdapter(adapter);
        rv_users.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .color(SystemUtils.getColor(R.color.list_divider, getContext()))
                        .size(getResources().getDimensionPixelSize(R.dimen.divider))
                        .build());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                // Back closes the whole activity rather than popping a fragment.
                getActivity().finish();
                break;
        }
    }
}
