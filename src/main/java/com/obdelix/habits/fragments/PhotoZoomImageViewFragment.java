/*
 * Shows one image from a path in a zoomable PhotoView, loaded with Picasso, and closes the hosting
 * activity when the image is tapped. The view is inflated once and reused, and the image is loaded
 * only on the first onActivityCreated.
 */
package com.obdelix.habits.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.view.widgets.photo.PhotoView;
import com.obdelix.habits.view.widgets.photo.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

/**
 * 图片缩放Fragment
 */
public class PhotoZoomImageViewFragment extends BaseFragment {
    private static final String TAG = PhotoZoomImageViewFragment.class.getName();
    private PhotoView pv_imge;
    private String path;
    private View view;

    public static PhotoZoomImageViewFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("val", path);
        PhotoZoomImageViewFragment fragment = new PhotoZoomImageViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the inflated view means a view recreated from the back stack keeps the image
        // already loaded into it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_imge_detail, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // path is assigned only here, so the lookup, the load and the click listener run once per
        // fragment instance even if onActivityCreated is called again.
        if (path == null) {
            path = getArguments().getString("val");
            pv_imge = (PhotoView) view.findViewById(R.id.pv_imge);
            pv_imge.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The default drawable shows while loading, and the error drawable replaces it if the
            // load fails.
            Picasso.with(getContext()).load(path).error(R.drawable.ic_album_image_error).placeholder(R.drawable.ic_album_image_default).into(pv_imge);
            pv_imge.setOnViewClickListener(new PhotoViewAttacher.OnViewClickListener() {
                @Override
                public void onClick() {
                    getActivity().finish();
                }
            });
        }
    }
}
