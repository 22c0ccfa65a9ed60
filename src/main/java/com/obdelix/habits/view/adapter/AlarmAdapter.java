/*
 * Shows alarms in a RecyclerView with each row's time, repeat days and an on/off checkbox.
 * Toggling the checkbox writes 1 or 0 into the entry and reports it through OnAlarmOpenChange, and
 * tapping a row reports the entry through OnItemClickListener. Both listeners hold the position
 * they were bound at and read the entry from the list when the event fires.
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
import com.obdelix.habits.models.entry.AlarmEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by reference in setList without a notify; the caller must refresh the view.
     */
    private List<AlarmEntry> list;

    private OnAlarmOpenChange onAlarmOpenChange; // 开关切换监听事件
    private OnItemClickListener onItemClickListener; // Item 点击事件

    public AlarmAdapter( Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }

    public List<AlarmEntry> getList() {
        return list;
    }

    public void setList(List<AlarmEntry> list) {
        this.list = list;
    }

    public void setOnAlarmOpenChange(OnAlarmOpenChange onAlarmOpenChange) {
        this.onAlarmOpenChange = onAlarmOpenChange;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_alarm, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlarmEntry entry = list.get(position);
        // The listener of the row's previous alarm must not hear the new state.
        holder.cb_open.setOnCheckedChangeListener(null);
        // isOpen is compared as an Integer, so only the value 1 counts as on; a null isOpen
        // throws.
        holder.cb_open.setChecked(entry.getIsOpen().equals(1) ? true : false);
        holder.tv_remindtime.setText(entry.getRemindTime());
        String daysStr = entry.getRemindDay();
        // remindDay is a comma-separated list of day digits, 0 for Monday up to 6 for Sunday.
        List<String> days = Arrays.asList(daysStr.split(","));
        // Any seven entries count as every day; otherwise Monday to Friday present shows working
        // days, so "0,1,2,3,4,5" also shows working days.
        if(days.size() == 7){
            holder.tv_remindday.setText(R.string.everyday);
        }else if(days.contains("0")&&days.contains("1")&&days.contains("2")&&days.contains("3")&&days.contains("4")){
            holder.tv_remindday.setText(R.string.workingday);
        }else {

            // Each digit is swapped for its day name in place and the commas stay, so "0,2"
            // becomes the Monday string, a comma, then the Wednesday string.
            daysStr = daysStr.replace("0", mContext.getString(R.string.monday));
            daysStr = daysStr.replace("1", mContext.getString(R.string.tuesday));
            daysStr = daysStr.replace("2", mContext.getString(R.string.wednesday));
            daysStr = daysStr.replace("3", mContext.getString(R.string.thursday));
            daysStr = daysStr.replace("4", mContext.getString(R.string.friday));
            daysStr = daysStr.replace("5", mContext.getString(R.string.saturday));
            daysStr = daysStr.replace("6", mContext.getString(R.string.sunday));
            holder.tv_remindday.setText(daysStr);

        }
        // Attached only after setChecked so the change above does not fire it.
        holder.cb_open.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));
        holder.itemView.setOnClickListener(new MyOnClickListener(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // 开关切换的监听
    public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Position is fixed at bind time; if the list changes without a rebind, it can point at
         * another entry.
         */
        private int position;
        public MyOnCheckedChangeListener(int position){
            this.position= position;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                list.get(position).setIsOpen(1);
            } else {
                list.get(position).setIsOpen(0);
            }
            if(onAlarmOpenChange!=null)
                onAlarmOpenChange.onChanged(list.get(position));
        }
    }

    // 点击事件监听
    public class MyOnClickListener implements View.OnClickListener {

        private int position;
        public MyOnClickListener(int position){
            this.position= position;
        }
        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null)
                onItemClickListener.onClick(list.get(position));
        }
    }

    // 开关改变事件
    public interface  OnAlarmOpenChange {
        void onChanged(AlarmEntry entry);
    }

    // 点击修改事件
    public interface OnItemClickListener{
        void onClick(AlarmEntry entry);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_remindtime;
        TextView tv_remindday;
        CheckBox cb_open;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_remindtime = (TextView)itemView.findViewById(R.id.tv_remindtime);
            tv_remindday = (TextView)itemView.findViewById(R.id.tv_remindday);
            cb_open = (CheckBox)itemView.findViewById(R.id.cb_open);
        }
    }
}
