/*
 * Shows a paged, pull-to-refresh list of habit catalogs and lets the user pick some, writing the
 * picks into the HabitSetupEntry passed in the arguments. On first creation, onActivityCreated
 * builds the action bar and list, then starts the first load through initVal. initVal registers a
 * fresh callback on HabitModel and requests page pageNum. MyCatalogListCallBack then replaces or
 * appends the items, re-applies the entry's saved catalogs, advances pageNum and switches
 * load-more on or off. The right action-bar button stores the adapter's selection into the entry
 * and pops back; the left one pops back without saving.
 */
package com.obdelix.habits.fragments.habit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.HabitCatalogsAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;

public class HabitCatalogsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HabitCatalogsFragment.class.getName();

    private View view;
    private UltimateRecyclerView rv_tags;
    private HabitCatalogsAdapter adapter;

    private HabitModel habitModel;
    /**
     * Next page to request; when it is 1, a success replaces the list. Only success advances it,
     * so after a failed load the next attempt asks for the same page.
     */
    private int pageNum = 1;

    /**
     * Setup entry read from the arguments; the confirm click stores the selected catalogs into it
     * before popping back.
     */
    private HabitSetupEntry entry;


    /**
     * Stores the entry under the "entry" key that onActivityCreated reads back.
     */
    public static HabitCatalogsFragment newInstance(HabitSetupEntry entry){
        Bundle bundle = new Bundle();
        bundle.putSerializable("entry", entry);
        HabitCatalogsFragment fragment = new HabitCatalogsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once and returns the same view on later calls, so the widgets and
        // listeners bound to it stay in place.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_catalogs_list, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

         // Read on every call, even when the setup below is skipped.
         entry = (HabitSetupEntry) getArguments().getSerializable("entry");

        // The kept view still holds its list and listeners when the fragment comes back, so the
        // setup and the first load run once per instance.
        if (adapter == null) {
            initActionBar();
            initView();
            initVal();
        }
    }

    private void initActionBar() {
        LinearLayout ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        ll_left.setOnClickListener(this);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.habit_type);

        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(this);

        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    private void initView() {
        rv_tags = (UltimateRecyclerView)view.findViewById(R.id.rv_tags);
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new HabitCatalogsAdapter(getActivity());
        rv_tags.setAdapter(adapter);

        rv_tags.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getColor(R.color.list_divider))
                .size(getResources().getDimensionPixelSize(R.dimen.divider))
                .build());

        rv_tags.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next success replace the list instead of appending to
                // it.
                pageNum = 1;
                initVal();
            }
        });
        // The next page is asked for with the page number that the last success advanced to.
        rv_tags.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                initVal();
            }
        });
    }

    private void initVal() {

        if (habitModel == null){
            habitModel = new HabitModel(getActivity());
        }
        // Registered again before each request, keyed by the callback interface class.
        habitModel.putCallback(HabitModel.CatalogListCallBack.class, new MyCatalogListCallBack());

        habitModel.catalogList(pageNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_right:

                // The selection reaches the entry only here; leaving through the left button keeps
                // the entry's earlier catalogs.
                entry.setCatalogs(adapter.getSelectList());
                getFragmentManager().popBackStack();

                break;
        }
    }

    private class MyCatalogListCallBack implements HabitModel.CatalogListCallBack{

        @Override
        public void success(List<HabitTagsEntry> list) {

            // Page 1 comes from the first load or a pull-to-refresh, so it also stops the refresh
            // spinner and replaces the contents.
            if (pageNum == 1){
                rv_tags.setRefreshing(false);
                adapter.setList(list);
            }else {
                adapter.addList(list);
            }

            // Re-applies the entry's saved catalogs to the adapter after every page, but only when
            // the entry has some.
            if (entry.getCatalogs() != null){
                adapter.setSelectList(entry.getCatalogs());
            }

            adapter.notifyDataSetChanged();
            // Advanced only on success, so after page 1 arrives the next loadMore asks for page 2.
            pageNum++;

            // 没有数据可以加载更多
            if (list.size() < 20){
                rv_tags.disableLoadmore();
            }else {
                rv_tags.reenableLoadmore();
            }
        }

        @Override
        public void onFailure(String msg) {
            // Only a page-1 request runs alongside the refresh spinner, so only that case stops
            // it.
            if (pageNum == 1){
                rv_tags.setRefreshing(false);
            }
            SystemUtils.toastShort(getContext(), msg);
        }
    }


}
