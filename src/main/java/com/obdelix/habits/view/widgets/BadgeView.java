/*
 * A TextView styled in code as a small red rounded badge with white 10sp text, hidden at first.
 * setBadgeCount sets its text and visibility. setTargetView moves the badge into a FrameLayout
 * that holds the target, wrapping the target in a new one when needed, so the badge's top-right
 * gravity puts it over the target's corner.
 */
package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdelix.habits.utils.DipPxTransformUtil;

/**
 * Red count badge laid over the top-right corner of a target view. A count of 0 or less hides it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        int padding = DipPxTransformUtil.dip2px(context, 4);
        setPadding(padding, 0, padding, 0);
        // With a 16dp height and an 8dp corner radius, a 16dp minimum width makes a single digit a
        // circle; longer text stretches it into a pill.
        setMinWidth(DipPxTransformUtil.dip2px(context, 16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(DipPxTransformUtil.dip2px(context, 8));
        setBackgroundDrawable(background);
        // Right-top gravity only takes effect in a FrameLayout parent, which setTargetView
        // provides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DipPxTransformUtil.dip2px(context, 16));
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(params);
        setVisibility(View.GONE);
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setText("");
            setVisibility(View.GONE);
        } else {
            // Counts above 99 show 99+ to keep the badge short.
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the badge over the target. A target inside a FrameLayout gets the badge as a sibling;
     * otherwise the target is wrapped in a new FrameLayout that takes its place and layout params.
     */
    public void setTargetView(View target) {
        // Detaches from any earlier target first, so the badge can be moved. A null target, or one
        // without a ViewGroup parent, just leaves the badge removed.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else {
            // The wrapper takes the target's index and layout params, so siblings keep their order
            // and the target keeps its size in the old parent. The target then fills the wrapper.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
