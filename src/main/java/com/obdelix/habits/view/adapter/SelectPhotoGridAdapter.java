/*
 * Backs a photo picker grid: each selected image path gets a tile with a delete button, and a
 * trailing "more" tile opens further picking. getItemCount adds one slot for the "more" tile
 * unless the list holds exactly 9 paths. getItemViewType marks any position at or past the list
 * end as type 1, which onCreateViewHolder maps to the "more" layout.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoGridAdapter extends RecyclerView.Adapter<SelectPhotoGridAdapter.ViewHolder>
{
	private Context mContext;
	private List<String> list;
	private int	width;
	private View.OnClickListener morePhoto;
	
	public SelectPhotoGridAdapter(Context context)
	{
		this.mContext = context;
		this.list = new ArrayList<String>();
		// A quarter of the screen width, used both as the tile size and as the decode width for
		// the bitmaps.
		width = ScreenUtils.getScreenWidth(context) / 4;
	}
	
	public void setMorePhoto(View.OnClickListener morePhoto)
	{
		this.morePhoto = morePhoto;
	}
	
	
	public List<String> getList()
	{
		return list;
	}

	/**
	 * Stores the caller's list reference, so later deletes from the grid also change the caller's
	 * list.
	 */
	public void setList(List<String> list)
	{
		this.list = list;
	}

	
	public void addList(String img)
	{
		this.list.add(img);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder
	{
        SelectableRoundedImageView   iv_avatar;
        ImageView                   iv_delete;
        ImageView 					iv_more;
        
        /**
         * end is true only for the "more" tile; its avatar and delete fields stay null, and for
         * photo tiles iv_more stays null.
         */
        public ViewHolder(View itemView, boolean end)
        {
        	super(itemView);
        	if(end)
        	{
        		iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
        	}
        	else
        	{
	        	iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
	        	iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        	}
        }
    }
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Type 0, the base class value for list positions, inflates a photo tile; any other type
		// inflates the "more" tile.
		return viewType == 0 ? new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circular_imageview, parent, false),viewType == 1) : 
			new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_photo, parent, false),viewType == 1);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position)
	{
		int size = ScreenUtils.getScreenWidth(mContext) / 4;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size,size); 
		holder.itemView.setLayoutParams(params);

		// Positions past the last path are the "more" tile, which is bound only with the morePhoto
		// listener.
		if(position >= list.size())
		{
			holder.itemView.setOnClickListener(morePhoto);
		}
		else
		{
			String img = list.get(position);
			holder.iv_avatar.setImageBitmap(ImageUtils.getBitmapByWidth(img, width, 1));
			holder.iv_delete.setVisibility(View.VISIBLE);
			// The index is stored on the view and read back in the click handler rather than
			// captured.
			holder.iv_delete.setTag(position);
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// After removal notifyDataSetChanged rebinds every tile, so each delete
					// button's tag is updated to the new index.
					list.remove(position);
					notifyDataSetChanged();
				}
			});
		}
	}
	
	public int getItemCount()
	{
		int count = list.size();

		// With 9 paths there is no "more" slot. With 3 paths the count is 4, and position 3
		// becomes the "more" tile.
		if(count != 9)
		{
			count ++;
		}
		
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		if(position >= list.size())
			return 1;
		else	
    		return super.getItemViewType(position);
	}

}
