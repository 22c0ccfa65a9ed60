/*
 * Shows a two-column grid of habits for one tag, loaded page by page, and lets the user adopt a
 * habit from it. load() requests the page held in pageNum; the catalog callback appends the
 * result, advances pageNum and turns load-more on or off, while pull-to-refresh resets pageNum to
 * 1 so the next result replaces the grid. A tap starts a chain of requests, each one begun from
 * the previous one's success callback: add, then home, then (from the confirmation dialog)
 * getDevelops and info, ending in MyHabitDetailsActivity. Each step shows a cancellable loading
 * dialog and closes it with loaded() on both success and failure.
 */
package com.obdelix.habits.fragments.habit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.SearchHabitAdapter;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.List;

public class HabitTagListFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HabitTagListFragment.class.getName();
    private UltimateRecyclerView recyclerView;
    private HabitModel model;
    private SearchHabitAdapter adapter;
    private String tagName;
    private String tagId;
    /**
     * Next page to request: starts at 1, is reset to 1 on refresh and goes up by one after each
     * page that is shown.
     */
    private int pageNum = 1;

    /**
     * Tag name and id travel in the arguments Bundle and are read back in onActivityCreated, so
     * they are still there when the system recreates the fragment.
     */
    public static HabitTagListFragment newInstance(String tagName, String tagId) {
        Bundle bundle = new Bundle();
        bundle.putString("tagName", tagName);
        bundle.putString("tagId", tagId);
        HabitTagListFragment fragment = new HabitTagListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated recycler view is kept in a field and returned again when the view is
        // recreated, so the list and its adapter survive, for example, moving between pager pages.
        if (recyclerView == null) {
            recyclerView = (UltimateRecyclerView) inflater.inflate(R.layout.fragment_ultimaterecyclerview, container, false);
        }
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter also acts as a run-once flag: the layout setup, the first load and the
        // listeners are installed only on the first onActivityCreated for this instance.
        if (adapter == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The 8 dp left and right padding is converted to pixels for the current screen
            // density.
            recyclerView.setPadding(DipPxTransformUtil.dip2px(getContext(), 8), 0, DipPxTransformUtil.dip2px(getContext(), 8), 0);
            tagName = getArguments().getString("tagName", "");
            tagId = getArguments().getString("tagId", "");
            adapter = new SearchHabitAdapter(getContext());
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            // First request, for page 1.
            load();
            recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pageNum = 1;
                    load();
                }
            });
            // Load-more calls load() without changing pageNum, so it asks for whatever page the
            // last success advanced to.
            recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                    load();
                }
            });
        }
    }

    /**
     * The model is created lazily here; onClick uses the same field without a null check, so this
     * must have run first. A new catalog callback is registered before each request.
     */
    private void load() {
        if (model == null) {
            model = new HabitModel(getActivity());
        }
        model.putCallback(HabitModel.CatalogHabitsCallBack.class, new MyCatalogHabitsCallBack());
        model.catalogHabits(tagId, tagName, pageNum);
    }

    private class MyCatalogHabitsCallBack implements HabitModel.CatalogHabitsCallBack {

        @Override
        public void success(List<HabitEntry> list) {
            // Results that arrive while the fragment is not visible are dropped, and pageNum is
            // not advanced.
            if (HabitTagListFragment.this.isVisible()) {
                // Page 1 is the first load or a refresh, so it replaces the items shown.
                if (pageNum == 1) {
                    recyclerView.setRefreshing(false);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                pageNum++;
                // New rows go after the current last item, so only that range is animated: with 20
                // items shown and 20 received, positions 20 to 39 are announced.
                int start = adapter.getAdapterItemCount();
                adapter.addList(list);
                adapter.notifyItemRangeInserted(start, list.size());
                // A page shorter than 20 is treated as the last one: 13 items turns load-more off,
                // while exactly 20 keeps it on.
                if (list.size() < 20) {
                    recyclerView.disableLoadmore();
                } else {
                    recyclerView.reenableLoadmore();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            // Unlike success, failure runs whether or not the fragment is visible; it stops the
            // refresh spinner and shows the message.
            recyclerView.setRefreshing(false);
            SystemUtils.toastShort(HabitTagListFragment.this.getContext(), message);
        }
    }

    /**
     * Runs after a successful add. The position is carried in the callback so the same grid row is
     * updated when the reply comes back. Cancelling the loading dialog cancels the "home" call.
     */
    private void getHabit(int position) {
        HabitModel model = new HabitModel(getContext());
        model.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(position));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("home");
            }
        }, true);
        model.home(adapter.getItemEntry(position).getId());
    }

    private class MyHomeCallBack implements HabitModel.HomeCallBack {

        private int position;

        public MyHomeCallBack(int position) {
            this.position = position;
        }

        @Override
        public void success() {
            loaded();
            // The habit is marked as the user's and its row is redrawn, then refreshHabitList is
            // called before the dialog opens.
            final HabitEntry entry = adapter.getItemEntry(position);
            entry.setIsMyHabit(1);
            adapter.notifyItemChanged(position);
            BroadcastreveiverUtils.refreshHabitList(getContext());
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.show();
            dialog.initImageTitle(R.drawable.ic_habit_add_title);
            String val = getString(R.string.message_add_habit_success);
            // The success text has its "**" marker replaced by the habit name.
            dialog.initVal(val.replace("**", entry.getName()));
            dialog.initCancel(R.string.message_add_habit_know, null);
            dialog.initEnter(R.string.message_add_habit_do, new CommonDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    // This code runs inside MyHomeCallBack, so model here is the fragment's field,
                    // not the local variable in getHabit.
                    if (model == null) {
                        model = new HabitModel(getContext());
                    }
                    // If no entry comes back for this id, a network-failure toast is shown and the
                    // chain stops here.
                    HabitEntry myEntry = model.getHabit(entry.getId());
                    if (myEntry == null) {
                        SystemUtils.toastShort(getContext(), R.string.network_failure);
                    } else {
                        initHabitDevelops(myEntry);
                    }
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
     * Third step, started from the dialog's enter button. Cancelling the loading dialog cancels
     * the "getDevelops" call.
     */
    private void initHabitDevelops(HabitEntry entry) {
        final DevelopsModel developsModel = new DevelopsModel(getContext());
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(entry.getId());
    }

    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {

        HabitEntry entry;

        public MyGetDevelopsCallBack(HabitEntry entry) {
            this.entry = entry;
        }

        @Override
        public void success(List<DevelopEntry> list) {
            // The develops list itself is not used; reaching success is what moves the chain on to
            // getHbaitInfo.
            loaded();
            getHbaitInfo(entry);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private void getHbaitInfo(HabitEntry entry) {
        HabitModel model = new HabitModel(getContext());
        model.putCallback(HabitModel.InfoCallBack.class, new MyInfoCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("info");
            }
        }, true);
        model.info(entry.getId());
    }

    private class MyInfoCallBack implements HabitModel.InfoCallBack {

        /**
         * The habit entry captured earlier in the chain is passed to the details screen together
         * with the info result.
         */
        HabitEntry habitEntry;

        public MyInfoCallBack(HabitEntry habitEntry) {
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry entry) {
            loaded();
            // Both objects are added as Serializable under the keys "info" and "entry".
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

    @Override
    public void onClick(View v) {
        // The adapter stores each item's position in its view tag; the cast expects an Integer
        // tag.
        int position = (int) v.getTag();
        HabitEntry entry = adapter.getItemEntry(position);
        // A null entry at that position gives a failure toast and sends no request.
        if (entry == null) {
            SystemUtils.toastShort(getContext(), getString(R.string.failure));
        } else {
            model.putCallback(HabitModel.AddCallBack.class, new MyAddCallBack(position));
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This cancel listener also dismisses the dialog itself, unlike the others.
                    model.cancelCall("add");
                    dialog.dismiss();
                }
            }, true);
            model.add(entry.getId());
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
            // Adding is followed by the home request for the same position.
            getHabit(position);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }
}
