/*
 * Builds the recommendation screen: a banner carousel on top and, below it, a tabbed pager of
 * habit lists with one tab per tag. onActivityCreated runs the view setup, the banner request
 * (recommand) and the tag request (catalogList) only once, using habitModel as the marker that
 * setup has already run. The banner callback fills vp_banner with one BannerFragment per entry and
 * adds a matching indicator dot to rg_banner_num, and a page listener keeps the checked dot in
 * step with the page. The catalog callback adds a HabitTagListFragment for each tag to the adapter
 * already attached to vp_container and links the tabs to that pager.
 */
package com.obdelix.habits.fragments.habit;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BannerFragment;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.BannerEntry;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/*
* 功能描述：推荐习惯了页面
*/

public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = RecommendFragment.class.getName();
    /**
     * Kept across view recreation and returned again by onCreateView.
     */
    private View view;
    private RelativeLayout rl_banner;
    private RadioGroup rg_banner_num;
    private ViewPager vp_banner;
    private ImageView iv_banner_progress;
    private HabitModel habitModel;
    private Button btn_banner_state;
    private TabLayout tl_tags;
    private ViewPager vp_container;

    private MyFragmentPagerAdapter fragmentPagerAdapter;

    public static RecommendFragment newInstance() {
        Bundle bundle = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_search_recommend, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // habitModel is null only before the first setup, so coming back to this fragment does not
        // repeat the views or the requests.
        if (habitModel == null) {
            initView();
            init();
            initCatalogList();
        }
    }

    private void initView() {
        rl_banner = (RelativeLayout) view.findViewById(R.id.rl_banner);
        rg_banner_num = (RadioGroup) view.findViewById(R.id.rg_banner_num);
        vp_banner = (ViewPager) view.findViewById(R.id.vp_banner);

        iv_banner_progress = (ImageView) view.findViewById(R.id.iv_banner_progress);
        btn_banner_state = (Button) view.findViewById(R.id.btn_banner_state);
        btn_banner_state.setOnClickListener(this);

        // The progress image turns at a constant speed with a rotation animation until the banner
        // request succeeds.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_progress_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        iv_banner_progress.setAnimation(anim);

        int width = ScreenUtils.getScreenWidth(getActivity());
        // banner height follows the screen width at a fixed aspect ratio
        Double height = width / 2.16;
        // intValue truncates the height: a width of 1080 px gives 1080 / 2.16 = 500 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.intValue());
        rl_banner.setLayoutParams(layoutParams);

        tl_tags = (TabLayout) view.findViewById(R.id.tl_tags);
        vp_container = (ViewPager) view.findViewById(R.id.vp_container);
        // Starts empty. Tag pages are added when the catalog list arrives. They are nested in this
        // fragment, so they go with it.
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        // The tab pager gets its adapter now, so it is already in place when setupWithViewPager
        // runs later.
        vp_container.setAdapter(fragmentPagerAdapter);
    }

    private void init() {
        if (habitModel == null) {
            habitModel = new HabitModel(getActivity());
        }
        // The same habitModel carries both the banner and the catalog request, each with its own
        // callback type.
        habitModel.putCallback(HabitModel.RecommandCallBack.class, new MyRecommandCallBack());
        habitModel.recommand();
    }

    private void initCatalogList() {
        if (habitModel == null) {
            habitModel = new HabitModel(getActivity());
        }
        habitModel.putCallback(HabitModel.CatalogListCallBack.class, new MyCatalogListCallBack());
        habitModel.catalogList(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_banner_state:
                // Retry after a banner failure: the spinner comes back, the retry button hides,
                // and recommand is sent again through the same model without a new callback being
                // registered here.
                iv_banner_progress.setVisibility(View.VISIBLE);
                btn_banner_state.setVisibility(View.GONE);
                habitModel.recommand();
                break;
        }
    }

    private class MyRecommandCallBack implements HabitModel.RecommandCallBack {

        @Override
        public void success(List<BannerEntry> list) {
            // Stops the spinner, then builds one page and one dot per banner entry, so dot i
            // matches page i.
            iv_banner_progress.clearAnimation();
            iv_banner_progress.setVisibility(View.GONE);
            List<Fragment> fragments = new ArrayList<>();
            for (BannerEntry entry : list) {
                BannerFragment fragment = BannerFragment.newInstance(entry);
                fragments.add(fragment);
                rg_banner_num.addView(initRadioButton());
            }

            // Banner pages are child fragments of this fragment.
            MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(RecommendFragment.this.getChildFragmentManager(), fragments);
            vp_banner.setAdapter(pagerAdapter);
            vp_banner.setCurrentItem(0);
            // With an empty list there are no dots, so the first dot is checked only if it exists.
            if (rg_banner_num.getChildCount() > 0) {
                ((RadioButton) rg_banner_num.getChildAt(0)).setChecked(true);
            }
            vp_banner.addOnPageChangeListener(new BannerOnPageChangeListener());
        }

        @Override
        public void onFailure(String message) {
            // On failure the spinner is replaced by the retry button that onClick handles.
            iv_banner_progress.setVisibility(View.GONE);
            btn_banner_state.setVisibility(View.VISIBLE);
        }
    }

    private class MyCatalogListCallBack implements HabitModel.CatalogListCallBack {

        @Override
        public void success(List<HabitTagsEntry> list) {
            // Each tag becomes a page built from its name and id.
            for (HabitTagsEntry entry : list) {
                HabitTagListFragment fragment = HabitTagListFragment.newInstance(entry.getName(), entry.getId());
                fragmentPagerAdapter.addItem(fragment);
            }
            // The tag list itself is also handed to the adapter before it is notified.
            fragmentPagerAdapter.setList(list);
            fragmentPagerAdapter.notifyDataSetChanged();
            tl_tags.setTabMode(TabLayout.MODE_FIXED);
            // setupWithViewPager builds the tabs from the pager's adapter, so it has to come after
            // the pages are added and the adapter is notified.
            tl_tags.setupWithViewPager(vp_container);
            vp_container.setCurrentItem(0);
            // getTabAt returns null when no tags arrived, which is why the check is needed.
            TabLayout.Tab firstTab = tl_tags.getTabAt(0);
            if (firstTab != null) {
                firstTab.select();
            }
        }

        /**
         * On failure the tag pager stays empty and no message is shown.
         */
        @Override
        public void onFailure(String message) {
        }
    }

    /**
     * Builds an 8 dp square indicator dot with 4 dp side margins. With a transparent button
     * drawable only the background drawable is visible.
     */
    private RadioButton initRadioButton() {
        RadioGroup.LayoutParams mParams = new RadioGroup.LayoutParams(DipPxTransformUtil.dip2px(getActivity(), 8), DipPxTransformUtil.dip2px(getActivity(), 8));
        mParams.setMargins(DipPxTransformUtil.dip2px(getActivity(), 4), 0, DipPxTransformUtil.dip2px(getActivity(), 4), 0);
        RadioButton mRadioButton = new RadioButton(getActivity());
        mRadioButton.setLayoutParams(mParams);
        mRadioButton.setButtonDrawable(android.R.color.transparent);
        mRadioButton.setBackgroundResource(R.drawable.radiobtn_pager_point);
        return mRadioButton;
    }

    private class BannerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Checks the dot at the same index as the new page, and the RadioGroup unchecks the rest.
         * This relies on there being one dot per page.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) rg_banner_num.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
    }
}
