/*
 * Shows which members of a group have and have not carried out a habit, as a paged,
 * pull-to-refresh list with sticky headers, and lets the user nudge a member who has not.
 * newInstance puts the group id, the habit id and an optional first page of data into the
 * arguments. initVal reads them once, seeds the adapter with that data and wires both refresh and
 * load-more to getVal. getVal asks GroupModel for the current page; MyParticipantsCallBack then
 * replaces or appends the rows, switches load-more on or off and advances the shared page counter.
 * Tapping a row opens a dialog that sends a supervision message through GroupModel, and tapping a
 * head opens another user's profile.
 */
package com.obdelix.habits.fragments.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.PractitionersEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.PractitionersAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.Random;

public class PractitionersFragment extends BaseFragment {
    public static final String TAG = PractitionersFragment.class.getName();
    private UltimateRecyclerView recyclerView;
    private PractitionersAdapter adapter;
    /**
     * Next page number to request: it is reset to 1 by a refresh and incremented after each
     * successful load, so it always points one past the last page received.
     */
    private int page;
    private String groupId;
    private String habitId;
    private GroupModel groupModel;

    /**
     * The entry may be null, and the list then stays empty until a refresh or load-more; the three
     * argument keys must match the ones initVal reads.
     */
    public static PractitionersFragment newInstance(String groupId, String habitId, PractitionersEntry entry) {
        Bundle args = new Bundle();
        args.putSerializable("entry", entry);
        args.putString("groupId", groupId);
        args.putString("habitId", habitId);
        PractitionersFragment fragment = new PractitionersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is kept in a field and returned again if onCreateView runs a second time
        // for this instance, so the existing adapter and rows survive instead of being rebuilt.
        if (recyclerView == null) {
            recyclerView = (UltimateRecyclerView) inflater.inflate(R.layout.fragment_ultimaterecyclerview, container, false);
        }
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // groupModel doubles as an initialised flag, so initVal runs only once per instance and a
        // later onActivityCreated keeps the current adapter and page.
        if (groupModel == null) {
            initVal();
        }
    }

    private void initVal() {
        Bundle bundle = getArguments();
        page = 1;
        groupId = bundle.getString("groupId");
        habitId = bundle.getString("habitId");
        groupModel = new GroupModel(getActivity());
        PractitionersEntry entry = (PractitionersEntry) bundle.getSerializable("entry");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PractitionersAdapter(getContext());
        // Seeding from the arguments shows data without a request, but page is still 1, so the
        // first load-more fetches page 1 again and replaces, rather than duplicates, these rows.
        if (entry != null) {
            adapter.addUnexecuted(entry.getUnexecuted());
            adapter.addExecuted(entry.getExecuted());
        }
        adapter.setClickListener(new MyOnItemClickListener());
        adapter.setHeadClickListener(new MyHeadClickListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the success callback replace both lists instead of
                // appending to them.
                page = 1;
                getVal();
            }
        });
        StickyRecyclerHeadersDecoration stickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(stickyRecyclerHeadersDecoration);
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                getVal();
            }
        });
    }

    private void getVal() {
        // The callback is registered under its interface class before each request so that the
        // participants response reaches MyParticipantsCallBack; the page is sent as text.
        groupModel.putCallback(GroupModel.ParticipantsCallBack.class, new MyParticipantsCallBack());
        groupModel.participants(groupId, habitId, String.valueOf(page));
    }

    /**
     * Row tap handler; the tapped view's tag must hold that row's UserEntry, which the positive
     * button reads.
     */
    private class MyOnItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            String message;
            // One of two fixed hints is picked at random, and that hint also serves as the default
            // message.
            Random random = new Random();
            if (random.nextBoolean()) {
                message = "今天不做，昨天白做，成功在再坚持一下之中。";
            } else {
                message = "一日不做，重头来过。";
            }
            View edView = getActivity().getLayoutInflater().inflate(R.layout.view_edittext, null);
            final EditText et_val = (EditText) edView.findViewById(R.id.et_val);
            et_val.setHint(message);
            new AlertDialog.Builder(getActivity()).setTitle("您的朋友还没执行这个习惯呢，赶紧督导他一下吧！").setView(edView)
                    .setPositiveButton(R.string.supervision, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserEntry userEntry = (UserEntry) v.getTag();
                            String message = et_val.getText().toString();
                            // Blank input falls back to the hint, so every supervise request
                            // carries some message text.
                            if (StringUtils.getLength(message) <= 0) {
                                message = et_val.getHint().toString();
                            }
                            groupModel.putCallback(GroupModel.SuperivseCallBack.class, new SuperivseCallBack());
                            groupModel.superivse(userEntry.getUserId(), message, habitId);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        }
    }

    private class MyHeadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UserEntry userEntry = (UserEntry) v.getTag();
            UserModel userModel = new UserModel(getContext());
            // A profile opens only for a user whose id differs from the signed-in user's id;
            // tapping your own head does nothing.
            if (!userModel.getUserId().equals(userEntry.getUserId())) {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("id", userEntry.getUserId());
                startActivity(intent);
            }
        }
    }

    private class MyParticipantsCallBack implements GroupModel.ParticipantsCallBack {

        @Override
        public void success(PractitionersEntry practitionersEntry) {
            // The spinner is cleared first, whether this load came from a pull-to-refresh or from
            // load-more.
            recyclerView.setRefreshing(false);
            if (page == 1) {
                adapter.setExecuted(practitionersEntry.getExecuted());
                adapter.setUnexecuted(practitionersEntry.getUnexecuted());
            } else {
                adapter.addExecuted(practitionersEntry.getExecuted());
                adapter.addUnexecuted(practitionersEntry.getUnexecuted());
            }
            // A page with fewer than 20 rows in total is treated as the last one: 12 executed plus
            // 5 unexecuted is 17, which disables load-more, while 20 or more turns it back on.
            if (practitionersEntry.getExecuted().size() + practitionersEntry.getUnexecuted().size() < 20) {
                recyclerView.disableLoadmore();
            } else {
                recyclerView.reenableLoadmore();
            }
            adapter.notifyDataSetChanged();
            // page advances only on success, so after a failure the next attempt asks for the same
            // page again.
            page++;
        }

        @Override
        public void onFailure(String message) {
            // On failure the lists and page stay unchanged, and only the spinner and a toast
            // react.
            recyclerView.setRefreshing(false);
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class SuperivseCallBack implements GroupModel.SuperivseCallBack {

        @Override
        public void success() {
            SystemUtils.toastShort(getContext(), getString(R.string.supervision_success));
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(), message);
        }
    }
}
