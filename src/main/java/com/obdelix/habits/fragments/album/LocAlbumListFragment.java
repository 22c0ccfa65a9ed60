/*
 * Shows the local album as a three-column grid and lets the user select images up to maxSelect,
 * with selection state kept in LocalAlbumHelper. The adapter reports two kinds of taps. Tapping an
 * image opens ImageViewPagerFragment at that position in place of this fragment, on the back
 * stack. Tapping the select control toggles that image. The left action calls helper.initialize()
 * and finishes the activity with RESULT_CANCELED, and the right action finishes it with RESULT_OK.
 * onResume refreshes the grid and the count so that changes made in the pager show on return.
 */
package com.obdelix.habits.fragments.album;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.AlbumAdapter;

/**
 * 图片选择
 */
public class LocAlbumListFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = LocAlbumListFragment.class.getName();
    private LocalAlbumHelper helper;
    private RecyclerView rv_album;
    private AlbumAdapter albumAdapter;
    private View view;
    /**
     * Selection limit read from arguments with a default of 1; the value 1 adds single-select
     * handling in both tap listeners.
     */
    private int maxSelect;

    private TextView tv_right;

    public static LocAlbumListFragment newInstance(int maxSelect) {
        Bundle args = new Bundle();
        args.putInt("val", maxSelect);
        LocAlbumListFragment fragment = new LocAlbumListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so returning from the pager through the back stack reuses
        // the same grid.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_localbum_list, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // helper stays non-null after the first call, so the action bar, adapter and listeners are
        // set up only once per instance.
        if (helper == null) {
            maxSelect = getArguments().getInt("val", 1);
            helper = LocalAlbumHelper.newInstance();
            initActionBar();
            initView();
        }
    }

    private void initActionBar() {
        view.findViewById(R.id.ll_left).setOnClickListener(this);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(this);
        view.findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);

        initSelectSize();
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }

    public void initSelectSize() {
        tv_right.setText(getString(R.string.finish) + helper.getSelectSize() + "/" + maxSelect);
    }

    private void initView() {
        rv_album = (RecyclerView) view.findViewById(R.id.rv_album);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        rv_album.setLayoutManager(layoutManager);
        rv_album.setItemAnimator(new DefaultItemAnimator()); // 设置动画
        // The adapter receives the same helper, so it can read the selection state when binding
        // cells.
        albumAdapter = new AlbumAdapter(getActivity(), rv_album, helper);

        albumAdapter.setOnImageShowListener(new OnImageShowListener());

        albumAdapter.setOnItemSelectListener(new OnImageSelectListener());

        albumAdapter.setList(helper.getList());
    }


    /**
     * Opens the pager at the tapped cell; the adapter must tag the view with an Integer position
     * for the unboxing cast to work.
     */
    private class OnImageShowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (maxSelect == 1) helper.removeSelect();
            int postion = (int) v.getTag();
            initFragment(ImageViewPagerFragment.newInstance(maxSelect, postion), ImageViewPagerFragment.TAG);
        }
    }

    private class OnImageSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int postion = (int) v.getTag();
            LocalImageEntry entry = helper.getLocalAlbumItem(postion);

            if (helper.isSelect(entry)) {
                helper.removeSelect(entry);
            } else {
                // In single-select mode the no-argument removeSelect() runs before the limit
                // check; with a larger limit, a tap made at the limit returns early without
                // refreshing.
                if (maxSelect == 1) helper.removeSelect();
                if (helper.getSelectSize() >= maxSelect) return;
                helper.addSelect(entry);

            }
            // The whole grid is redrawn, which updates the selection marks.
            albumAdapter.notifyDataSetChanged();
            initSelectSize();
        }
    }

    /**
     * Replaces the activity's content view with the given fragment using fade animations, and
     * pushes the change onto the back stack under the tag so that the pager's popBackStack returns
     * here.
     */
    private void initFragment(BaseFragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(android.R.id.content, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Handles the two action-bar buttons; both paths end by finishing the host activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Cancelling runs helper.initialize() before setting RESULT_CANCELED.
                helper.initialize();
                getActivity().setResult(Activity.RESULT_CANCELED);
                break;
            case R.id.ll_right:
                getActivity().setResult(Activity.RESULT_OK);
                break;
        }
        getActivity().finish();
    }

    @Override
    public void onResume() {
        // Refreshes the grid and the counter each time the fragment resumes, which covers
        // returning from the pager after selections changed there.
        albumAdapter.notifyDataSetChanged();
        initSelectSize();
        super.onResume();
    }

}
