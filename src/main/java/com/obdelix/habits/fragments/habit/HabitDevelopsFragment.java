/*
 * Shows one habit's daily tasks as a swipeable card stack, with buttons to mark the top card done
 * or not done, the habit's growth level, and sharing. onActivityCreated runs the setup steps once
 * in a fixed order: read the arguments, bind the views and adapter, load the cards from
 * DevelopHelper, draw the level, then register a score receiver. The buttons call achieve, whose
 * HabitModel callback updates the card and either tells the parent detail fragment that everything
 * is done or swipes to the next card. Sharing goes from the dialog to a UserModel invitation id,
 * then to a background bitmap load, then to ShareUtils.
 */
package com.obdelix.habits.fragments.habit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.HabitDynamicSendActivity;
import com.obdelix.habits.activity.HabitGrowDetailActivity;
import com.obdelix.habits.activity.MyHabitDetailsActivity;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.common.GrowthSystem;
import com.obdelix.habits.fragments.BaseFragment;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.models.helper.DevelopHelper;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.DateUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.DevelopCardAdapter;
import com.obdelix.habits.view.widgets.dialog.ShareDialog;
import com.obdelix.habits.view.widgets.flingswipe.SwipeFlingAdapterView;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;

/**
 * 习惯的日常
 *
 */
