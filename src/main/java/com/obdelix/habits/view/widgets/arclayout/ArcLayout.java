/*
 * Places each visible child on a circle of radius axisRadius around the centre of this view,
 * spaced by 360 degrees divided by the total child count. onMeasure takes the size the parent
 * allows and measures the children against it; onLayout then uses those measured sizes to centre
 * each child on its point. axisRadius is 0 until setAxisRadius is called, which puts every child
 * on the centre.
 */
package com.obdelix.habits.view.widgets.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle around its own centre, the first child at the top and
 * the others following clockwise. The circle's radius is the axis radius; each child is centred
 * on its point of the circle.
 */
public class ArcLayout extends ViewGroup {
    private int axisRadius;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAxisRadius(int axisRadius) {
        this.axisRadius = axisRadius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec's size for EXACTLY and AT_MOST, so the layout fills what
        // the parent offers; the suggested minimum applies only for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                child.measure(childSpec(lp.width, getMeasuredWidth()), childSpec(lp.height, getMeasuredHeight()));
            }
        }
    }

    /**
     * A fixed size becomes exact, MATCH_PARENT becomes exactly the parent's size, and anything
     * else, such as WRAP_CONTENT, may grow up to the parent's size.
     */
    private static int childSpec(int size, int parentSize) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float centerX = (r - l) / 2f;
        float centerY = (b - t) / 2f;
        // The step counts all children, GONE ones included, so a hidden child leaves a gap; with 4
        // children the step is 90 degrees.
        double step = 2 * Math.PI / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // -90 degrees is the top of the circle.
            double angle = -Math.PI / 2 + i * step;
            // Example: in a 200x200 layout with radius 80, child 1 of 4 sits at angle 0, so its
            // centre is (180, 100) and a 40-wide child starts at x 160.
            int x = (int) (centerX + axisRadius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = (int) (centerY + axisRadius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    /**
     * Children added with other params are converted through
     * generateLayoutParams(ViewGroup.LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
