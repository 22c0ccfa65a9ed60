package com.obdelix.habits.activity.support;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A view holder that keeps the data binding of its row.
 */
public class RVHolder extends RecyclerView.ViewHolder {

    private ViewDataBinding binding;

    public RVHolder(View itemView) {
        super(itemView);
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    public void setBinding(ViewDataBinding binding) {
        this.binding = binding;
    }
}