public class HabitDevelopsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HabitDevelopsFragment.class.getName();

    /**
     * Root view, inflated once and kept, so the widgets and adapter bound in initView stay valid
     * when onCreateView runs again.
     */
    private View view;

    private SwipeFlingAdapterView sv_develops;

    /**
     * Holds the task cards; index 0 is the top card, which both buttons and initButton act on.
     */
    private DevelopCardAdapter developCardAdapter;

    /**
     * Replaced with a fresh copy from HabitModel after a successful achieve and after each score
     * broadcast.
     */
    private HabitEntry habitEntry;

    /**
     * Created lazily by achieve or by the score receiver, whichever runs first, and then shared by
     * both.
     */
    private HabitModel habitModel;

    private ImageButton ib_do;
    private ImageButton ib_notdo;

    private LinearLayout ll_more_page;
    private LinearLayout ll_btn;

    //分享
    private ImageView iv_share;

    /**
     * Built and initialised only once, in initDevelops; it supplies the sorted card list and the
     * changed flag read in onResume.
     */
    private DevelopHelper developHelper;

    private DevelopUpdateBroadcastReceiver updateBroadcastReceiver;

    private FrameLayout fl_growth;//修行
    private ImageView iv_level_mark;//修行等级图标
    private TextView tv_level;
    private TextView tv_level_name;

    private ShareDialog dialog;

    private MyOnDialogShareListener onDialogShareListener;

    private String groupId;//小组ID
    /**
     * Besides holding the habit info and its score string, this field being non-null marks that
     * setup has already run.
     */
    private HabitInfoEntry entry;

    /**
     * Once true, the achieve callback no longer calls showPerformDetail, so the parent is told
     * only once from that path.
     */
    private boolean isOver;

    /**
     * The keys "info", "entry" and "groupId" must match the ones initBundle reads back.
     */
    public static HabitDevelopsFragment newInstance(HabitInfoEntry entry, HabitEntry habitEntry, String groupId) {
        Bundle args = new Bundle();
        args.putSerializable("info", entry);
        args.putSerializable("entry", habitEntry);
        args.putString("groupId", groupId);
        HabitDevelopsFragment fragment = new HabitDevelopsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_habit_develops, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only while entry is still null, so a second onActivityCreated neither rebinds
        // the cached views nor registers the receiver twice.
        if(entry==null){
            initBundle();
            initView();
            initDevelops();
            initScore();
            initBroadcastReceiver();
        }
    }


    private void initBundle() {
        Bundle bundle = getArguments();
        // getArguments is used without a null check; only newInstance sets the arguments.
        entry = (HabitInfoEntry) bundle.getSerializable("info");
        habitEntry = (HabitEntry) bundle.getSerializable("entry");
        groupId = bundle.getString("groupId");
        isOver = false;
    }


    private void initView() {
        sv_develops = (SwipeFlingAdapterView) view.findViewById(R.id.sv_develops);
        ib_do = (ImageButton) view.findViewById(R.id.ib_do);
        ib_notdo = (ImageButton) view.findViewById(R.id.ib_notdo);
        ll_more_page = (LinearLayout) view.findViewById(R.id.ll_more_page);
        ll_btn=(LinearLayout) view.findViewById(R.id.ll_btn);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        fl_growth = (FrameLayout) view.findViewById(R.id.fl_growth);
        iv_level_mark = (ImageView) view.findViewById(R.id.iv_level_mark);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        tv_level_name = (TextView) view.findViewById(R.id.tv_level_name);
        fl_growth.setOnClickListener(this);

        ib_do.setOnClickListener(this);
        ib_notdo.setOnClickListener(this);

        ll_more_page.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        sv_develops.setFlingListener(new MyonFlingListener());
        sv_develops.setOnItemClickListener(new MyOnItemClickListener());
        // The adapter is created here, so initView must run before initDevelops, which fills it.
        developCardAdapter = new DevelopCardAdapter(getContext());

        sv_develops.setAdapter(developCardAdapter);
    }

    private void initDevelops() {
        if (developHelper == null) {
            developHelper = DevelopHelper.newInstance();
            developHelper.init(habitEntry.getId());
        }

        developCardAdapter.setList(developHelper.getSortValidDevelopList());
        // If every task is already done, the fragment is marked over right away, and the parent
        // detail fragment is told through its static reference.
        if(developHelper.isAllDo()){
            isOver = true;
            HabitDetailFragment.mhHabitDetailFragment.showPerformDetail();
        }

        // With a single card, swiping is turned off so that card stays on top.
        if (developCardAdapter.getCount() == 1) {
            sv_develops.setIsNeedSwipe(false);
        } else {
            sv_develops.setIsNeedSwipe(true);
        }
        // Sets the button icons from the first card, so the sorted list must not be empty here.
        initButton(developHelper.getSortValidDevelopList().get(0));
        developCardAdapter.notifyDataSetChanged();

        // Posted so the code runs after layout, when the stack and its top card have real heights.
        sv_develops.post(new Runnable() {
            @Override
            public void run() {
                View view = sv_develops.getSelectedView();
                if (view != null) {
                    // The margin starts as the stack's height minus the top card's height.
                    int height = sv_develops.getHeight() - view.getHeight();//减去高度

                    // Example: a stack 1000px high with a 600px card and two or more children
                    // gives 400 − 250 = 150, minus 8% of 48dp in pixels. With fewer children, the
                    // 8% is taken of 24dp per child.
                    if(sv_develops.getChildCount()>=2){
                        height = height - 140 - 110;
                        height=(int)(height-DipPxTransformUtil.dip2px(getContext(),48)*0.08);//减去最下边的部分：48提示文字
                    }else{
                        height = height - 140 - 110;
                        int unit=24;
                        height=(int)(height-DipPxTransformUtil.dip2px(getContext(),sv_develops.getChildCount()*unit)*0.08);//减去最下边的部分：48提示文字
                    }

                    // Clamped to at least 48dp, so the button row never gets a smaller bottom
                    // margin.
                    if(height<DipPxTransformUtil.dip2px(getContext(),48)){
                        height=DipPxTransformUtil.dip2px(getContext(),48);
                    }

                    // The cast needs ll_btn's parent to be a RelativeLayout; the computed height
                    // becomes its bottom margin.
                    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)ll_btn.getLayoutParams();
                    params.setMargins(0,0,0,height);
                    ll_btn.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 加载习惯每日
     */
    private void updateDevewlops() {
        // The list is reloaded only when the helper reports a change, so returning to the screen
        // does not reset the card order for nothing.
        if (developHelper.isHabitDevelopsFragmentChanger()) {
            developCardAdapter.setList(developHelper.getSortValidDevelopList());
            developCardAdapter.notifyDataSetChanged();
            if (developCardAdapter.getCount() == 1) {
                sv_develops.setIsNeedSwipe(false);
            } else {
                sv_develops.setIsNeedSwipe(true);
            }
        }
    }


    private void initScore(){
        GrowthSystem growthSystem=GrowthSystem.newInstance();
        // A null or non-numeric score string makes the parse throw; the score then stays 0, the
        // lowest growth level.
        int score=0;
        try{
            score=Integer.valueOf(entry.getScore());
        }catch (Exception ex){
        }
        GrowthSystem.Growth growth=growthSystem.getGrowth(score);

        iv_level_mark.setImageResource(growthSystem.getLevelImageSmall(growth.getLevel()));
        tv_level.setText(String.valueOf(growth.getLevel()));
        tv_level_name.setText(growth.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up task changes made elsewhere while this fragment was in the background.
        updateDevewlops();
    }


    //监听积分变化广播
    private void initBroadcastReceiver() {
        if (updateBroadcastReceiver == null) {
            updateBroadcastReceiver = new DevelopUpdateBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action string reach the receiver; it is checked again in
        // onReceive.
        filter.addAction("com.obdelix.habits.score.update");
        getActivity().registerReceiver(updateBroadcastReceiver,
                filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_do:
                // The button always applies to the top card.
                DevelopEntry entry = developCardAdapter.getItem(0);
                String stepType;
                // The step type comes from getOverCount: a count of 1 gives "1", anything above 1
                // gives "0", and 0 or less gives "2". For example, a count of 3 sends "0".
                if (developCardAdapter.getOverCount() == 1) {
                    stepType = "1";
                } else if (developCardAdapter.getOverCount() > 1) {
                    stepType = "0";
                } else {
                    stepType = "2";
                }
                achieve("1", stepType, entry.getId());
                // The icons switch right away, before the request returns.
                ib_notdo.setImageResource(R.drawable.ic_habit_notdo);
                ib_do.setImageResource(R.drawable.ic_habit_doed);
                break;
            case R.id.ib_notdo:
                DevelopEntry entry1 = developCardAdapter.getItem(0);
                String stepType1;
                if (developCardAdapter.getOverCount() == 1) {
                    stepType1 = "1";
                } else if (developCardAdapter.getOverCount() > 1) {
                    stepType1 = "0";
                } else {
                    stepType1 = "2";
                }
                achieve("0", stepType1, entry1.getId());
                ib_notdo.setImageResource(R.drawable.ic_habit_notdoed);
                ib_do.setImageResource(R.drawable.ic_habit_do);
                break;
            // This cast needs the host activity to be a MyHabitDetailsActivity.
            case R.id.ll_more_page:
                ((MyHabitDetailsActivity)getActivity()).showDyanmicFragment();
                break;
            case R.id.iv_share:
                shareDialog();
                break;
            case R.id.fl_growth:
                Bundle b=new  Bundle();
                // this.entry is required because the local DevelopEntry named entry, declared in
                // the ib_do case, is in scope for the whole switch block.
                b.putString("score",this.entry.getScore());
                b.putString("habitname",habitEntry.getName());
                toActivity(HabitGrowDetailActivity.class,b,false);
            default:
                break;
        }

    }

    /**
     * state is "1" for done and "0" for not done; the callback carries state and developId so that
     * success can mark the matching card.
     */
    private void achieve(String state, String stepType, String developId) {
        if (habitModel == null) {
            habitModel = new HabitModel(getActivity());
        }
        habitModel.putCallback(HabitModel.AchieveCallBack.class, new MyAchieveCallBack(state,developId));
        // The loading dialog can be cancelled, and cancelling aborts the pending "achieve" call.
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                habitModel.cancelCall("achieve");
            }
        }, true);
        // The request is sent only after the callback is registered and the loading dialog is
        // shown.
        habitModel.achieve(habitEntry.getId(), state, stepType, developId);
    }

    /**
     * 根据当前任务状态，判断按钮状态
     * @param developEntry
     */
    private void initButton(DevelopEntry developEntry) {
        //完成
        if (Integer.valueOf(1).equals(developEntry.getResultState()) && DateUtils.sameDay(developEntry.getLastExecuteTimeLong())) {
            // The card counts as done only when its result state is 1 and it was last executed
            // today. State 0 today shows not done, and any other case, such as yesterday's result
            // or a null state, shows both icons neutral. Comparing through
            // Integer.valueOf(...).equals avoids unboxing a null state.
            ib_notdo.setImageResource(R.drawable.ic_habit_notdo);
            ib_do.setImageResource(R.drawable.ic_habit_doed);
        } else if (Integer.valueOf(0).equals(developEntry.getResultState()) && DateUtils.sameDay(developEntry.getLastExecuteTimeLong())) {
            //未完成
            ib_notdo.setImageResource(R.drawable.ic_habit_notdoed);
            ib_do.setImageResource(R.drawable.ic_habit_do);
        } else {
            ib_notdo.setImageResource(R.drawable.ic_habit_notdo);
            ib_do.setImageResource(R.drawable.ic_habit_do);
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in initBroadcastReceiver, which only happens during the
        // one-time setup.
        getActivity().unregisterReceiver(updateBroadcastReceiver);
        super.onDestroy();
    }

    private class MyonFlingListener implements SwipeFlingAdapterView.onFlingListener {

        @Override
        public void removeFirstObjectInAdapter() {
            // The swiped card is moved to the end instead of dropped, so swiping cycles through
            // the tasks. With cards A, B, C, swiping A leaves B, C, A.
            DevelopEntry first = developCardAdapter.getItem(0);
            developCardAdapter.remove(0);
            developCardAdapter.addItem(first);
            // The buttons are refreshed for whichever card is now on top.
            if (developCardAdapter.getCount() != 0) {
                DevelopEntry developEntry = developCardAdapter.getItem(0);
                initButton(developEntry);
            }
        }

        @Override
        public void onLeftCardExit(Object dataObject) {

        }

        @Override
        public void onRightCardExit(Object dataObject) {

        }

        @Override
        public void onCardExit(Object dataObject) {

        }

        @Override
        public void onAdapterAboutToEmpty(int itemsInAdapter) {

        }

        @Override
        public void onScroll(float progress, float scrollXProgress) {

        }
    }

    private class MyOnItemClickListener implements SwipeFlingAdapterView.OnItemClickListener {

        @Override
        public void onItemClicked(MotionEvent event, View v, Object dataObject) {

        }
    }


    /**
     * 监听积分变化
     */
    private class DevelopUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new score comes from the int extra "val", or 0 when it is absent. It is stored
            // as a string in entry, habitEntry is reloaded, and the level views are redrawn.
            if ("com.obdelix.habits.score.update".equals(intent
                    .getAction())) {
                int scroe=intent.getIntExtra("val",0);
                entry.setScore(String.valueOf(scroe));

                if (habitModel == null) {
                    habitModel = new HabitModel(getContext());
                }
                habitEntry = habitModel.getHabit(habitEntry.getId());
                initScore();
            }
        }
    }


    private class MyAchieveCallBack implements HabitModel.AchieveCallBack {

        String state;
        String developId;

        public MyAchieveCallBack(String state,String developId) {
            this.state = state;
            this.developId = developId;
        }

        @Override
        public void success(int score) {
            loaded();
            // Marks the card with this developId using the state that was sent.
            developCardAdapter.updateItem(developId, state);
            habitEntry = habitModel.getHabit(habitEntry.getId());
            // When all cards are over for the first time, the parent is told. Otherwise, with more
            // than one card, the top card is swiped away in code, which rotates it to the back
            // through removeFirstObjectInAdapter.
            if (developCardAdapter.isOver() && !isOver) {
                isOver = true;
                HabitDetailFragment.mhHabitDetailFragment.showPerformDetail();
            } else if(developCardAdapter.getCount() > 1) {
                sv_develops.getTopCardListener().selectTop();
            }
        }

        @Override
        public void onFailure(String message) {
            // Failure only hides the loading dialog and shows the message. The card and the button
            // icons set in onClick stay as they are.
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }


    private void shareDialog() {
        // A single dialog instance is reused; if it is already showing, it is cancelled before
        // being shown again.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        } else {
            dialog = new ShareDialog(getContext());
        }
        if (onDialogShareListener == null) {
            onDialogShareListener = new MyOnDialogShareListener();
        }
        dialog.setOnDialogShareListener(onDialogShareListener);
        dialog.show(1);
    }

    private class MyOnDialogShareListener implements ShareDialog.OnDialogShareListener {
        @Override
        public void onShare(ShareDialog.MEDIA media) {
            switch (media) {
                // LOC opens the post screen with the habit id and group id. Every other media goes
                // through share, with its own title and a text that names the habit.
                case LOC:
                    //跳转发动态界面
                    Bundle bundle = new Bundle();
                    bundle.putString("id", habitEntry.getId());
                    bundle.putString("groupId", groupId);
                    toActivity(HabitDynamicSendActivity.class, bundle, false);
                    break;
                case WEIXIN:
                    share(SHARE_MEDIA.WEIXIN, "愉快的养成习惯也是没谁了《全民习惯》", "今天也棒棒哒~ 完成了【" + habitEntry.getName() + "】");
                    break;
                case WXCIRCLE:
                    share(SHARE_MEDIA.WEIXIN_CIRCLE, "今天也棒棒哒~ 完成了【" + habitEntry.getName() + "】", "今天也棒棒哒~ 完成了【" + habitEntry.getName() + "】");
                    break;
                case QZONE:
                    share(SHARE_MEDIA.QZONE, "不提供动力的app不是好app《全民习惯》", "今天也棒棒哒~ 完成了【" + habitEntry.getName() + "】");
                    break;
                case QQ:
                    share(SHARE_MEDIA.QQ, "愉快的养成习惯也是没谁了《全民习惯》", "今天也棒棒哒~ 完成了【" + habitEntry.getName() + "】");
                    break;
                case SINA:
                    share(SHARE_MEDIA.SINA, "", "今天也棒棒哒~ 完成了【" + habitEntry.getName() + "】");
                    break;
            }
        }
    }


    /**
     * 获取邀请id
     *
     * @param media
     */
    private void share(SHARE_MEDIA media, String title, String valText) {
        // Hides the keyboard, then fetches an invitation id before the actual share.
        hideKeyboard();
        getInvitationId(media, title, valText);
    }


    private void getInvitationId(SHARE_MEDIA media, String title, String valText) {
        // A new UserModel is made for each share; cancelling the loading dialog calls cancelCall
        // with an empty name.
        final UserModel userModel = new UserModel(getContext());
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userModel.cancelCall("");
            }
        }, true);

        userModel.putCallback(UserModel.CreateInvitationCallBack.class, new MyCreateInvitationCallBack(media,title,valText));
        // Requests an invitation for this habit, passing null as the first argument and "0" as the
        // third.
        userModel.createInvitation(null, habitEntry.getId(), "0");
    }


    private class MyCreateInvitationCallBack implements UserModel.CreateInvitationCallBack {

        SHARE_MEDIA media;
        String title;
        String valText;

        public MyCreateInvitationCallBack(SHARE_MEDIA media, String title, String valText) {
            this.media = media;
            this.title = title;
            this.valText = valText;
        }

        @Override
        public void onSuccess(String invitationId) {
            loading(false);
            // The share link is made by putting the invitation id in place of the "**" placeholder
            // in HABIT_HOST.
            String path = Constant.HABIT_HOST.replace("**", invitationId);
            ShareAsyncTask shareAsyncTask=new ShareAsyncTask(media,title,valText,path);
            shareAsyncTask.execute();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }


    /**
     * Loads the share image off the main thread, since Picasso's get() blocks until the image
     * arrives.
     */
    private class ShareAsyncTask extends AsyncTask<Object, Integer, Bitmap> {

        private SHARE_MEDIA media;
        private String title;
        private String valText;
        private String path;

        ShareAsyncTask(SHARE_MEDIA media, String title, String valText,String path) {
            this.media = media;
            this.title = title;
            this.valText = valText;
            this.path=path;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;

            // Only the first photo of the habit's photo library is used, loaded at its small size.
            // A load error is printed and leaves the bitmap null.
            if (habitEntry.getPhotoLib() != null && habitEntry.getPhotoLib().size() > 0) {
                try {
                    bitmap= Picasso.with(getContext()).load(ImageUtils.getSmallImageURL(getContext(),habitEntry.getPhotoLib().get(0).getImage())).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // If there is no photo, or it failed to load, the launcher icon is used instead, so
            // ShareUtils always gets a bitmap.
            if(bitmap==null){
                //如果取不到图，用默认的
                bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread: it hides the loading dialog, then hands the media, image,
            // texts and link to ShareUtils.
            loaded();
            ShareUtils.shareHabit(getActivity(),media,bitmap,title,valText,path);
            super.onPostExecute(bitmap);
        }
    }




}
