/*
 * Shows a grid of square image cells, size pixels on each side. A trailing extra cell is added
 * when the adapter is built with add true. Images come from local file paths decoded to bitmaps
 * when isLoc is set, and otherwise from remote small-image URLs through Picasso. Tapping an image
 * opens the image viewer over the whole list at that position.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.support.Skip;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ViewHolder> {

    private List<String> list;

    private Context mContext;
    /**
     * When true, getItemCount adds one cell past the list, and that cell gets view type 1.
     */
    private boolean isAdd;
    private boolean isLoc;
    /**
     * Side length in pixels for every cell, applied again on each bind.
     */
    private int size;

    public PhotoGridAdapter(Context context,int size) {
        mContext = context;
        list = new ArrayList<>();
        isAdd = false;
        isLoc = false;
        this.size = size;
    }

    public PhotoGridAdapter(Context context,boolean add) {
        mContext = context;
        list = new ArrayList<>();
        isAdd = add;
        isLoc = false;
        // Without a given size, cells are a quarter of the screen wide, as in
        // SelectPhotoGridAdapter.
        size = ScreenUtils.getScreenWidth(context) / 4;
    }

    public void setIsLoc(boolean isLoc) {
        this.isLoc = isLoc;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Data cells have type 0 (the base adapter's default) and use the circular image layout.
        // Type 1 is the extra cell and uses item_more_photo. The boolean passed is true only for
        // type 1.
        return viewType == 0 ? new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circular_imageview, parent, false), viewType == 1) : new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_photo, parent, false), viewType == 1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Example: on a 1080px wide screen, the add constructor gives size 270, so each cell is
        // 270×270.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size,size);
        holder.itemView.setLayoutParams(params);

        // The extra cell at position list.size() is sized but not bound. It gets no image and no
        // click listener here.
        if(position < list.size()){
            final String img = list.get(position);
            if (StringUtils.getLength(img) > 0) {
                if(isLoc){
                    Bitmap bitmap = ImageUtils.getBitmapByWidth(img, size, 1);
                    holder.iv_avatar.setImageBitmap(bitmap);
                } else {
                    Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, img)).into(holder.iv_avatar);
                }
                // The tag holds the small-image URL even in local mode, where img is a file path.
                holder.itemView.setTag(ImageUtils.getSmallImageURL(mContext, img));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The array is taken from the list when clicked, and the position was
                        // fixed at bind time.
                        Skip.getInstance().showImage(mContext,list.toArray(new String[list.size()]),position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 photos with isAdd gives 4 items, and position 3 becomes the type-1 extra
        // cell.
        return isAdd ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position >= list.size() ? 1 : super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        SelectableRoundedImageView iv_avatar;
        ImageView iv_more;

        /**
         * Only the view that matches the cell kind is looked up. The other field stays null.
         */
        public ViewHolder(View itemView,boolean more) {
            super(itemView);
            if(more){
                iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            } else {
                iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
            }
        }
    }
}
