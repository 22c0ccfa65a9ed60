/*
 * Shows the results of a habit search: a message offering to create a habit named after the query,
 * and a list of matching habits that pages in more results as the scroll view is scrolled down.
 * Tapping a row for a habit the user already has fetches its develop records and then its info
 * before opening the details screen. A row's button adds the habit, calls home for it, updates the
 * row and offers to open it. Most network steps show a cancellable loading dialog that their
 * callback dismisses with loaded(). The shared `model` field serves the click listeners and
 * paging, while getHabit, initHabitDevelops and getHbaitInfo each build their own model.
 */
package com.obdelix.habits.fragments.habit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.HabitSetupActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.models.entry.SearchHabitEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.SameHabitAdapter;
import com.obdelix.habits.view.widgets.FullyLinearLayoutManager;
import com.obdelix.habits.view.widgets.MyScrollView;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.List;

public class SearchHabitResultsFragment extends BaseFragment {
    public static final String TAG = SearchHabitResultsFragment.class.getName();

    private SearchHabitEntry entry;
    private String search;

    private MyScrollView sv_search;
    private TextView tv_create_message;
    private Button btn_create;
    private TextView tv_same_title;
    private TextView tv_no_same;
    private RecyclerView rv_same;
    private SameHabitAdapter sameHabitAdapter;

    private HabitModel model;

    /**
     * Page of search results last requested. It starts at 1 because the entry passed in already
     * holds the first page, and refresh resets it for a new query.
     */
    private int pageNum = 1;

    /**
     * One instance shared by every newInstance call, so later calls replace its arguments instead
     * of creating a new fragment.
     */
    private static SearchHabitResultsFragment fragment;

