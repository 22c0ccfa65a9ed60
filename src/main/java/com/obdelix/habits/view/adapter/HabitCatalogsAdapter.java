/*
 * Lists habit tags as rows, each with a checkbox, and keeps the caller's multiple selection in
 * selectList, matched by tag id. Tapping a row toggles that tag in selectList and redraws the list
 * so each checkbox follows the selection. Both setList and setSelectList drop, from the tag list,
 * the first entry whose name equals the literal tested there, so that tag never appears as a row.
 * setSelectList applies this to whatever list is already set.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HabitCatalogsAdapter extends UltimateViewAdapter<HabitCatalogsAdapter.ViewHolder> {
    private List<HabitTagsEntry> list;
    /**
     * Selected tags, compared by id rather than by object identity; getSelectList returns this
     * same list, so the caller sees each tap's change directly.
     */
    private List<HabitTagsEntry> selectList;
    private Context mContext;

    public HabitCatalogsAdapter(Context context) {
        list = new ArrayList<>();
        this.mContext = context;
        selectList = new ArrayList<>();
    }

    public List<HabitTagsEntry> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<HabitTagsEntry> selectList) {
        this.selectList = selectList;
        for (HabitTagsEntry entry : list) {
            if ("热门".equals(entry.getName())) {
                // Breaking right after the remove ends the for-each before its iterator advances
                // again, which would otherwise throw ConcurrentModificationException.
                list.remove(entry);
                break;
            }
        }
    }

    public List<HabitTagsEntry> getList() {
        return list;
    }

    public void setList(List<HabitTagsEntry> list) {
        this.list = list;
        for (HabitTagsEntry entry : this.list) {
            if ("热门".equals(entry.getName())) {
                // Same removal as in setSelectList, applied to the newly stored list, with the
                // same break right after the remove.
                this.list.remove(entry);
                break;
            }
        }
    }

    public void addList(List<HabitTagsEntry> list) {
        this.list.addAll(list);
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_catalog, viewGroup, false));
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
        // With a custom header view, position 0 is the header and the list rows sit at 1 to size;
        // without one, rows sit at 0 to size minus 1. The index removes that offset, so with a
        // header, position 3 binds list entry 2.
        if (i < getItemCount() && (customHeaderView != null ? i <= list.size() : i < list.size()) && (customHeaderView != null ? i > 0 : true)) {
            int index = i - (customHeaderView == null ? 0 : 1);
            HabitTagsEntry entry = list.get(index);
            // The checkbox is set in both cases because holders are recycled and would otherwise
            // keep an old state.
            if (isSelect(entry)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.tv_name.setText(entry.getName());
            // Each bind attaches a new listener holding this row's entry.
            viewHolder.itemView.setOnClickListener(new OnClickListener(entry));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tv_name;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * Linear scan by id; with an empty selection it returns false.
     */
    private boolean isSelect(HabitTagsEntry entry) {
        boolean flag = false;
        for (HabitTagsEntry e : selectList) {
            if (e.getId().equals(entry.getId())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private class OnClickListener implements View.OnClickListener {

        private HabitTagsEntry entry;

        public OnClickListener(HabitTagsEntry entry) {
            this.entry = entry;
        }

        @Override
        public void onClick(View view) {
            // A selected tag is removed by matching id; an unselected one is added as this entry.
            if (isSelect(entry)) {
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i).getId().equals(entry.getId())) {
                        selectList.remove(i);
                    }
                }
            } else {
                selectList.add(entry);
            }
            // Redraws every row so the tapped row's checkbox reflects the new selection.
            notifyDataSetChanged();
        }
    }


}
