package android.databinding;

import android.view.View;

import com.obdelix.habits.R;
import com.obdelix.habits.databinding.FragmentGrowLevelBinding;
import com.obdelix.habits.databinding.FragmentImageViewpagerBinding;
import com.obdelix.habits.databinding.FragmentSendActivityBinding;
import com.obdelix.habits.databinding.ItemAlbumImageBinding;

/**
 * Stands in for the mapper the data binding compiler generates. DataBindingUtil and
 * ViewDataBinding (library 1.3.1) call it to pick the binding class of a layout.
 */
class DataBinderMapper {
    // Read by ViewDataBinding: 14 or more keeps the binding in a keyed tag, so the root's plain tag
    // stays free (AlbumAdapter stores the position there).
    static final int TARGET_MIN_SDK = 15;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_grow_level) {
            return FragmentGrowLevelBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_send_activity) {
            return FragmentSendActivityBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_image_viewpager) {
            return FragmentImageViewpagerBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.item_album_image) {
            return ItemAlbumImageBinding.bind(view, bindingComponent);
        }
        return null;
    }

    // No binding layout has a <merge> root.
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/fragment_grow_level_0":
                return R.layout.fragment_grow_level;
            case "layout/fragment_send_activity_0":
                return R.layout.fragment_send_activity;
            case "layout/fragment_image_viewpager_0":
                return R.layout.fragment_image_viewpager;
            case "layout/item_album_image_0":
                return R.layout.item_album_image;
        }
        return 0;
    }

    // Same order as the ids in com.obdelix.habits.BR.
    private static final String[] BR_NAMES = {"_all", "bean", "growth", "levelName", "nextLevel", "score"};

    String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
