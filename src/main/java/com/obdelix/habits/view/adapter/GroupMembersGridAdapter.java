/*
 * Shows group member avatars as a grid of square cells, each one fifth of the screen width wide.
 * Positions below the list size are avatar cells of view type 0. In the default mode one extra
 * trailing cell of type 1 uses the more-members layout. In max mode the grid shows at most five
 * avatars and no extra cell.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersGridAdapter extends RecyclerView.Adapter<GroupMembersGridAdapter.ViewHolder> {
    private Context mContext;
    private List<GroupPropertyEntry.MemberEntry> list;
    /**
     * When true, the grid is capped at five avatars and the trailing cell is dropped.
     */
    private boolean isMax;

    public GroupMembersGridAdapter(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<>();
        isMax = false;
    }

    public GroupMembersGridAdapter(Context mContext, boolean isMax) {
        this.mContext = mContext;
        list = new ArrayList<>();
        this.isMax = isMax;
    }

    public void setIsMax(boolean isMax) {
        this.isMax = isMax;
    }

    public List<GroupPropertyEntry.MemberEntry> getList() {
        return list;
    }

    public void setList(List<GroupPropertyEntry.MemberEntry> list) {
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder;
        // The view type picks the layout, and i == 1 tells the holder which child view to look up.
        switch (i) {
            case 0:
                viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_circular_imageview, viewGroup, false), i == 1);
                break;
            case 1:
                viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_members, viewGroup, false), i == 1);
                break;
            default:
                viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_more_members, viewGroup, false), i == 1);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Each cell is sized on every bind; for example, a screen 1080 pixels wide gives cells of
        // 216 by 216.
        int width = ScreenUtils.getScreenWidth(mContext) / 5;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        viewHolder.itemView.setLayoutParams(params);
        // The trailing cell sits at or past the list size, so it has no data to bind.
        if (i < list.size())
            switch (viewHolder.getItemViewType()) {
                case 0:
                    GroupPropertyEntry.MemberEntry entry = list.get(i);
                    if (entry != null) {
                        Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getUser_avatar()))
                                .error(R.drawable.ic_avatar_default)
                                .placeholder(R.drawable.ic_avatar_default)
                                .into(viewHolder.iv_avatar);
                    }
                    break;
                case 1:
                    break;
                default:
                    break;
            }
    }

    @Override
    public int getItemCount() {
        // With 3 members the default mode gives 4 cells, the last being the more cell, and max
        // mode gives 3. With 8 members the default mode gives 9 cells and max mode gives 5.
        return isMax ? (list.size() > 5 ? 5 : list.size()) : (list.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0, so every member position is type 0 and only positions at or
        // past the list size are type 1.
        return position >= list.size() ? 1 : super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView iv_avatar;
        ImageView iv_more;

        public ViewHolder(View itemView, boolean end) {
            super(itemView);
            // A holder looks up only the view its layout holds: the more icon for the trailing
            // cell, the avatar otherwise.
            if (end) {
                iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            } else {
                iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
            }
        }
    }


}
