/*
 * Holds references to the views of the fragment_send_activity layout without binding any
 * variables. The constructor maps twelve slots: the root and an inner layout in slots 0 and 1, and
 * ten id-bearing views in slots 2–11, which it exposes as public fields. setVariable accepts no
 * variable and executeBindings only clears the dirty flag, so the binding's job ends once the
 * views are looked up. The static inflate and bind methods create it from the layout.
 */
package com.obdelix.habits.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelix.habits.R;

import me.relex.circleindicator.CircleIndicator;

public class FragmentSendActivityBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Layout ids mapped to slots 2–11. Slots 0 and 1 are taken by the two tagged layouts that have
     * no ids here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.et_val, 2);
        sViewsWithIds.put(R.id.rv_photos, 3);
        sViewsWithIds.put(R.id.rlyt_privacy, 4);
        sViewsWithIds.put(R.id.tv_privacy, 5);
        sViewsWithIds.put(R.id.ll_comments, 6);
        sViewsWithIds.put(R.id.reply_bar_layout, 7);
        sViewsWithIds.put(R.id.face_button, 8);
        sViewsWithIds.put(R.id.ll_face_container, 9);
        sViewsWithIds.put(R.id.vp_face_container, 10);
        sViewsWithIds.put(R.id.indicator, 11);
    }

    public final EditText etVal;
    public final CheckBox faceButton;
    public final CircleIndicator indicator;
    public final LinearLayout llComments;
    public final LinearLayout llFaceContainer;
    public final LinearLayout replyBarLayout;
    public final RelativeLayout rlytPrivacy;
    public final RecyclerView rvPhotos;
    public final TextView tvPrivacy;
    public final ViewPager vpFaceContainer;
    private final LinearLayout rootLayout;
    private final LinearLayout innerLayout;
    private long mDirtyFlags = -1L;

    public FragmentSendActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Twelve slots in total. Only the root and inner layout get setTag(null), since they are
        // the views located by binding marker tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.etVal = (EditText) bindings[2];
        this.faceButton = (CheckBox) bindings[8];
        this.indicator = (CircleIndicator) bindings[11];
        this.llComments = (LinearLayout) bindings[6];
        this.llFaceContainer = (LinearLayout) bindings[9];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.innerLayout = (LinearLayout) bindings[1];
        this.innerLayout.setTag(null);
        this.replyBarLayout = (LinearLayout) bindings[7];
        this.rlytPrivacy = (RelativeLayout) bindings[4];
        this.rvPhotos = (RecyclerView) bindings[3];
        this.tvPrivacy = (TextView) bindings[5];
        this.vpFaceContainer = (ViewPager) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit is enough, as there are no variables to track separately.
            mDirtyFlags = 0x1L;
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
        // Returns false for every id, which tells callers this layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so field changes never request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are cleared so hasPendingBindings turns false after the first pass. No
            // view is updated, because nothing in the layout depends on data.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public static FragmentSendActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSendActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentSendActivityBinding>inflate(inflater, com.obdelix.habits.R.layout.fragment_send_activity, root, attachToRoot, bindingComponent);
    }

    public static FragmentSendActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSendActivityBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflating without a parent keeps the root unattached. The caller adds it to a container
        // later.
        return bind(inflater.inflate(com.obdelix.habits.R.layout.fragment_send_activity, null, false), bindingComponent);
    }

    public static FragmentSendActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentSendActivityBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's binding tag is accepted. Others throw a
        // RuntimeException that names the tag found.
        if (!"layout/fragment_send_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSendActivityBinding(bindingComponent, view);
    }
}
