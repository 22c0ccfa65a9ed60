/*
 * Keeps typed references to the views of the fragment_image_viewpager layout. The static factories
 * either inflate the layout or take an already inflated view. bind checks the root view's layout
 * tag and then calls the constructor, which fills four view slots through mapBindings. Binding
 * state is a single dirty flag, set by invalidateAll and cleared by executeBindings under the
 * instance lock.
 */
package com.obdelix.habits.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdelix.habits.R;

/**
 * Binds the fragment_image_viewpager layout. It has no variables, so it only holds view
 * references, and executeBindings has nothing to write.
 */
public class FragmentImageViewpagerBinding extends ViewDataBinding {
    /**
     * The layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to the slot in the bindings array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is the tagged root; the three views are found by id.
        sViewsWithIds.put(R.id.vp_image, 1);
        sViewsWithIds.put(R.id.ll_select, 2);
        sViewsWithIds.put(R.id.iv_select, 3);
    }

    public final ImageView ivSelect;
    public final LinearLayout llSelect;
    public final ViewPager vpImage;
    private final RelativeLayout rootLayout;
    /**
     * Starts as all bits set so that a pending rebind is reported before the constructor's
     * invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public FragmentImageViewpagerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size of 4 covers slot 0 for the root plus the three slots listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.ivSelect = (ImageView) bindings[3];
        this.llSelect = (LinearLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The layout tag on the root is only needed to locate it during mapping, so it is cleared
        // here.
        this.rootLayout.setTag(null);
        this.vpImage = (ViewPager) bindings[1];
        // Records this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag bit, marking the whole layout dirty before requestRebind
            // schedules executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means executeBindings has not yet run since the last invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so no variable id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so running the bindings only clears the dirty
            // flag.
            mDirtyFlags = 0;
        }
    }

    public static FragmentImageViewpagerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentImageViewpagerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentImageViewpagerBinding>inflate(inflater, com.obdelix.habits.R.layout.fragment_image_viewpager, root, attachToRoot, bindingComponent);
    }

    public static FragmentImageViewpagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentImageViewpagerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then checks the result through bind.
        return bind(inflater.inflate(com.obdelix.habits.R.layout.fragment_image_viewpager, null, false), bindingComponent);
    }

    public static FragmentImageViewpagerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentImageViewpagerBinding bind(View view, DataBindingComponent bindingComponent) {
        // The data binding build tags the layout's root view with this string. Any other view,
        // including one from a different layout, is rejected before its views are cast to the
        // wrong types.
        if (!"layout/fragment_image_viewpager_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentImageViewpagerBinding(bindingComponent, view);
    }
}
