/*
 * Backs a search-result list of habits, binding each HabitEntry to an inflated card that shows an
 * image, a name, a member count and an added/not-added badge. Callers fill it with addList and
 * empty it with clear, and the list behind getAdapterItemCount grows only through those calls.
 * When a custom header view is set, adapter positions are one ahead of list indexes.
 * onBindViewHolder and getItemEntry both apply the same bounds test and header shift. The card's
 * click listener is shared by all items and finds the clicked item through the card's tag.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索习惯 列表适配器
 *
 */
public class SearchHabitAdapter extends UltimateViewAdapter<SearchHabitAdapter.ViewHolder>
{
	private Context mContext;
	private List<HabitEntry> list;
	/**
	 * Image width in pixels: screen width less 48dp, halved. For a 1080px screen where dip2px(48)
	 * gives 144, width is (1080-144)/2 = 468.
	 */
	private int width;
	/**
	 * Top padding, applied only to the first two entries.
	 */
	private int top;
	private int bottom;
	
	public SearchHabitAdapter(Context context)
	{
		this.mContext = context;
		this.list = new ArrayList<HabitEntry>();
		width = (ScreenUtils.getScreenWidth(context)-DipPxTransformUtil.dip2px(context, 48))/2;
		top = DipPxTransformUtil.dip2px(context, 10);
		bottom = DipPxTransformUtil.dip2px(context, 8);
	}
	
	
	/**
	 * Appends without notifying the RecyclerView, so the caller must call a notify method
	 * afterwards for new rows to appear.
	 */
	public void addList(List<HabitEntry> data)
	{
		this.list.addAll(data);
	}

	/**
	 * Empties the list, also without notifying.
	 */
	public void clear()
	{
		this.list.clear();
	}
	
	
	public class ViewHolder extends UltimateRecyclerviewViewHolder
	{
        CardView                    cv_habit;
        SelectableRoundedImageView  iv_habit;
        TextView                    tv_name;
        TextView                    tv_member_count;
        ImageView                   iv_add_state;
        
        /**
         * Child views are looked up only when isItem is true; otherwise every field stays null.
         */
        public ViewHolder(View itemView, boolean isItem)
        {
        	super(itemView);
        	
        	if(isItem)
        	{
	        	cv_habit = (CardView) itemView.findViewById(R.id.cv_habit);
	        	iv_habit = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_habit);
	        	tv_name = (TextView) itemView.findViewById(R.id.tv_name);
	        	tv_member_count = (TextView) itemView.findViewById(R.id.tv_member_count);
	        	iv_add_state = (ImageView) itemView.findViewById(R.id.iv_add_state);
        	}
        }
    }
	
	/**
	 * One listener shared by all cards; it reads the clicked card's tag to find the entry.
	 */
	private View.OnClickListener onItemClickListener;
	public void setOnItemClickListener(View.OnClickListener onItemClickListener) 
    {
        this.onItemClickListener = onItemClickListener;
    }

	/**
	 * Builds a holder with isItem false, so none of its child views are looked up.
	 */
	@Override
	public ViewHolder getViewHolder(View view)
	{
		return new ViewHolder(view, false);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_info_habit, parent, false),true);
	}
	
	@Override
	public int getAdapterItemCount()
	{
		return list.size();
	}
	
	/**
	 * Every position gets the same header id, 0.
	 */
	@Override
    public long generateHeaderId(int position)
    {
        return 0;
    }

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		// Binds only item rows. With a header, positions 1 to list.size() pass and position 0 is
		// skipped. Without one, positions 0 to list.size()-1 pass.
		if(position < getItemCount() && (customHeaderView != null?position <= list.size():position < list.size()) && (customHeaderView == null || position > 0))
        {
			// Turns the adapter position into a list index, e.g. adapter position 3 with a header
			// is list index 2.
			final int pos = position - (customHeaderView == null ? 0 : 1);
			final HabitEntry entry = list.get(pos);
			
			if(entry != null)
			{
				// The first two entries also get the top padding, since two images of the computed
				// width fit side by side.
				if(pos == 0 || pos == 1)
				{
					holder.itemView.setPadding(0, top, 0, bottom);
				}
				else
				{
					holder.itemView.setPadding(0, 0, 0, bottom);
				}

				// Recomputed on every bind so that recycled holders always get a width×width/2
				// image, e.g. 468×234.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width/2); //宽为width、高为width/2的布局参数
				holder.iv_habit.setLayoutParams(params); //应用到习惯图片
				
				// Entries with an empty image value skip Picasso and show the default drawable.
				// The else branch is needed so a recycled holder does not keep the previous item's
				// image.
				if(StringUtils.getLength(entry.getImg()) > 0)
				{
					Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getImg())).error(R.drawable.ic_habit_default).placeholder(R.drawable.ic_habit_default).into(holder.iv_habit);
				}
				else
				{
					holder.iv_habit.setImageResource(R.drawable.ic_habit_default);
				}
				
				holder.tv_name.setText(entry.getName());
				holder.tv_member_count.setText(entry.getMemberCount());
				// Comparing from the Integer side means a null getIsMyHabit value does not throw
				// and shows the not-added badge.
				if(Integer.valueOf(1).equals(entry.getIsMyHabit()))
				{
					holder.iv_add_state.setImageResource(R.drawable.ic_habit_has_added);
				}
				else
				{
					holder.iv_add_state.setImageResource(R.drawable.ic_habit_add);
				}
				
				// The tag holds the list index, not the adapter position, so it already has the
				// header offset removed.
				holder.cv_habit.setTag(pos);
				holder.cv_habit.setOnClickListener(onItemClickListener);
			}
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

	/**
	 * Takes an adapter position and returns null for a header or out-of-range position. It uses
	 * the same bounds test and header shift as onBindViewHolder.
	 */
	public HabitEntry getItemEntry(int position)
	{
		HabitEntry entry = null;
		if(position < getItemCount() && (customHeaderView != null?position <= list.size():position < list.size()) && (customHeaderView == null || position > 0))
        {
			final int pos = position - (customHeaderView == null ? 0 : 1);
			entry = list.get(pos);
        }
		return entry;
	}
}
