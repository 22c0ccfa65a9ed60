/*
 * A base adapter whose rows come from a list of T. The RecyclerView is handed the adapter in the
 * constructor. The row count is the size of the current list. Subclasses create and bind the rows.
 */
package com.obdelix.habits.activity.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that attaches itself to the given RecyclerView. setList replaces the rows and
 * refreshes them.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RVHolder> {

    private Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 before setList is called.
     */
    private List<T> list = new ArrayList<>();

    public BaseRecyclerViewAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        recyclerView.setAdapter(this);
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(activity);
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Stores the caller's list object itself, so later changes to it show only after a notify. A
     * null list would fail in getItemCount.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RVHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
