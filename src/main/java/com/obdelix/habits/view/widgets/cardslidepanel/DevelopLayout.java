/*
 * Stacks its children as cards: each lower card sits one step further down and 8% smaller, and at
 * most four are visible. The order of the tracked list decides stacking, and the first-added view
 * is drawn on top at full size. moveTopView removes that top card, and the layout pass that
 * follows moves each remaining card up one slot. A linkage helper eases the cards below the top
 * one toward their next slot as the top card moves away.
 */
package com.obdelix.habits.view.widgets.cardslidepanel;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.utils.DipPxTransformUtil;

import java.util.ArrayList;
import java.util.List;

public class DevelopLayout extends ViewGroup {
    private static final float SCALE_STEP = 0.08f;
    private static final int MAX_SLIDE_DISTANCE_LINKAGE = 400;
    /**
     * Vertical shift per slot in pixels. It is set from 24dp on the first layout and stays null
     * until then.
     */
    private Integer yOffsetStep;
    /**
     * Only views added through the overridden addView(View) are tracked here. The other addView
     * overloads bypass this list.
     */
    private List<View> views = new ArrayList<>();
    private int initCenterViewX = 0;
    private int initCenterViewY = 0;
    private Object lock=new Object();
    public DevelopLayout(Context context) {
        super(context);
    }

    public DevelopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DevelopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        views.clear();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        views.add(child);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        views.clear();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        views.remove(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);




        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(yOffsetStep == null) {
            yOffsetStep = DipPxTransformUtil.dip2px(getContext(), 24f);
        }

        // Bringing each tracked view to the front in list order leaves the child array in list
        // order, so child index i below is the i-th added view.
        for(int i=0;i<views.size();i++){
            View viewItem = views.get(i);
            bringChildToFront(viewItem);
        }
        int size = getChildCount();
        for (int i = 0; i < size; i++) {

            View viewItem = getChildAt(i);
            int h = viewItem.getMeasuredHeight();
            viewItem.layout(0, 0, right - left, h);

            // Slot i sits i steps down at scale 1 - 0.08i, e.g. slot 2 at 0.84. Children from
            // index 4 on are hidden and pinned to slot 3's values (scale 0.76).
            int yOffset = i * yOffsetStep;
            float scale = 1 - SCALE_STEP * (i);
            if (i > 3) {
                yOffset = 3 * yOffsetStep;
                scale = 1 - (SCALE_STEP * 3);
                viewItem.setVisibility(View.GONE);
            } else {
                viewItem.setVisibility(View.VISIBLE);
            }
            viewItem.offsetTopAndBottom(yOffset);
            viewItem.setScaleX(scale);
            viewItem.setScaleY(scale);
        }
        // Going from last to first reverses the child order, so the first-added view (slot 0, full
        // size) ends up last and is drawn on top.
        for(int i = views.size()-1;i>=0;i--){
            View viewItem = views.get(i);
            bringChildToFront(viewItem);
        }
    }

    public void moveTopView() {
        synchronized (lock){
            // The last card is never removed. After onLayout the last child is the top card, and
            // the overridden removeView also drops it from the tracked list.
            if (getChildCount() > 1) {
                View topView = getChildAt(getChildCount() - 1);
                removeView(topView);
                ViewCompat.postInvalidateOnAnimation(DevelopLayout.this);
            }
        }
    }


    private void processLinkageView(View changedView) {
        int changeViewLeft = changedView.getLeft();
        int changeViewTop = changedView.getTop();
        // Distance is |dx| + |dy| from the start position, and rate is capped at 1. For 200 px
        // moved, rate is 0.5 and secondaryRate is 0.3, so cards two and three start moving only
        // after 80 px.
        int distance = Math.abs(changeViewTop - initCenterViewY) + Math.abs(changeViewLeft - initCenterViewX);
        float rate = distance / (float) MAX_SLIDE_DISTANCE_LINKAGE;
        float secondaryRate = rate - 0.2f;
        if (rate > 1f) {
            rate = 1f;
        }
        if (secondaryRate < 0) {
            secondaryRate =0;
        } else if (secondaryRate > 1f) {
            secondaryRate = 1f;
        }
        ajustLinkageViewItem(changedView, rate,1);
        ajustLinkageViewItem(changedView, secondaryRate,2);
        ajustLinkageViewItem(changedView, secondaryRate,3);
    }

    private void ajustLinkageViewItem(View changedView, float rate, int linkageIndex) {
        int changeIndex = getChildCount() - 1;
        if (changeIndex >= linkageIndex) {
            int initPosY = linkageIndex* yOffsetStep;
            float initScale = 1 - SCALE_STEP * (linkageIndex);
            int nextPosY = (linkageIndex-1) * yOffsetStep;
            float nextScale = 1 - SCALE_STEP * (linkageIndex-1);
            // Interpolates from slot linkageIndex to the slot above. With a 72 px step,
            // linkageIndex 1 and rate 0.5, this gives offset 36 and scale 0.96.
            int offset = (int) (initPosY + (nextPosY - initPosY) * rate);
            float scaleXY = initScale + (nextScale - initScale) * rate;
            View ajustView = getChildAt(changeIndex - linkageIndex);
            // offsetTopAndBottom is relative, so subtracting the current top makes the card's top
            // land at offset + initCenterViewY.
            ajustView.offsetTopAndBottom(offset - ajustView.getTop() + initCenterViewY);
            ajustView.setScaleX(scaleXY);
            ajustView.setScaleY(scaleXY);
        }
    }
}
