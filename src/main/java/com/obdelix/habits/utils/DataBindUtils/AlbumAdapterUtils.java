/*
 * Sizes an album thumbnail to a square one third of the screen wide, then loads the image at that
 * size with Picasso, showing the default album image while loading and on error.
 */
package com.obdelix.habits.utils.DataBindUtils;

import android.databinding.BindingAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.ScreenUtils;
import com.squareup.picasso.Picasso;

public class AlbumAdapterUtils {

    @BindingAdapter("loadAlum")
    public static void loadAlum(ImageView view, String originalUri){
        // A null URI leaves the view untouched, so a recycled view keeps its previous size and
        // image.
        if (originalUri == null){
            return;
        }
        int width = ScreenUtils.getScreenWidth(view.getContext()) / 3;
        view.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        Picasso.with(view.getContext()).load(originalUri)
                .error(R.drawable.ic_album_image_default)
                .resize(width, width)
                .placeholder(R.drawable.ic_album_image_default)
                .into(view);
    }
}
