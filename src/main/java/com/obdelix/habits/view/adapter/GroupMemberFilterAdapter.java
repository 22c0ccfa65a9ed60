/*
 * Groups a group's members by habit and shows them in a sectioned list, with one header per habit
 * name. Callers fill the raw member list with setList, choose a Type, then call initList. For
 * Type.SAME it builds a SameList, which keeps only members matched against the habits stored
 * locally through HabitModel and groups them by the local habit's name. For Type.CLASS it builds a
 * ClassList, which groups members under every habit name they carry. The item count, row items,
 * header ids and header text are all read by flattening the chosen grouping's map into positions,
 * and tapping a row opens UserInfoActivity for that member.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.GroupMemberEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberFilterAdapter extends UltimateViewAdapter<GroupMemberFilterAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Raw member list, read by the grouping constructors only; replacing it has no effect on the
     * rows until initList runs again.
     */
    private List<GroupMemberEntry> list;
    /**
     * Selects which grouping the count, item and header methods read; setType alone does not build
     * that grouping, initList does.
     */
    private Type type;
    private SameList sameList;
    private ClassList classList;

    public GroupMemberFilterAdapter(Context mContext, Type type) {
        this.mContext = mContext;
        this.type = type;
        list = new ArrayList<>();
    }

    public GroupMemberFilterAdapter(Context context) {
        this.mContext = context;
        type = Type.SAME;
        list = new ArrayList<>();
    }

    public void setType(Type type) {
        this.type = type;
    }

    public List<GroupMemberEntry> getList() {
        return list;
    }

    public void setList(List<GroupMemberEntry> list) {
        this.list = list;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders made here pass false, so they skip the child view lookups and their fields stay
        // null.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_user_with_habit_name, viewGroup, false);
        return new ViewHolder(v, true);
    }

    @Override
    public int getAdapterItemCount() {
        // Counts placements rather than distinct members, so a member filed under two habits
        // counts twice; the count is zero until initList has built the grouping for the current
        // type.
        if (type == Type.SAME) {
            return sameList != null ? sameList.size : 0;
        } else if (type == Type.CLASS) {
            return classList != null ? classList.size : 0;
        }
        return 0;
    }

    @Override
    public long generateHeaderId(int position) {
        // Rows in the same habit group share one header because the id is derived from the group's
        // habit name, so every row of a group returns the absolute value of the same hash.
        String title = getItemHabitName(position);
        return Math.abs(title.hashCode());
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final GroupMemberEntry entry = getItem(i);
        Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar()))
                .error(R.drawable.ic_avatar_default)
                .placeholder(R.drawable.ic_avatar_default)
                .into(viewHolder.iv_avatar);
        viewHolder.tv_name.setText(entry.getName());
        // Row views are recycled, so the previous row's habit text views are cleared before a
        // fresh one is added.
        viewHolder.ll_habits.removeAllViews();
        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setSingleLine(true);
        tv.setTextSize(14);
        tv.setTextColor(SystemUtils.getColor(R.color.black, mContext));
        // Starts with the name of the member's first habit; the loop below replaces it when one of
        // the member's habits matches this row's group name.
        tv.setText(entry.getHabits().get(0).getHabitName());
        viewHolder.ll_habits.addView(tv);
        String habitName = getItemHabitName(i);
        // Finds the member's habit whose name equals the group's habit name and shows its
        // execute-day count between the two string resources; if several match, the last one wins.
        for (GroupMemberEntry.HabitEntry hbit : entry.getHabits()) {
            if (hbit.getHabitName().equals(habitName)) {
                String text = mContext.getString(R.string.habit_adhere_head) + hbit.getExecuteDays() + mContext.getString(R.string.habit_adhere_footer);
                tv.setText(text);
            }
        }
        // The user id rides on the view tag, so the listener reads the id of whichever row was
        // tapped.
        viewHolder.itemView.setTag(entry.getUserId());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = (String) view.getTag();
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("id", userId);
                mContext.startActivity(intent);
            }
        });

    }

    //title header creation
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).
                inflate(R.layout.view_tv_title_contact, viewGroup, false)) {

        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.e(GroupMemberFilterAdapter.class.getName(), "onBindHeaderViewHolder: " + i);
        if (type == Type.SAME) {
            String title = sameList.getHabitName(i);
            if (StringUtils.getLength(title) > 0) {
                ((TextView) viewHolder.itemView).setText(title);
            }
        } else if (type == Type.CLASS) {
            String title = classList.getHabitName(i);
            if (StringUtils.getLength(title) > 0) {
                ((TextView) viewHolder.itemView).setText(title);
            }
        }
    }

    /**
     * Returns null for a type other than SAME or CLASS; each grouping also returns null for
     * positions outside 0 to size minus 1.
     */
    public GroupMemberEntry getItem(int i) {
        if (type == Type.SAME) {
            return sameList.getItem(i);
        } else if (type == Type.CLASS) {
            return classList.getItem(i);
        }
        return null;
    }

    public String getItemHabitName(int i) {
        if (type == Type.SAME) {
            return sameList.getHabitName(i);
        } else if (type == Type.CLASS) {
            return classList.getHabitName(i);
        }
        return null;
    }

    /**
     * Must run after setList and setType, because it reads the member list as it is at that moment
     * and builds only the grouping for the current type.
     */
    public void initList() {
        if (type == Type.SAME) {
            sameList = new SameList();
        } else if (type == Type.CLASS) {
            classList = new ClassList();
        }
    }

    public enum Type {
        SAME, CLASS
    }

    /**
     * Grouping limited to members who share a habit id with a locally stored habit; its map keys
     * are the local habit names.
     */
    private class SameList {

        private HashMap<String, List<GroupMemberEntry>> data;
        private int size;

        SameList() {
            size = 0;
            data = new HashMap<>();
            init();
        }

        /**
         * For each local habit, each member is added at most once, because the inner loop breaks
         * at the first habit whose id equals the local habit's id. A member sharing three local
         * habits therefore lands in three groups and raises size by three.
         */
        private void init() {
            HabitModel hm = new HabitModel(mContext);
            List<HabitEntry> myList = hm.queryAll();
            for (HabitEntry my : myList) {
                for (GroupMemberEntry entry : list) {
                    for (GroupMemberEntry.HabitEntry hbit : entry.getHabits()) {
                        if (hbit.getHabitId().equals(my.getId())) {
                            if (data.containsKey(my.getName())) {
                                List<GroupMemberEntry> t = data.get(my.getName());
                                t.add(entry);
                                data.put(my.getName(), t);
                                size++;
                            } else {
                                List<GroupMemberEntry> t = new ArrayList<>();
                                t.add(entry);
                                data.put(my.getName(), t);
                                size++;
                            }
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Maps a flat position to a member by walking the groups in map order and subtracting each
         * group's size. For example, with groups of 2 and then 3 members, i = 3 skips the first
         * group (i becomes 1) and returns the second group's member at index 1. getHabitName walks
         * keySet of the same unchanged map, so both methods agree on where each group starts.
         */
        public GroupMemberEntry getItem(int i) {
            if (i >= 0 && i < size) {
                for (List<GroupMemberEntry> hs : data.values()) {
                    if (hs.size() > i) {
                        return hs.get(i);
                    } else {
                        i -= hs.size();
                    }
                }
            }
            return null;
        }

        public String getHabitName(int i) {
            if (i >= 0 && i < size) {
                for (String s : data.keySet()) {
                    List<GroupMemberEntry> t = data.get(s);
                    if (t.size() > i) {
                        return s;
                    } else {
                        i -= t.size();
                    }
                }
            }
            return null;
        }

    }

    /**
     * Grouping over every habit name any member carries, with no local filter, so a member with
     * two habits appears in both groups.
     */
    private class ClassList {

        private int size;
        private HashMap<String, List<GroupMemberEntry>> data;


        ClassList() {
            size = 0;
            data = new HashMap<>();
            init();
        }

        private void init() {
            // Each habit entry of each member adds one placement, so size equals the total number
            // of habit entries across all members.
            for (GroupMemberEntry entry : list) {
                for (GroupMemberEntry.HabitEntry hbit : entry.getHabits()) {
                    if (data.containsKey(hbit.getHabitName())) {
                        List<GroupMemberEntry> t = data.get(hbit.getHabitName());
                        t.add(entry);
                        size++;
                    } else {
                        List<GroupMemberEntry> t = new ArrayList<>();
                        t.add(entry);
                        data.put(hbit.getHabitName(), t);
                        size++;
                    }
                }
            }
        }

        public GroupMemberEntry getItem(int i) {
            if (i >= 0 && i < size) {
                for (List<GroupMemberEntry> hs : data.values()) {
                    if (hs.size() > i) {
                        return hs.get(i);
                    } else {
                        i -= hs.size();
                    }
                }
            }
            return null;
        }

        public String getHabitName(int i) {
            if (i >= 0 && i < size) {
                for (String s : data.keySet()) {
                    List<GroupMemberEntry> t = data.get(s);
                    if (t.size() > i) {
                        return s;
                    } else {
                        i -= t.size();
                    }
                }
            }
            return null;
        }


    }


    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tv_name;
        LinearLayout ll_habits;
        SelectableRoundedImageView iv_avatar;

        public ViewHolder(View itemView, boolean flag) {
            super(itemView);
            // Only holders inflated from item_user_with_habit_name look up their child views.
            if (flag) {
                iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                ll_habits = (LinearLayout) itemView.findViewById(R.id.ll_habits);
            }
        }
    }


}
