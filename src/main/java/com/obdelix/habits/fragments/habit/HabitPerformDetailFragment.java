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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.BigProgressWheelView;
import com.obdelix.habits.view.widgets.dialog.ShareDialog;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;

/**
 * Shows a habit's streak, weekly progress wheel, growth level and sharing, and redraws them when a
 * score update broadcast arrives.
 */
public class HabitPerformDetailFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = HabitPerformDetailFragment.class.getName();

    /**
     * The bundle keys "info", "entry" and "groupId" must match the ones read back in initBundle.
     */
    public static HabitPerformDetailFragment newInstance(HabitInfoEntry entry, HabitEntry habitEntry, String groupId){
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", entry);
        bundle.putSerializable("entry", habitEntry);
        bundle.putString("groupId", groupId);
        HabitPerformDetailFragment fragment = new HabitPerformDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private HabitInfoEntry entry;
    private HabitEntry habitEntry;
    private String groupId;

    private View root;
    private FrameLayout fl_growth;
    private TextView tv_score_gap, tv_score_gap_top;
    private TextView tv_phase, tv_execute_days;

    private ImageView iv_level_mark;
    private TextView tv_level, tv_level_name;
    private BigProgressWheelView pb_week;
    private ImageView iv_share;
    private LinearLayout ll_more_page;
    private ShareDialog dialog;
    private DevelopUpdateBroadcastReceiver updateBroadcastReceiver;
    private LinearLayout ll_score_message;
    private MyOnDialogShareListener onDialogShareListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again if the view is recreated, so the bound
        // widgets stay valid.
        if(null == root){
            root = inflater.inflate(R.layout.fragment_habit_perform_detail, container, false);
        }
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // habitEntry is still null only on the first call, so setup and receiver registration run
        // once per fragment instance, even when the view is recreated.
        if(null == habitEntry) {
            initBundle();
            initView();
            initVal();
            initScore();
            initPhase();
            initBroadcastReceiver();
        }
    }

    private void initBundle(){
        Bundle bundle = getArguments();
        entry = (HabitInfoEntry) bundle.getSerializable("info");
        habitEntry = (HabitEntry) bundle.getSerializable("entry");
        groupId = bundle.getString("groupId");
    }

    private void initView(){
        tv_execute_days = (TextView) root.findViewById(R.id.tv_execute_days);
        pb_week = (BigProgressWheelView) root.findViewById(R.id.pb_week);
        iv_share = (ImageView) root.findViewById(R.id.iv_share);
        ll_more_page = (LinearLayout) root.findViewById(R.id.ll_more_page);
        tv_score_gap = (TextView) root.findViewById(R.id.tv_score_gap);
        tv_score_gap_top = (TextView) root.findViewById(R.id.tv_score_gap_top);
        ll_score_message = (LinearLayout) root.findViewById(R.id.ll_score_message);
        fl_growth = (FrameLayout) root.findViewById(R.id.fl_growth);
        tv_phase = (TextView) root.findViewById(R.id.tv_phase);
        iv_level_mark = (ImageView) root.findViewById(R.id.iv_level_mark);
        tv_level = (TextView) root.findViewById(R.id.tv_level);
        tv_level_name = (TextView) root.findViewById(R.id.tv_level_name);
        // Square wheel 4/5 of the screen width; the division happens first, so a width of 1080
        // gives 216 * 4 = 864.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext()) / 5 * 4, ScreenUtils.getScreenWidth(getContext()) / 5 * 4);
        pb_week.setLayoutParams(params);
        fl_growth.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ll_more_page.setOnClickListener(this);
    }

    private void initVal(){
        tv_execute_days.setText(String.valueOf(habitEntry.getContinues()));
        // Position within the current 7-day week, e.g. a streak of 9 gives day 2 and starts the
        // wheel at 1.
        int day = habitEntry.getContinues() % 7;
        pb_week.start(day - 1);
        GrowthSystem growthSystem = GrowthSystem.newInstance();
        // The score must parse as an integer here. Level 7 shows the top-level message and hides
        // the gap header.
        if(growthSystem.getGrowth(Integer.valueOf(entry.getScore())).getLevel().equals(7)){
            tv_score_gap.setText("您已经无人能敌！");
            tv_score_gap_top.setVisibility(View.GONE);
        } else {
            String scoreGap = getString(R.string.next_growth_level_score_gap);
            int nextScore = growthSystem.getNextLevelscore(Integer.valueOf(entry.getScore()));
            // The string resource uses a bare '%' as its placeholder, not a format specifier.
            tv_score_gap.setText(scoreGap.replace("%", String.valueOf(nextScore)));
            tv_score_gap_top.setVisibility(View.VISIBLE);
        }
    }

    private void initScore(){
        GrowthSystem growthSystem = GrowthSystem.newInstance();
        // A score that fails to parse falls back to 0, which shows the level for score 0.
        int score = 0;
        try {
            score = Integer.valueOf(entry.getScore());
        }catch (Exception e){

        }
        GrowthSystem.Growth growth = growthSystem.getGrowth(score);
        iv_level_mark.setImageResource(growthSystem.getLevelImageSmall(growth.getLevel()));
        tv_level.setText(String.valueOf(growth.getLevel()));
        tv_level_name.setText(growth.getName());
    }

    /**
     * '#' is the 7-day phase number and '*' is the day within it. Streaks of 0, 14 and 16 give
     * phase 1 day 0, phase 2 day 7 and phase 3 day 2.
     */
    private void initPhase(){
        final int stepTime = 7;
        int continues = habitEntry.getContinues();
        String phase = getString(R.string.phase);
        if(continues == 0){
            tv_phase.setText(phase.replace("#", String.valueOf(1)).replace("*", String.valueOf(0)));
        } else if(continues % stepTime == 0){
            tv_phase.setText(phase.replace("#", String.valueOf(continues / stepTime)).replace("*", String.valueOf(stepTime)));
        } else {
            tv_phase.setText(phase.replace("#", String.valueOf(continues / stepTime + 1)).replace("*", String.valueOf(continues % stepTime)));
        }
    }

    private void initBroadcastReceiver(){
        if(null == updateBroadcastReceiver){
            updateBroadcastReceiver = new DevelopUpdateBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdelix.habits.score.update");
        // Registered on the host activity; onDestroy must unregister it with the same activity.
        getActivity().registerReceiver(updateBroadcastReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_growth:
                Bundle b = new Bundle();
                b.putString("score", entry.getScore());
                b.putString("habitname", habitEntry.getName());
                toActivity(HabitGrowDetailActivity.class, b, false);
                break;

            case R.id.iv_share:
                shareDialog();
                break;

            case R.id.ll_more_page:
                ((MyHabitDetailsActivity)getActivity()).showDyanmicFragment();
                break;
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(updateBroadcastReceiver);
        super.onDestroy();
    }

    private void shareDialog(){
        // Reuses one dialog per fragment, cancelling it first if it is already showing.
        if(null != dialog){
            if(dialog.isShowing()){
                dialog.cancel();
            }
        } else {
            dialog = new ShareDialog(getContext());
        }
        if(null == onDialogShareListener){
            onDialogShareListener = new MyOnDialogShareListener();
        }
        dialog.setOnDialogShareListener(onDialogShareListener);
        dialog.show(1);
    }


    /**
     * 开始分享
     *
     * @param media    分享平台
     * @param title    分享标题
     * @param valText  分享文字
     */
    private void share(final SHARE_MEDIA media, final String title, final String valText) {
        // 关闭软键盘
        hideKeyboard();
        // 获取分享链接
        getInvitationId(media, title, valText);
    }
    /**
     * 获取分享的邀请码
     */
    private void getInvitationId(final SHARE_MEDIA media, final String title, final String valText) {
        final UserModel userModel = new UserModel(getContext());
        // Cancelling the loading dialog also cancels the pending invitation call.
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                userModel.cancelCall("");
            }
        }, true);
        // The callback is registered before the request starts, so the result is not missed.
        userModel.putCallback(UserModel.CreateInvitationCallBack.class, new MyCreateInvitationCallBack(media, title, valText));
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
            // loaded() is called only in ShareAsyncTask.onPostExecute, after the share image is
            // ready.
            loading(false);
            // 生成卡片地址
            String path = Constant.HABIT_HOST.replace("**", invitationId);
            ShareAsyncTask shareAsyncTask = new ShareAsyncTask(media, title, valText, path);
            shareAsyncTask.execute();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(getContext(), message);
        }
    }

    private class ShareAsyncTask extends AsyncTask<Object, Integer, Bitmap>{

        private SHARE_MEDIA media;
        private String title;
        private String valText;
        private String path;

        ShareAsyncTask(SHARE_MEDIA media, String title, String valText, String path){
            this.media = media;
            this.title = title;
            this.valText = valText;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            if(null != habitEntry.getPhotoLib() && habitEntry.getPhotoLib().size() > 0){
                try {

                    // Picasso's get() blocks, so this must stay in doInBackground. Only the first
                    // photo in the library is used.
                    bitmap = Picasso.with(getContext()).load(ImageUtils.getSmallImageURL(getContext(), habitEntry.getPhotoLib().get(0).getImage())).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With no photos or a failed load, the launcher icon becomes the share image, so
            // shareHabit always gets a bitmap.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            loaded();
            ShareUtils.shareHabit(getActivity(), media, bitmap, title, valText, path);
            super.onPostExecute(bitmap);
        }
    }

    private class MyOnDialogShareListener implements ShareDialog.OnDialogShareListener{

        @Override
        public void onShare(ShareDialog.MEDIA media) {
            switch (media) {
                // LOC opens the in-app post screen with the habit id and group instead of sharing
                // to an outside platform.
                case LOC:
                    Bundle bundle = new Bundle();
                    bundle.putString("id", habitEntry.getId());
                    bundle.putString("groupId", groupId);
                    toActivity(HabitDynamicSendActivity.class, bundle, false);
                    break;
                case QQ:
                    share(SHARE_MEDIA.QQ, "愉快的养成习惯也是没谁了《全民习惯》", "今天也棒棒哒~ 完成了【"+ habitEntry.getName() + "】");
                    break;
                case QZONE:
                    share(SHARE_MEDIA.QZONE, "不提供动力的app不是好app《全民习惯》", "今天也棒棒哒~ 完成了【"+ habitEntry.getName() + "】");
                    break;
                case SINA:
                    // SINA is shared with an empty title.
                    share(SHARE_MEDIA.SINA, "", "今天也棒棒哒~ 完成了【"+ habitEntry.getName() + "】");
                    break;
                case WEIXIN:
                    share(SHARE_MEDIA.WEIXIN, "愉快的养成习惯也是没谁了《全民习惯》", "今天也棒棒哒~ 完成了【"+ habitEntry.getName() + "】");
                    break;
                case WXCIRCLE:
                    // Moments uses the completion text as both title and body.
                    share(SHARE_MEDIA.WEIXIN_CIRCLE, "今天也棒棒哒~ 完成了【"+ habitEntry.getName() + "】", "今天也棒棒哒~ 完成了【"+ habitEntry.getName() + "】");
                    break;
                default:
                    break;
            }
        }
    }

    private class DevelopUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新习惯成长
            HabitModel model = new HabitModel(getContext());
            // Reloads the habit by id so the streak reflects the update, while the score comes
            // from the "val" extra, which defaults to 0.
            habitEntry = model.getHabit(habitEntry.getId());
            int scroe = intent.getIntExtra("val", 0);
            entry.setScore(String.valueOf(scroe));
            // Only the values are redrawn; the widgets bound in initView are reused.
            initVal();
            initScore();
            initPhase();
        }
    }
}