    /**
     * Packs the query and its first-page entry into the arguments that onActivityCreated reads.
     * Only the first call constructs the fragment.
     */
    public static SearchHabitResultsFragment newInstance(String search, SearchHabitEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putString("search", search);
        bundle.putSerializable("entry", entry);
        if (fragment == null)
            fragment = new SearchHabitResultsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Swaps in a new query and result entry on the existing fragment, restarts paging at page 1
     * and redraws through init. The views must already exist from initView.
     */
    public void refresh(String search, SearchHabitEntry entry) {
        this.search = search;
        this.entry = entry;
        pageNum = 1;
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_habit_results, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing query becomes an empty string. The entry has no default, and init reads its
        // count and habits, so the caller must supply it.
        search = bundle.getString("search", "");
        entry = (SearchHabitEntry) bundle.getSerializable("entry");

        // initView must run before init, because init writes to the views and adapter created
        // there.
        initView(getView());
        init();
    }

    private void initView(View view) {
        sv_search = (MyScrollView) view.findViewById(R.id.sv_search);
        tv_create_message = (TextView) view.findViewById(R.id.tv_create_message);
        btn_create = (Button) view.findViewById(R.id.btn_create);
        tv_same_title = (TextView) view.findViewById(R.id.tv_same_title);
        tv_no_same = (TextView) view.findViewById(R.id.tv_no_same);
        rv_same = (RecyclerView) view.findViewById(R.id.rv_same);
        // Paging is driven by sv_search's scroll listener, which init sets, not by this
        // RecyclerView.
        rv_same.setLayoutManager(new FullyLinearLayoutManager(getContext()));

        rv_same.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).color(getColor(R.color.list_divider)).
                size(getResources().getDimensionPixelSize(R.dimen.divider))
                .margin(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                        getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)).build());

        sameHabitAdapter = new SameHabitAdapter(this);
        sameHabitAdapter.setOnItemClickListener(new MyonItemClickListener());
        sameHabitAdapter.setOnBtnClickListener(new MyonBtnClickListener());

        rv_same.setAdapter(sameHabitAdapter);

        // Reads `search` at click time, so after a refresh the new query becomes the suggested
        // habit name for the create screen.
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", HabitSetupActivity.Type.HABIT_CREATE);
                bundle.putString("name", search);
                toActivity(HabitSetupActivity.class, bundle, false);
            }
        });
    }

    /**
     * Builds its own HabitModel and registers a HomeCallBack that carries the adapter position, so
     * the callback can find the same row again. Cancelling the loading dialog cancels the "home"
     * call.
     */
    private void getHabit(final int positon) {
        final HabitModel model = new HabitModel(getContext());
        model.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(positon));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("home");
            }
        }, true);
        model.home(sameHabitAdapter.getItemEntry(positon).getId());
    }

    /**
     * First step of opening a habit's details. The develops callback ignores the returned list and
     * moves on to getHbaitInfo, which shows its own loading dialog.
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

    /**
     * Second step: on success, MyInfoCallBack opens MyHabitDetailsActivity with both the info and
     * the habit entry.
     */
    private void getHbaitInfo(HabitEntry entry) {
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

    /**
     * Builds the message as the quoted query followed by the create or not-create text. For
     * example, with count 3 the title becomes the same_habit text plus "(3)", and the list is
     * shown; with count 0 the "none" text is shown instead.
     */
    public void init() {
        StringBuilder createMessage = new StringBuilder();
        createMessage.append("“").append(search).append("”");
        if (entry.getCount() > 0) {
            createMessage.append(getActivity().getResources().getString(R.string.create_habit_message));
            String sameTitle = getActivity().getResources().getString(R.string.same_habit) +
                    "(" + String.valueOf(entry.getCount() + ")");
            tv_same_title.setText(sameTitle);
            tv_no_same.setVisibility(View.GONE);
            rv_same.setVisibility(View.VISIBLE);
        } else {
            createMessage.append(getActivity().getResources().getString(R.string.not_create_habit_message));
            tv_same_title.setText(getActivity().getResources().getString(R.string.same_habit));
            tv_no_same.setVisibility(View.VISIBLE);
            rv_same.setVisibility(View.GONE);
        }
        tv_create_message.setText(createMessage.toString());
        // Clearing the adapter first keeps a refresh from appending onto rows of the previous
        // query.
        sameHabitAdapter.reset();
        for (HabitEntry habitEntry : entry.getHabits()) {
            sameHabitAdapter.addItem(habitEntry);
        }
        sameHabitAdapter.notifyDataSetChanged();
        // A first page with fewer than 20 habits is treated as the only page and clears the scroll
        // listener. With 20 or more, LoadrMore fetches page 2 on the next scroll down.
        if (entry.getHabits().size() < 20) {
            sv_search.setOnScrollchangedDown(null);
        } else {
            sv_search.setOnScrollchangedDown(new LoadrMore());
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
            toActivity(MyHabitDetailsActivity.class, bundle, false);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {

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

    private class MyHomeCallBack implements HabitModel.HomeCallBack {

        private int position = 0;

        public MyHomeCallBack(int position) {
            this.position = position;
        }

        /**
         * Runs after the add-then-home chain. It marks the row as the user's habit and bumps its
         * member count, which is kept as a string: "12" is parsed, incremented and stored back as
         * "13".
         */
        @Override
        public void success() {
            loaded();
            // Looks the row up again by its stored position, so that position must still point at
            // the same habit when the response arrives.
            final HabitEntry habitEntry = sameHabitAdapter.getItemEntry(position);
            habitEntry.setIsMyHabit(1);
            Integer integer = Integer.valueOf(habitEntry.getMemberCount());
            integer += 1;
            habitEntry.setMemberCount(String.valueOf(integer));
            sameHabitAdapter.notifyDataSetChanged();
            // Tells other screens holding the habit list that it changed.
            BroadcastreveiverUtils.refreshHabitList(getContext());
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.show();
            dialog.initImageTitle(R.drawable.ic_habit_add_title);
            String val = getString(R.string.message_add_habit_success);
            // The success text carries a "**" placeholder that is replaced with the habit's name.
            val = val.replace("**", habitEntry.getName());
            dialog.initVal(val);
            dialog.initCancel(R.string.message_add_habit_know, null);
            dialog.initEnter(R.string.message_add_habit_do, new CommonDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    if (model == null) {
                        model = new HabitModel(getContext());
                    }
                    // getHabit returns its entry directly. A null result shows the network_failure
                    // toast and opens nothing; otherwise the develops-then-info chain starts.
                    HabitEntry entry = model.getHabit(habitEntry.getId());
                    if (entry == null) {
                        SystemUtils.toastShort(getContext(), R.string.network_failure);
                        return;
                    }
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

    private class MyAddCallBack implements HabitModel.AddCallBack {

        private int position = 0;

        public MyAddCallBack(int position) {
            this.position = position;
        }

        @Override
        public void success() {
            loaded();
            getHabit(position);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /**
     * Only rows whose isMyHabit is not 0 react to a tap. Taps on other rows do nothing.
     */
    private class MyonItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The adapter stores the row position as the view's tag. The cast unboxes it, so the
            // tag must be an Integer.
            int position = (int) v.getTag();
            HabitEntry entry = sameHabitAdapter.getItemEntry(position);
            if (model == null) {
                model = new HabitModel(getContext());
            }
            if (!entry.getIsMyHabit().equals(0)) {
                // Replaces the list row's entry with the one returned by model.getHabit; a null
                // result stops with a network-failure toast.
                entry = model.getHabit(entry.getId());
                if (entry == null) {
                    SystemUtils.toastShort(getContext(), R.string.network_failure);
                    return;
                }
                initHabitDevelops(entry);
            }
        }
    }

    private class MyonBtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();

            final HabitEntry entry = sameHabitAdapter.getItemEntry(position);

            if (model == null) {
                model = new HabitModel(getContext());
            }
            // The add callback is registered on the shared model, the same object whose "add" call
            // the dialog's cancel action cancels.
            model.putCallback(HabitModel.AddCallBack.class, new MyAddCallBack(position));
            // If showing the loading dialog throws, the error is only logged and the add request
            // is still sent.
            try {
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        model.cancelCall("add");
                    }
                }, true);
            } catch (Exception e) {
                Log.e(TAG, "onClick: add", e);
            }

            model.add(entry.getId());
        }
    }

    private class LoadrMore implements MyScrollView.OnScrollchangedDown {
        @Override
        public void onScrollChanged() {
            // The model field is shared with the click listeners, which may have created it, so
            // the search callback is registered here every time.
            if (model == null) {
                model = new HabitModel(getActivity());
            }
            model.putCallback(HabitModel.SearchCallBack.class, new MySearchLoadMoreCallBack());
            // The page number advances before each request. For example, after the first page the
            // first scroll down asks for page 2, the next for page 3.
            pageNum++;
            model.search(search, pageNum);
        }
    }

    /**
     * Appends a further page of search results to the list.
     */
    private class MySearchLoadMoreCallBack implements HabitModel.SearchCallBack {

        @Override
        public void success(SearchHabitEntry entry) {
            loaded();
            // The item count before appending marks where the new rows start. For example, with 20
            // rows shown and 12 accepted habits, it reports an insert at 20 of 12 items.
            int startSame = sameHabitAdapter.getItemCount();
            for (HabitEntry habitEntry : entry.getHabits()) {
                // Only habits whose similar value is 0 are added; any other value is skipped.
                switch (habitEntry.getSimilar()) {
                    case 0:
                        sameHabitAdapter.addItem(habitEntry);
                        break;
                }
            }
            sameHabitAdapter.notifyItemRangeInserted(startSame, sameHabitAdapter.getItemCount() - startSame);
            // The page size is checked before filtering. A page of fewer than 20 habits is taken
            // as the last one and stops further loading.
            if (entry.getHabits().size() < 20) {
                sv_search.setOnScrollchangedDown(null);
            }
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

}
