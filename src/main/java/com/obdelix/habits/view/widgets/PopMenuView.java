/*
 * Builds a popup menu: a ListView inside a transparent PopupWindow 130 dp wide, filled from two
 * parallel lists of rows and click callbacks. Each addItemMenu appends one Item and its listener
 * at the same index. onItemClick uses the clicked position to call the matching listener, so both
 * lists must stay in step. The show methods open the popup only when it is not already showing,
 * and cancel dismisses it only when it is.
 */
package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.DipPxTransformUtil;

import java.util.ArrayList;
import java.util.List;

public class PopMenuView implements AdapterView.OnItemClickListener {

	private Context mContext;
	private PopupWindow pop;
	private ListView listView;
	private List<Item> itemList;
	private MyAdapter adapter;
	private List<ItemOnClickListener> clickList;
	public PopMenuView(Context context) {
		this.mContext = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_popmenu, null);
		listView = (ListView) contentView.findViewById(R.id.list_view);

		clickList = new ArrayList<ItemOnClickListener>();
		itemList = new ArrayList<Item>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The width is fixed at 130 dp converted to pixels; the height follows the list's content.
		pop = new PopupWindow(contentView,DipPxTransformUtil.dip2px(mContext,130), ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void addItemMenu(int img,String text,ItemOnClickListener onclick) {
		Item item = new Item();
		item.img = img;
		item.text = text;
		item.isMore = false;
		// The row and its listener must be added together so that position n in the list maps to
		// listener n.
		itemList.add(item);
		clickList.add(onclick);
	}
	
	public void addItemMenu(int img,String text,boolean isMore,ItemOnClickListener onclick) {
		Item item = new Item();
		item.img = img;
		item.text = text;
		item.isMore = isMore;
		itemList.add(item);
		clickList.add(onclick);
	}
	
	public void showAsDropDown(View anchor){
		if (!pop.isShowing()) {
			// showAsDropDown offsets from the anchor's left edge, so minus the popup width plus 18
			// dp puts the popup's right edge 18 dp right of that edge; e.g. at density 2, -260 +
			// 36 = -224 px.
			pop.showAsDropDown(anchor, ((pop.getWidth()) *-1)+DipPxTransformUtil.dip2px(mContext,18), 0);
			// These flags are set after showing, and update() applies them to the window already
			// on screen.
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.update();
		}
				
	}
	public void showAsDropDown(View anchor,int x,int y){
		if (!pop.isShowing()) {
			pop.showAsDropDown(anchor, x, y);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.update();
		}

	}

	/**
	 * One menu row: a drawable resource id and its label.
	 */
	private class Item {
		int img;
		String text;
		boolean isMore;
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return itemList == null?0:itemList.size();
		}

		@Override
		public Item getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the list has none to recycle; reused rows are rebound
			// below.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_popmenu, parent,false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.iv_img);
			TextView title = (TextView) convertView.findViewById(R.id.tv_title);
			Item item = getItem(position);
			img.setImageResource(item.img);
			title.setText(item.text);
			return convertView;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes clickList in the order the rows were added; a position without a
		// listener would throw.
		clickList.get(position).onClick();
	}

	public void cancel(){
		if (pop.isShowing()) {
			pop.dismiss();
		}
	}
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
		pop.setOnDismissListener(onDismissListener);
	}
	/**
	 * Callback with no arguments: each listener is bound to its row only by the order of
	 * addItemMenu calls.
	 */
	public interface ItemOnClickListener{
		void onClick();
	}
}
