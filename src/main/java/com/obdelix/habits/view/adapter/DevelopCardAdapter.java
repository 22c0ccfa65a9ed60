/*
 * Backs a list view of habit cards, each with a large image, a title and a name, held in a list
 * owned by the adapter. isOver and getOverCount check each entry's last execute time against today
 * through DateUtils.sameDay. updateItem reloads the matching entry's execute time from
 * DevelopsModel and sets its result state. addItem, clear and remove refresh the view themselves;
 * setList, addList, addItemFirst and updateItem do not, so their callers must call
 * notifyDataSetChanged.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DevelopCardAdapter extends BaseAdapter {

	private Context mContext;
	private List<DevelopEntry> list;
	/**
	 * Image height is (screen width - 48dp) / 1.75, cut to an int: 1080px at density 3 gives 936 /
	 * 1.75 = 534px.
	 */
	private int height;

	public class ViewHolder {
		CardView cv_container;
		SelectableRoundedImageView iv_avatar;
		TextView tv_title, tv_name;
	}

	public DevelopCardAdapter(Context context) {
		this.mContext = context;
		list = new ArrayList<>();
		height = (int) ((ScreenUtils.getScreenWidth(mContext) - DipPxTransformUtil
				.dip2px(mContext, 48)) / 1.75);
	}

	public List<DevelopEntry> getList() {
		return list;
	}

	public void setList(List<DevelopEntry> list) {
		this.list = list;
	}

	public void addItem(DevelopEntry entry){
		list.add(entry);
		notifyDataSetChanged();
		return;
	}

	public void addList(List<DevelopEntry> list){
		this.list.addAll(list);
		return;
	}

	public void addItemFirst(DevelopEntry entry){
		list.add(0,entry);
		return;
	}

	/**
	 * Returns true only when every entry was last executed today, and true for an empty list.
	 */
	public boolean isOver(){
		for (DevelopEntry developEntry: list){
			if(!DateUtils.sameDay(developEntry.getLastExecuteTimeLong()))
				return false;
		}
		return true;
	}

	/**
	 * Counts the entries whose last execute time is not today; an empty list gives 0.
	 */
	public int getOverCount(){
		int count = 0;
		for (DevelopEntry developEntry: list){
			if(!DateUtils.sameDay(developEntry.getLastExecuteTimeLong()))
				count++;
		}
		return count;
	}

	/**
	 * Updates every entry with a matching id, which must not be null. resultState must parse as an
	 * integer. The view is not refreshed here.
	 */
	public void updateItem(String developId,String resultState){
		for (DevelopEntry developEntry:list){
			if(developEntry.getId().equals(developId)){
				DevelopsModel developsModel = new DevelopsModel(mContext);
				DevelopEntry entry = developsModel.getDevelopById(developId);
				developEntry.setLastExecuteTimeLong(entry.getLastExecuteTimeLong());
				developEntry.setResultState(Integer.valueOf(resultState));
			}
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}

	public boolean isEmpty(){
		return list.isEmpty();
	}

	public void remove(int index){
		// Indices outside the list are ignored, with no change and no refresh.
		if(index>-1&&index<list.size()){
			list.remove(index);
			notifyDataSetChanged();
		}
	}

	@Override
	public DevelopEntry getItem(int position) {
		// Returns null outside 0 to getCount() - 1 instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever items are added or removed in front.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DevelopEntry entry = getItem(position);
		ViewHolder viewHolder;

		// Only new views are inflated and given the fixed image height; recycled views keep theirs
		// and reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_habit_develops_card_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height);

			viewHolder.iv_avatar = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.iv_avatar.setLayoutParams(lp);
			viewHolder.cv_container = (CardView) convertView.findViewById(R.id.cv_container);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image and texts are set again on every call, because a recycled view still shows the
		// previous entry.
		String img = ImageUtils.getBigImageURL(mContext, entry.getUrl());
		Picasso.with(mContext).load(img).into(viewHolder.iv_avatar);
		viewHolder.tv_title.setText(entry.getTitle());
		viewHolder.tv_name.setText(entry.getName());

		return convertView;
	}

}
