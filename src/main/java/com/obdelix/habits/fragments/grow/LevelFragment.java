/*
 * Shows a habit's growth level screen: it reads a score and habit name from the arguments, looks
 * up the growth tier and next-level threshold in GrowthSystem, and hands them to the data binding.
 * A posted Runnable then waits for layout before it sizes the arc layout's children and animates
 * them. Each icon starts at the center item's position at zero scale and grows back into its
 * laid-out place, one icon after another.
 */
package com.obdelix.habits.fragments.grow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.obdelix.habits.R;
import com.obdelix.habits.common.GrowthSystem;
import com.obdelix.habits.databinding.FragmentGrowLevelBinding;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.utils.AnimatorUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.arclayout.ArcLayout;

import java.util.ArrayList;
import java.util.List;

public class LevelFragment extends BaseFragment {

    /**
     * Both values are stored as strings under "score" and "habitname", the keys onViewCreated
     * reads back. The score is parsed later with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException in initView.
     */
    public static LevelFragment newInstance(String score, String habitName) {
        Bundle args = new Bundle();
        args.putString("score", score);
        args.putString("habitname", habitName);
        LevelFragment levelFragment = new LevelFragment();
        levelFragment.setArguments(args);
        return levelFragment;
    }

    private FragmentGrowLevelBinding bind;
    private String mScore;
    private String mHabitName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The binding is kept across view recreation, so a later onCreateView returns the same
        // root instead of inflating again.
        if (bind == null) {
            bind = DataBindingUtil.inflate(inflater, R.layout.fragment_grow_level, container, false);
        }

        return bind.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mScore = getArguments().getString("score");
        mHabitName = getArguments().getString("habitname");

        initView();
    }

    private void initView() {
        SystemUtils.initSatatusBarHeight(bind.llActionbar);

        bind.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        GrowthSystem.Growth growth = GrowthSystem.newInstance().getGrowth(Integer.valueOf(mScore));
        String nextLevelScore = GrowthSystem.newInstance().getNextLevelscore(Integer.valueOf(mScore))+"";

        bind.setScore(mScore);
        bind.setLevelName(mHabitName);
        bind.setGrowth(growth);
        // Every "%" in the resource text is replaced by the next-level score, so a threshold of
        // 120 shows as 120 wherever the placeholder sits.
        bind.setNextLevel(getString(R.string.next_growth_level_requires).replace("%", String.valueOf(nextLevelScore)));


        // Posting defers the work until after layout, when getHeight, getX and getY return real
        // values instead of zero.
        bind.rlytIcon.post(new Runnable() {
            @Override
            public void run() {

                int height = bind.rlytIcon.getHeight();

                // Sets the axis radius to a third of the container height.
                int axisRadius = height / 3;
                bind.arcLayout.setAxisRadius(axisRadius);

                // Updates the size of all children.
                for (int i = 0; i < bind.arcLayout.getChildCount(); i++) {
                    View child = bind.arcLayout.getChildAt(i);
                    // Child height is two thirds of the axis radius, with integer division: a 900
                    // px container gives radius 300 and child height 200.
                    child.setLayoutParams(new ArcLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, axisRadius * 2 / 3));
                }


                List<Animator> mItemAppearAnimations = new ArrayList<>();

                mItemAppearAnimations.add(createShowItemAnimator(bind.centerItem));
                for (int i = 0, len = bind.arcLayout.getChildCount(); i < len; i++) {
                    // The index wraps modulo 6, so six children appear in the order 4, 5, 0, 1, 2,
                    // 3.
                    mItemAppearAnimations.add(createShowItemAnimator(bind.arcLayout.getChildAt((i + 4) % 6)));
                }

                AnimatorSet animSet = new AnimatorSet();
                // At 200 ms each, the center item plus six children take 1400 ms in total.
                animSet.playSequentially(mItemAppearAnimations);
                animSet.start();
            }
        });
    }


    /**
     * The starting state is applied at once, not when the animator starts, so every item is hidden
     * at the center before the set begins. For the center item itself dx and dy are zero, so it
     * only scales.
     */
    private Animator createShowItemAnimator(View item) {
        float dx = bind.centerItem.getX() - item.getX();
        float dy = bind.centerItem.getY() - item.getY();

        item.setScaleX(0f);
        item.setScaleY(0f);
        item.setTranslationX(dx);
        item.setTranslationY(dy);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(
                item,
                AnimatorUtils.scaleX(0f, 1f),
                AnimatorUtils.scaleY(0f, 1f),
                AnimatorUtils.translationX(dx, 0f),
                AnimatorUtils.translationY(dy, 0f));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);
        return anim;
    }

}
