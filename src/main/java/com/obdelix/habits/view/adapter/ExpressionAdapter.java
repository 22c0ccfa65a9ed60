package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdelix.habits.models.entry.SmilyEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per emoji of a page, showing its image. The last entry of a page is the delete key;
 * it is drawn the same way from its resource id.
 */
public class ExpressionAdapter extends BaseAdapter {
    private Context mContext;
    private List<SmilyEntry> list;
    // Cell height. The pager is 3 * (screen width / 7 + 6dp) high and the grid adds 24dp of
    // padding and spacing, so each of the three rows gets screen width / 7 - 2dp.
    private int size;

    public ExpressionAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
        this.size = ScreenUtils.getScreenWidth(context) / 7 - DipPxTransformUtil.dip2px(context, 2);
    }

    public List<SmilyEntry> getList() {
        return list;
    }

    public void setList(List<SmilyEntry> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SmilyEntry getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            int padding = DipPxTransformUtil.dip2px(mContext, 6);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Integer resId = list.get(position).getResId();
        if (resId != null) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
        return imageView;
    }
}
