/*
 * Binds four variables (a level name, a next-level string, a score string and a
 * GrowthSystem.Growth) onto the views of the fragment_grow_level layout. Each setter stores its
 * value, sets one bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears
 * those bits and updates only the views whose inputs changed. The Growth drives most of the
 * screen: its level picks which level icons are shown, whether the max-level views are hidden,
 * what the progress bar shows, and which number and name appear as the next level. The static
 * inflate and bind methods build an instance from the layout.
 */
package com.obdelix.habits.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelix.habits.BR;
import com.obdelix.habits.R;
import com.obdelix.habits.common.GrowthSystem;
import com.obdelix.habits.utils.DataBindUtils.GrowLevelDataUtils;
import com.obdelix.habits.view.widgets.arclayout.ArcLayout;

public class FragmentGrowLevelBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids of views that carry no binding expression to their slots in the bindings
     * array. Slots 22–27 follow the 22 expression-bound views that fill slots 0–21.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.temp2, 22);
        sViewsWithIds.put(R.id.rlyt_icon, 23);
        sViewsWithIds.put(R.id.arc_layout, 24);
        sViewsWithIds.put(R.id.ll_actionbar, 25);
        sViewsWithIds.put(R.id.iv_back, 26);
        sViewsWithIds.put(R.id.tv_title, 27);
    }

    public final ArcLayout arcLayout;
    public final ImageView centerItem;
    public final ImageView ivBack;
    public final ImageView ivLevelIcon;
    public final TextView ivLevelKey;
    public final LinearLayout llActionbar;
    @Nullable
    private GrowthSystem.Growth mGrowth;
    @Nullable
    private String mLevelName;
    @Nullable
    private String mNextLevel;
    @Nullable
    private String mScore;
    private final RelativeLayout rootLayout;
    private final TextView maxLevelLabel;
    private final TextView maxGrowthText;
    private final LinearLayout maxLevelContainer;
    private final TextView levelDisplayView;
    private final TextView nextLevelNameText;
    private final ImageView levelIcon2;
    private final ImageView levelIcon3;
    private final ImageView levelIcon4;
    private final ImageView levelIcon5;
    private final ImageView levelIcon0;
    private final ImageView levelIcon1;
    private final TextView levelText;
    private final TextView nextLevelView;
    private final TextView levelValueText;
    private final TextView growthNameText;
    private final TextView scoreText;
    public final ProgressBar myProgress;

    public final RelativeLayout rlytIcon;
    public final ImageView temp2;
    public final TextView tvGrowLevelName;
    public final TextView tvTitle;
    // 0x1 levelName, 0x2 nextLevel, 0x4 score, 0x8 growth, 0x10 invalidate all
    private long mDirtyFlags = -1L;

    public FragmentGrowLevelBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has 28 slots, 22 bound views plus the 6 id-only views. Each later setTag(null)
        // clears the marker tag that mapBindings used to place a bound view, so the views' tags
        // are free for other uses.
        final Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        this.arcLayout = (ArcLayout) bindings[24];
        this.centerItem = (ImageView) bindings[21];
        this.centerItem.setTag(null);
        this.ivBack = (ImageView) bindings[26];
        this.ivLevelIcon = (ImageView) bindings[3];
        this.ivLevelIcon.setTag(null);
        this.ivLevelKey = (TextView) bindings[2];
        this.ivLevelKey.setTag(null);
        this.llActionbar = (LinearLayout) bindings[25];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.maxLevelLabel = (TextView) bindings[10];
        this.maxLevelLabel.setTag(null);
        this.maxGrowthText = (TextView) bindings[11];
        this.maxGrowthText.setTag(null);
        this.maxLevelContainer = (LinearLayout) bindings[12];
        this.maxLevelContainer.setTag(null);
        this.levelDisplayView = (TextView) bindings[13];
        this.levelDisplayView.setTag(null);
        this.nextLevelNameText = (TextView) bindings[14];
        this.nextLevelNameText.setTag(null);
        this.levelIcon2 = (ImageView) bindings[15];
        this.levelIcon2.setTag(null);
        this.levelIcon3 = (ImageView) bindings[16];
        this.levelIcon3.setTag(null);
        this.levelIcon4 = (ImageView) bindings[17];
        this.levelIcon4.setTag(null);
        this.levelIcon5 = (ImageView) bindings[18];
        this.levelIcon5.setTag(null);
        this.levelIcon0 = (ImageView) bindings[19];
        this.levelIcon0.setTag(null);
        this.levelIcon1 = (ImageView) bindings[20];
        this.levelIcon1.setTag(null);
        this.levelText = (TextView) bindings[4];
        this.levelText.setTag(null);
        this.nextLevelView = (TextView) bindings[5];
        this.nextLevelView.setTag(null);
        this.levelValueText = (TextView) bindings[7];
        this.levelValueText.setTag(null);
        this.growthNameText = (TextView) bindings[8];
        this.growthNameText.setTag(null);
        this.scoreText = (TextView) bindings[9];
        this.scoreText.setTag(null);
        this.myProgress = (ProgressBar) bindings[6];
        this.myProgress.setTag(null);
        this.rlytIcon = (RelativeLayout) bindings[23];
        this.temp2 = (ImageView) bindings[22];
        this.tvGrowLevelName = (TextView) bindings[1];
        this.tvGrowLevelName.setTag(null);
        this.tvTitle = (TextView) bindings[27];
        setRootTag(root);
        // Setting the invalidate-all bit here makes the first executeBindings pass fill every
        // bound view, even before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the invalidate-all bit. Every mask tested in executeBindings (0x1c, 0x18,
            // 0x14, 0x12, 0x11) includes it, so all branches run. Assigning rather than OR-ing
            // replaces any pending bits, which is harmless because 0x10 already covers them.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any dirty bit from a setter or invalidateAll has not yet been consumed by
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Routes a BR id to its typed setter. A value of the wrong type makes the cast throw
        // ClassCastException. Unknown ids return false so the caller can tell the variable is not
        // part of this layout.
        switch (variableId) {
            case BR.levelName:
                setLevelName((String) variable);
                break;
            case BR.growth:
                setGrowth((GrowthSystem.Growth) variable);
                break;
            case BR.nextLevel:
                setNextLevel((String) variable);
                break;
            case BR.score:
                setScore((String) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setLevelName(@Nullable String levelName) {
        this.mLevelName = levelName;
        // Only the flag word is guarded by the lock. The value itself is written before it, so a
        // concurrent executeBindings that sees the bit also sees the new value.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.levelName);
        // Schedules executeBindings. Several setters called in a row accumulate their bits and can
        // be served by one pass.
        super.requestRebind();
    }

    @Nullable
    public String getLevelName() {
        return mLevelName;
    }

    public void setNextLevel(@Nullable String nextLevel) {
        this.mNextLevel = nextLevel;
        synchronized (this) {
            // Bit 0x2 only affects the nextLevelView text, through mask 0x12.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.nextLevel);
        super.requestRebind();
    }

    @Nullable
    public String getNextLevel() {
        return mNextLevel;
    }

    public void setScore(@Nullable String score) {
        this.mScore = score;
        synchronized (this) {
            // Bit 0x4 touches the score views and, through mask 0x1c, the progress bar, since a
            // non-max level shows the score as progress.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.score);
        super.requestRebind();
    }

    @Nullable
    public String getScore() {
        return mScore;
    }

    public void setGrowth(@Nullable GrowthSystem.Growth growth) {
        this.mGrowth = growth;
        synchronized (this) {
            // Bit 0x8 is part of every growth-related mask (0x18 and 0x1c), so setting the Growth
            // recomputes nearly every view.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.growth);
        super.requestRebind();
    }

    @Nullable
    public GrowthSystem.Growth getGrowth() {
        return mGrowth;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding observes no observable fields, so no field change ever triggers a rebind
        // here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a setter called during this pass
            // sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String growthName = null;
        int maxLevelVisibility = 0;
        java.lang.String growthMaxString = null;
        boolean isMaxLevel = false;
        java.lang.String levelString = null;
        int levelShow1 = 0;
        int levelShow6 = 0;
        int growthMax = 0;
        int levelShow3 = 0;
        int levelShow2 = 0;
        java.lang.Integer scoreInteger = null;
        java.lang.String nextLevelNumberString = null;
        java.lang.String levelName = mLevelName;
        java.lang.String nextLevelName = null;
        java.lang.Integer growthLevel = null;
        int progress = 0;
        java.lang.String nextLevel = mNextLevel;
        java.lang.String score = mScore;
        int levelShow4 = 0;
        java.lang.String levelDisplayText = null;
        GrowthSystem.Growth growth = mGrowth;
        int levelShow0 = 0;
        java.lang.Integer nextLevelNumber = null;
        int levelShow5 = 0;

        // Mask 0x1c is score, growth or invalidate-all, the inputs that decide isMaxLevel and the
        // progress value.
        if ((dirtyFlags & 0x1cL) != 0) {
            // Mask 0x18 is growth or invalidate-all. Name and max are only read when the Growth
            // itself may have changed.
            if ((dirtyFlags & 0x18L) != 0) {
                if (growth != null) {
                    growthName = growth.getName();
                    growthMax = growth.getMax();
                }
                growthMaxString = java.lang.String.valueOf(growthMax);
            }

            if (growth != null) {
                growthLevel = growth.getLevel();
            }

            // level 7 is the highest level
            isMaxLevel = growthLevel.intValue() == 7;
            // For a non-max level, bit 0x80000 is added to the local flags so the next level
            // number is turned into text further down.
            if ((dirtyFlags & 0x18L) != 0) {
                if (isMaxLevel) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80000L;
                }
            }
            // Picks which input feeds the progress bar: bit 0x10000 (max level) re-reads growthMax
            // below, and 0x8000 (below max) parses the score string.
            if ((dirtyFlags & 0x1cL) != 0) {
                if (isMaxLevel) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x18L) != 0) {
                // At the top level the max label, max text, max container and next-level view are
                // all hidden with GONE. Otherwise they are VISIBLE.
                maxLevelVisibility = isMaxLevel ? View.GONE : View.VISIBLE;
            }
            // Worked example for level 3: levelGt0, levelGt1 and levelGt2 are true and the rest
            // false, so nextLevelNumber is 4 and levelString is "3".
            if ((dirtyFlags & 0x18L) != 0) {
                levelString = java.lang.String.valueOf(growthLevel);
                boolean levelGt6 = growthLevel.intValue() > 6;
                boolean levelGt1 = growthLevel.intValue() > 1;
                boolean levelGt0 = growthLevel.intValue() > 0;
                boolean levelGt3 = growthLevel.intValue() > 3;
                boolean levelGt2 = growthLevel.intValue() > 2;
                boolean levelGt5 = growthLevel.intValue() > 5;
                boolean levelGt4 = growthLevel.intValue() > 4;
                nextLevelNumber = growthLevel.intValue() + 1;
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt6) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt1) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt0) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt3) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt2) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt5) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                if ((dirtyFlags & 0x18L) != 0) {
                    if (levelGt4) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                // Each levelShowN is N when the level is above N, else -1. For level 3 this gives
                // 0, 1 and 2 for the first three icons and -1 for icons 3 to 6, and
                // GrowLevelDataUtils.setLevelShow receives that value with its icon.
                levelShow6 = levelGt6 ? 6 : -1;
                levelShow1 = levelGt1 ? 1 : -1;
                levelShow0 = levelGt0 ? 0 : -1;
                levelShow3 = levelGt3 ? 3 : -1;
                levelShow2 = levelGt2 ? 2 : -1;
                levelShow5 = levelGt5 ? 5 : -1;
                levelShow4 = levelGt4 ? 4 : -1;
                // The next level's display name is looked up from a GrowthSystem instance by
                // number, e.g. 4 for level 3.
                nextLevelName = GrowthSystem.newInstance().getLevelname(nextLevelNumber);
            }
        }
        // Needed when only the score changed at the top level. Then the 0x18 block is skipped and
        // growthMax would still be 0, so the max is read again to fill the progress bar.
        if ((dirtyFlags & 0x10000L) != 0) {
            if (growth != null) {
                growthMax = growth.getMax();
            }
        }
        if ((dirtyFlags & 0x80000L) != 0) {
            nextLevelNumberString = java.lang.String.valueOf(nextLevelNumber);
        }
        // The score string is parsed as an integer only on the below-max path, where it becomes
        // the progress value.
        if ((dirtyFlags & 0x8000L) != 0) {
            scoreInteger = Integer.valueOf(score);
        }

        // Example: level 3 with score "40" gives progress 40. Level 7 with max 1000 gives progress
        // 1000, a full bar.
        if ((dirtyFlags & 0x1cL) != 0) {
            if (isMaxLevel) {
                progress = growthMax;
            } else {
                progress = scoreInteger;
            }
        }
        // Example: level 3 shows "4", the level being worked toward. Level 7 has nothing above it
        // and shows "7".
        if ((dirtyFlags & 0x18L) != 0) {
            if (isMaxLevel) {
                levelDisplayText = levelString;
            } else {
                levelDisplayText = nextLevelNumberString;
            }
        }
        // setMax is applied in this block, before setProgress further down, so the progress value
        // is measured against the new max.
        if ((dirtyFlags & 0x18L) != 0) {
            GrowLevelDataUtils.setLevelShow(this.centerItem, levelShow6);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.ivLevelKey, growthName);
            this.maxLevelLabel.setVisibility(maxLevelVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.maxGrowthText, growthMaxString);
            this.maxGrowthText.setVisibility(maxLevelVisibility);
            this.maxLevelContainer.setVisibility(maxLevelVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelDisplayView, levelDisplayText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nextLevelNameText, nextLevelName);
            GrowLevelDataUtils.setLevelShow(this.levelIcon2, levelShow2);
            GrowLevelDataUtils.setLevelShow(this.levelIcon3, levelShow3);
            GrowLevelDataUtils.setLevelShow(this.levelIcon4, levelShow4);
            GrowLevelDataUtils.setLevelShow(this.levelIcon5, levelShow5);
            GrowLevelDataUtils.setLevelShow(this.levelIcon0, levelShow0);
            GrowLevelDataUtils.setLevelShow(this.levelIcon1, levelShow1);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelText, levelString);
            this.nextLevelView.setVisibility(maxLevelVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.levelValueText, levelString);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.growthNameText, growthName);
            this.myProgress.setMax(growthMax);
        }

        // Score changes (mask 0x14) update both the level icon chosen from the score and the score
        // text.
        if ((dirtyFlags & 0x14L) != 0) {
            GrowLevelDataUtils.setLevelIcon(this.ivLevelIcon, score);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.scoreText, score);
        }

        if ((dirtyFlags & 0x12L) != 0) {
            // Only the text of nextLevelView follows the nextLevel variable. Its visibility comes
            // from the Growth level in the 0x18 block.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nextLevelView, nextLevel);
        }

        if ((dirtyFlags & 0x1cL) != 0) {
            this.myProgress.setProgress(progress);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The level name is independent of the Growth and rebinds only on bit 0x1 or
            // invalidate-all.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvGrowLevelName, levelName);
        }
    }

    public static FragmentGrowLevelBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGrowLevelBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into the given parent and returns the binding for
        // its root.
        return DataBindingUtil.<FragmentGrowLevelBinding>inflate(inflater, com.obdelix.habits.R.layout.fragment_grow_level, root, attachToRoot, bindingComponent);
    }

    public static FragmentGrowLevelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGrowLevelBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, which checks the
        // root tag.
        return bind(inflater.inflate(com.obdelix.habits.R.layout.fragment_grow_level, null, false), bindingComponent);
    }

    public static FragmentGrowLevelBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentGrowLevelBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root tag written into the layout for binding identifies this layout. Any other view
        // is rejected with a RuntimeException before construction.
        if (!"layout/fragment_grow_level_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentGrowLevelBinding(bindingComponent, view);
    }
}
