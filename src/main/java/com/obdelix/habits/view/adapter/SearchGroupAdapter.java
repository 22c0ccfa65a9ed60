/*
 * Shows group search results under an optional titled header, with each row opening that group's
 * property screen. When the base adapter's customHeaderView is set, adapter positions are one
 * ahead of list indexes, and getItem undoes that shift for onBindViewHolder. Every row shares
 * header id 0, and the header view shows the title given to the two-argument constructor. Rows tag
 * themselves with their entry, and the click handler reads the group id from that tag.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.GroupPropertyActivity;
import com.obdelix.habits.models.entry.GroupPropertyEntry;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupAdapter extends UltimateViewAdapter<SearchGroupAdapter.ViewHolder> {

    private Context mContext;
    private List<GroupPropertyEntry> list;
    /**
     * Header text; it stays null with the one-argument constructor, so the header then shows no
     * text.
     */
    private String title;

    public SearchGroupAdapter(Context context) {
        this.mContext = context;
        list = new ArrayList<>();
    }

    public SearchGroupAdapter(Context context, String title) {
        this.mContext = context;
        list = new ArrayList<>();
        this.title = title;
    }

    public List<GroupPropertyEntry> getList() {
        return list;
    }

    public void setList(List<GroupPropertyEntry> list) {
        // Keeps the caller's list object without copying it or notifying the adapter.
        this.list = list;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_search_group, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // One id for every position puts all rows in a single section.
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Skips positions that are not data rows: with a header, position 0 is the header and data
        // rows run from 1 to list.size(); without one, from 0 to list.size() minus one.
        if (position < getItemCount()
                && (customHeaderView != null ? position <= list.size()
                : position < list.size())
                && (customHeaderView == null || position > 0)) {

            // getItem removes the header offset, so raw position 1 with a header reads list index
            // 0.
            GroupPropertyEntry entry = getItem(position);
            if (entry != null) {
                Picasso.with(mContext).load(ImageUtils.getBigImageURL(mContext, entry.getAvatar()))
                        .placeholder(R.drawable.ic_group_default).error(R.drawable.ic_group_default).into(holder.iv_avatar);
                holder.iv_avatar.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.tv_name.setText(entry.getGroupName());
                // Label text followed by the admin's name; getAdmin() is dereferenced without a
                // check, so each entry needs an admin.
                holder.tv_manager.setText(mContext.getString(R.string.group_manager) + entry.getAdmin().getName());
                holder.tv_catalog.setText(mContext.getString(R.string.group_catalog) + entry.getGroupCatalog());

                // Comma-separated habits are shown space-separated, and a null value shows as
                // empty text.
                holder.tv_habits.setText(entry.getGroupHabits() == null ? "" : entry.getGroupHabits().replace(",", " "));
                SpannableStringBuilder style = new SpannableStringBuilder(entry.getMemberCount() + "人");
                // Colours every character except the last: for 25 members the text is three
                // characters long, so the span covers 0 to 2 and only the digits turn cyan.
                style.setSpan(new ForegroundColorSpan(SystemUtils.getColor(R.color.cyan, mContext)), 0, style.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.tv_membercount.setText(style);

                holder.itemView.setTag(entry);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GroupPropertyActivity.class);
                        // The id is read from the view's tag at click time, so a recycled row
                        // opens the group it currently shows.
                        intent.putExtra("id", ((GroupPropertyEntry) v.getTag()).getId());
                        intent.putExtra("from", GroupPropertyActivity.From.DEFAUT);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_head, parent, false);
        // The header reuses this adapter's row ViewHolder type; onBindHeaderViewHolder only looks
        // up tv_title in it.
        RecyclerView.ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tv_title = (TextView) holder.itemView.findViewById(R.id.tv_title);
        tv_title.setText(title);
    }

    public GroupPropertyEntry getItem(int position) {
        if (customHeaderView != null) {
            // Converts an adapter position to a list index when a header occupies position 0.
            // Indexes past the end return null, but the header position itself would become -1,
            // which onBindViewHolder excludes before calling.
            position--;
        }
        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {

        SelectableRoundedImageView iv_avatar;
        TextView tv_name;
        TextView tv_manager;
        TextView tv_catalog;
        TextView tv_habits;
        TextView tv_membercount;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_manager = (TextView) itemView.findViewById(R.id.tv_manager);
            tv_catalog = (TextView) itemView.findViewById(R.id.tv_catalog);
            tv_habits = (TextView) itemView.findViewById(R.id.tv_habits);
            tv_membercount = (TextView) itemView.findViewById(R.id.tv_membercount);
        }
    }
}
