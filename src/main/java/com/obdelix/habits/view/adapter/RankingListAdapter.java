/*
 * Shows a points ranking where each entry gets a 1-based rank from its place in the list passed to
 * setList. The current user's entry, when present, is also pinned as an extra first row with its
 * own layout. setList and getItemViewType share the me field: a non-null me means position 0 is
 * that pinned row. Binding shows a medal image for ranks one to three or the rank as text
 * otherwise, and maps points to a level through GrowthSystem; tapping a row opens that user's
 * profile unless it is the current user.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.support.Skip;
import com.obdelix.habits.common.GrowthSystem;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.RankingUserEntry;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RankingListAdapter extends RecyclerView.Adapter<RankingListAdapter.ViewHolder> {

    private Context mContext;
    private List<RankingUserEntry> list;
    /**
     * The current user's entry found by setList, or null; it drives the pinned first row and the
     * click check.
     */
    private RankingUserEntry me;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public RankingListAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
    }

    public void setList(List<RankingUserEntry> list) {
        UserModel _model = new UserModel(mContext);
        // Ranks come from list order alone and are assigned before the insert below, so the pinned
        // copy does not shift anyone's rank.
        for (int i = 0; i < list.size(); i++) {
            RankingUserEntry entry = list.get(i);
            entry.setIndex(i + 1);
            if (entry.getUserId().equals(_model.getUserId())) {
                me = entry;
            }
        }
        // The front row is the same object as the ranked one, so both rows show the same rank
        // number. A list without the current user gets no front row.
        if (me != null) {
            // Inserts into the caller's own list object, which then becomes this adapter's list;
            // 10 entries with the user at rank 5 give 11 rows, with the user at positions 0 and 5.
            list.add(0, me);
        }
        this.list = list;
    }

    public void clear() {
        // Resetting me as well keeps getItemViewType from treating the next list's first row as
        // the pinned one.
        list.clear();
        me = null;
    }

    @Override
    public RankingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RankingListAdapter.ViewHolder viewHolder;
        View v;
        // Type 1 comes only from position 0 when the current user is ranked (see getItemViewType).
        if (viewType == 1) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_me, parent, false);
            viewHolder = new RankingListAdapter.ViewHolder(v);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_other, parent, false);
            viewHolder = new RankingListAdapter.ViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RankingListAdapter.ViewHolder holder, int position) {
        RankingUserEntry entry = list.get(position);
        holder.itemView.setTag(entry);
        Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar())).into(holder.iv_avatar);
        holder.tv_nickname.setText(entry.getUserNickname());
        // Ranks 1 to 3 show a medal image and hide the number; index 2 shows ic_ranking_no_2,
        // while index 4 shows the text 4.
        if (entry.getIndex() <= 3) {
            holder.iv_ranking.setVisibility(View.VISIBLE);
            holder.tv_ranking.setVisibility(View.GONE);
            if (entry.getIndex() == 1) {
                holder.iv_ranking.setImageResource(R.drawable.ic_ranking_no_1);
            } else if (entry.getIndex() == 2) {
                holder.iv_ranking.setImageResource(R.drawable.ic_ranking_no_2);
            } else {
                holder.iv_ranking.setImageResource(R.drawable.ic_ranking_no_3);
            }
        } else {
            holder.iv_ranking.setVisibility(View.GONE);
            holder.tv_ranking.setVisibility(View.VISIBLE);
        }
        // Set even when hidden, so the text is already right if a recycled holder later shows it.
        holder.tv_ranking.setText(entry.getIndex().toString());
        GrowthSystem _growthSystem = GrowthSystem.newInstance();
        int points = 0;
        try {
            // Any exception from getPoints leaves points at 0, so the row shows the level for 0
            // points and a score of 0.
            points = entry.getPoints();
        } catch (Exception ex) {
        }
        GrowthSystem.Growth _growth = _growthSystem.getGrowth(points);
        holder.iv_level_mark.setImageResource(_growthSystem.getLevelImageSmall(_growth.getLevel()));
        holder.tv_level.setText(String.valueOf(_growth.getLevel()));
        holder.tv_level_score.setText(String.valueOf(points));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingUserEntry entry = (RankingUserEntry) v.getTag();
                // The entry is read from the tag set during this bind, so recycled rows open the
                // right user; the current user's rows, the pinned one included, do nothing on tap.
                if (me == null || !entry.getUserId().equals(me.getUserId())) {
                    Skip.getInstance().userInfo(mContext, entry.getUserId());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the current user's own entry
        if (position == 0 && me != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * One holder class serves both view types, so both layouts have to contain all seven ids that
     * binding uses.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView iv_avatar;
        TextView tv_nickname;
        ImageView iv_ranking;
        TextView tv_ranking;
        ImageView iv_level_mark;
        TextView tv_level_score;
        TextView tv_level;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_ranking = (TextView) itemView.findViewById(R.id.tv_ranking);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            iv_ranking = (ImageView) itemView.findViewById(R.id.iv_ranking);
            iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
            tv_level_score = (TextView) itemView.findViewById(R.id.tv_level_score);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level);
            iv_level_mark = (ImageView) itemView.findViewById(R.id.iv_level_mark);
        }
    }
}
