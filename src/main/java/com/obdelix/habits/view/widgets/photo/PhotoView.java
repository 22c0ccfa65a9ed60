package com.obdelix.habits.view.widgets.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and tap, driven by a PhotoViewAttacher. The view always draws
 * with ScaleType.MATRIX; setScaleType only chooses how the image is fitted before zooming.
 */
public class PhotoView extends ImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView's constructor may call setScaleType before the attacher exists.
        ScaleType requested = super.getScaleType();
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
        attacher.setScaleType(requested);
    }

    public void setOnViewClickListener(PhotoViewAttacher.OnViewClickListener listener) {
        attacher.setOnViewClickListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null) {
            super.setScaleType(scaleType);
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }
}
