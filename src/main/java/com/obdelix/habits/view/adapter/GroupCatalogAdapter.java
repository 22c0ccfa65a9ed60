/*
 * Shows catalog entries in a RecyclerView, one checkbox per row, and keeps a single chosen entry.
 * Tapping a row stores its entry and redraws the whole list. On each bind a row's checkbox shows
 * whether its id equals the chosen one. setList and setChecked only replace fields, so the caller
 * must notify the adapter to redraw.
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
import com.obdelix.habits.models.entry.CatalogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice catalog list. The choice is matched by id, so it survives a reload of the list.
 */
public class GroupCatalogAdapter extends RecyclerView.Adapter<GroupCatalogAdapter.ViewHolder> {
    private Context mContext;
    private List<CatalogEntry> list;
    /**
     * The chosen entry. It may come from an earlier list, since only its id is compared.
     */
    private CatalogEntry checked;

    public GroupCatalogAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    public void setList(List<CatalogEntry> list) {
        this.list = list;
    }

    /**
     * Null while nothing is chosen.
     */
    public CatalogEntry getChecked() {
        return checked;
    }

    public void setChecked(CatalogEntry checked) {
        this.checked = checked;
    }

    private boolean isChecked(CatalogEntry entry) {
        // An entry with a null id never matches, and a chosen entry with a null id marks no row.
        return checked != null && checked.getId() != null && checked.getId().equals(entry.getId());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_catalog, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CatalogEntry entry = list.get(position);
        holder.tv_name.setText(entry.getName());
        // Set on every bind because holders are recycled; otherwise a reused checkbox would keep
        // the previous row's state.
        holder.checkBox.setChecked(isChecked(entry));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chosen row again keeps it chosen; a tap never clears the choice.
                checked = entry;
                // A full redraw is what unchecks the row of the previous choice.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
