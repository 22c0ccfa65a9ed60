/*
 * Pages through every image in LocalAlbumHelper's album, one ImageDetailFragment per item,
 * starting at a given position. The user can select or deselect the current page, up to maxSelect
 * images. Selection state is kept in the helper, where LocAlbumListFragment also reads it. The
 * title shows "page/total" and the right action shows the finish label with "selected/max". The
 * right action ends the activity with RESULT_OK, and the left one pops back to the previous
 * fragment.
 */
package com.obdelix.habits.fragments.album;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.databinding.FragmentImageViewpagerBinding;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片大图查看
 */

public class ImageViewPagerFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String TAG = ImageViewPagerFragment.class.getName();

    private FragmentImageViewpagerBinding bind;
    private LocalAlbumHelper helper;
    /**
     * Upper limit on selected images; the value 1 also switches on single-select behaviour in the
     * back handler.
     */
    private int maxSelect;
    private int postion;

    private TextView tv_title;
    private TextView tv_right;

    private LinearLayout ll_actionbar;

    /**
     * Stores maxSelect under "val" and the start position under "list", read back with defaults 1
     * and 0.
     */
    public static ImageViewPagerFragment newInstance(int maxSelect, int postion) {
        Bundle args = new Bundle();
        args.putInt("val", maxSelect);
        args.putInt("list", postion);
        ImageViewPagerFragment fragment = new ImageViewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is created once and reused, so a recreated view keeps the pager and its
        // adapter.
        if (bind == null) {
            bind = DataBindingUtil.inflate(inflater, R.layout.fragment_image_viewpager, container, false);
        }

        return bind.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper null check limits argument reading and all setup to the first
        // onActivityCreated call.
        if (helper == null) {
            maxSelect = getArguments().getInt("val", 1);
            postion = getArguments().getInt("list", 0);
            helper = LocalAlbumHelper.newInstance();
            initActionBar();
            initView();
            initViewPager();
        }
    }


    private void initActionBar() {
        bind.getRoot().findViewById(R.id.ll_left).setOnClickListener(this);

        tv_title = (TextView) bind.getRoot().findViewById(R.id.tv_title);

        LinearLayout ll_right = (LinearLayout) bind.getRoot().findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(this);
        // The right action shows text instead of an icon: the icon is hidden and tv_right is made
        // visible.
        bind.getRoot().findViewById(R.id.iv_right).setVisibility(View.GONE);
        tv_right = (TextView) bind.getRoot().findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);

        initSelectSize();

        ll_actionbar = (LinearLayout) bind.getRoot().findViewById(R.id.ll_actionbar);
        SystemUtils.initSatatusBarHeight(ll_actionbar);
        ll_actionbar.setBackgroundColor(SystemUtils.getColor(R.color.cyan_86, getContext()));
    }

    public void initSelectSize() {
        // With 2 images selected and maxSelect 9, the label reads the finish string followed by
        // "2/9".
        tv_right.setText(getString(R.string.finish) + helper.getSelectSize() + "/" + maxSelect);
    }

    public void initPageSize() {
        // The pager index is zero-based, and the int addition happens before the string
        // concatenation, so item 0 of 12 images shows "1/12".
        tv_title.setText(bind.vpImage.getCurrentItem() + 1 + "/" + helper.getLocalAlbumSize());
    }

    private void initView() {
        bind.llSelect.setOnClickListener(this);
        bind.vpImage.addOnPageChangeListener(this);
    }

    private void initViewPager() {
        int size = helper.getLocalAlbumSize();
        List<Fragment> list = new ArrayList<>();

        // Builds every page fragment up front, one for each album entry, in album order.
        for (int i = 0; i < size; i++) {
            list.add(ImageDetailFragment.newInstance(i));
        }

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), list);
        bind.vpImage.setAdapter(pagerAdapter);

        // The title and the select indicator are set explicitly after jumping to the start page,
        // since onPageSelected fires only when the page actually changes.
        bind.vpImage.setCurrentItem(postion);
        onPageSelected(postion);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // In single-select mode the helper's no-argument removeSelect() runs before
                // popping back.
                if (maxSelect == 1) helper.removeSelect();
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_right:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
            case R.id.ll_select:
                // Toggles selection of the entry on the current page and keeps the check indicator
                // in step with the helper.
                LocalImageEntry select = helper.getLocalAlbumItem(bind.vpImage.getCurrentItem());

                if (helper.isSelect(select)) {
                    helper.removeSelect(select);
                    bind.ivSelect.setSelected(false);
                } else {
                    // Once the limit is reached, adding does nothing: the method returns before
                    // the indicator and the label change.
                    if (helper.getSelectSize() >= maxSelect) return;
                    helper.addSelect(select);
                    bind.ivSelect.setSelected(true);
                }
                initSelectSize();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        initPageSize();
        // Reads the pager's current item instead of the position parameter; when called from
        // initViewPager the two match because setCurrentItem ran first.
        LocalImageEntry select = helper.getLocalAlbumItem(bind.vpImage.getCurrentItem());
        if (helper.isSelect(select)) {
            bind.ivSelect.setSelected(true);
        } else {
            bind.ivSelect.setSelected(false);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
