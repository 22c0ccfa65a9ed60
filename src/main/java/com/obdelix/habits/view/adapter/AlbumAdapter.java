package com.obdelix.habits.view.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.support.BaseRecyclerViewAdapter;
import com.obdelix.habits.activity.support.RVHolder;
import com.obdelix.habits.databinding.ItemAlbumImageBinding;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;

/**
 * Shows local album images in a data-bound grid. Each row marks itself selected when its entry is
 * in the LocalAlbumHelper's selection list, and tags both its select area and root view with the
 * position so one shared listener for each can tell which item was tapped.
 */
public class AlbumAdapter extends BaseRecyclerViewAdapter<LocalImageEntry> {

    /**
     * Holds only the binding from the latest onCreateViewHolder; each holder keeps its own
     * binding, which is what onBindViewHolder uses.
     */
    private ItemAlbumImageBinding binding;
    private final LocalAlbumHelper mHelper;
    private View.OnClickListener onItemSelectListener;
    private View.OnClickListener onImageShowListener;


    public AlbumAdapter(Activity activity, RecyclerView recyclerview,  LocalAlbumHelper helper) {
        super(activity, recyclerview);
        mHelper = helper;
    }

    public void setOnItemSelectListener(View.OnClickListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public void setOnImageShowListener(View.OnClickListener onImageShowListener) {
        this.onImageShowListener = onImageShowListener;
    }

    @Override
    public RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        binding = DataBindingUtil.inflate(getLayoutInflater(),R.layout.item_album_image, parent, false);
        RVHolder holder = new RVHolder(binding.getRoot());
        holder.setBinding(binding);
        return holder;
    }

    @Override
    public void onBindViewHolder(RVHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ItemAlbumImageBinding binding = (ItemAlbumImageBinding) holder.getBinding();
        binding.setBean(getList().get(position));
        // Applies the bound entry right away instead of on the next frame, so a recycled row never
        // shows the old image.
        binding.executePendingBindings();

        // Reset first because recycled rows keep their last selected state; the loop then sets it
        // again if any selected entry equals this item.
        binding.llSelect.setSelected(false);
        for(LocalImageEntry e : mHelper.getSelectList()){
            if (e.equals(getList().get(position)))
                binding.llSelect.setSelected(true);
        }
        // The position tag is how onItemSelectListener and onImageShowListener find the tapped
        // item, since the same listener object serves every row.
        binding.llSelect.setTag(position);
        binding.llSelect.setOnClickListener(onItemSelectListener);
        binding.getRoot().setTag(position);
        binding.getRoot().setOnClickListener(onImageShowListener);
    }


}
