/*
 * Lists habits found by a group search, one row per habit showing its name, a badge for its type,
 * the creator when one is set and the member count. Each row passes its HabitEntry through the
 * view tag to a single optional OnItemClickListener, which the caller sets to act on the chosen
 * habit. The list is the data source itself: setList replaces it, addList appends more results and
 * clear empties it. None of these methods notify the view.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.HabitEntry;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchHabitAdapter extends UltimateViewAdapter<GroupSearchHabitAdapter.ViewHolder> {
    private Context mContext;
    private List<HabitEntry> list;

    public GroupSearchHabitAdapter(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public List<HabitEntry> getList() {
        return list;
    }

    public void setList(List<HabitEntry> list) {
        this.list = list;
    }

    public void addList(List<HabitEntry> list) {
        // Appends to the list currently held; if that list came from setList, the caller's list
        // object changes too.
        this.list.addAll(list);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders made here pass false and skip the child view lookups.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_search_habit, viewGroup, false);
        return new ViewHolder(v, true);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Positions at or past the list size bind nothing.
        if (i < list.size()) {
            HabitEntry entry = list.get(i);
            viewHolder.tv_name.setText(entry.getName());
            // Types 0, 1 and 2 get the sign-in, record and timing badge; any other value leaves
            // the badge as the recycled view last had it.
            switch (entry.getType()) {
                case 0:
                    viewHolder.tv_type.setBackgroundResource(R.drawable.text_signin_type);
                    viewHolder.tv_type.setText(R.string.sign_in_type);
                    break;
                case 1:
                    viewHolder.tv_type.setBackgroundResource(R.drawable.text_record_type);
                    viewHolder.tv_type.setText(R.string.record_type);
                    break;
                case 2:
                    viewHolder.tv_type.setBackgroundResource(R.drawable.text_timing_type);
                    viewHolder.tv_type.setText(R.string.timing_type);
                    break;
                default:
                    break;
            }
            // The creator label is hidden when there is no creator, so a recycled row does not
            // keep showing the previous one.
            if (entry.getCreator() != null) {
                viewHolder.tv_admin.setText(entry.getCreator());
                viewHolder.tv_admin.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_admin.setVisibility(View.GONE);
            }
            // Shows the count number followed directly by the memberCount string.
            viewHolder.tv_count.setText(entry.getMemberCount() + mContext.getString(R.string.memberCount));

            // The entry rides on the tag, so the listener reports the row that was actually
            // tapped; with no listener set, taps do nothing.
            viewHolder.itemView.setTag(entry);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        HabitEntry entry = (HabitEntry) view.getTag();
                        onItemClickListener.onClick(entry);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * Callback that receives the habit entry of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(HabitEntry entry);
    }


    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tv_name;
        TextView tv_type;
        TextView tv_admin;
        TextView tv_count;

        public ViewHolder(View itemView, boolean flag) {
            super(itemView);
            if (flag) {
                // The row layout includes a checkbox, which search results hide.
                itemView.findViewById(R.id.checkbox).setVisibility(View.GONE);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_type = (TextView) itemView.findViewById(R.id.tv_type);
                tv_admin = (TextView) itemView.findViewById(R.id.tv_admin);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }


}
