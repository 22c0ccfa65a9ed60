/*
 * Shows a user's groups, binding each GroupEntry to a row with an avatar, a name, a member count
 * and a horizontal strip of habit labels built at bind time. setList swaps in the caller's list,
 * and getItem maps an adapter position to that list, removing one when a custom header view is
 * present. The row's click listener is shared by all rows and receives the GroupEntry itself as
 * the row's tag.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserInfoGroupsAdapter extends UltimateViewAdapter<UserInfoGroupsAdapter.ViewHolder>
{
	private Context mContext;
	private List<GroupEntry> list;
	
	public UserInfoGroupsAdapter(Context context)
	{
		this.mContext = context;
		this.list = new ArrayList<GroupEntry>();
	}
	
	
	public List<GroupEntry> getList()
	{
		return list;
	}

	/**
	 * Keeps the given list itself rather than a copy, and does not notify the RecyclerView.
	 */
	public void setList(List<GroupEntry> data)
	{
		this.list = data;
	}
	
	
	public class ViewHolder extends UltimateRecyclerviewViewHolder
	{
        SelectableRoundedImageView  iv_avatar;
        TextView					tv_group_name;
        TextView					tv_member;
        LinearLayout				ll_habits;		//小组习惯组
        
        public ViewHolder(View itemView)
        {
        	super(itemView);
        	
        	iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
        	tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
        	tv_member = (TextView) itemView.findViewById(R.id.tv_member);
        	ll_habits = (LinearLayout) itemView.findViewById(R.id.ll_habits);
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
		return new ViewHolder(view);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent)
	{
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_group, parent, false));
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
		// Lets through only item positions, skipping the header slot at 0 when a header exists.
		// getItem then applies the header offset itself.
		if(position < getItemCount() && (customHeaderView != null?position <= list.size():position < list.size()) && (customHeaderView == null || position > 0))
        {
			final GroupEntry entry = getItem(position);
			if(entry != null)
			{
				Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar())).placeholder(R.drawable.ic_group_default).error(R.drawable.ic_group_default).into(holder.iv_avatar);

		        holder.tv_group_name.setText(entry.getName());
		        // Appends the localized "people" string to the count, e.g. 12 becomes "12"
		        // followed by that string.
		        holder.tv_member.setText((entry.getMember() + mContext.getString(R.string.people)));
		        
		        // Recycled holders still hold the previous group's labels, so they are cleared
		        // before new ones are added; without this the labels would pile up.
		        holder.ll_habits.removeAllViews();
				for(GroupEntry.HabitEntry habitEntry : entry.getHabits())
				{
					// Null habits are skipped, so a group can show fewer labels than its habit
					// list holds.
					if(habitEntry != null)
			        {
						View habitView = getHabitLabel(habitEntry);
						holder.ll_habits.addView(habitView);
			        }
				}
		        // Listeners read the GroupEntry straight from the row's tag, not an index.
		        holder.itemView.setTag(entry);
		        holder.itemView.setOnClickListener(clickListener);
			}
        }
				
	}
	
	
	/**
	 * Returns the text's drawn width in pixels, using the view's paint with its current font and
	 * size.
	 */
	public float getTextViewLength(TextView textView, String text)
	{
		TextPaint paint = textView.getPaint();
		float textLength = paint.measureText(text);
		return textLength;
	}
	
	/**
	 * Builds one label that wraps its content, keeps its text on one line and has an 8dp right
	 * margin separating it from the next.
	 */
	private View getHabitLabel(GroupEntry.HabitEntry labelEntry)
	{
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
		layoutParams.setMargins(0, 0, DipPxTransformUtil.dip2px(mContext, 8), 0); //4个参数按顺序分别是左上右下
		
		// The view is inflated with no parent, so its root layout params are not applied; the
		// params above are set explicitly instead.
		View habitView = LayoutInflater.from(mContext).inflate(R.layout.view_habit_label, null);
		habitView.setLayoutParams(layoutParams);

		TextView tv_name = (TextView) habitView.findViewById(R.id.tv_name);
		tv_name.setText(labelEntry.getName());
		tv_name.setSingleLine(true);
		
		return habitView;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
	{
		// Reuses the item ViewHolder for the header layout; findViewById returns null for any item
		// id that layout lacks.
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_head, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
	}
	
	
	/**
	 * Subtracts one for the header and returns null when the result is past the end of the list.
	 * With a header, adapter position 1 maps to list index 0.
	 */
	public GroupEntry getItem(int position)
	{
		GroupEntry entry = null;
		if(customHeaderView != null)
		{
			position --;
		}
		if(position < list.size())
		{
			entry = list.get(position);
		}
		return entry;
	}
}
