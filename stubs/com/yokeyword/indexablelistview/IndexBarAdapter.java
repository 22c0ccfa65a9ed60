/*
 * Stand-in for the indexable list view library's adapter: the app supplies letter headers and rows;
 * IndexableStickyListView gives it the rows to show (a String for a header, an entry otherwise).
 */
package com.yokeyword.indexablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IndexBarAdapter<T extends IndexEntity> extends BaseAdapter {

    private final List<Object> rows = new ArrayList<>();
    // The app uses the row views' own tags, so holders are kept here (one per row view the list makes)
    private final Map<View, Object> holders = new HashMap<>();

    protected abstract TextView onCreateTitleViewHolder(ViewGroup parent);

    protected abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(ViewHolder holder, T entity);

    void setRows(List<Object> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    boolean isTitle(int position) {
        return rows.get(position) instanceof String;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isTitle(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            TextView title;
            if (convertView == null) {
                title = onCreateTitleViewHolder(parent);
                // The title may sit inside an inflated layout: the row is that layout's root
                convertView = title.getRootView();
                holders.put(convertView, title);
            } else {
                title = (TextView) holders.get(convertView);
            }
            title.setText((String) row);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = onCreateViewHolder(parent);
                convertView = holder.itemView;
                holders.put(convertView, holder);
            } else {
                holder = (ViewHolder) holders.get(convertView);
            }
            onBindViewHolder(holder, (T) row);
        }
        return convertView;
    }

    public static class ViewHolder {

        protected final View itemView;

        public ViewHolder(View view) {
            this.itemView = view;
        }
    }
}
