/*
 * Shows group members in a list with index titles. Each member row holds an avatar, the name and a
 * single line of habit labels. Habit labels are measured with getTextViewLength and added only
 * while their summed widths fit the space left on screen. Tapping a row opens UserInfoActivity for
 * that member's user id.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.models.entry.GroupMemberEntry;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.yokeyword.indexablelistview.IndexBarAdapter;

public class GroupMemberAdapter extends IndexBarAdapter<GroupMemberEntry> {

    private Context mContext;

    public GroupMemberAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected TextView onCreateTitleViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_tv_title_contact, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.tv_title);

        return textView;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_with_habit_name, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, GroupMemberEntry entry) {
        MemberViewHolder viewHolder = (MemberViewHolder) holder;
        // The default avatar shows while the small image loads and also if the load fails.
        Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar()))
                .error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default).into(viewHolder.iv_avatar);
        viewHolder.tv_name.setText(entry.getName());
        // Rows are reused, so labels from a previous member are cleared first.
        viewHolder.ll_habits.removeAllViews();
        // Width left for labels is the screen width minus a fixed 90dp.
        int width = ScreenUtils.getScreenWidth(mContext) - DipPxTransformUtil.dip2px(mContext, 90);
        for (GroupMemberEntry.HabitEntry habitEntry : entry.getHabits()){
            View view = getHabitLabel(habitEntry);
            TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
            // Each label costs its text width plus 24dp, and the compound assignment below drops
            // the fraction back to int. Width only shrinks, even for skipped labels, so once one
            // label does not fit, none after it is added. For example, with 810px left at 3x
            // density, a 300px label leaves 438 and is added. A 400px label then leaves -34 and is
            // skipped, and a 100px label after it is skipped too.
            float length = getTextViewLength(tv_name, habitEntry.getHabitName()) + DipPxTransformUtil.dip2px(mContext, 24);
            width -= length;
            if (width > 0) {
                viewHolder.ll_habits.addView(view);
            }
        }
        // The user id is read back as a String in onClick and passed as the "id" extra.
        viewHolder.itemView.setTag(entry.getUserId());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String)v.getTag();
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Measures with the TextView's own paint, so the width matches its text size and typeface.
     */
    public float getTextViewLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        // 得到使用该paint写上text的时候,像素为多少
        float textLength = paint.measureText(text);
        return textLength;
    }

    private View getHabitLabel(GroupMemberEntry.HabitEntry habitEntry) {
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(0, 0, DipPxTransformUtil.dip2px(mContext, 8), 0);

        // With no parent, the layout's root layout attributes are not applied, which is why
        // explicit wrap-content params with an 8dp right margin are set next.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_habit_label, null);
        view.setLayoutParams(ll);
        TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_name.setText(habitEntry.getHabitName());
        // Keeps each label on one line, matching the single-line width measured for it.
        tv_name.setSingleLine(true);
        return view;
    }

    class MemberViewHolder extends ViewHolder {

        View itemView;
        SelectableRoundedImageView iv_avatar;
        TextView tv_name;
        LinearLayout ll_habits;

        public MemberViewHolder(View view) {
            super(view);
            this.itemView = view;
            iv_avatar = (SelectableRoundedImageView)view.findViewById(R.id.iv_avatar);
            tv_name = (TextView)view.findViewById(R.id.tv_name);
            ll_habits = (LinearLayout)view.findViewById(R.id.ll_habits);
        }

    }
}
