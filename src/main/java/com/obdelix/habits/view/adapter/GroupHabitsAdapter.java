/*
 * Lists group habits. Each row shows the name, the member count and a join button whose state
 * depends on whether the user already has the habit. The host fragment supplies both the inflater,
 * through its activity, and the strings. The row and the button both carry the row's position as
 * their tag, so the one button listener set through setOnBtnclickListener can fetch the entry with
 * getItemEntry. setList replaces the data without a notify call.
 */
package com.obdelix.habits.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.HabitEntry;

import java.util.ArrayList;
import java.util.List;

public class GroupHabitsAdapter extends RecyclerView.Adapter<GroupHabitsAdapter.ViewHolder> {
    private BaseFragment mContext;
    private List<HabitEntry> list;
    private View.OnClickListener onBtnclickListener;

    public GroupHabitsAdapter(BaseFragment context) {
        mContext = context;
        this.list = new ArrayList<>();
    }

    public void setOnBtnclickListener(View.OnClickListener onBtnclickListener){
        this.onBtnclickListener = onBtnclickListener;
    }

    public List<HabitEntry> getList() {
        return list;
    }

    /**
     * Returns null rather than throwing for an index outside the list, such as -1 or the list
     * size.
     */
    public HabitEntry getItemEntry(int index){
        if (index >= 0 && index < list.size()){
            return list.get(index);
        }else{
            return null;
        }
    }

    public void setList(List<HabitEntry> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.item_group_habit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HabitEntry entry = list.get(position);
        holder.tv_name.setText(entry.getName());
        holder.tv_count.setText(entry.getMemberCount() + mContext.getString(R.string.memberCount));
        // Only a value equal to 0 leaves the button enabled with the join text and the add icon.
        // Any other value shows the ongoing text on a disabled button with its icon cleared.
        if (entry.getIsMyHabit().equals(0)){
            holder.btn_getin.setText(R.string.get_into_habit);
            holder.btn_getin.setEnabled(true);
            holder.btn_getin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_habit_add, 0, 0, 0);
        }else{
            holder.btn_getin.setText(R.string.ongoing);
            holder.btn_getin.setEnabled(false);
            holder.btn_getin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Positions, not entries, are stored, so they match the data only until the list changes
        // and the rows are rebound.
        holder.itemView.setTag(position);
        holder.btn_getin.setTag(position);
        holder.btn_getin.setOnClickListener(onBtnclickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        TextView tv_count;
        Button btn_getin;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_count = (TextView)itemView.findViewById(R.id.tv_count);
            btn_getin = (Button)itemView.findViewById(R.id.btn_getin);
        }
    }
}
