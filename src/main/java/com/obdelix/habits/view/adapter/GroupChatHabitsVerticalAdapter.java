/*
 * Lists group habits as vertical row items, each showing the habit name, its member count, a
 * progress wheel and the streak's day within the current seven-day cycle. onCreateViewHolder
 * inflates the row and caches its views in the holder, and onBindViewHolder fills them from the
 * entry at that position. A single click listener is shared by every row; it finds the tapped
 * habit through the HabitEntry stored as the row's tag. setList and addList change the data
 * without any notify call, so the caller must refresh the view afterwards.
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
import com.obdelix.habits.view.widgets.ProgressWheelView;

import java.util.ArrayList;
import java.util.List;

public class GroupChatHabitsVerticalAdapter extends RecyclerView.Adapter<GroupChatHabitsVerticalAdapter.ViewHodler> {
    private Context mContext;
    private List<HabitEntry> list;
    private String groupId;
    private View.OnClickListener onItemClickListener;

    public GroupChatHabitsVerticalAdapter(Context context, String groupId) {
        mContext = context;
        this.groupId = groupId;
        this.list = new ArrayList<>();
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_chat_habits_vertical, parent, false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(ViewHodler holder, int position) {
        HabitEntry entry = list.get(position);
        int days = entry.getContinues();
        // The streak is folded into a 7-day cycle, a full week being day 7 and no streak day 0.
        // For example, 17 continuing days gives day 3: the wheel gets start(2) and the label
        // shows "3"; 14 gives day 7.
        int day = (days - 1) % 7 + 1;
        // The wheel gets the zero-based day, so a streak of 7 gives start(6).
        holder.pb_week.start(day - 1);
        holder.tv_name.setText(entry.getName());
        // The count and the memberCount string are joined with no separator, so 5 members gives
        // "5" followed directly by that string's text.
        holder.tv_member_count.setText(entry.getMemberCount() + mContext.getString(R.string.memberCount));
        holder.tv_execute_days.setText(String.valueOf(day));
        holder.itemView.setTag(entry);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<HabitEntry> getList() {
        return list;
    }

    public void setList(List<HabitEntry> list) {
        this.list = list;
    }

    public void addList(List<HabitEntry> list){
        // Appends to whatever list is current, including one passed in through setList.
        this.list.addAll(list);
    }

    public class ViewHodler extends RecyclerView.ViewHolder{
        ProgressWheelView pb_week;
        TextView tv_execute_days;
        TextView tv_name;
        TextView tv_member_count;

        public ViewHodler(View itemView) {
            super(itemView);
            pb_week = (ProgressWheelView)itemView.findViewById(R.id.pb_week);
            tv_execute_days = (TextView)itemView.findViewById(R.id.tv_execute_days);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_member_count = (TextView)itemView.findViewById(R.id.tv_member_count);
            // Applied once when the holder is built; every later binding reuses it.
            pb_week.setStrokeWidth(6);
        }
    }
}
