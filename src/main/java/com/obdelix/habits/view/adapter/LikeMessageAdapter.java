/*
 * Lists "like" notifications, one row per entry, with the sender's avatar, the sender's name and a
 * formatted time. The caller sets one click listener, and it is shared by every row. Each row's
 * view carries its LikeMessageEntry as a tag, so the shared listener can tell which entry was
 * tapped.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.LikeMessageEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LikeMessageAdapter extends UltimateViewAdapter<LikeMessageAdapter.ViewHolder> {

    private List<LikeMessageEntry> list;

    private Context mContext;
    private View.OnClickListener onClickListener;

    public LikeMessageAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
    }

    /**
     * Stores the caller's list by reference. addList and clear then change that same list, and
     * nothing here notifies the view.
     */
    public void setList(List<LikeMessageEntry> list) {
        this.list = list;
    }

    public void clear() {
        this.list.clear();
    }

    /**
     * Appends into whichever list is current, so after setList the new entries go into the
     * caller's list.
     */
    public void addList(List<LikeMessageEntry> list) {
        this.list.addAll(list);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders built here pass isItem false, so their avatar, name and time fields stay null.
        // onBindViewHolder writes to those fields and works only on holders from
        // onCreateViewHolder.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_like_message, parent, false), true);
    }

    @Override
    public int getAdapterItemCount() {
        return this.list.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        LikeMessageEntry entry = list.get(i);
        // The large-image URL is used for the avatar, with the default avatar as placeholder and
        // as error image.
        Picasso.with(mContext)
                .load(ImageUtils.getBigImageURL(mContext, entry.getSenderAvatar()))
                .error(R.drawable.ic_avatar_default)
                .placeholder(R.drawable.ic_avatar_default)
                .into(holder.iv_avatar);
        holder.tv_name.setText(entry.getSenderName());
        holder.tv_time.setText(DateUtils.getTimestampString(entry.getExecuteTime()));
        // The tag must be set before the shared listener is attached. On a click the listener
        // reads the entry from the clicked view's tag.
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {

        SelectableRoundedImageView iv_avatar;
        TextView tv_name;
        TextView tv_time;

        /**
         * isItem true looks up the item_like_message views. With false, the holder only wraps the
         * view.
         */
        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
