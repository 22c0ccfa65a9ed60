package com.obdelix.habits.view.widgets.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Stack of cards from an adapter, the item at position 0 on top. The top card can be dragged;
 * flung past a quarter of the width to the left or right it leaves, and the fling listener is
 * told (removeFirstObjectInAdapter, then onLeftCardExit/onRightCardExit and onCardExit). A tap on
 * it goes to the OnItemClickListener. getTopCardListener().selectTop() sends the top card away
 * at once, without a drag.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float progress, float scrollXProgress);
    }

    public interface OnItemClickListener {
        void onItemClicked(MotionEvent event, View v, Object dataObject);
    }

    // Cards drawn at once; the ones below the top peek out at the bottom, a little smaller.
    private static final int MAX_VISIBLE = 3;
    private static final float SCALE_STEP = 0.05f;
    private static final int OFFSET_STEP_DP = 8;

    private Adapter adapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };
    private boolean dataChanged;
    private onFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    private boolean isNeedSwipe = true;
    private View topCard;
    private FlingCardListener topCardListener;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        dataChanged = true;
        requestLayout();
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * False keeps the top card in place when dragged; taps still reach the click listener.
     */
    public void setIsNeedSwipe(boolean isNeedSwipe) {
        this.isNeedSwipe = isNeedSwipe;
    }

    boolean isNeedSwipe() {
        return isNeedSwipe;
    }

    /**
     * The top card, or null while there is none.
     */
    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Listener of the current top card; null before the first layout and while the stack is
     * empty.
     */
    public FlingCardListener getTopCardListener() {
        return topCardListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = adapter == null ? 0 : adapter.getCount();
        int visible = Math.min(count, MAX_VISIBLE);
        // Views are rebuilt only when the data changed, so a layout pass during a drag keeps the
        // card under the finger.
        if (dataChanged || getChildCount() != visible) {
            dataChanged = false;
            removeAllViewsInLayout();
            topCard = null;
            topCardListener = null;
            // Added bottom-up, so position 0 is drawn last, on top.
            for (int i = visible - 1; i >= 0; i--) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, lp, true);
                measureCard(child);
                if (i == 0) {
                    topCard = child;
                    topCardListener = new FlingCardListener(this, child, adapter.getItem(0));
                    child.setOnTouchListener(topCardListener);
                }
            }
            if (count > 0 && count <= MAX_VISIBLE && flingListener != null) {
                flingListener.onAdapterAboutToEmpty(count);
            }
        }
        int offsetStep = (int) (OFFSET_STEP_DP * getResources().getDisplayMetrics().density);
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // Depth 0 is the top card (the last child).
            int depth = childCount - 1 - index;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - childWidth) / 2;
            int childTop = getPaddingTop();
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            if (depth > 0) {
                child.setPivotX(childWidth / 2f);
                child.setPivotY(childHeight);
                child.setScaleX(1 - depth * SCALE_STEP);
                child.setScaleY(1 - depth * SCALE_STEP);
                child.setTranslationY(depth * offsetStep);
            }
        }
    }

    private void measureCard(View child) {
        LayoutParams lp = child.getLayoutParams();
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight(), lp.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST),
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(widthSpec, heightSpec);
    }

    void onScroll(float progress, float scrollXProgress) {
        if (flingListener != null) {
            flingListener.onScroll(progress, scrollXProgress);
        }
    }

    void onItemClicked(MotionEvent event, View card, Object dataObject) {
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(event, card, dataObject);
        }
    }

    /**
     * The top card has gone: -1 to the left, 1 to the right, 0 by selectTop. The stack is rebuilt
     * from the adapter on the next layout.
     */
    void onCardExited(int direction, Object dataObject) {
        if (flingListener != null) {
            flingListener.removeFirstObjectInAdapter();
            if (direction < 0) {
                flingListener.onLeftCardExit(dataObject);
            } else if (direction > 0) {
                flingListener.onRightCardExit(dataObject);
            }
            flingListener.onCardExit(dataObject);
        }
        dataChanged = true;
        requestLayout();
    }
}
