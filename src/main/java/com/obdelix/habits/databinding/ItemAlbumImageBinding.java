/*
 * Wraps an inflated item_album_image view and keeps its image in step with one LocalImageEntry.
 * setBean or invalidateAll sets bits in mDirtyFlags and asks for a rebind. executeBindings later
 * takes and clears those bits under the lock; if any bit is set, it passes the entry's original
 * uri to AlbumAdapterUtils.loadAlum. The static inflate and bind methods are the ways to get a
 * binding, and inflating without a parent goes through bind, which checks the root tag before
 * building the binding.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdelix.habits.BR;
import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.utils.DataBindUtils.AlbumAdapterUtils;

/**
 * Binds the item_album_image layout to one variable, bean. The image view (tag binding_1) loads
 * bean's original uri through the loadAlum binding adapter.
 */
public class ItemAlbumImageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the id of ll_select to its slot in the array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 0 and 1 are the tagged root and image; ll_select is found by id.
        sViewsWithIds.put(R.id.ll_select, 2);
    }

    public final LinearLayout llSelect;
    @Nullable
    private LocalImageEntry mBean;
    private final FrameLayout rootLayout;
    private final ImageView imageView;
    // 0x1 bean, 0x2 invalidate all
    private long mDirtyFlags = -1L;

    public ItemAlbumImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree once and fills the three slots, and the casts below rely
        // on that slot order.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.llSelect = (LinearLayout) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        setRootTag(root);
        // Sets the all-invalid bit, so the first executeBindings loads the image even if setBean
        // is never called; with no bean, loadAlum gets a null uri.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, since 0x2 alone already passes the 0x3 test in
            // executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch (variableId) {
            case BR.bean:
                // The cast is unchecked, so a value of another type for BR.bean throws
                // ClassCastException.
                setBean((LocalImageEntry) variable);
                return true;
        }
        // Any other id returns false, because bean is the only variable this binding handles.
        return false;
    }

    public void setBean(@Nullable LocalImageEntry bean) {
        this.mBean = bean;
        synchronized (this) {
            // Only the flag write is locked, and executeBindings reads mBean again after it has
            // taken the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bean);
        super.requestRebind();
    }

    @Nullable
    public LocalImageEntry getBean() {
        return mBean;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is tracked, so a field change never triggers a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing the flags in one locked step means a setBean that arrives during
            // binding marks a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocalImageEntry bean = mBean;
        String originalUri = null;

        // 0x3 covers the bean bit and the invalidate-all bit. For example, after setBean the flags
        // are 0x1, 0x1 & 0x3 is 1, and the image loads.
        if ((dirtyFlags & 0x3L) != 0) {
            if (bean != null) {
                originalUri = bean.getOriginalUri();
            }
            AlbumAdapterUtils.loadAlum(this.imageView, originalUri);
        }
    }

    public static ItemAlbumImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemAlbumImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemAlbumImageBinding>inflate(inflater, com.obdelix.habits.R.layout.item_album_image, root, attachToRoot, bindingComponent);
    }

    public static ItemAlbumImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemAlbumImageBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then checked and wrapped by bind.
        return bind(inflater.inflate(com.obdelix.habits.R.layout.item_album_image, null, false), bindingComponent);
    }

    public static ItemAlbumImageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemAlbumImageBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's tag is accepted, and any other view throws.
        if (!"layout/item_album_image_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemAlbumImageBinding(bindingComponent, view);
    }
}
