/*
 * Binds a list of habit activity posts to a RecyclerView: one row per DynamicEntry, showing the
 * poster, text with smileys, one image or a three-column grid, liker avatars, visible comments,
 * and like, comment and share buttons. onBindViewHolder maps the adapter position past an optional
 * custom header, then fills the row through initDynamicUser, initImgs, initTextVal,
 * initLikedAndComments and initBtn in turn. Each step resets the views it owns, because recycled
 * holders still carry the previous post's state. User actions are handed to the DoComments and
 * DoLike callbacks, which may be null, or start other activities. After a server change, the
 * update methods edit the matching entry in place and refresh the view.
 */
package com.obdelix.habits.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.ApprovalListActivity;
import com.obdelix.habits.activity.ImageActivity;
import com.obdelix.habits.activity.UserInfoActivity;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SmilyUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.FullyGridLayoutManager;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HabitDynamicAdapter extends UltimateViewAdapter<HabitDynamicAdapter.ViewHolder> {

    private Context mContext;
    private List<DynamicEntry> list;
    /**
     * Row margins in pixels: the first row gets 16 dip on top, while every row gets 12 dip left,
     * right and bottom.
     */
    private int firstTop;
    private int lastBotom;
    private int right;
    private int left;

    /**
     * Current user's id, read once at construction; it decides which avatars open a profile and
     * which comments can be replied to or deleted.
     */
    private String meId;
    private OnCommentClickListenr onCommentClickListenr;
    private OnCommentLongClickListenr onCommentLongClickListenr;
    private MyAvatarClickListener myAvatarClickListener;
    private View.OnClickListener showCommentsList;
    private DoComments doComments;
    private DoLike doLike;
    /**
     * Upper bound for a single image's width and height: screen width minus dip2px(64).
     */
    private int maxImage;
    /**
     * Cell size for the multi-image grid. For example, on a 1080 px screen where dip2px(48) gives
     * 144, the size is (1080 - 144) / 3 = 312 px.
     */
    private int smallImageSize;

    /**
     * Callbacks for comment actions. The `to` argument is the user being replied to; it is null
     * when the comment button itself is tapped.
     */
    public interface DoComments {
        void comment(DynamicEntry entry, DynamicEntry.UserEntry to);
        void delete(DynamicEntry entry, DynamicEntry.Comments comments);
    }

    public interface DoLike {
        void like(DynamicEntry entry);
    }

    public HabitDynamicAdapter(Context context) {
        super();
        this.mContext = context;
        list = new ArrayList<>();

        firstTop = DipPxTransformUtil.dip2px(context, 16);
        left = DipPxTransformUtil.dip2px(context, 12);
        right = DipPxTransformUtil.dip2px(context, 12);
        lastBotom = DipPxTransformUtil.dip2px(context, 12);

        UserModel userModel = new UserModel(context);
        meId = userModel.getUserId();
        onCommentClickListenr = new OnCommentClickListenr();
        onCommentLongClickListenr = new OnCommentLongClickListenr();
        myAvatarClickListener = new MyAvatarClickListener();
        // Both sizes are computed once here from the screen width, so a later change in width is
        // not picked up by existing adapters.
        maxImage = ScreenUtils.getScreenWidth(mContext) - DipPxTransformUtil.dip2px(mContext, 16 * 4);
        smallImageSize = (ScreenUtils.getScreenWidth(mContext) - DipPxTransformUtil.dip2px(mContext, 48)) / 3;
    }

    public void setShowCommentsList(View.OnClickListener showCommentsList) {
        this.showCommentsList = showCommentsList;
    }

    public List<DynamicEntry> getList() {
        return list;
    }

    /**
     * Appends to whatever list is currently held and does not notify the view; the caller must
     * refresh afterwards.
     */
    public void addList(List<DynamicEntry> dynamicEntryList) {
        this.list.addAll(dynamicEntryList);
    }

    /**
     * Keeps the caller's list object itself rather than copying it, so getList and addList then
     * act on that same list; no refresh is triggered.
     */
    public void setList(List<DynamicEntry> list) {
        this.list = list;
    }

    /**
     * Returns null when the list is empty.
     */
    public DynamicEntry getLastItem() {
        if (list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    public void setDoComments(DoComments doComments) {
        this.doComments = doComments;
    }

    public void setDoLike(DoLike doLike) {
        this.doLike = doLike;
    }

    /**
     * Replaces the comment list of the first entry whose activity id matches, then redraws
     * everything. If no entry matches, nothing happens.
     */
    public void updateDynamicCommentsAdapter(String activityId, List<DynamicEntry.Comments> list) {
        for (DynamicEntry oneItem : this.list) {
            if (oneItem.getActivityId().equals(activityId)) {
                oneItem.setComments(list);
                this.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Finds the entry with List.indexOf, so it relies on DynamicEntry.equals, and refreshes only
     * that row. An entry that is not in the list is ignored.
     */
    public void updateItem(DynamicEntry entry) {
        int index = this.list.indexOf(entry);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Applies a like toggle to the first entry with a matching activity id. An isLike of "0"
     * removes the first liker whose id equals meEntry's and decrements the count only if one was
     * found. Any other value appends meEntry and increments the count.
     */
    public void updateDynamicLikesAdapter(String activityId, DynamicEntry.UserEntry meEntry, String isLike) {
        for (DynamicEntry oneItem : this.list) {
            int numLikes = oneItem.getNumLike();
            if (oneItem.getActivityId().equals(activityId)) {
                List<DynamicEntry.UserEntry> likeList = oneItem.getLikeList();

                if ("0".equals(isLike)) {
                    String id = meEntry.getId();
                    for (DynamicEntry.UserEntry one : likeList) {
                        if (one.getId().equals(id)) {
                            // Removing inside the for-each is only tolerated because the loop
                            // breaks immediately afterwards; continuing to iterate would throw
                            // ConcurrentModificationException.
                            likeList.remove(one);
                            numLikes--;
                            break;
                        }
                    }
                } else {
                    numLikes++;
                    likeList.add(meEntry);
                }

                oneItem.setNumLike(numLikes);
                oneItem.setLikeList(likeList);
                this.notifyDataSetChanged();

                return;
            }
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders built through this path skip every findViewById, so all their view fields stay
        // null.
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_habit_dynamic, parent, false), true);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public long generateHeaderId(int i) {
        // Returns -1 for every position, and onCreateHeaderViewHolder below supplies no holder, so
        // no sticky section headers are produced.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position >= getItemCount()) return;

        // Guards against positions that have no data row. With a custom header, positions 1 to
        // list.size() are data; without one, positions 0 to list.size()-1 are.
        if (((customHeaderView != null) && (position > list.size())) ||
                ((customHeaderView == null) && (position >= list.size()))
                ) return;

        if ((customHeaderView != null) && position <= 0) return;

        // Example: with a header, adapter position 1 maps to list index 0, which is also the row
        // that receives the extra top margin.
        int newPosition = position - (customHeaderView == null ? 0 : 1);

        final DynamicEntry entry = list.get(newPosition);

        RecyclerView.LayoutParams p = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
        // Both branches set all four margins, because a recycled holder may previously have been
        // the first row.
        if (newPosition == 0) {
            p.setMargins(left, firstTop, right, lastBotom);
        } else {
            p.setMargins(left, 0, right, lastBotom);
        }

        // Each init step resets the views it owns, so the order matters only in that they all read
        // the same entry.
        initDynamicUser(holder, entry);
        initImgs(holder, entry);
        initTextVal(holder, entry);
        initLikedAndComments(holder, entry);
        initBtn(holder, entry);
    }

    private void initDynamicUser(ViewHolder holder, DynamicEntry entry) {
        //用户头像属性
        Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, entry.getAvatar()))
                .error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default).into(holder.iv_avatar);
        // The avatar's tag carries the poster's user id, which the shared MyAvatarClickListener
        // reads on click.
        holder.iv_avatar.setTag(entry.getUserid());

        holder.iv_avatar.setOnClickListener(myAvatarClickListener);
        //用户昵称属性
        holder.tv_nickname.setText(entry.getNickname());
        //用户习惯执行属性
        holder.tv_execute_days.setText(entry.getExecuteDays() + mContext.getString(R.string.days));
        holder.tv_time.setText(DateUtils.getTimestampString(entry.getTs()));

        // Comparing through Integer.valueOf(1).equals avoids unboxing, so a null privacy type
        // simply takes the else branch.
        if (Integer.valueOf(1).equals(entry.getPrivacyType())) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_secret);
            // setCompoundDrawables draws nothing unless bounds are set, so the icon's minimum size
            // is applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_time.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Clears the icon so a recycled row from a private post does not keep it.
            holder.tv_time.setCompoundDrawables(null, null, null, null);
        }
    }

    private void initImgs(ViewHolder holder, final DynamicEntry entry) {
        //先全部隐藏，需要的委托开启
        holder.rv_imgs.setVisibility(View.GONE);
        holder.iv_img.setVisibility(View.GONE);

        //设置图片
        if (StringUtils.getLength(entry.getImg()) > 0) {
            // Example: "a.jpg,b.jpg" gives two entries and goes to the grid, while "a.jpg" gives
            // one and is shown alone.
            final String[] imgs = entry.getImg().split(",");//图片有多个采用,分割
            if (imgs.length > 1) {//只有多张图片显示栅格布局
                PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(mContext, smallImageSize);
                // A non-empty uuId is treated as a locally held post, so the grid is told to load
                // its images as local files rather than URLs.
                if (StringUtils.getLength(entry.getUuId()) > 0) {
                    photoGridAdapter.setIsLoc(true);
                } else {
                    photoGridAdapter.setIsLoc(false);
                }

                photoGridAdapter.setList(Arrays.asList(imgs));
                holder.rv_imgs.setAdapter(photoGridAdapter);

                holder.iv_img.setVisibility(View.GONE);
                holder.iv_img.setPadding(0, 0, 0, 0);
                holder.rv_imgs.setVisibility(View.VISIBLE);
            } else {//只有一张图片单独显示
                holder.iv_img.setVisibility(View.VISIBLE);
                holder.iv_img.setPadding(0, 0, 0, DipPxTransformUtil.dip2px(mContext, 8));
                holder.iv_img.setMaxHeight(maxImage);
                holder.iv_img.setMaxWidth(maxImage);

                holder.rv_imgs.setVisibility(View.GONE);
                if (StringUtils.getLength(entry.getUuId()) > 0) {
                    // The local image is decoded on the UI thread at half the screen width, while
                    // the remote branch loads asynchronously through Picasso.
                    final int width = ScreenUtils.getScreenWidth(mContext) / 2;

                    Bitmap bitmap =  ImageUtils.getBitmapByWidth(imgs[0], width, 1);
                    holder.iv_img.setImageBitmap(bitmap);
                } else {
                    Picasso.with(mContext).load(ImageUtils.getSmallImageURL(mContext, imgs[0], 2))
                            .into(holder.iv_img);
                    // The tag holds the URL that was requested, so it can be compared against the
                    // image later.
                    holder.iv_img.setTag(ImageUtils.getSmallImageURL(mContext, imgs[0], 2));
                }

                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, ImageActivity.class);
                        // The viewer receives the whole split array, even though only the first
                        // image is shown here, and opens at index 0.
                        i.putExtra("val", imgs);
                        i.putExtra("position", 0);
                        mContext.startActivity(i);
                    }
                });
            }
        } else {
            holder.rv_imgs.setVisibility(View.GONE);
        }
    }

    private void initTextVal(ViewHolder holder, DynamicEntry entry) {
        // Smiley codes are replaced with images sized to the text view's current font size.
        Spannable span = SmilyUtils.newInstance().getSmiledText(mContext, entry.getText(),
                (int) holder.tv_val.getTextSize());
        holder.tv_val.setText(span);//内容文字

        if (StringUtils.getLength(entry.getText()) > 0) {
            holder.tv_val.setVisibility(View.VISIBLE);
        } else {
            holder.tv_val.setVisibility(View.GONE);
        }
    }

    private void initLikedAndComments(ViewHolder holder, final DynamicEntry entry) {
        //点赞与评论
        List<DynamicEntry.UserEntry> likeList = entry.getLikeList();//点赞列表

        // Liker avatars are created here on every bind, so the old ones must be removed first or a
        // recycled row would keep adding to them.
        holder.ll_likes.removeAllViews();

        if (entry.getLikeList().size() > 0) {
            holder.ll_like_list.setVisibility(View.VISIBLE);
            for (DynamicEntry.UserEntry one : likeList) {
                addLikeAvatar(holder, one);
            }
        } else {
            holder.ll_like_list.setVisibility(View.GONE);
        }

        // Tapping the liker strip opens the full list of likers for this post, keyed by activity
        // id.
        holder.ll_like_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ApprovalListActivity.class);
                i.putExtra("id", entry.getActivityId());
                mContext.startActivity(i);
            }
        });

        //评论内容
        List<DynamicEntry.Comments> comments = entry.getComments();
        if (comments.size() > 0) {
            holder.rv_comments.setVisibility(View.GONE);

            holder.ll_comments_list.setVisibility(View.VISIBLE);
            holder.ll_comments_list.removeAllViews();
            // Comments flagged as hidden are skipped, so the number of views can be smaller than
            // comments.size().
            for (DynamicEntry.Comments one : comments) {
                if (!one.isHide()) {
                    TextView newView = newCommentsView(entry, one);
                    holder.ll_comments_list.addView(newView);
                }
            }
        } else {
            holder.ll_comments_list.removeAllViews();
            holder.ll_comments_list.setVisibility(View.GONE);
            // The rv_comments RecyclerView is hidden in every branch; comments are only ever shown
            // as TextViews in ll_comments_list.
            holder.rv_comments.setVisibility(View.GONE);
        }

        // The combined container is shown if either list is non-empty, with hidden comments
        // included in the count.
        if (likeList.size() > 0 || comments.size() > 0) {
            holder.ll_like_comments.setVisibility(View.VISIBLE);
        } else {
            holder.ll_like_comments.setVisibility(View.GONE);
        }
    }

    private void initBtn(ViewHolder holder, DynamicEntry entry) {
        //点赞
        holder.cb_like.setText(String.valueOf(entry.getNumLike()));
        // The user id is read again here through UserModel into a local variable that shadows the
        // meId field.
        UserModel um = new UserModel(mContext);
        String meId = um.getUserId();

        // The checkbox is reset before the scan, because a recycled row may still be checked from
        // another post.
        holder.cb_like.setChecked(false);
        List<DynamicEntry.UserEntry> likeList = entry.getLikeList();
        for (DynamicEntry.UserEntry oneUser : likeList) {
            if (meId.equals(oneUser.getId())) {
                holder.cb_like.setChecked(true);
            }
        }

        //评论
        holder.tv_comments.setText(String.valueOf(entry.getNumComments()));

        // Each button's tag carries the entry, and a new listener is created on every bind, so a
        // click always acts on the post currently shown.
        holder.ll_like.setTag(entry);
        holder.ll_like.setOnClickListener(new LikeListener());

        holder.ll_comments.setTag(entry);
        holder.ll_comments.setOnClickListener(new CommentsListener());

        holder.ll_share.setTag(entry);
        holder.ll_share.setOnClickListener(new ShareListener());
    }

    /**
     * Appends a new comment to the first entry with a matching activity id, forces it visible,
     * bumps the comment count by one, and redraws only that row through updateItem.
     */
    public void insertComment(DynamicEntry entry, DynamicEntry.Comments entity) {
        for (DynamicEntry oneItem : list) {
            if (oneItem.getActivityId().equals(entry.getActivityId())) {
                int numComments = oneItem.getNumComments();
                entity.setHide(false);
                oneItem.getComments().add(entity);
                oneItem.setNumComments(numComments + 1);
                updateItem(oneItem);
                break;
            }
        }
    }

    public class ViewHolder extends UltimateRecyclerviewViewHolder {
        SelectableRoundedImageView iv_avatar;
        TextView tv_nickname, tv_execute_days, tv_time, tv_val;
        ImageView iv_img;
        CheckBox cb_like;
        TextView tv_comments;
        LinearLayout ll_like, ll_comments, ll_share;

        RecyclerView rv_imgs, rv_comments;

        LinearLayout ll_like_list, ll_likes, ll_like_comments, ll_comments_list;
        ImageView iv_more_like;

        /**
         * isItem is true only for rows inflated from item_habit_dynamic. The image grid gets a
         * three-column FullyGridLayoutManager once per holder, not once per bind.
         */
        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if(isItem){
                iv_avatar = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_avatar);
                tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
                tv_execute_days = (TextView) itemView.findViewById(R.id.tv_execute_days);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_val = (TextView) itemView.findViewById(R.id.tv_val);

                iv_img = (ImageView) itemView.findViewById(R.id.iv_img);

                cb_like = (CheckBox) itemView.findViewById(R.id.cb_like);
                tv_comments = (TextView) itemView.findViewById(R.id.tv_comments);

                ll_like = (LinearLayout) itemView.findViewById(R.id.ll_like);
                iv_more_like = (ImageView) itemView.findViewById(R.id.iv_more_like);
                ll_like_comments = (LinearLayout) itemView.findViewById(R.id.ll_like_comments);
                ll_likes = (LinearLayout) itemView.findViewById(R.id.ll_likes);
                ll_like_list = (LinearLayout) itemView.findViewById(R.id.ll_like_list);
                rv_comments = (RecyclerView) itemView.findViewById(R.id.rv_comments);
                ll_comments_list = (LinearLayout) itemView.findViewById(R.id.ll_comments_list);
                ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
                ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
                rv_imgs = (RecyclerView) itemView.findViewById(R.id.rv_imgs);
                rv_imgs.setLayoutManager(new FullyGridLayoutManager(mContext, 3));
            }
        }
    }

    /**
     * Builds one full-width 12sp comment line. The entry and the comment are stored under two tag
     * ids so that the shared click and long-click listeners can tell which comment was touched.
     */
    private TextView newCommentsView(DynamicEntry entry, DynamicEntry.Comments item) {
        TextView newView = new TextView(mContext);
        ViewGroup.LayoutParams newLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newView.setLayoutParams(newLp);
        newView.setBackgroundResource(R.drawable.btn_transparent_white_full);
        newView.setTextColor(SystemUtils.getColor(R.color.black_pure, mContext));
        newView.setTextSize(12);
        newView.setTextScaleX(1.0f);
        newView.setLineSpacing(0, 1.1f);

        SpannableStringBuilder spanText = getCommentsTextSpan(item);

        newView.setText(spanText);
        newView.setTag(R.id.Tag_DynamicEntry, entry);
        newView.setTag(R.id.Tag_DynamicEntry_Comments, item);
        // The smiley pass runs on the text already coloured by getCommentsTextSpan, sized to this
        // view's font.
        Spannable span = SmilyUtils.newInstance().getSmiledText(mContext, newView.getText(),
                (int) newView.getTextSize());
        newView.setText(span);

        newView.setOnClickListener(onCommentClickListenr);
        newView.setOnLongClickListener(onCommentLongClickListenr);
        return newView;
    }

    /**
     * Tapping another user's comment starts a reply addressed to that commenter. Tapping your own
     * comment does nothing.
     */
    private class OnCommentClickListenr implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DynamicEntry entry = (DynamicEntry) v.getTag(R.id.Tag_DynamicEntry);
            DynamicEntry.Comments info = (DynamicEntry.Comments) v.getTag(R.id.Tag_DynamicEntry_Comments);

            if (!info.getBy().getId().equals(meId)) {
                if (doComments != null) {
                    doComments.comment(entry, info.getBy());
                }
            }
        }
    }

    /**
     * A long press on your own comment asks to delete it and consumes the event. On anyone else's
     * comment it returns false, so the press is not consumed.
     */
    private class OnCommentLongClickListenr implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            DynamicEntry entry = (DynamicEntry) v.getTag(R.id.Tag_DynamicEntry);
            DynamicEntry.Comments info = (DynamicEntry.Comments) v.getTag(R.id.Tag_DynamicEntry_Comments);

            if (info.getBy().getId().equals(meId)) {
                if (doComments != null) {
                    doComments.delete(entry, info);
                }
                return true;
            }
            return false;
        }
    }

    private SelectableRoundedImageView newLikeAvatarView(DynamicEntry.UserEntry entry) {
        SelectableRoundedImageView newView = new SelectableRoundedImageView(mContext);
        // Each avatar is 28 dip square with 4 dip margins on both sides, so it takes 36 dip of
        // width, which matches the per-item width used in addLikeAvatar.
        LinearLayout.LayoutParams newLp = new LinearLayout.LayoutParams(
                DipPxTransformUtil.dip2px(mContext, 28),
                DipPxTransformUtil.dip2px(mContext, 28));
        newLp.setMargins(DipPxTransformUtil.dip2px(mContext, 4), 0,
                DipPxTransformUtil.dip2px(mContext, 4), 0);
        newView.setLayoutParams(newLp);
        newView.setScaleType(ImageView.ScaleType.FIT_XY);
        newView.setCornerRadiiDP(14, 14, 14, 14);

        Picasso.with(mContext).load(ImageUtils.getThumbnailImageURL(mContext, entry.getAvatar())).error(R.drawable.ic_avatar_default)
                .placeholder(R.drawable.ic_avatar_default).into(newView);

        return newView;
    }

    private void addLikeAvatar(ViewHolder holder, DynamicEntry.UserEntry userEntry) {
        // The row fits likeWidth / likeOneItemWidth avatars. For example, on a 1080 px screen
        // where dip2px(89) is 267 and dip2px(36) is 108, that is 813 / 108 = 7. Once the row is
        // full, later likers are not added and the more indicator is shown instead.
        int likeWidth = ScreenUtils.getScreenWidth(mContext) - DipPxTransformUtil.dip2px(mContext, 89);

        int likeOneItemWidth = DipPxTransformUtil.dip2px(mContext, 36);
        int canLikesCount = likeWidth / likeOneItemWidth;

        int addLikeCount = holder.ll_likes.getChildCount();

        if (addLikeCount < canLikesCount) {
            holder.ll_likes.addView(newLikeAvatarView(userEntry));
            holder.iv_more_like.setVisibility(View.GONE);
        } else {
            holder.iv_more_like.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds "sender回复了recipient：text", or "sender：text" when the comment has no recipient, and
     * colours both nicknames cyan.
     */
    private SpannableStringBuilder getCommentsTextSpan(DynamicEntry.Comments comment) {
        StringBuilder str = new StringBuilder();
        str.append(comment.getBy().getNickname());
        if (comment.getTo() != null) {
            str.append("回复了");
            str.append(comment.getTo().getNickname());
        }
        str.append("：");
        str.append(comment.getText());

        ForegroundColorSpan senderSpan = new ForegroundColorSpan(SystemUtils.getColor(R.color.cyan, mContext));
        // A separate span object is needed for the recipient, because setting the same span
        // instance again would move it instead of adding a second one.
        ForegroundColorSpan recipientSpan = new ForegroundColorSpan(SystemUtils.getColor(R.color.cyan, mContext));

        SpannableStringBuilder spanText = new SpannableStringBuilder(str.toString());
        spanText.setSpan(senderSpan, 0, comment.getBy().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (comment.getTo() != null) {
            // The offset 3 is the length of "回复了". Example: sender "Ann" and recipient "Bo" give
            // "Ann回复了Bo：hi"; the sender span covers 0 to 3 and the recipient span covers 6 to 8.
            spanText.setSpan(recipientSpan, comment.getBy().getNickname().length() + 3, comment.getBy().getNickname().length() + 3 +
                    comment.getTo().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    /**
     * Reads the user id from the avatar's tag and opens that user's profile, except when the
     * avatar is the current user's own.
     */
    private class MyAvatarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String id = (String) view.getTag();
            if (!meId.equals(id)) {
                Intent i = new Intent(mContext, UserInfoActivity.class);
                i.putExtra("id", id);
                mContext.startActivity(i);
            }
        }
    }

    private class LikeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (doLike != null) {
                doLike.like(((DynamicEntry) view.getTag()));
            }
        }
    }

    private class CommentsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (doComments != null) {
                // Passing null as the target makes this a comment on the post itself rather than a
                // reply.
                doComments.comment(((DynamicEntry) view.getTag()), null);
            }
        }
    }

    private class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Sharing currently only shows a short toast with the text "分享"; no share action is
            // started.
            Toast.makeText(mContext, "分享", Toast.LENGTH_SHORT).show();
        }
    }
}
