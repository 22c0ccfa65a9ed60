/*
 * Shows a bar of habit tags with one selected tag, tracked by its position in selectItem. The
 * selected tag is drawn in cyan with its selector view visible, and every other tag is drawn in
 * black with the selector hidden. A tap goes through ItemSelectListener, which moves the
 * selection, redraws all rows and then tells the registered OnItemClickListener. select changes
 * the selection from code without that callback. No header is produced: the header holder is null
 * and every header id is 0.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.HabitTagsEntry;
import com.obdelix.habits.utils.SystemUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupHabitTagsAdapter extends UltimateViewAdapter<GroupHabitTagsAdapter.ViewHolder> {

    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private List<HabitTagsEntry> list;
    /**
     * Starts at 0, so the first tag shows as selected before any tap. Because it is a position, it
     * stays the same when setList swaps in new tags.
     */
    private int selectItem = 0;

    public GroupHabitTagsAdapter(Context context){
        list = new ArrayList<>();
        mContext = context;
    }

    public List<HabitTagsEntry> getList(){
        return list;
    }

    public void setList(List<HabitTagsEntry> list){
        this.list = list;
    }

    public void addList(List<HabitTagsEntry> list){
        this.list.addAll(list);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_tagbar_text, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions at or beyond the tag count are left untouched, so only real tags get text,
        // color and a listener.
        if (position < list.size()) {
            HabitTagsEntry entry = list.get(position);
            holder.tv_tag.setText(entry.getName());
            holder.itemView.setTag(entry);
            if (selectItem == position) {
                holder.tv_tag.setTextColor(SystemUtils.getColor(R.color.cyan, mContext));
                holder.v_selector.setVisibility(View.VISIBLE);
            }else{
                holder.tv_tag.setTextColor(SystemUtils.getColor(R.color.black, mContext));
                holder.v_selector.setVisibility(View.INVISIBLE);
            }
            // A fresh listener per bind captures this position. notifyDataSetChanged rebinds every
            // row, so the captured positions are renewed after each selection change.
            holder.itemView.setOnClickListener(new ItemSelectListener(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tv_tag;
        View v_selector;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_tag = (TextView)itemView.findViewById(R.id.tv_tag);
            v_selector = itemView.findViewById(R.id.v_selector);
        }
    }

    private class ItemSelectListener implements View.OnClickListener{
        private int itemNum;

        public ItemSelectListener(int itemNum) {
            this.itemNum = itemNum;
        }

        @Override
        public void onClick(View v) {
            // Tapping the tag that is already selected does nothing and fires no callback.
            if (selectItem != itemNum) {
                selectItem = itemNum;
                // Rebinds every row so the previous tag loses its highlight.
                notifyDataSetChanged();
                if (onItemClickListener != null){
                    onItemClickListener.onSelect(itemNum);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Makes the same selection change as a tap, minus the onSelect callback, so outside code can
     * set the tag without being called back.
     */
    public void select(int position) {
        if (selectItem != position) {
            selectItem = position;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener{
        void onSelect(int position);
    }

    public int getSelectItem(){
        return selectItem;
    }
}
