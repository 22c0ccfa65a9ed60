/*
 * Binds DevelopEntry items into a RecyclerView, reading them straight from a DevelopHelper with no
 * copy of its own. When setupEntry has no id it uses the create list; otherwise it uses the
 * all-habits list, and the count, lookup, removal and index methods each repeat that test, so they
 * stay on the same list. Each card has a state switch, an alarm switch, a delete icon and a remind
 * time that opens AlarmSetupDialog. User actions change the entry in place, refresh the affected
 * rows, and then call the host's state, delete or alarm listener where one is set. A progress
 * dialog is also managed here through loading and loaded.
 */
package com.obdelix.habits.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitSetupEntry;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.dialog.AlarmSetupDialog;
import com.obdelix.habits.view.widgets.dialog.DevelopOnlyOneDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

/**
 * 习惯开发适配器
 * 
 */
public class DevelopAdapter extends
		UltimateViewAdapter<DevelopAdapter.ViewHolder> {

	private Context mContext;
	/**
	 * Attached to the whole item only for a new habit or when the user is the creator; other rows
	 * get null instead.
	 */
	private View.OnClickListener onClickListener;
	private OnDevelopStateUpdateListener onDevelopStateUpdateListener;
	private OnDevelopDeleteListener onDevelopDeleteListener;
	private OnAlarmSwitchListener onAlarmSwitchListener;
	/**
	 * Created on the first call to loading and reused on later calls.
	 */
	private ProgressDialog progressDialog;
	private int width;
	/**
	 * A null id here selects the create list and keeps delete and alarm changes local, without
	 * calling the host's listeners.
	 */
	private HabitSetupEntry setupEntry;
	private DevelopHelper developHelper = DevelopHelper.newInstance();

	public DevelopAdapter(Context context, HabitSetupEntry setupEntry) {
		mContext = context;
		this.setupEntry = setupEntry;
		int screenWidth = ScreenUtils.getScreenWidth(mContext);
		// Item width is the screen width less 32dp, e.g. 1080px at density 3 gives 1080 - 96 =
		// 984px. onBindViewHolder derives the image height from it.
		width = screenWidth - DipPxTransformUtil.dip2px(mContext, 32);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnDevelopStateUpdateListener(
			OnDevelopStateUpdateListener onDevelopStateUpdateListener) {
		this.onDevelopStateUpdateListener = onDevelopStateUpdateListener;
	}

	public void setOnDevelopDeleteListener(
			OnDevelopDeleteListener onDevelopDeleteListener) {
		this.onDevelopDeleteListener = onDevelopDeleteListener;
	}

	public void setOnAlarmSwitchListener(
			OnAlarmSwitchListener onAlarmSwitchListener) {
		this.onAlarmSwitchListener = onAlarmSwitchListener;
	}

	public class ViewHolder extends UltimateRecyclerviewViewHolder {
		TextView tv_name, tv_develop_title, tv_remind;
		ImageView iv_delete, iv_img;
		CheckBox cb_switch,cb_remind_switch;
		LinearLayout ll_info;

		/**
		 * Holders made with isItem false look up no views, so every field stays null; only holders
		 * from onCreateViewHolder can be bound.
		 */
		public ViewHolder(View itemView, boolean isItem) {
			super(itemView);
			if (isItem) {
				ll_info = (LinearLayout) itemView.findViewById(R.id.ll_info);
				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				tv_develop_title = (TextView) itemView
						.findViewById(R.id.tv_develop_title);
				tv_remind = (TextView) itemView.findViewById(R.id.tv_remind);
				iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
				iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
				cb_switch = (CheckBox) itemView.findViewById(R.id.cb_switch);
				cb_remind_switch = (CheckBox) itemView
						.findViewById(R.id.cb_remind_switch);
			}
		}
	}

	@Override
	public ViewHolder getViewHolder(View view) {
		// These holders skip the view lookups, so passing one to onBindViewHolder would fail on
		// the null fields.
		return new ViewHolder(view, false);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		View linearLayout = LayoutInflater.from(mContext).inflate(
				R.layout.item_develop, parent, false);
		ViewHolder vh = new ViewHolder(linearLayout, true);
		return vh;
	}

	@Override
	public int getAdapterItemCount() {
		// A null id means a habit still being set up, so the create list is counted; otherwise the
		// all-habits list is.
		if (setupEntry.getId() == null) {
			return developHelper.getCreateList().size();
		} else {
			return developHelper.getHabitAllList().size();
		}
	}

	public DevelopEntry getItem(int position) {
		if (setupEntry.getId() == null) {
			return developHelper.getCreateList().get(position);
		} else {
			// Throws if position is outside the chosen list.
			return developHelper.getHabitAllList().get(position);
		}
	}

	@Override
	public long generateHeaderId(int position) {
		// Every position shares header id 0, and onCreateHeaderViewHolder creates no header view.
		return 0;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final DevelopEntry entry = getItem(position);
		holder.itemView.setTag(entry);
		// Only the first row gets 16dp of top padding. The else branch resets it because a
		// recycled view keeps the padding from its earlier position.
		if (position == 0) {
			holder.itemView.setPadding(0, DipPxTransformUtil.dip2px(mContext,
					16), 0, 0);
		} else {
			holder.itemView.setPadding(0, 0, 0, 0);
		}

		// Deleting and item clicks are open for a new habit or for the creator. Other rows clear
		// the click listener so a recycled view does not keep an old one.
		if (setupEntry.getId() == null) { // 添加新习惯,可删除
			holder.iv_delete.setVisibility(View.VISIBLE);
			holder.itemView.setOnClickListener(onClickListener);
		} else {
			if (setupEntry.isCreator()) { // 是否为创建者,如是则可删除
				holder.iv_delete.setVisibility(View.VISIBLE);
				holder.itemView.setOnClickListener(onClickListener);
			} else {
				holder.iv_delete.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(null);
			}
		}

		holder.tv_name.setText(entry.getName());

		// 开关状态编辑
		holder.cb_switch.setOnCheckedChangeListener(null);
		// The listener is detached on the line above so this setChecked does not run
		// MyOnCheckedChanger for a recycled holder. Only a state of 1 reads as on; null or any
		// other value reads as off.
		holder.cb_switch.setChecked(Integer
				.valueOf(1).equals(entry.getState()));
		holder.cb_switch.setTag(entry);
		holder.cb_switch.setOnCheckedChangeListener(new MyOnCheckedChanger());
		// The info block is shown only while the habit is switched on, and it updates through
		// notifyItemChanged when the switch flips.
		if (Integer.valueOf(1).equals(entry.getState()))
			holder.ll_info.setVisibility(View.VISIBLE);
		else
			holder.ll_info.setVisibility(View.GONE);
		// 删除
		holder.iv_delete.setOnClickListener(new OnDeleteListener(entry));

		// 提醒开关
		holder.cb_remind_switch.setOnCheckedChangeListener(null);
		// Uses the same detach, set, tag and reattach order as the state switch, with isAlarmOpen
		// equal to 1 meaning on.
		holder.cb_remind_switch.setChecked(Integer
				.valueOf(1).equals(entry.getIsAlarmOpen()));
		holder.cb_remind_switch.setTag(entry);
		holder.cb_remind_switch
				.setOnCheckedChangeListener(new AlarmSwitchChangerListener());

		String img = ImageUtils.getImageURL(mContext, entry.getUrl());
		// A failed load falls back to ic_habit_default.
		Picasso.with(mContext).load(img).error(R.drawable.ic_habit_default)
				.error(R.drawable.ic_habit_default).into(holder.iv_img);
		// Multiplying before dividing keeps integer precision: a width of 984 gives 98400 / 175 =
		// 562px, about 1.75 wide to 1 high.
		holder.iv_img.getLayoutParams().height = width * 100 / 175;

		holder.tv_develop_title.setText(entry.getTitle());
		holder.tv_remind.setText(entry.getRemindTime());
		// The click reads the entry back from this tag, so it always acts on the entry last bound
		// to this view.
		holder.tv_remind.setTag(entry);
		holder.tv_remind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DevelopEntry entry = (DevelopEntry) v.getTag();
				AlarmSetupDialog dialog = new AlarmSetupDialog(mContext, entry);
				dialog.setCallBack(new MyAlarmDialogCallBack(entry));
				dialog.show();
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return null;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder,
			int position) {

	}

	/**
	 * Handles the delete icon for one bound entry and allows deletion only while another
	 * switched-on habit would remain.
	 */
	private class OnDeleteListener implements View.OnClickListener {

		DevelopEntry entry;

		public OnDeleteListener(DevelopEntry entry) {
			this.entry = entry;
		}

		@Override
		public void onClick(View v) {
			// This count comes from the helper for whichever list the adapter uses and is compared
			// against 1 below.
			int size = 0;
			if (setupEntry.getId() == null) {
				size = developHelper.getCreateOpenSize();
			} else {
				size = developHelper.getOpenSize();
			}
			// Deletion is allowed when there is more than one item and the count is above 1, or
			// when the entry is not switched on. Example: two items, a count of 1 and an entry in
			// state 1 show develop_empty instead. An entry in state 0 can always be deleted. The
			// final else pairs with this brace-less if.
			if ((getAdapterItemCount() > 1 && size > 1)
					|| !Integer.valueOf(1).equals(entry.getState()))
				if (setupEntry.getId() == null) {
					// For a new habit the entry is only dropped from the create list, and no
					// delete callback is made.
					new AlertDialog.Builder(mContext)
							// 标题
							.setTitle(R.string.message_title)
							// 内容
							.setMessage(R.string.delete_sure)
							// 按钮
							.setPositiveButton(R.string.enter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											// The index is looked up again on confirmation because
											// the list may have changed since binding; -1 means
											// the entry is already gone, so nothing happens.
											int position = indexOf(entry);
											if (position != -1) {
												remove(entry);
												notifyItemRemoved(position);
											}
										}
									}).setNegativeButton(R.string.cancel, null)
							.show();
				} else {
					// For an existing habit the row is removed locally first, and then delete
					// hands the entry to the host.
					new AlertDialog.Builder(mContext)
							// 标题
							.setTitle(R.string.message_title)
							// 内容
							.setMessage(R.string.delete_sure)
							// 按钮
							.setPositiveButton(R.string.enter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
											int position = indexOf(entry);
											if (position != -1) {
												remove(entry);
												notifyItemRemoved(position);
												delete(entry);
											}
										}
									}).setNegativeButton(R.string.cancel, null)
							.show();
				}
			else {
				// The entry stays in place and only a message is shown.
				SystemUtils.showMsgDialog(
						mContext,
						mContext.getString(R.string.message_title),
						mContext.getString(R.string.develop_empty));
			}
		}
	}

	/**
	 * 删除执行
	 */
	private void delete(DevelopEntry entry) {
		// Does nothing when no delete listener is registered.
		if (onDevelopDeleteListener != null)
			onDevelopDeleteListener.developDelete(entry);
	}

	/**
	 * 删除元素
	 */
	public void remove(DevelopEntry entry) {
		// Removes by equality through List.remove(Object). The caller takes the index first,
		// because notifyItemRemoved needs the old position.
		if (setupEntry.getId() == null) {
			developHelper.getCreateList().remove(entry);
		} else {
			developHelper.getHabitAllList().remove(entry);
		}
	}

	/**
	 * 获取元素所在索引
	 */
	public int indexOf(DevelopEntry entry) {
		// Returns -1 when the entry is not in the chosen list, and callers test for that before
		// acting.
		int position;
		if (setupEntry.getId() == null) {
			position = developHelper.getCreateList().indexOf(entry);
		} else {
			position = developHelper.getHabitAllList().indexOf(entry);
		}
		return position;
	}

	/**
	 * 初始化数据列表
	 */
	public void initList() {
		// Only the all-habits list is reloaded; the create list is left as it is for a habit being
		// set up.
		if (setupEntry.getId() != null) {
			developHelper.initHabitAllList();
		}
	}

	/**
	 * Reacts to the habit's on/off switch and will not let the last switched-on habit be turned
	 * off.
	 */
	private class MyOnCheckedChanger implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			DevelopEntry entry = (DevelopEntry) buttonView.getTag();
			int position = indexOf(entry);
			if (position == -1) {
				return;
			}
			// Example: a count of 1 blocks switching off and shows DevelopOnlyOneDialog; a count
			// of 2 sets state 0 and notifies the host.
			if (!isChecked) {
				int size = 0;
				if (setupEntry.getId() == null) {
					size = developHelper.getCreateOpenSize();
				} else {
					size = developHelper.getOpenSize();
				}
				if (size <= 1) {
					DevelopOnlyOneDialog developOnlyOneDialog = new DevelopOnlyOneDialog(
							mContext);
					developOnlyOneDialog.show();
					// The listener is detached while the switch is forced back on, so this method
					// does not run again for that change.
					buttonView.setOnCheckedChangeListener(null);
					buttonView.setChecked(true);
					buttonView.setOnCheckedChangeListener(new MyOnCheckedChanger());
				} else {
					SystemUtils.toastShort(mContext, R.string.switch_closed);
					entry.setState(0);
					// Rebinding the row updates the info block's visibility and the switch to the
					// new state.
					notifyItemChanged(position);
					developsSwitch(entry);
				}
			} else {
				SystemUtils.toastShort(mContext, R.string.switch_open);
				entry.setState(1);
				notifyItemChanged(position);
				developsSwitch(entry);
			}
		}
	}

	/**
	 * Records the alarm toggle on the entry. Only existing habits are passed to the alarm
	 * listener; new ones keep the change on the entry alone.
	 */
	private class AlarmSwitchChangerListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DevelopEntry entry = (DevelopEntry) buttonView.getTag();
			int position = indexOf(entry);
			if (position == -1)
				return;
			entry.setIsAlarmOpen(isChecked ? 1 : 0);
			SystemUtils.toastShort(mContext, isChecked ? R.string.switch_open
					: R.string.switch_closed);
			if (onAlarmSwitchListener != null) {
				if (setupEntry.getId() != null) {
					onAlarmSwitchListener.alarmSwtch(entry);
				}
			}
		}
	}

	/**
	 * 修改习惯开关状态
	 */
	private void developsSwitch(DevelopEntry entry) {
		if (onDevelopStateUpdateListener != null) {
			onDevelopStateUpdateListener.stateUpdate(entry);
		}
	}

	/**
	 * 定义更新习惯开关回调接口
	 * 
	 */
	public interface OnDevelopStateUpdateListener {
		/**
		 * Called after a habit's switch changes its state to 0 or 1.
		 */
		void stateUpdate(DevelopEntry entry);
	}

	/**
	 * 闹钟开关回调接口
	 * 
	 */
	public interface OnAlarmSwitchListener {
		/**
		 * Called after an existing habit's alarm settings or alarm switch change.
		 */
		void alarmSwtch(DevelopEntry entry);
	}

	/**
	 * 定义删除回调接口
	 * 
	 */
	public interface OnDevelopDeleteListener {
		/**
		 * Called after an existing habit's row has been removed from the list.
		 */
		void developDelete(DevelopEntry entry);
	}

	/**
	 * Copies the dialog's chosen sound, time, vibration and alarm flag into the entry that was
	 * bound when the dialog opened.
	 */
	private class MyAlarmDialogCallBack implements
			AlarmSetupDialog.AlarmDialogCallBack {

		private DevelopEntry entry;

		public MyAlarmDialogCallBack(DevelopEntry entry) {
			this.entry = entry;
		}

		@Override
		public void enter(String soundName, String remindTime,
				Integer isVibration, Integer isAlarmOpen) {
			if (setupEntry.getId() != null) {
				entry.setSoundName(soundName);
				entry.setRemindTime(remindTime);
				entry.setIsAlarmOpen(isAlarmOpen);
				entry.setIsVibration(isVibration);
				// Only existing habits are passed to the host, matching the alarm switch's
				// behaviour.
				onAlarmSwitchListener.alarmSwtch(entry);
			} else {
				entry.setSoundName(soundName);
				entry.setRemindTime(remindTime);
				entry.setIsAlarmOpen(isAlarmOpen);
				entry.setIsVibration(isVibration);
			}
			// The entries are re-sorted after the edit, so the whole list is refreshed rather than
			// one row.
			developHelper.initSort();
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载中.
	 */
	public void loading(DialogInterface.OnCancelListener listener,
			boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		// show comes before setContentView, and the custom layout must be set before iv_progress
		// can be found.
		progressDialog.show();
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		progressDialog.setContentView(R.layout.dialog_progress);
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.dialog_progress_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		// The linear interpolator makes the progress image spin at a constant rate.
		anim.setInterpolator(lir);
		progressDialog.findViewById(R.id.iv_progress).setAnimation(anim);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(listener);
	}

	/**
	 * 加载完成.
	 */
	public void loaded() {
		// Does nothing when loading was never called or the dialog is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
