/*
 * Shows one album image, looked up by its position in LocalAlbumHelper's list, as a bitmap sized
 * to the screen width inside a PhotoView. The view and helper fields make the fragment inflate
 * once and decode once. When the view is recreated, the same inflated view is returned, and the
 * helper check skips decoding the image again.
 */
package com.obdelix.habits.fragments.album;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.widgets.photo.PhotoView;

public class ImageDetailFragment extends BaseFragment {
    public static final String TAG = ImageDetailFragment.class.getName();

    private PhotoView pv_imge;
    private LocalAlbumHelper helper;
    private View view;
    private int position;

    public static ImageDetailFragment newInstance(int position) {
        Bundle args = new Bundle();
        // The position is stored under the key "val" and read back with a default of 0.
        args.putInt("val", position);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so later onCreateView calls return the
        // same view with its image still loaded.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_imge_detail, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // helper is null only on the first call, so lookup and decoding run once per fragment
        // instance.
        if (helper == null) {
            position = getArguments().getInt("val", 0);
            helper = LocalAlbumHelper.newInstance();

            LocalImageEntry entry = helper.getLocalAlbumItem(position);
            int width = ScreenUtils.getScreenWidth(getContext());
            pv_imge = (PhotoView) view.findViewById(R.id.pv_imge);
            // Turns the entry's original URI string into a file path through getRealFilePath, then
            // loads a bitmap for the screen width with ImageUtils.getBitmapByWidth.
            pv_imge.setImageBitmap(ImageUtils.getBitmapByWidth(ImageUtils.getRealFilePath(getContext(), Uri.parse(entry.getOriginalUri())), width, 1));
        }
    }
}
