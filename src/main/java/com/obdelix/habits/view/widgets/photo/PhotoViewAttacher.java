/*
 * Lets the user pinch-zoom and drag an ImageView's drawable, and reports single taps. The
 * displayed matrix is a base fit, computed from the view size, drawable size and scale type,
 * followed by a supplementary matrix that holds the user's zoom and pan in view coordinates. Touch
 * events go first to a ScaleGestureDetector and then to a GestureDetector, and both end in
 * checkAndDisplayMatrix. That method clamps the result to the view and pushes it to the ImageView.
 * update() rebuilds the base fit and drops the zoom, and it runs again whenever the view changes
 * size.
 */
package com.obdelix.habits.view.widgets.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom engine of a PhotoView. The drawable is first fitted into the view by the requested scale
 * type (base matrix); pinching scales and dragging moves it on top of that (supp matrix). A
 * single tap calls the OnViewClickListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnViewClickListener {
        void onClick();
    }

    /**
     * These bound the supplementary scale alone, because getScale reads only suppMatrix: 1 is the
     * base fit itself and 3 is three times it.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * baseMatrix maps the drawable into the view, suppMatrix is applied after it, and drawMatrix
     * is rebuilt as base followed by supp on every display.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnViewClickListener onViewClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Keeps the zoom within MIN_SCALE..MAX_SCALE.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < MIN_SCALE) {
                    factor = MIN_SCALE / scale;
                }
                // For example, at scale 2.5 a factor of 1.5 would reach 3.75, so it becomes 3 /
                // 2.5 = 1.2 and the zoom stops at exactly 3; scaling about the focus point keeps
                // the spot between the fingers in place.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down makes onTouch return true, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewClickListener != null) {
                    onViewClickListener.onClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is running, finger motion belongs to the scale path, so no pan is
                // applied.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.onViewClickListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is what the view itself uses; any other type only changes the base fit.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            // A change of type drops any zoom; the same type returns early above, so the zoom
            // stays.
            update();
        }
    }

    /**
     * Only uniform postScale calls reach suppMatrix, so the X scale equals the Y scale;
     * translations leave it unchanged.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Recomputes the base fit and drops any zoom, e.g. after a new drawable or a new view size.
     */
    public void update() {
        // The zoom is cleared before the base is recomputed, so an old zoom is never applied on
        // top of a new fit.
        suppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // With no drawable, or before layout gives a size, the base stays identity; onLayoutChange
        // calls update again once the size is known.
        if (d == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float widthScale = viewWidth / (float) dw;
        float heightScale = viewHeight / (float) dh;
        switch (scaleType) {
            case CENTER:
                baseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
                break;
            case CENTER_CROP: {
                // Example: a 100x100 drawable in a 200x100 view gives scales 2 and 1; the larger,
                // 2, makes it 200x200, shifted up by 50 so the middle shows.
                float scale = Math.max(widthScale, heightScale);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // Capped at 1, so it never enlarges: a 50x50 drawable in a 200x100 view would get
                // min(4, 2) = 2, but stays at 1 and is centred.
                float scale = Math.min(1f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
                break;
            }
            case FIT_XY:
                // Separate X and Y scales fill the view exactly and do not keep the aspect ratio.
                baseMatrix.setScale(widthScale, heightScale);
                break;
            default: {
                // FIT_CENTER, FIT_START and FIT_END land here; any other type falls back to
                // centring.
                RectF src = new RectF(0, 0, dw, dh);
                RectF dst = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(src, dst, fit);
                break;
            }
        }
    }

    /**
     * Keeps the zoomed image over the view: no gap at an edge while it is larger than the view,
     * centred while it is smaller.
     */
    private void checkAndDisplayMatrix() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            // The drawable's bounds are mapped through the current combined matrix to see where
            // the image lands in the view.
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(displayRect);
            int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
            int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // Example: in a 100-wide view, a 60-wide image at left 10 gets dx = 20 - 10 = 10,
            // which centres it; a 300-wide image at left 20 gets dx = -20, which closes the gap.
            if (displayRect.width() <= viewWidth) {
                dx = (viewWidth - displayRect.width()) / 2f - displayRect.left;
            } else if (displayRect.left > 0) {
                dx = -displayRect.left;
            } else if (displayRect.right < viewWidth) {
                dx = viewWidth - displayRect.right;
            }
            if (displayRect.height() <= viewHeight) {
                dy = (viewHeight - displayRect.height()) / 2f - displayRect.top;
            } else if (displayRect.top > 0) {
                dy = -displayRect.top;
            } else if (displayRect.bottom < viewHeight) {
                dy = viewHeight - displayRect.bottom;
            }
            // The correction is folded into suppMatrix, so the next gesture starts from the
            // clamped position.
            suppMatrix.postTranslate(dx, dy);
        }
        // The matrix is rebuilt after the correction. With no drawable, only base then supp is
        // shown, unclamped.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        // While zoomed in, a drag moves the image instead of the pager around it.
        if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At scale 1 the parent may still intercept, so it can take horizontal swipes.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // The scale detector runs first so that isInProgress is current when onScroll runs; the
        // gesture detector sits on the left of the || so it sees every event.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the image; moving the view at the same size keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
