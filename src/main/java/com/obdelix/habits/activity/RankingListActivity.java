/*
 * Shows a group's leaderboard for one habit: takes a group id and habit id from the intent and
 * loads rows through GroupModel.leaderboard, once on start and again on each swipe-to-refresh. The
 * list is a RecyclerView with a divider decoration and a fade-in-up animator. The callback
 * replaces the adapter's whole list and stops the refresh spinner whether the load succeeds or
 * fails.
 */
package com.obdelix.habits.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.entry.RankingUserEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.RankingListAdapter;
import com.obdelix.habits.view.animator.RecycleViewAnimatorUtils;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;

public class RankingListActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created on the first load and reused afterwards; each load registers a new callback on it
     * before requesting.
     */
    private GroupModel groupModel;
    private TextView tv_title;
    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView rv_list;
    private String groupId;
    private String habitId;
    private RankingListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        initBundle();
        initActionBar();
        initView();
        load();
    }

    private void initBundle(){
        // These keys match the bundle built by the ranking item of the habit detail pop menu.
        groupId = getIntent().getStringExtra("groupId");
        habitId = getIntent().getStringExtra("id");
    }

    private void initActionBar(){
        findViewById(R.id.ll_left).setOnClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.group_ranking_list_title);
        SystemUtils.initSatatusBarHeight((LinearLayout) findViewById(R.id.ll_actionbar));
    }

    private void initView(){
        rv_list = (RecyclerView)findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(SystemUtils.getColor(R.color.list_divider, this))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());
        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);

        RecycleViewAnimatorUtils.initFadeInUpAnimator(rv_list);

        swipe_refresh_layout.setColorSchemeColors(SystemUtils.getColor(R.color.cyan, getBaseContext()));
        adapter = new RankingListAdapter(this);
        rv_list.setAdapter(adapter);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
    }

    private void load(){
        if (groupModel == null){
            groupModel = new GroupModel(this);
        }
        groupModel.putCallback(GroupModel.LeaderboardCallBack.class, new MyLeaderboardCallBack());
        groupModel.leaderboard(groupId, habitId);
    }

    private class MyLeaderboardCallBack implements GroupModel.LeaderboardCallBack{

        @Override
        public void success(List<RankingUserEntry> mlist) {
            // Stopped in both callbacks so a pull-to-refresh never stays spinning after a reply.
            swipe_refresh_layout.setRefreshing(false);
            // Old rows are removed before the new list is set. For example, 5 old rows and 8 new
            // rows give a removal of range 0–5, then an insertion of range 0–8, and finally a full
            // rebind through notifyDataSetChanged.
            int size = adapter.getItemCount();
            if (size > 0) {
                adapter.clear();
                adapter.notifyItemRangeRemoved(0, size);
            }
            adapter.setList(mlist);
            adapter.notifyItemRangeInserted(0, mlist.size());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            swipe_refresh_layout.setRefreshing(false);
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                onBackPressed();
                break;
        }
    }
}
