/*
 * Shows group members' avatars in a RecyclerView, one cell per member. A cap, set with setMax, can
 * limit the count. Each image URL is the image host constant followed by the member's avatar path.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MemberAvatarAdapter extends RecyclerView.Adapter<MemberAvatarAdapter.ViewHolder> {

    private List<HabitInfoEntry.MemberInfo> list;

    private Context mContext;
    /**
     * A value of 0 means no cap. Any other value limits how many members are shown.
     */
    private int max ;

    public MemberAvatarAdapter(Context context) {
        list = new ArrayList<>();
        mContext = context;
        max = 0;
    }

    public List<HabitInfoEntry.MemberInfo> getList() {
        return list;
    }

    public void setList(List<HabitInfoEntry.MemberInfo> list) {
        this.list = list;
    }

    public void setMax(int max) {
        this.max = max;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_member_avatar,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HabitInfoEntry.MemberInfo memberInfo = list.get(position);
        Picasso.with(mContext)
                .load(Constant.IMAGE_HOST + memberInfo.getAvatar())
                .error(R.drawable.ic_avatar_default)
                .into(holder.iv_member_avatar);
    }

    @Override
    public int getItemCount() {
        // Examples: with max 0 and 8 members the count is 8; with max 5 and 8 members it is 5;
        // with max 5 and 3 members it is 3. The count never exceeds the list size, so binding
        // never indexes past the list.
        return max == 0 ? list.size() : max > list.size() ? list.size() : max;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        SelectableRoundedImageView iv_member_avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_member_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_member_avatar);
        }
    }
}
