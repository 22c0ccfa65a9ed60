/*
 * Shows one post passed in through the intent extra "entry": the author header, text, either one
 * large image or a three-column grid, liker avatars, visible comments, and the like and comment
 * counters. The current user can like or unlike the post and add, reply to or delete comments.
 * Each of these changes the shared entry and redraws the screen before the DynamicModel request
 * finishes. The like and delete callbacks undo that change if the request fails, while a new
 * comment is added only after the server returns it. Every redraw of likes and comments goes
 * through initLikedAndComments, which rebuilds the lists from the entry each time.
 */
package com.obdelix.habits.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.support.Skip;
import com.obdelix.habits.models.DynamicModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SmilyUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.ExpressionPagerAdapter;
import com.obdelix.habits.view.adapter.PhotoGridAdapter;
import com.obdelix.habits.view.widgets.FullyGridLayoutManager;
import com.obdelix.habits.view.widgets.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * loading(), loaded(), hideKeyboard(), showKeyboard(), initStatusBar() and the activity field used
 * below come from the superclass.
 */
public class DynamicDetailActivity extends SystembartintBaseActivity {

    private SelectableRoundedImageView iv_avatar;
    private TextView tv_nickname;
    private TextView tv_execute_days;
    private TextView tv_time;
    private TextView tv_val;
    private ImageView iv_img;
    private CheckBox cb_like;
    private TextView tv_comments;
    private RecyclerView rv_imgs;

    private LinearLayout ll_do_comment;
    private EditText et_comments;
    private Button btn_comments_send;
    /**
     * Created lazily by doLike, sendComments and deleteComment; each request registers its own
     * callback object just before the call.
     */
    private DynamicModel dynamicModel;

    /**
     * Single in-memory copy of the post; like list, like count, comments and comment count are
     * changed in place and then redrawn from here.
     */
    private DynamicEntry entry;
    /**
     * Id of the signed-in user, compared against liker ids, comment authors and the post author.
     */
    private String mId;
    /**
     * Maximum width and height in pixels for a single image, e.g. a 1080 px wide screen at density
     * 3 gives 1080 - 192 = 888.
     */
    private int maxImage;
    /**
     * Side of one grid cell, e.g. (1080 - 144) / 3 = 312 px on the same screen; the divisor
     * matches the three grid columns.
     */
    private int smallImageSize;

    /**
     * One instance of each listener is shared by every comment view; each one reads its Comments
     * object from the view tag.
     */
    private OnCommentClickListenr onCommentClickListenr;
    private OnCommentLongClickListenr onCommentLongClickListenr;
    private LinearLayout ll_comments;
    private LinearLayout ll_share;
    private LinearLayout ll_like;
    private ImageView iv_more_like;

    private LinearLayout ll_face_container;
    private ViewPager vp_face_container;
    private CircleIndicator indicator;
    private CheckBox face_button;
    private LinearLayout ll_likes;
    private LinearLayout ll_like_list;
    private LinearLayout ll_comments_list;
    private LinearLayout ll_like_comments;

