/*
 * Lists the users attached to a dynamic entry, each row showing an avatar, nickname and motto.
 * Tapping a row opens UserInfoActivity with that user's id under the "id" extra. setList swaps in
 * a new list without refreshing, so the caller must notify the adapter afterwards.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DynamicLikersAdapter extends RecyclerView.Adapter<DynamicLikersAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Starts empty, so the item count is 0 until setList is called.
     */
    private List<DynamicEntry.UserEntry> list;

    public class ViewHolder extends RecyclerView.ViewHolder{

        SelectableRoundedImageView iv_avatar;
        TextView tv_name;
        TextView tv_motto;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_motto = (TextView) itemView.findViewById(R.id.tv_motto);
        }
    }

    public DynamicLikersAdapter(Context context){
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    public List<DynamicEntry.UserEntry> getList() {
        return list;
    }

    public void setList(List<DynamicEntry.UserEntry> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the view itself while still
        // applying the parent's layout params.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_with_motto,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DynamicEntry.UserEntry entry = list.get(position);

        // The default avatar is shown while the small image loads and stays if loading fails.
        Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar())).error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default).into(holder.iv_avatar);
        holder.tv_name.setText(entry.getNickname());
        holder.tv_motto.setText(entry.getMotto());
        // Keeps long mottos to a single line so every row has the same height.
        holder.tv_motto.setSingleLine(true);

        // The click handler reads the user back from this tag, so it opens whoever was bound last
        // to this recycled view.
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicEntry.UserEntry entry = (DynamicEntry.UserEntry) v.getTag();
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("id",entry.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
