/*
 * Lists habits with a join button per row, using a fragment as the source of context and strings.
 * Rows tag their button and item view with the row position, so the listeners set through the two
 * setters can look the habit up with getItemEntry. Whether the button is active comes from each
 * entry's isMyHabit flag.
 */
package com.obdelix.habits.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.HabitEntry;

import java.util.ArrayList;
import java.util.List;

public class SameHabitAdapter extends RecyclerView.Adapter<SameHabitAdapter.ViewHolder> {

    public static final int REQUEST_CODE_INTRODUCE = 1;

    /**
     * A fragment rather than a Context; inflation and drawables go through its getContext(), which
     * is null while the fragment is detached.
     */
    private BaseFragment mContext;
    private List<HabitEntry> list;
    private View.OnClickListener onBtnClickListener;
    private View.OnClickListener onItemClickListener;

    private HabitModel model;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SameHabitAdapter(BaseFragment context) {
        mContext = context;
        list = new ArrayList<>();
    }

    public void setOnBtnClickListener(View.OnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<HabitEntry> getList() {
        return list;
    }

    public void setList(List<HabitEntry> list) {
        // Keeps the caller's list object itself; later addList, addItem and reset calls act on
        // that same object.
        this.list = list;
    }

    public void addList(List<HabitEntry> list) {
        // Appends without notifying the adapter; the caller triggers the refresh.
        this.list.addAll(list);
    }

    public void addItem(HabitEntry item) {
        this.list.add(item);
    }

    public HabitEntry getItemEntry(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing, so
        // listeners have to check the result.
        if (position >= 0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View v;
        v = LayoutInflater.from(mContext.getContext()).inflate(R.layout.item_habit, parent, false);
        viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HabitEntry entry = list.get(position);
        holder.tv_name.setText(entry.getName());
        // The count text is the number followed by the memberCount string resource.
        holder.tv_count.setText(entry.getMemberCount() + mContext.getString(R.string.memberCount));
        // 0 means the user has not joined: the button is enabled with an icon. Any other value
        // disables it and shows the ongoing text.
        if (entry.getIsMyHabit() == 0) {
            holder.btn_getin.setEnabled(true);
            holder.btn_getin.setClickable(true);
            Drawable d = ContextCompat.getDrawable(mContext.getContext(), R.drawable.ic_create);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // minimum size first; without this the icon would have no size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            holder.btn_getin.setCompoundDrawables(d, null, null, null);
            holder.btn_getin.setText(mContext.getString(R.string.get_into_habit));
        } else {
            holder.btn_getin.setEnabled(false);
            holder.btn_getin.setClickable(false);
            // The icon is cleared explicitly because a recycled holder may still carry it from a
            // joinable row.
            holder.btn_getin.setCompoundDrawables(null, null, null, null);
            holder.btn_getin.setText(mContext.getString(R.string.ongoing));
        }
        // The tag is the position at bind time; listeners pass it to getItemEntry.
        holder.btn_getin.setTag(position);
        holder.btn_getin.setOnClickListener(onBtnClickListener);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_count;
        Button btn_getin;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            btn_getin = (Button) itemView.findViewById(R.id.btn_getin);
        }
    }

    public void reset() {
        // Empties the list in place without notifying the adapter; the same list object stays in
        // use.
        list.clear();
    }
}
