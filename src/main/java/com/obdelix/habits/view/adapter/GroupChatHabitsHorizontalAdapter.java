/*
 * Shows group habits as horizontal row items, each with the habit name, a progress wheel and the
 * streak's day within the current seven-day cycle. onCreateViewHolder inflates each row, and
 * onBindViewHolder fills it from the entry at that position. One click listener, set before
 * binding, is shared by all rows. Each row carries its HabitEntry as its tag, so that listener can
 * tell which habit was tapped. Neither setList nor addList calls a notify method, so the caller
 * refreshes the view after changing the data.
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

public class GroupChatHabitsHorizontalAdapter extends RecyclerView.Adapter<GroupChatHabitsHorizontalAdapter.ViewHodler> {
    private Context mContext;
    private List<HabitEntry> list;
    private String groupId;
    private View.OnClickListener onItemClickListener;

    public GroupChatHabitsHorizontalAdapter(Context context, String groupId) {
        mContext = context;
        this.groupId = groupId;
        this.list = new ArrayList<>();
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_chat_habits_horizontal, parent, false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(ViewHodler holder, int position) {
        HabitEntry entry = list.get(position);
        int days = entry.getContinues();
        // The streak is folded into a 7-day cycle, a full week being day 7 and no streak day 0.
        // For example, 10 continuing days gives day 3: the wheel gets start(2) and the label
        // shows "3"; 14 gives day 7.
        int day = (days - 1) % 7 + 1;
        // The wheel takes the zero-based day, which is 0 to 6 for any positive streak.
        holder.pb_week.start(day - 1);
        holder.tv_name.setText(entry.getName());
        holder.tv_execute_days.setText(String.valueOf(day));
        // Stored so the shared listener can read the tapped HabitEntry back with getTag.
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
        // Keeps the caller's list itself, so later addList calls add to that same list.
        this.list = list;
    }

    public void addList(List<HabitEntry> list){
        this.list.addAll(list);
    }

    public class ViewHodler extends RecyclerView.ViewHolder{
        ProgressWheelView pb_week;
        TextView tv_execute_days;
        TextView tv_name;

        public ViewHodler(View itemView) {
            super(itemView);
            pb_week = (ProgressWheelView)itemView.findViewById(R.id.pb_week);
            tv_execute_days = (TextView)itemView.findViewById(R.id.tv_execute_days);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            // Set once per holder here rather than on each bind, since holders are reused across
            // positions.
            pb_week.setStrokeWidth(6);
        }
    }
}
