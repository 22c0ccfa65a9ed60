/*
 * Lists habits with member counts and a checkbox for each, and keeps the checked habits in a
 * separate list that callers read through getChecked. The checkbox listener adds or removes the
 * habit stored in the checkbox's tag, and each bind restores the checkbox from that list, so the
 * choice survives recycling. Membership relies on HabitEntry equality.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupHabitsAdapter extends RecyclerView.Adapter<CreateGroupHabitsAdapter.ViewHolder> {

    private Context mContext;
    private List<HabitEntry> list;
    /**
     * Holds each checked habit once when changed through the checkbox; addChecked adds without
     * checking for a duplicate.
     */
    private List<HabitEntry> checked;

    public CreateGroupHabitsAdapter( Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
        this.checked = new ArrayList<>();
    }

    public List<HabitEntry> getList() {
        return list;
    }

    public void setList(List<HabitEntry> list) {
        this.list = list;
    }

    public List<HabitEntry> getChecked() {
        return checked;
    }

    public void addChecked(HabitEntry checked) {
        this.checked.add(checked);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_habit, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HabitEntry entry = list.get(position);
        holder.tv_name.setText(entry.getName());
        // A member count with no length per StringUtils.getLength shows as "0", followed by the
        // member count label.
        String count = StringUtils.getLength(entry.getMemberCount()) <= 0 ? "0" : entry.getMemberCount();
        count += mContext.getString(R.string.memberCount);
        holder.tv_count.setText(count);


        // The tag is set before setChecked because the listener from the row's last bind is still
        // attached; it reads the tag, so it acts on this entry, and since the state matches the
        // list, its add or remove changes nothing.
        holder.checkbox.setTag(entry);
        if(checked.contains(holder.checkbox.getTag())){
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        holder.checkbox.setTag(entry);
        holder.checkbox.setOnCheckedChangeListener(new MyItemCheckChangeListener());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyItemCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The entry is read from the tag when the event fires, so one listener class works for
            // any row without holding a position.
            HabitEntry entry = (HabitEntry)buttonView.getTag();
            if(isChecked){
              if(!checked.contains(entry))
                  checked.add(entry);
            } else {
                if(checked.contains(entry)){
                    checked.remove(entry);
                }
            }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_count;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView)itemView.findViewById(R.id.tv_name);
            tv_count = (TextView)itemView.findViewById(R.id.tv_count);
            checkbox = (CheckBox)itemView.findViewById(R.id.checkbox);
        }
    }
}
