/*
 * Shows a habit's posts in one recycler list with two tabs: a latest feed paged by the last post's
 * activity id and a hot feed paged by page number. The single adapter is handed whichever list
 * belongs to the visible tab. HabitModel callbacks fill the two lists, a broadcast receiver keeps
 * posts being sent in step with the latest list, and DynamicModel handles comments, likes and
 * comment deletion. onActivityCreated reads the arguments, builds the views, starts both loads and
 * registers the receiver; onDestroy unregisters it.
 */
package com.obdelix.habits.fragments.habit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.appmonitor.tiptool.DensityUtil;
import com.obdelix.habits.R;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.DynamicModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DynamicEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.models.entry.SendDynamicEntry;
import com.obdelix.habits.service.DynamicService;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SmilyUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.ExpressionPagerAdapter;
import com.obdelix.habits.view.adapter.HabitDynamicAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import me.relex.circleindicator.CircleIndicator;

/**
 * The fragment is its own click listener for the back bar. All inner classes read and write the
 * fragment's fields directly, so dynamiclist, hotlist, tabNum, page and activityId are shared by
 * network callbacks, touch handlers and the broadcast receiver.
 */
public class HabitDynamicsDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = HabitDynamicsDetailFragment.class.getName();
    private CheckBox face_button;
    private Button btn_comments_send;
    private EditText et_comments;
    private LinearLayout ll_comments;// 动态评论的输入框
    private LinearLayout ll_top_back;
    private ViewPager vp_face_container;
    private LinearLayout ll_face_container;// 表情布局
    private UltimateRecyclerView rv_container;
    /**
     * Tab 0 list. MyActivities fills it, SendDynamic prepends to it, and showData hands this same
     * list object to the adapter.
     */
    private List<DynamicEntry> dynamiclist = new ArrayList<>();
    private DynamicModel dynamicModel;// 动态network
    private SmilyUtils smilyUtils;
    private HabitDynamicAdapter dynamicAdapter; // 习惯动态适配器
    private TabLayout tl_tab;
    private CircleIndicator mIndicator;
    private SendDynamic sendDynamic;// 动态广播
    private HabitEntry habitEntry;
    /**
     * When non-empty, initActivitiesVal loads the group feed. initTab tests it only against null,
     * so an empty string hides the tab bar but loads the plain feed.
     */
    private String groupId;
    /**
     * Cursor for tab 0. An empty value asks for the first page and makes MyActivities replace the
     * list; otherwise it holds the id of the last loaded post, and results are appended.
     */
    private String activityId;
    /**
     * Hot tab page number. initHotVal increments it before each request, so the first request
     * sends 1. Refresh resets it to 0 so the next request is page 1 again, which is the value at
     * which MyHotCallBack clears hotlist.
     */
    private int page = 0;
    /**
     * Also acts as the "already initialised" marker. initActivitiesVal creates it during the first
     * onActivityCreated, so later calls on the same instance skip setup.
     */
    private HabitModel habitModel;
    // Tab标签位置 0是动态 1是热点
    private int tabNum;
    // 每个标签是否还有下一页
    private boolean[] hasMore = {true, true};

    private HabitInfoEntry entry;
    private ImageView iv_empty_view;

    /**
     * The bundle keys "info", "entry" and "groupId" must match those read in onActivityCreated. A
     * null groupId gives the two-tab layout.
     */
    public static HabitDynamicsDetailFragment newInstance(HabitInfoEntry entry, HabitEntry habitEntry,String groupId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", entry);
        bundle.putSerializable("entry", habitEntry);
        bundle.putString("groupId", groupId);
        HabitDynamicsDetailFragment myFragment = new HabitDynamicsDetailFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    /**
     * Cached root view. onCreateView inflates it only once and returns the same instance when the
     * fragment view is recreated, so the widgets bound in initView stay valid.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_habit_dynamic, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, both loads and the receiver registration happen once per fragment instance. A
        // repeat call, such as after returning from the back stack, keeps the cached view and
        // lists.
        if (habitModel == null) {
            entry = (HabitInfoEntry) getArguments().getSerializable("info");
            habitEntry = (HabitEntry) getArguments().getSerializable("entry");
            groupId= getArguments().getString("groupId");
            activityId = "";// 初始状态为空为了拿出所有动态
            // initView must run first because the load callbacks call adapterDataSetChanged, which
            // uses dynamicAdapter and iv_empty_view. Both feeds are requested up front, so
            // switching to the hot tab can show data at once.
            initView();
            initActivitiesVal();
            initHotVal();
            initBroadcastReceiver();
        }
    }

    private void initView() {
        rv_container = (UltimateRecyclerView) view.findViewById(R.id.rv_container);
        tl_tab = (TabLayout) view.findViewById(R.id.tl_tab);
        ll_comments = (LinearLayout) view.findViewById(R.id.ll_comments);
        et_comments = (EditText) view.findViewById(R.id.et_comments);
        btn_comments_send = (Button) view.findViewById(R.id.btn_comments_send);
        face_button = (CheckBox) view.findViewById(R.id.face_button);
        ll_face_container = (LinearLayout) view.findViewById(R.id.ll_face_container);
        vp_face_container = (ViewPager) view.findViewById(R.id.vp_face_container);
        ll_top_back = (LinearLayout) view.findViewById(R.id.ll_top_back);
        iv_empty_view = (ImageView) view.findViewById(R.id.iv_empty_view);
        mIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
        // initTab runs after rv_container and iv_empty_view are found, because its group branch
        // edits their layout params.
        initTab(tl_tab);
        dynamicAdapter = new HabitDynamicAdapter(getActivity());
        // The adapter passes comment, like and show-all-comments actions back to the fragment's
        // inner classes.
        dynamicAdapter.setDoComments(new MyDoComments());
        dynamicAdapter.setDoLike(new MyDoLike());
        dynamicAdapter.setShowCommentsList(new ShowCommentsList());
        rv_container.setItemAnimator(new FadeInUpAnimator());
        rv_container.getItemAnimator().setAddDuration(500);
        rv_container.getItemAnimator().setRemoveDuration(500);
        rv_container.getItemAnimator().setMoveDuration(500);
        rv_container.getItemAnimator().setChangeDuration(500);
        rv_container.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_container.setAdapter(dynamicAdapter);
        // Load-more continues whichever feed is visible. Tab 0 uses the last post's id as the
        // cursor: if the list ends with post "x", the request asks for posts after "x", and
        // MyActivities appends because activityId is now non-empty. Tab 1 moves to the next page.
        rv_container.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                switch (tabNum) {
                    case 0:// 从最后一条动态的id继续加载
                        // With an empty list the cursor falls back to "", which reloads the first
                        // page and clears the list instead of appending.
                        activityId = dynamiclist.isEmpty() ? "" : dynamiclist.get(dynamiclist.size() - 1).getActivityId();
                        initActivitiesVal();
                        break;
                    case 1:
                        initHotVal();
                        break;
                    default:
                        SystemUtils.toastShort(getContext(), "未知标签");
                }
            }
        });
        // Pull-to-refresh restarts the visible feed. It sets an empty cursor for activities, or
        // page 0 so initHotVal sends page 1; both make the success callback replace the list
        // rather than append.
        rv_container.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                switch (tabNum) {
                    case 0:// 动态要从空的work_activity_id
                        activityId = "";
                        initActivitiesVal();
                        break;
                    case 1:
                        page = 0;
                        initHotVal();
                        break;
                    default:
                        SystemUtils.toastShort(getContext(), "未知标签");
                }
            }
        });
        // Any touch on the list collapses the comment bar and keyboard. Returning false lets the
        // recycler still scroll and receive item clicks.
        rv_container.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentsEditText();
                return false;
            }
        });
        // The emoji panel is three rows tall, each row one seventh of the screen width plus 6dp,
        // plus 25dp more in the outer container. For example, on a 1080px screen where 6dp is 18px
        // and 25dp is 75px: a row is 154 + 18 = 172, the pager is 516px and the container is
        // 591px.
        ll_face_container.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()),
                (ScreenUtils.getScreenWidth(getActivity()) / 7 + DipPxTransformUtil.dip2px(getActivity(), 6)) * 3
                        + DensityUtil.dip2px(getActivity(), 25)));
        vp_face_container.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()),
                (ScreenUtils.getScreenWidth(getActivity()) / 7 + DipPxTransformUtil.dip2px(getActivity(), 6)) * 3));
        smilyUtils = SmilyUtils.newInstance();
        // The emoji grid pages insert into et_comments. The indicator is bound only after the
        // pager has its adapter, so it can read the page count.
        List<View> views = smilyUtils.getGridChildView(getActivity(), et_comments);
        ExpressionPagerAdapter expressionPagerAdapter = new ExpressionPagerAdapter(views);
        vp_face_container.setAdapter(expressionPagerAdapter);
        mIndicator.setViewPager(vp_face_container);
        // 设置表情按钮监听
        face_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The keyboard is hidden before the emoji panel appears, so the two do not cover
                // the bottom of the screen together.
                if (isChecked) {
                    hideKeyboard();
                    ll_face_container.setVisibility(View.VISIBLE);
                } else {
                    ll_face_container.setVisibility(View.GONE);
                }

            }
        });
        // 键盘等表情栏隐藏
        et_comments.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unchecking the emoji box fires its listener, which hides the panel. Returning
                // false lets the EditText handle the touch and bring up the keyboard.
                face_button.setChecked(false);
                return false;
            }
        });
        ll_top_back.setOnClickListener(this);
    }

    /**
     * Registers a fresh MyActivities callback each time, then requests tab 0 using the current
     * activityId. Callers set the cursor before calling. The group endpoint is used only when
     * groupId has length.
     */
    private void initActivitiesVal() {
        if (habitModel == null) {
            habitModel = new HabitModel(getActivity());
        }
        habitModel.putCallback(HabitModel.ActivitiesCallBack.class, new MyActivities());
        if(StringUtils.getLength(groupId)>0){
            habitModel.groupActivities(groupId,habitEntry.getId(), activityId);
        }else {
            habitModel.activities(habitEntry.getId(), activityId);
        }
    }

    /**
     * The page is raised before the request, so a fresh fragment (page 0) asks for page 1 and each
     * load-more asks for the next one.
     */
    private void initHotVal() {
        if (habitModel == null) {
            habitModel = new HabitModel(getActivity());
        }
        page++;
        habitModel.putCallback(HabitModel.HotCallBack.class, new MyHotCallBack());
        habitModel.hot(habitEntry.getId(), page);
    }


    /**
     * Tabs exist only without a group. The first tab is selected when added, before the listener
     * is set, so the listener does not fire for it and tabNum keeps its default 0. In a group, the
     * bar is hidden and the margins the layout gives the list and empty image are cleared, leaving
     * tab 0 as the only feed.
     */
    private void initTab(TabLayout tabLayout) {
        if(groupId==null) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.dynamic), true);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.hot), false);
            tabLayout.setOnTabSelectedListener(new MyOnTabSelectedListener());
        }else{
            tabLayout.setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) rv_container.getLayoutParams()).setMargins(0, 0, 0,0);
            ((FrameLayout.LayoutParams) iv_empty_view.getLayoutParams()).setMargins(0, 0, 0,0);
        }
    }

    /**
     * 收起输入框等
     */
    private void hideCommentsEditText() {
        // The keyboard is always hidden. The bar and animation work runs only if the comment bar
        // is showing: the back bar scales from 0 to full size around its centre over 500 ms and
        // becomes visible and clickable as the animation starts.
        hideKeyboard();
        if (ll_comments.getVisibility() != View.GONE) {
            ll_comments.setVisibility(View.GONE);
            ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ll_top_back.setVisibility(View.VISIBLE);
                    ll_top_back.setClickable(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ll_top_back.setAnimation(animation);
            animation.startNow();
        }
    }

    /**
     * 显示输入框等
     */
    private void showCommentsEditText() {
        // Does nothing if the bar is already visible, so a draft is not wiped. Otherwise it clears
        // the text, focuses the field, opens the keyboard, and shrinks the back bar, hiding it and
        // making it unclickable when the animation ends.
        if (ll_comments.getVisibility() != View.VISIBLE) {
            ll_comments.setVisibility(View.VISIBLE);
            et_comments.setText("");
            et_comments.requestFocus();
            showKeyboard();
            ScaleAnimation animationGone = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animationGone.setDuration(500);
            animationGone.setFillAfter(true);
            animationGone.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_top_back.setVisibility(View.GONE);
                    ll_top_back.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ll_top_back.setAnimation(animationGone);
            animationGone.startNow();
        }
    }

    private void initBroadcastReceiver() {
        // The receiver is reused if it exists and listens only for the dynamic_send action.
        // onDestroy unregisters it from the same activity.
        if (sendDynamic == null) {
            sendDynamic = new SendDynamic();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdelix.habits.service.dynamic_send");
        getActivity().registerReceiver(sendDynamic, filter);
    }

    /**
     * 发送动态的广播
     */
    private class SendDynamic extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                SendDynamicEntry sendDynamicEntry = (SendDynamicEntry) bundle.getSerializable("entry");
                if (bundle.getInt("type", DynamicService.SEND) == DynamicService.SEND) {// 发送中
                    DynamicEntry dynamicEntry = new DynamicEntry();
                    dynamicEntry.init(sendDynamicEntry);
                    // Prepended so the post being sent shows at the top, newest first.
                    dynamiclist.add(0, dynamicEntry);
                    adapterDataSetChanged();
                } else if (bundle.getInt("type", DynamicService.SEND) == DynamicService.SENDED) {
                    boolean isIn = false;
                    for (DynamicEntry dynamicEntry : dynamiclist) {// 查找对应的对象
                        if (sendDynamicEntry.getUuId().equals(dynamicEntry.getUuId())) {
                            dynamicEntry.setActivityId(sendDynamicEntry.getId());
                            dynamicEntry.setTs(sendDynamicEntry.getTs());
                            // The list size is unchanged here, so only the adapter is notified and
                            // the empty image is left as it is.
                            dynamicAdapter.notifyDataSetChanged();
                            isIn = true;
                            break;
                        }
                    }
                    // If no match is found, for example because a refresh cleared the list
                    // meanwhile, the sent post is added at the top.
                    if (!isIn) {
                        DynamicEntry dynamicEntry = new DynamicEntry();
                        dynamicEntry.init(sendDynamicEntry);
                        dynamiclist.add(0, dynamicEntry);
                        adapterDataSetChanged();
                    }
                } else if (bundle.getInt("type", DynamicService.SEND) == DynamicService.SEND_FAILURE) {
                    for (DynamicEntry dynamicEntry : dynamiclist) {
                        if (sendDynamicEntry.getUuId().equals(dynamicEntry.getUuId())) {
                            // The break right after the removal is required: continuing the
                            // for-each after remove would throw ConcurrentModificationException.
                            dynamiclist.remove(dynamicEntry);
                            adapterDataSetChanged();
                            break;
                        }
                    }
                }
            }

        }
    }

    private class MyDoComments implements HabitDynamicAdapter.DoComments {

        @Override
        public void comment(DynamicEntry entry, DynamicEntry.UserEntry userEntry) {
            if (StringUtils.getLength(entry.getActivityId()) <= 0) {
                SystemUtils.toastShort(getContext(), getString(R.string.service_is_busy));
            } else {
                showCommentsEditText();
                if (userEntry != null) {
                    et_comments.setHint("回复" + userEntry.getNickname());
                } else {
                    et_comments.setHint("");
                }
                btn_comments_send.setOnClickListener(new CommentSendListener(entry, userEntry));
            }
        }

        @Override
        public void delete(final DynamicEntry entry, final DynamicEntry.Comments comments) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.message_title)
                    .setMessage(R.string.delete_sure)
                    .setPositiveButton(R.string.enter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            comments.setHide(true);
                            entry.setNumComments(entry.getNumComments() - 1);
                            dynamicAdapter.updateItem(entry);
                            deleteComment(entry, comments);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    private class CommentSendListener implements View.OnClickListener {
        private DynamicEntry entry;
        private DynamicEntry.UserEntry userEntry;

        CommentSendListener(DynamicEntry entry, DynamicEntry.UserEntry userEntry) {
            this.entry = entry;
            this.userEntry = userEntry;
        }

        @Override
        public void onClick(View v) {
            if (StringUtils.getLength(entry.getActivityId()) <= 0) {
                SystemUtils.toastShort(getContext(), getString(R.string.service_is_busy));
            } else {
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dynamicModel.cancelCall("addComment");
                    }
                }, true);
                if (dynamicModel == null) {
                    dynamicModel = new DynamicModel(getActivity());
                }
                dynamicModel.putCallback(DynamicModel.AddCommentListCallBack.class, new MyAddCommentListCallBack(entry));
                dynamicModel.addComment(entry.getActivityId(), userEntry, et_comments.getText().toString());
            }
        }
    }

    /**
     * Keeps the clicked "show comments" view, whose tag is the post's activity id. On success that
     * view is hidden and the full comment list goes to the adapter for that post.
     */
    private class MyGetCommentListCallBack implements DynamicModel.GetCommentListCallBack {
        private View view;

        MyGetCommentListCallBack(View view) {
            this.view = view;
        }

        @Override
        public void success(List<DynamicEntry.Comments> comments) {
            loaded();
            view.setVisibility(View.GONE);
            dynamicAdapter.updateDynamicCommentsAdapter((String) view.getTag(), comments);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyAddCommentListCallBack implements DynamicModel.AddCommentListCallBack {
        private DynamicEntry entry;

        MyAddCommentListCallBack(DynamicEntry entry) {
            this.entry = entry;
        }

        /**
         * Only success closes the keyboard and bar and inserts the comment. On failure the bar
         * stays open with its text, so the user can send again.
         */
        @Override
        public void success(DynamicEntry.Comments comments) {
            loaded();
            hideKeyboard();
            hideCommentsEditText();
            dynamicAdapter.insertComment(entry, comments);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyDoLike implements HabitDynamicAdapter.DoLike {
        @Override
        public void like(DynamicEntry entry) {
            if (StringUtils.getLength(entry.getActivityId()) <= 0) {
                SystemUtils.toastShort(getContext(), getString(R.string.service_is_busy));
            } else {
                loading(false);
                if (dynamicModel == null) {
                    dynamicModel = new DynamicModel(getActivity());
                }
                Context context=getActivity();
                UserModel userModel =new UserModel(context);
                String myId=userModel.getUserId();
                // 已点赞则取消点赞
                String isMyLike="1";
                for(DynamicEntry.UserEntry userEntry:entry.getLikeList()){
                    if(myId.equals(userEntry.getId())){
                        isMyLike="0";
                    }
                }
                dynamicModel.putCallback(DynamicModel.ApprovalCallBack.class, new MyApprovalCallBack(entry,isMyLike));
                dynamicModel.approval(entry.getActivityId(), isMyLike);

            }
        }
    }

    private class MyApprovalCallBack implements DynamicModel.ApprovalCallBack {
        private DynamicEntry dynamicEntry;
        private String isMyLike;

        MyApprovalCallBack(DynamicEntry entry, String isMyLike) {
            this.dynamicEntry = entry;
            this.isMyLike=isMyLike;
        }

        /**
         * The list changes only after the server confirms. The current user is wrapped as a
         * UserEntry and, with the flag, lets the adapter add or remove them in that post's likes.
         */
        @Override
        public void success(){
            loaded();
            UserModel userModel=new UserModel(getActivity());
            DynamicEntry.UserEntry userEntry=dynamicEntry.newUserEntry(userModel.queryMe());
            dynamicAdapter.updateDynamicLikesAdapter(dynamicEntry.getActivityId(), userEntry,isMyLike);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class MyActivities implements HabitModel.ActivitiesCallBack {
        @Override
        public void success(List<DynamicEntry> dynamicEntries) {
            setHasMore(0, dynamicEntries.size() >= 5);
            if (StringUtils.getLength(activityId) <= 0) {
                dynamiclist.clear();
            }
            dynamiclist.addAll(dynamicEntries);
            adapterDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(), message);
        }
    }

    /**
     * 热点动态
     */
    private class MyHotCallBack implements HabitModel.HotCallBack {
        @Override
        public void success(List<DynamicEntry> dynamicEntries) {
            setHasMore(1, dynamicEntries.size() >= 5);
            if (page == 1) {
                hotlist.clear();
            }
            hotlist.addAll(dynamicEntries);
            adapterDataSetChanged();
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class ShowCommentsList implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            loading(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dynamicModel.cancelCall("getCommentList");
                }
            }, true);
            String id = (String) v.getTag();
            if (dynamicModel == null) {
                dynamicModel = new DynamicModel(getActivity());
            }
            dynamicModel.putCallback(DynamicModel.GetCommentListCallBack.class, new MyGetCommentListCallBack(v));
            dynamicModel.getCommentList(id);
        }
    }

    private class MyOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabNum = tab.getPosition();
            rv_container.scrollVerticallyToPosition(0);
            setHasMore(tabNum, hasMore[tabNum]);
            switch (tabNum) {
                case 0:
                    showData(R.drawable.ic_empty_dynamic, dynamiclist);
                    break;
                case 1:
                    showData(R.drawable.ic_empty_hot, hotlist);
                    break;
                default:
                    SystemUtils.toastShort(getContext(), "未知标签");
            }
            dynamicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity it was registered on in onActivityCreated.
        getActivity().unregisterReceiver(sendDynamic);
        super.onDestroy();
    }

    /**
     * Sends the delete after the optimistic change in delete has already been applied.
     */
    private void deleteComment(DynamicEntry entry, DynamicEntry.Comments comments) {
        if (dynamicModel == null) {
            dynamicModel = new DynamicModel(getContext());
        }
        dynamicModel.putCallback(DynamicModel.DeleteCommentListCallBack.class, new MyDeleteCommentsCallBack(entry, comments));
        dynamicModel.deleteComment(entry.getActivityId(), comments);
    }

    private class MyDeleteCommentsCallBack implements DynamicModel.DeleteCommentListCallBack {
        DynamicEntry entry;
        DynamicEntry.Comments comments;

        public MyDeleteCommentsCallBack(DynamicEntry entry, DynamicEntry.Comments comments) {
            this.entry = entry;
            this.comments = comments;
        }

        /**
         * Nothing to do: the comment was already hidden and counted down before the request.
         */
        @Override
        public void success() {

        }

        /**
         * Reverses the three optimistic steps: the comment is shown again, the count is restored
         * and the item redrawn.
         */
        @Override
        public void onFailure(String message) {
            comments.setHide(false);
            entry.setNumComments(entry.getNumComments() + 1);
            dynamicAdapter.updateItem(entry);
            SystemUtils.toastShort(getContext(), message);
        }
    }

    @Override
    public void onClick(View v) {
        // The back bar pops the back stack. It is clickable only while the comment bar is hidden.
        switch (v.getId()) {
            case R.id.ll_top_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Passes the adapter the list object itself, so later changes to it show after a notify. An
     * empty list shows the given tab's empty image instead.
     */
    private void showData(int emptyImage, List<DynamicEntry> list) {
        dynamicAdapter.setList(list);
        if (list.size() == 0) {
            iv_empty_view.setVisibility(View.VISIBLE);
            iv_empty_view.setImageResource(emptyImage);
        } else {
            iv_empty_view.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps whether the tab has another page; load-more follows the tab on show.
     */
    private void setHasMore(int tab, boolean more) {
        // The flag is stored for any tab, but the recycler follows only the visible tab's flag.
        // For example, a short hot response while tab 0 is showing sets hasMore[1] false, yet
        // load-more stays on if hasMore[0] is true.
        hasMore[tab] = more;
        if (hasMore[tabNum]) {
            rv_container.reenableLoadmore();
        } else {
            rv_container.disableLoadmore();
        }
    }

    /**
     * Rebinds only the visible tab's list. An update to the other list, such as SendDynamic while
     * the hot tab is showing, appears after the tab switch; an unknown tab only notifies the
     * adapter.
     */
    private void adapterDataSetChanged() {
        switch (tabNum) {
            case 0:
                showData(R.drawable.ic_empty_dynamic, dynamiclist);
                break;
            case 1:
                showData(R.drawable.ic_empty_hot, hotlist);
                break;
            default:
                break;
        }
        dynamicAdapter.notifyDataSetChanged();
    }

    // 热点数据
    private List<DynamicEntry> hotlist = new ArrayList<>();
}
