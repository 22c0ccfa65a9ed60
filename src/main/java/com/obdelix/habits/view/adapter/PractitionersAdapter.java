/*
 * Lists practitioners in two groups in one RecyclerView: rows for the unexecuted list come first,
 * then rows for the executed list. Every data position below unexecuted.size() maps into
 * unexecuted, and the rest map into executed offset by that size. Sticky section headers follow
 * the same split: generateHeaderId gives each group its own id, and onBindHeaderViewHolder picks
 * the label. Rows tag the avatar and the supervision button with their UserEntry, so listeners
 * supplied through the two setters read the clicked person from the view.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PractitionersAdapter extends UltimateViewAdapter<PractitionersAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Holds people who have already performed; every one of them is rendered after all unexecuted
     * rows.
     */
    private List<UserEntry> executed;
    private List<UserEntry> unexecuted;
    private View.OnClickListener clickListener;
    /**
     * Attached to each row's avatar, whose tag is the row's UserEntry.
     */
    private View.OnClickListener headClickListener;
    /**
     * The current user's id, read once in the constructor; an unexecuted row with this id hides
     * the supervision button.
     */
    private String userId;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public PractitionersAdapter(Context context) {
        mContext = context;
        executed = new ArrayList<>();
        unexecuted = new ArrayList<>();
        UserModel _userModel = new UserModel(context);
        userId = _userModel.getUserId();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHeadClickListener(View.OnClickListener headClickListener) {
        this.headClickListener = headClickListener;
    }

    public List<UserEntry> getExecuted() {
        return executed;
    }

    public void setExecuted(List<UserEntry> executed) {
        // Replaces the list by reference instead of copying, so later changes to the caller's list
        // show up here after a refresh.
        this.executed = executed;
    }

    public void addExecuted(List<UserEntry> executed) {
        // A null page is ignored; the data is appended without any change notification, so the
        // caller has to notify the adapter.
        if (executed != null) {
            this.executed.addAll(executed);
        }
    }

    public List<UserEntry> getUnexecuted() {
        return unexecuted;
    }

    public void setUnexecuted(List<UserEntry> unexecuted) {
        this.unexecuted = unexecuted;
    }

    public void addUnexecuted(List<UserEntry> unexecuted) {
        if (unexecuted != null) {
            this.unexecuted.addAll(unexecuted);
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_practitioner, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getAdapterItemCount() {
        // Number of data rows across both groups; for example 3 unexecuted and 2 executed give 5.
        return executed.size() + unexecuted.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Positions from unexecuted.size() onward belong to the executed group; with 3 unexecuted
        // rows, positions 0 to 2 get id 12 and 3 onward get 11, so the sticky header changes once
        // at the group boundary.
        if (position >= unexecuted.size()) {
            return 11;
        } else {
            return 12;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binds only data positions: with a custom header view the accepted range is 1 to
        // getAdapterItemCount() inclusive, without one it is 0 to getAdapterItemCount() minus one.
        if (position < getItemCount()
                && (customHeaderView != null ? position <= getAdapterItemCount()
                : position < getAdapterItemCount())
                && (customHeaderView == null || position > 0)) {

            // Shifts past the custom header so position indexes the combined data; raw position 4
            // with a header becomes 3.
            position = position - (customHeaderView == null ? 0 : 1);

            UserEntry entry;
            // Unexecuted people can still be supervised, except in the current user's own row.
            if (position < unexecuted.size()) {
                entry = unexecuted.get(position);
                if (userId.equals(entry.getUserId())) {
                    holder.btn_supervision.setVisibility(View.GONE);
                } else {
                    holder.btn_supervision.setVisibility(View.VISIBLE);
                }
            } else {
                // Executed rows index from the end of the unexecuted group: with 3 unexecuted,
                // data position 3 reads executed.get(0); these rows never show the button.
                entry = executed.get(position - unexecuted.size());
                holder.btn_supervision.setVisibility(View.GONE);
            }

            holder.tv_nickname.setText(entry.getNickName());
            Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar())).error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default).into(holder.iv_avatar);
            // Tags are reset on every bind so a recycled row's listeners always see the entry it
            // now shows.
            holder.btn_supervision.setTag(entry);
            holder.iv_avatar.setTag(entry);
            holder.iv_avatar.setOnClickListener(headClickListener);
            holder.btn_supervision.setOnClickListener(clickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header is built in code rather than inflated: full width, 16dp left and 8dp top and
        // bottom padding, and its initial text is replaced in onBindHeaderViewHolder.
        TextView headerTextView = new TextView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerTextView.setLayoutParams(params);
        headerTextView.setPadding(DipPxTransformUtil.dip2px(mContext, 16), DipPxTransformUtil.dip2px(mContext, 8), 0, DipPxTransformUtil.dip2px(mContext, 8));
        headerTextView.setGravity(Gravity.CENTER_VERTICAL);
        headerTextView.setText("今日执行");
        headerTextView.setTextColor(SystemUtils.getColor(R.color.black, mContext));
        headerTextView.setTextSize(14);
        headerTextView.setBackgroundColor(SystemUtils.getColor(R.color.base_background, mContext));
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(headerTextView) {
        };
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Picks the label with the same boundary as generateHeaderId: positions below
        // unexecuted.size() get the not-performed text.
        if (position < unexecuted.size()) {
            ((TextView) holder.itemView).setText(R.string.today_not_to_perform);
        } else {
            ((TextView) holder.itemView).setText(R.string.today_to_perform);
        }
    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        SelectableRoundedImageView iv_avatar;
        TextView tv_nickname;
        Button btn_supervision;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            btn_supervision = (Button) itemView.findViewById(R.id.btn_supervision);
        }
    }
}
