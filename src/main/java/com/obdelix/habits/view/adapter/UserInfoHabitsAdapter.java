/*
 * Shows a user's habits as cards, each with an image, a name, a points score and an executed-days
 * count. Cards are sized for two per row by a width computed once at construction. addList appends
 * to the list that getAdapterItemCount reports. Adapter positions are one ahead of list indexes
 * when a custom header view is present, and onBindViewHolder shifts them back before reading the
 * list. A single click listener is shared by all cards and receives the entry through the card's
 * tag.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.UserInfoHabitEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserInfoHabitsAdapter extends UltimateViewAdapter<UserInfoHabitsAdapter.ViewHolder>
{
	private Context mContext;
	private List<UserInfoHabitEntry> list;
	/**
	 * Image width: screen width less 48dp, halved, giving two images per row. The image height is
	 * half of this.
	 */
	private int width;
	private int top;
	/**
	 * Bottom padding added to every card; top, by contrast, is used only for the first two.
	 */
	private int bottom;
	
	
	public UserInfoHabitsAdapter(Context context)
	{
		this.mContext = context;
		this.list = new ArrayList<UserInfoHabitEntry>();
		width = (ScreenUtils.getScreenWidth(context)-DipPxTransformUtil.dip2px(context, 48))/2;
		top = DipPxTransformUtil.dip2px(context, 10);
		bottom = DipPxTransformUtil.dip2px(context, 8);
	}
	
	
	public List<UserInfoHabitEntry> getList()
	{
		return list;
	}

	/**
	 * Appends without notifying, so the caller has to trigger a refresh afterwards.
	 */
	public void addList(List<UserInfoHabitEntry> data)
	{
		this.list.addAll(data);
	}
	
	
	public class ViewHolder extends UltimateRecyclerviewViewHolder
	{
        CardView                    cv_habit;
        SelectableRoundedImageView  iv_habit;
        TextView                    tv_name;
        TextView                    tv_score;
        TextView                    tv_execute_days;
        
        /**
         * With isItem false the child lookups are skipped and every field stays null.
         */
        public ViewHolder(View itemView, boolean isItem)
        {
        	super(itemView);
        	
        	if(isItem)
        	{
	        	cv_habit = (CardView) itemView.findViewById(R.id.cv_habit);
	        	iv_habit = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_habit);
	        	tv_name = (TextView) itemView.findViewById(R.id.tv_name);
	        	tv_score = (TextView) itemView.findViewById(R.id.tv_score);
	        	tv_execute_days = (TextView) itemView.findViewById(R.id.tv_execute_days);
        	}
        }
    }
	
	private View.OnClickListener clickListener;
	public void setClickListener(View.OnClickListener clickListener) 
    {
        this.clickListener = clickListener;
    }

	@Override
	public ViewHolder getViewHolder(View view)
	{
		// Holder with no child lookups, so it must never be bound as an item.
		return new ViewHolder(view, false);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_habit, parent, false), true);
	}
	
	@Override
	public int getAdapterItemCount()
	{
		return list.size();
	}
	
	@Override
    public long generateHeaderId(int position)
    {
        return 0;
    }

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// Skips the header slot and any position past the list. With a header, positions 1 to
		// list.size() are bound; without one, positions 0 to list.size()-1.
		if(position < getItemCount() && (customHeaderView != null?position <= list.size():position < list.size()) && (customHeaderView == null || position > 0))
        {
			// Removes the header offset so pos is a list index, e.g. position 1 with a header
			// reads list index 0.
			final int pos = position - (customHeaderView == null ? 0 : 1);
			UserInfoHabitEntry entry = list.get(pos);
			
			// The first two entries get top padding as well as bottom. Every other card gets only
			// bottom padding.
			if(pos == 0 || pos == 1)
			{
				holder.itemView.setPadding(0, top, 0, bottom);
			}
			else
			{
				holder.itemView.setPadding(0, 0, 0, bottom);
			}
			
			// Set on every bind so a recycled holder keeps the width×width/2 size.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width/2); //宽为width、高为width/2的布局参数
			holder.iv_habit.setLayoutParams(params); //应用到习惯图片
			
			// Unlike the search list, the image is always requested, and the placeholder and error
			// drawable cover loading and failure.
			Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getHabitImage())).placeholder(R.drawable.ic_habit_default).error(R.drawable.ic_habit_default).into(holder.iv_habit);
			holder.tv_name.setText(entry.getHabitName());
			// String.valueOf shows the numbers as text, because TextView.setText(int) would treat
			// an int as a string resource id.
			holder.tv_score.setText(String.valueOf(entry.getHabitPoints()));
			holder.tv_execute_days.setText(String.valueOf(entry.getExecuteDays()));

			// The tag is the entry itself, so the listener needs no index lookup.
			holder.cv_habit.setTag(entry);
			holder.cv_habit.setOnClickListener(clickListener);
        }
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
	{
		return null;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
	}
}
