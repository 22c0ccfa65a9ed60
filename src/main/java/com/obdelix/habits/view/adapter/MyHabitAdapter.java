/*
 * Lays out the habits of the hosting fragment as cards. Each card's height follows the screen
 * width, and a bottom mask covers half the card. The first photo-library item supplies the
 * background image and the motto. A streak count is shown, and a marker appears when the habit was
 * acted on today. The caller's click listener goes on each card, and the card carries its
 * HabitEntry as a tag. insert and insertList add entries through the base adapter's insert.
 * setList, addList, clear and reset change the list without notifying.
 */
package com.obdelix.habits.view.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.StringUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyHabitAdapter extends UltimateViewAdapter<MyHabitAdapter.ViewHolder> {

    private List<HabitEntry> list;

    /**
     * A fragment, not a Context. Inflation, sizes and dp conversion go through its getContext(),
     * and image loads go through getActivity().
     */
    private BaseFragment mContext;

    private View.OnClickListener onItemClickListener;

    public MyHabitAdapter(BaseFragment context) {
        list = new ArrayList<>();
        mContext = context;
    }

    public View.OnClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<HabitEntry> getList() {
        return list;
    }

    public void setList(List<HabitEntry> list) {
        this.list = list;
    }

    public void clear(){
        list.clear();
    }

    public void addList(List<HabitEntry> list){
        this.list.addAll(list);
    }

    public void insertList(List<HabitEntry> list){
        for (HabitEntry habitEntry : list) {
            // Each entry is inserted at the current end. this.list.size() grows after each call,
            // so the order of the given list is kept.
            super.insert(this.list, habitEntry, this.list.size());
        }
    }

    public void insert(HabitEntry habitEntry){
        super.insert(list, habitEntry, list.size());
    }

    /**
     * Does the same as clear(): it empties the current list in place.
     */
    public void reset(){
        this.list.clear();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext.getContext()).inflate(R.layout.item_my_habit, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        return this.list.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        if (i < list.size()) {

            // Rows get 6dp top and bottom padding, except the first row, which gets 14dp on top so
            // the list starts with a larger gap.
            if(i == 0){
                holder.itemView.setPadding(0, DipPxTransformUtil.dip2px(mContext.getContext(), 14), 0, DipPxTransformUtil.dip2px(mContext.getContext(), 6));
            } else {
                holder.itemView.setPadding(0, DipPxTransformUtil.dip2px(mContext.getContext(), 6), 0, DipPxTransformUtil.dip2px(mContext.getContext(), 6));
            }

            HabitEntry entry = list.get(i);
            if (entry != null) {

                int width = ScreenUtils.getScreenWidth(mContext.getContext());
                // Example: a 1080px wide screen gives a card height of (int)(1080 / 2.16) = 500px.
                // The mask below is then 250px.
                int height = (int) (width / 2.16);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                // The card fills the width, with 14dp side margins converted to pixels.
                param.setMargins(DipPxTransformUtil.dip2px(mContext.getContext(), 14), 0, DipPxTransformUtil.dip2px(mContext.getContext(), 14), 0);

                // The mask is half the card's height and kept at the bottom of its FrameLayout
                // parent.
                FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 2);
                param2.gravity = Gravity.BOTTOM;

                holder.cv_habit.setLayoutParams(param);
                holder.mask.setLayoutParams(param2);

                holder.tv_name.setText(entry.getName());

                holder.tv_continue_days.setText(String.valueOf(entry.getContinues()));

                holder.itemView.setTag(entry);

                // Expects getPhotoLib() to hold at least one element. get(0) throws on an empty
                // list.
                HabitEntry.PhotoLib photoLib = entry.getPhotoLib().get(0);
                // When there is no image path, the default drawable is loaded explicitly. A
                // recycled card then drops the previous habit's picture instead of keeping it.
                if (StringUtils.getLength(photoLib.getImage()) > 0) {
                    Picasso.with(mContext.getActivity())
                            .load(ImageUtils.getBigImageURL(mContext.getContext(), photoLib.getImage()))
                            .error(R.drawable.ic_habit_default)
                            .placeholder(R.drawable.ic_habit_default)
                            .into(holder.iv_habit);
                } else {
                    Picasso.with(mContext.getActivity())
                            .load(R.drawable.ic_habit_default)
                            .error(R.drawable.ic_habit_default)
                            .placeholder(R.drawable.ic_habit_default)
                            .into(holder.iv_habit);
                }

                if (StringUtils.getLength(photoLib.getMotto()) > 0) {
                    // Reads the same first photo-library item as photoLib. An empty motto clears
                    // the text left over from a recycled row.
                    holder.tv_motto.setText(entry.getPhotoLib().get(0).getMotto());
                } else {
                    holder.tv_motto.setText("");
                }
                // The marker shows only when both hold: DateUtils.sameDay accepts the last action
                // time, and getCheck() is non-null.
                if (DateUtils.sameDay(entry.getLastActionTime()) && entry.getCheck() != null) {
                    holder.iv_doit.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_doit.setVisibility(View.GONE);
                }

                // The click listener is attached to the card, so it sees the entry through the
                // card's tag. The tag set on itemView is not what the listener receives.
                holder.cv_habit.setTag(entry);
                holder.cv_habit.setOnClickListener(onItemClickListener);

            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {

        CardView cv_habit;
        TextView tv_name;
        TextView tv_continue_days;
        TextView tv_motto;
        ImageView iv_habit;
        ImageView iv_doit;
        View mask;



        public ViewHolder(View itemView) {
            super(itemView);
            cv_habit = (CardView) itemView.findViewById(R.id.cv_habit);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_continue_days = (TextView) itemView.findViewById(R.id.tv_continue_days);
            tv_motto = (TextView) itemView.findViewById(R.id.tv_motto);
            iv_habit = (ImageView) itemView.findViewById(R.id.iv_habit);
            iv_doit = (ImageView) itemView.findViewById(R.id.iv_doit);
            mask = itemView.findViewById(R.id.mask);
        }
    }
}