    /**
     * initBundle must run before init because init reads entry and the sizes; initView must run
     * before init because init fills the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        initStatusBar();
        initBundle();
        initActionBar();
        initView();
        init();
    }

    private void initBundle() {
        // Throws if the activity was started without extras; the "entry" value must be a
        // serialized DynamicEntry.
        entry = (DynamicEntry) getIntent().getExtras().getSerializable("entry");
        UserModel userModel = new UserModel(this);
        mId = userModel.getUserId();
        maxImage = ScreenUtils.getScreenWidth(this) - DipPxTransformUtil.dip2px(this, 64);
        smallImageSize = (ScreenUtils.getScreenWidth(this) - DipPxTransformUtil.dip2px(this, 48)) / 3;


        onCommentClickListenr = new OnCommentClickListenr();
        onCommentLongClickListenr = new OnCommentLongClickListenr();

    }

    private void initActionBar() {
        // Closes the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.dynamic_detail);
    }

    private void initView() {
        iv_avatar = (SelectableRoundedImageView) findViewById(R.id.iv_avatar);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_execute_days = (TextView) findViewById(R.id.tv_execute_days);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_val = (TextView) findViewById(R.id.tv_val);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        cb_like = (CheckBox) findViewById(R.id.cb_like);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        iv_more_like = (ImageView) findViewById(R.id.iv_more_like);

        ll_like_comments = (LinearLayout) findViewById(R.id.ll_like_comments);
        ll_likes = (LinearLayout) findViewById(R.id.ll_likes);
        ll_like_list = (LinearLayout) findViewById(R.id.ll_like_list);
        ll_comments_list = (LinearLayout) findViewById(R.id.ll_comments_list);

        ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);

        rv_imgs = (RecyclerView) findViewById(R.id.rv_imgs);
        // Three columns, the same divisor used for smallImageSize.
        rv_imgs.setLayoutManager(new FullyGridLayoutManager(this, 3));

        ll_do_comment = (LinearLayout) findViewById(R.id.ll_do_comment);
        et_comments = (EditText) findViewById(R.id.et_comments);
        btn_comments_send = (Button) findViewById(R.id.btn_comments_send);

        face_button = (CheckBox) findViewById(R.id.face_button);
        ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
        vp_face_container = (ViewPager) findViewById(R.id.vp_face_container);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
    }

    private void init() {
        initDynamicUser();
        initImgs();
        initTextVal();
        initLikedAndComments();
        initBtn();
        initFaceContainer();
    }

    /**
     * 动态用户初始化
     */
    private void initDynamicUser() {
        // Falls back to the default avatar drawable both while loading and on error.
        Picasso.with(this).load(ImageUtils.getSmallImageURL(this, entry.getAvatar())).error(R.drawable.ic_avatar_default).placeholder(R.drawable.ic_avatar_default)
                .into(iv_avatar);
        iv_avatar.setTag(entry.getUserid());
        tv_nickname.setText(entry.getNickname());
        tv_execute_days.setText(entry.getExecuteDays() + getString(R.string.days));
        tv_time.setText(DateUtils.getTimestampString(entry.getTs()));

        // Comparing from the Integer side makes a null privacy type take the else branch instead
        // of throwing.
        if (Integer.valueOf(1).equals(entry.getPrivacyType())) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_secret);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_time.setCompoundDrawables(drawable, null, null, null);
        } else {
            // Explicitly clears the icon so a non-private post never shows one.
            tv_time.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 动态图片初始化
     */
    private void initImgs() {
        // Both image views start hidden, so each branch below only has to show the one it uses.
        rv_imgs.setVisibility(View.GONE);
        iv_img.setVisibility(View.GONE);

        // Img holds comma-separated sources; more than one goes to the grid, exactly one goes to
        // iv_img.
        if (StringUtils.getLength(entry.getImg()) > 0) {
            String[] imgs = entry.getImg().split(",");
            if (imgs.length > 1) {
                PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this, smallImageSize);
                photoGridAdapter.setList(Arrays.asList(imgs));
                // A non-empty uuId marks the images as local sources: the grid adapter gets
                // setIsLoc(true), and the single-image branch builds a bitmap with ImageUtils
                // instead of loading through Picasso.
                if (StringUtils.getLength(entry.getUuId()) > 0) {
                    photoGridAdapter.setIsLoc(true);
                } else {
                    photoGridAdapter.setIsLoc(false);
                }
                rv_imgs.setAdapter(photoGridAdapter);

                iv_img.setVisibility(View.GONE);
                // Removes the bottom padding that the single-image branch adds.
                iv_img.setPadding(0, 0, 0, 0);
                rv_imgs.setVisibility(View.VISIBLE);
            } else {
                iv_img.setVisibility(View.VISIBLE);
                // 8 dp bottom padding separates the lone image from what follows.
                iv_img.setPadding(0, 0, 0, DipPxTransformUtil.dip2px(this, 8));
                iv_img.setMaxHeight(maxImage);
                iv_img.setMaxWidth(maxImage);
                rv_imgs.setVisibility(View.GONE);
                if (StringUtils.getLength(entry.getUuId()) > 0) {
                    // The local bitmap is requested at a quarter of the screen width.
                    int size = ScreenUtils.getScreenWidth(this) / 4;
                    Bitmap bitmap = ImageUtils.getBitmapByWidth(imgs[0], size, 1);
                    iv_img.setImageBitmap(bitmap);
                } else {
                    Picasso.with(this).load(ImageUtils.getSmallImageURL(this, imgs[0], 2)).into(iv_img);
                    // Tags the view with the same URL it was loaded from.
                    iv_img.setTag(ImageUtils.getSmallImageURL(this, imgs[0], 2));
                }
            }
        } else {
            rv_imgs.setVisibility(View.GONE);
        }
    }

    /**
     * 动态文本初始化
     */
    private void initTextVal() {
        tv_val.setText(entry.getText());
        // Hides the text view when the text is null or empty, so an image-only post leaves no gap.
        if (StringUtils.getLength(entry.getText()) > 0) {
            tv_val.setVisibility(View.VISIBLE);
        } else {
            tv_val.setVisibility(View.GONE);
        }
    }

    /**
     * 点赞和评论列表初始化
     */
    private void initLikedAndComments() {

        //动态赞初始化
        List<DynamicEntry.UserEntry> likeList = entry.getLikeList();
        // Cleared before rebuilding because this method runs again after every like, comment or
        // rollback; without it, avatars would pile up.
        ll_likes.removeAllViews();
        if (entry.getLikeList().size() > 0) {
            ll_like_list.setVisibility(View.VISIBLE);
            for (DynamicEntry.UserEntry userEntry : likeList) {
                addLikeAvatar(userEntry);
            }
        } else {
            ll_like_list.setVisibility(View.GONE);
        }
        // Re-set on each call; tapping the like row opens ApprovalListActivity with the post's
        // activity id.
        ll_like_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ApprovalListActivity.class);
                intent.putExtra("id", entry.getActivityId());
                startActivity(intent);
            }
        });

        //评论初始化
        int size = 0;
        List<DynamicEntry.Comments> commentsList = entry.getComments();
        if (commentsList.size() > 0) {
            ll_comments_list.setVisibility(View.VISIBLE);
            ll_comments_list.removeAllViews();
            for (DynamicEntry.Comments comments : commentsList) {
                if (!comments.isHide()) {
                    size++;
                    TextView textView = newCommentsView(comments);
                    ll_comments_list.addView(textView);
                }
            }
            // If every comment is hidden, the list is emptied and hidden as if there were none.
            if (size == 0) {
                ll_comments_list.removeAllViews();
                ll_comments_list.setVisibility(View.GONE);
            }
        } else {
            ll_comments_list.removeAllViews();
            ll_comments_list.setVisibility(View.GONE);
        }

        // The wrapper shows when at least one like or one visible comment exists.
        if (likeList.size() > 0 || size > 0) {
            ll_like_comments.setVisibility(View.VISIBLE);
        } else {
            ll_like_comments.setVisibility(View.GONE);
        }
    }

    private void addLikeAvatar(DynamicEntry.UserEntry userEntry) {
        // Fits as many 36 dp slots as the row allows, e.g. (1080 - 267) / 108 = 7 avatars on a
        // 1080 px, density 3 screen.
        int displayWidth = ScreenUtils.getScreenWidth(this) - DipPxTransformUtil.dip2px(this, 89);
        int width = DipPxTransformUtil.dip2px(this, 36);
        int size = displayWidth / width;
        // Once the row is full, further likers are not drawn and the more icon is shown instead;
        // each call sets the icon, so the last liker decides its state.
        if (ll_likes.getChildCount() < size) {
            ll_likes.addView(newLikeAvatarView(userEntry));
            iv_more_like.setVisibility(View.GONE);
        } else {
            iv_more_like.setVisibility(View.VISIBLE);
        }
    }

    private SelectableRoundedImageView newLikeAvatarView(DynamicEntry.UserEntry userEntry) {
        SelectableRoundedImageView avatarView = new SelectableRoundedImageView(this);
        // 28 dp plus 4 dp margin on each side gives the 36 dp slot used in addLikeAvatar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DipPxTransformUtil.dip2px(this, 28), DipPxTransformUtil.dip2px(this, 28));
        layoutParams.setMargins(DipPxTransformUtil.dip2px(this, 4), 0, DipPxTransformUtil.dip2px(this, 4), 0);
        avatarView.setLayoutParams(layoutParams);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A 14 dp radius on a 28 dp square makes the avatar a circle.
        avatarView.setCornerRadiiDP(14, 14, 14, 14);
        Picasso.with(this)
                .load(ImageUtils.getThumbnailImageURL(this, userEntry.getAvatar()))
                .error(R.drawable.ic_avatar_default)
                .placeholder(R.drawable.ic_avatar_default)
                .into(avatarView);
        return avatarView;
    }

    private TextView newCommentsView(DynamicEntry.Comments comments) {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.btn_transparent_white_full);
        textView.setTextColor(SystemUtils.getColor(R.color.black_pure, this));
        textView.setTextSize(12);
        textView.setTextScaleX(1);
        textView.setLineSpacing(0f, 1.1f);
        SpannableStringBuilder builder = getCommentsTextSpan(comments);
        textView.setText(builder);
        // The listeners read this tag to find which comment was tapped.
        textView.setTag(comments);
        // Smiley replacement runs on the already colored text and takes the view's pixel text size
        // for the icon size.
        textView.setText(SmilyUtils.newInstance().getSmiledText(this, textView.getText(), (int) textView.getTextSize()));
        textView.setOnClickListener(onCommentClickListenr);
        textView.setOnLongClickListener(onCommentLongClickListenr);
        return textView;
    }

    private SpannableStringBuilder getCommentsTextSpan(DynamicEntry.Comments comments) {
        // Builds "by：text", or with a reply target "by" + three-character connector + "to：text".
        StringBuilder text = new StringBuilder();
        text.append(comments.getBy().getNickname());
        if (comments.getTo() != null) {
            text.append("回复了");
            text.append(comments.getTo().getNickname());
        }
        text.append("：");
        text.append(comments.getText());
        ForegroundColorSpan cyanSpan = new ForegroundColorSpan(SystemUtils.getColor(R.color.cyan, this));
        ForegroundColorSpan cyanSpan2 = new ForegroundColorSpan(SystemUtils.getColor(R.color.cyan, this));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text.toString());
        // Colors the author's nickname, e.g. "Ann" covers 0 to 3.
        stringBuilder.setSpan(cyanSpan, 0, comments.getBy().getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (comments.getTo() != null) {
            // The +3 skips the three-character connector, e.g. by "Ann" and to "Bo" color 6 to 8.
            stringBuilder.setSpan(cyanSpan2, comments.getBy().getNickname().length() + 3, (comments.getBy().getNickname().length() + 3 + comments.getTo().getNickname().length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    /**
     * 状态按钮初始化
     */
    private void initBtn() {
        cb_like.setText(String.valueOf(entry.getNumLike()));
        cb_like.setChecked(false);
        // Scans the whole like list, so the box is checked if any entry carries the user's id.
        for (DynamicEntry.UserEntry userEntry : entry.getLikeList()) {
            if (mId.equals(userEntry.getId())) {
                cb_like.setChecked(true);
            }
        }
        tv_comments.setText(String.valueOf(entry.getNumComments()));
    }

    private void initFaceContainer() {
        face_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The keyboard is closed first, and the panel appears 300 ms later instead of at
                // the same moment.
                if (isChecked) {
                    hideKeyboard();
                    ll_face_container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_face_container.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                } else {
                    // Unchecking swaps back: the panel closes and the keyboard reopens.
                    ll_face_container.setVisibility(View.GONE);
                    showKeyboard();
                }
            }
        });

        // Touching the text box unchecks the face button, which runs the listener above to hide
        // the panel; returning false lets the EditText still handle the touch normally.
        et_comments.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                face_button.setChecked(false);
                return false;
            }
        });

        SmilyUtils smilyUtils = SmilyUtils.newInstance();
        // Three rows, each a seventh of the screen width plus 6 dp, e.g. (1080 / 7 + 18) * 3 = 516
        // px.
        vp_face_container.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), (ScreenUtils.getScreenWidth(this) / 7 + DipPxTransformUtil.dip2px(this, 6)) * 3));
        // The smiley pages are built to write into et_comments.
        List<View> views = smilyUtils.getGridChildView(activity, et_comments);
        vp_face_container.setAdapter(new ExpressionPagerAdapter(views));
        indicator.setViewPager(vp_face_container);
    }

    /**
     * 转到用户资料页
     */
    public void toUserInfo(View view) {
        // Tapping the user's own avatar does nothing.
        if (!mId.equals(entry.getUserid())) {
            Skip.getInstance().userInfo(this, entry.getUserid());
        }
    }

    /**
     * 查看大图
     */
    public void showImage(View view) {
        // The viewer always opens at the first image.
        String[] imgs = entry.getImg().split(",");
        Skip.getInstance().showImage(this, imgs, 0);
    }

    /**
     * 赞
     */
    public void doLike(View view) {
        if (dynamicModel == null) {
            dynamicModel = new DynamicModel(this);
        }
        // "1" means this tap adds a like, "0" means it removes the user's existing like; the same
        // value is sent to the server and kept for rollback.
        String isMyLike = "1";
        for (DynamicEntry.UserEntry userEntry : entry.getLikeList()) {
            if (mId.equals(userEntry.getId())) {
                isMyLike = "0";
            }
        }

        // The checkbox shows the new state at once, without waiting for the server.
        cb_like.setChecked(isMyLike.equals("1"));

        UserModel userModel = new UserModel(getBaseContext());
        DynamicEntry.UserEntry userEntry = entry.newUserEntry(userModel.queryMe());
        int numlike = entry.getNumLike();
        List<DynamicEntry.UserEntry> userEntryList = entry.getLikeList();
        if ("0".equals(isMyLike)) {
            // The loop breaks right after remove; continuing a for-each over a list just modified
            // would throw ConcurrentModificationException.
            for (DynamicEntry.UserEntry entry : userEntryList) {               //我的赞后出现挪去的情况
                if (entry.getId().equals(mId)) {
                    userEntryList.remove(entry);
                    numlike--;
                    break;
                }
            }
        } else {

            numlike++;
            userEntryList.add(userEntry);
        }
        // The change is applied to the entry and redrawn before the request, and
        // MyApprovalCallBack reverses it on failure.
        entry.setNumLike(numlike);
        cb_like.setText(String.valueOf(numlike));
        initLikedAndComments();

        // The callback is registered before the request so the model can deliver the result for
        // this call.
        dynamicModel.putCallback(DynamicModel.ApprovalCallBack.class, new MyApprovalCallBack(isMyLike));
        dynamicModel.approval(entry.getActivityId(), isMyLike);
    }

    /**
     * 文本输入点击
     */
    public void doComments(View view) {
        // A null target means a top-level comment with the plain hint.
        showCommentsEditText(null);
    }

    /**
     * 评论发送
     */
    public void sendComments(View view) {
        // The reply target stored by showCommentsEditText, null for a top-level comment.
        DynamicEntry.UserEntry by = (DynamicEntry.UserEntry) view.getTag();
        // Cancelling the loading dialog cancels the call named "addComment".
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dynamicModel.cancelCall("addComment");
            }
        }, true);
        if (dynamicModel == null) {
            dynamicModel = new DynamicModel(this);
        }
        dynamicModel.putCallback(DynamicModel.AddCommentListCallBack.class, new MyAddCommentListCallBack());
        dynamicModel.addComment(entry.getActivityId(), by, et_comments.getText().toString());
    }

    /**
     * 删除评论
     */
    private void deleteComment(DynamicEntry.Comments comments) {
        if (dynamicModel == null) {
            dynamicModel = new DynamicModel(this);
        }
        // The callback keeps the comment so a failed delete can restore it.
        dynamicModel.putCallback(DynamicModel.DeleteCommentListCallBack.class, new MyDeleteCommentsCallBack(comments));
        dynamicModel.deleteComment(entry.getActivityId(), comments);
    }

    /**
     * 隐藏评论文本输入框
     */
    private void hideCommentsEditText() {
        hideKeyboard();
        // The keyboard is closed even when the input bar is already gone.
        if (ll_do_comment.getVisibility() != View.GONE) {
            ll_do_comment.setVisibility(View.GONE);
        }
    }

    /**
     * 显示评论文本输入框
     */
    private void showCommentsEditText(DynamicEntry.UserEntry by) {
        if (ll_do_comment.getVisibility() != View.VISIBLE) {
            ll_do_comment.setVisibility(View.VISIBLE);
        }
        // Stores the reply target on the send button, where sendComments reads it back.
        btn_comments_send.setTag(by);
        // Each open starts with an empty box; the hint names the person being replied to.
        et_comments.setText("");
        if (by != null) {
            et_comments.setHint("回复" + by.getNickname());
        } else {
            et_comments.setHint("回复");
        }
        // Focus comes before showKeyboard so the keyboard opens for this box.
        et_comments.requestFocus();
        showKeyboard();
    }

    /**
     * Holds the direction of the like request; success keeps the optimistic change, failure
     * applies the opposite change.
     */
    private class MyApprovalCallBack implements DynamicModel.ApprovalCallBack {

        private String isMyLike;

        MyApprovalCallBack(String isMyLike) {
            this.isMyLike = isMyLike;
        }

        @Override
        public void success() {

        }

        @Override
        public void onFailure(String message) {
            if (isFinishing()) {
                return;
            }
            UserModel userModel = new UserModel(getBaseContext());      //用户转化为Entry
            DynamicEntry.UserEntry userEntry = entry.newUserEntry(userModel.queryMe());//本次添加的用户
            int numlike = entry.getNumLike();  //同步成功前的赞数量
            List<DynamicEntry.UserEntry> userEntryList = entry.getLikeList(); //同步成功前的赞列表
            // Undoes doLike: a failed add ("1") removes the user again, and a failed remove ("0")
            // adds the user back.
            if (!"0".equals(isMyLike)) {
                for (DynamicEntry.UserEntry entry : userEntryList) {
                    if (entry.getId().equals(mId)) {
                        userEntryList.remove(entry);
                        numlike--;
                        break;
                    }
                }
            } else {

                numlike++;
                userEntryList.add(userEntry);
            }

            entry.setNumLike(numlike);
            // After rollback the box is checked again only if the failed request was a removal.
            cb_like.setChecked("0".equals(isMyLike));
            cb_like.setText(String.valueOf(numlike));
            initLikedAndComments();
            SystemUtils.toastShort(DynamicDetailActivity.this, message);
        }
    }

    private class MyAddCommentListCallBack implements DynamicModel.AddCommentListCallBack {

        @Override
        public void success(DynamicEntry.Comments comments) {
            if (isFinishing()) {
                return;
            }
            // Dismisses the dialog and input bar only while the activity is alive.
            loaded();
            hideCommentsEditText();
            int size = entry.getNumComments();
            // The returned comment is marked visible so initLikedAndComments counts and draws it.
            comments.setHide(false);
            entry.getComments().add(comments);
            size++;
            // The counter is raised only here, after the server confirms, unlike likes and
            // deletes.
            entry.setNumComments(size);

            tv_comments.setText(String.valueOf(size));

            initLikedAndComments();
        }

        @Override
        public void onFailure(String message) {
            if (isFinishing()) {
                return;
            }
            loaded();
            SystemUtils.toastShort(DynamicDetailActivity.this, message);
        }
    }

    private class MyDeleteCommentsCallBack implements DynamicModel.DeleteCommentListCallBack {
        /**
         * The comment that was hidden optimistically before the delete request.
         */
        DynamicEntry.Comments comments = null;

        public MyDeleteCommentsCallBack(DynamicEntry.Comments comments) {
            this.comments = comments;
        }

        @Override
        public void success() {
        }

        @Override
        public void onFailure(String message) {
            // A failed delete unhides the comment and adds its count back.
            comments.setHide(false);
            entry.setNumComments(entry.getNumComments() + 1);
            initLikedAndComments();
            SystemUtils.toastShort(DynamicDetailActivity.this, message);
        }
    }

    private class OnCommentClickListenr implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            DynamicEntry.Comments comments = (DynamicEntry.Comments) view.getTag();
            // Tapping another user's comment opens a reply to that user; tapping one's own does
            // nothing.
            if (!comments.getBy().getId().equals(mId)) {
                showCommentsEditText(comments.getBy());
            }
        }
    }

    private class OnCommentLongClickListenr implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            final DynamicEntry.Comments comments = (DynamicEntry.Comments) view.getTag();
            // A long press asks for confirmation before deleting.
            new android.support.v7.app.AlertDialog.Builder(DynamicDetailActivity.this).setTitle(R.string.message_title).setMessage(R.string.delete_sure).setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The comment is hidden and the count lowered before the request;
                    // MyDeleteCommentsCallBack undoes this on failure.
                    comments.setHide(true);
                    entry.setNumComments(entry.getNumComments() - 1);
                    initLikedAndComments();
                    tv_comments.setText(String.valueOf(entry.getNumComments()));
                    deleteComment(comments);
                }
            }).setNegativeButton(R.string.cancel, null).show();
            // Returning true consumes the long press so the normal click listener does not also
            // fire.
            return true;
        }
    }

}
