package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdelix.habits.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of texts. The chosen text sits in the middle, its neighbours above and below get
 * smaller and fainter. Dragging turns the wheel (it wraps around at both ends); on release it
 * snaps to the nearest text and reports it.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    // Texts shown on each side of the chosen one.
    private static final int SIDE_COUNT = 2;

    private List<String> data = new ArrayList<>();
    private int selected;
    // Distance the wheel is dragged from the rest position, in pixels.
    private float moveLen;
    private float lastY;
    private Paint paint;
    private int selectedColor;
    private int normalColor;
    private onSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        selectedColor = ContextCompat.getColor(context, R.color.cyan);
        normalColor = ContextCompat.getColor(context, R.color.black_light);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    public void setData(List<String> data, int selectedIndex) {
        this.data = data;
        setSelected(selectedIndex);
    }

    /**
     * Shows the text at this index; the listener is not called.
     */
    public void setSelected(int index) {
        if (data.isEmpty()) {
            return;
        }
        selected = wrap(index);
        moveLen = 0;
        invalidate();
    }

    private int wrap(int index) {
        int size = data.size();
        return ((index % size) + size) % size;
    }

    private float itemHeight() {
        return getHeight() / (2f * SIDE_COUNT + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty() || getHeight() == 0) {
            return;
        }
        float itemHeight = itemHeight();
        float maxTextSize = itemHeight * 0.8f;
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = -SIDE_COUNT - 1; i <= SIDE_COUNT + 1; i++) {
            float y = centerY + i * itemHeight + moveLen;
            // 1 in the middle, 0 at the edge of the view.
            float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (centerY + itemHeight / 2f));
            paint.setTextSize(maxTextSize * (0.5f + 0.5f * scale));
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? selectedColor : normalColor);
            paint.setAlpha((int) (255 * (0.3f + 0.7f * scale)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(data.get(wrap(selected + i)), x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                float itemHeight = itemHeight();
                // A full item dragged moves the choice by one, so the offset stays within half an
                // item.
                while (itemHeight > 0 && moveLen > itemHeight / 2f) {
                    moveLen -= itemHeight;
                    selected = wrap(selected - 1);
                }
                while (itemHeight > 0 && moveLen < -itemHeight / 2f) {
                    moveLen += itemHeight;
                    selected = wrap(selected + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLen = 0;
                invalidate();
                if (selectListener != null) {
                    selectListener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
