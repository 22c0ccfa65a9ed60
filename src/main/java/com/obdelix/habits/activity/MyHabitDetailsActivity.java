/*
 * Shows one habit's details: reads the habit, optional pre-loaded info and an optional group id
 * from the launching intent, then puts a detail fragment into the container, first fetching the
 * info through HabitModel when none was passed. The group id decides what the right action-bar
 * button does: a non-empty id opens a pop menu of setup, ranking, practitioners and invitation,
 * while an empty one goes straight to habit setup. The invitation item runs a background task that
 * stores the group and its avatar bitmap in fields. Only after that task ends is the full-screen
 * share dialog built, and its buttons read those fields to pass an invite to ShareUtils.
 */
package com.obdelix.habits.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.fragments.habit.HabitDetailFragment;
import com.obdelix.habits.fragments.habit.HabitDynamicsDetailFragment;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.PopMenuView;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;

public class MyHabitDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "entry" extra and used without a null check by the title, the fragments and
     * every navigation bundle, so the launcher must always supply it.
     */
    private HabitEntry habitEntry;
    /**
     * Null when the launcher passed no "info" extra; the success callback of getHbaitInfo fills
     * it, and showDyanmicFragment later passes the same object on.
     */
    private HabitInfoEntry habitInfoEntry;
    /**
     * A non-empty value switches the screen into group mode: more-icon, pop menu and group-scoped
     * ranking and invitation.
     */
    private String groupId;
    /**
     * Built on the first tap of the right button and reused for later taps.
     */
    private PopMenuView mPopMenu;
    private ImageView iv_right;
    /**
     * Written on the background thread by GroupImageAsyncTask and read on the main thread by the
     * share listener after onPostExecute; if the image load throws, it keeps its earlier value.
     */
    private Bitmap shareBitmap;
    private GroupEntry groupEntry;
    private Dialog shareDialog;

    private View ll_right;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_detail);
        initbundle();
        initActionBar();
        // A recreated screen gets its detail fragment back from the saved state.
        if (getSupportFragmentManager().findFragmentByTag(HabitDetailFragment.TAG) == null) {
            init();
        }
    }

    /**
     * Must run before initActionBar, which reads habitEntry for the title and groupId for the icon
     * choice.
     */
    private void initbundle(){
        Bundle bundle = getIntent().getExtras();
        habitEntry = (HabitEntry) bundle.getSerializable("entry");
        habitInfoEntry = (HabitInfoEntry)bundle.getSerializable("info");
        groupId = bundle.getString("groupId");
    }

    private void initActionBar(){
        findViewById(R.id.ll_left).setOnClickListener(this);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(habitEntry.getName());
        iv_right = (ImageView)findViewById(R.id.iv_right);
        // onClick repeats this same length test, so the icon shown always matches what a tap on
        // the right button does.
        if (StringUtils.getLength(groupId) > 0)
        iv_right.setImageResource(R.drawable.ic_menu_more);
        else
            iv_right.setImageResource(R.drawable.ic_set_up);
        ll_right = findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_right.setVisibility(View.VISIBLE);

        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }

    /**
     * Adds the fragment under HabitDetailFragment.TAG, the tag onCreate checks, so a recreated
     * activity never stacks a second copy. With no info available, the add waits for the network
     * result.
     */
    private void init(){
        if(habitInfoEntry != null){
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_container, HabitDetailFragment.newInstance(habitInfoEntry, habitEntry, groupId), HabitDetailFragment.TAG);
            fragmentTransaction.commit();
        }else {
            getHbaitInfo();
        }
    }

    /**
     * The callback is registered before info() is called so the reply has a receiver;
     * loading(false) here is paired with loaded() at the start of both callbacks, so success and
     * failure each end the loading state.
     */
    private void getHbaitInfo(){
        HabitModel habitModel = new HabitModel(this);
        habitModel.putCallback(HabitModel.InfoCallBack.class, new HabitModel.InfoCallBack() {
            @Override
            public void success(HabitInfoEntry entry) {
                loaded();
                habitInfoEntry = entry;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fl_container, HabitDetailFragment.newInstance(habitInfoEntry, habitEntry, groupId), HabitDetailFragment.TAG);
                fragmentTransaction.commit();
            }

            @Override
            public void onFailure(String message) {
                loaded();
                // On failure no fragment is added, so the container stays empty behind the action
                // bar.
                SystemUtils.toastShort(MyHabitDetailsActivity.this, message);
            }
        });
        loading(false);
        habitModel.info(habitEntry.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_left:
                onBackPressed();
                break;
            case R.id.ll_right:
                if (StringUtils.getLength(groupId) > 0){
                    if (mPopMenu == null){
                        initPopMenu();
                    }
                    // The menu drops down anchored to the right-hand icon.
                    mPopMenu.showAsDropDown(iv_right);
                }else {
                    Bundle bundle = new Bundle();
                    // Opens HabitSetupActivity in HABIT_UPDATE mode for this habit's id; the pop
                    // menu's setup item builds the same bundle.
                    bundle.putSerializable("type", HabitSetupActivity.Type.HABIT_UPDATE);
                    bundle.putString("id", habitEntry.getId());
                    toActivity(HabitSetupActivity.class, bundle, false);
                }
                break;
        }
    }

    /**
     * Each item starts its action and then cancels the menu. The ranking item sends the keys
     * "groupId" and "id", which RankingListActivity reads, while the practitioners item sends
     * "habitId" instead of "id".
     */
    private void initPopMenu(){
        mPopMenu = new PopMenuView(this);
        mPopMenu.addItemMenu(R.drawable.ic_menu_set_up, getString(R.string.menu_setup), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", HabitSetupActivity.Type.HABIT_UPDATE);
                bundle.putString("id", habitEntry.getId());
                toActivity(HabitSetupActivity.class, bundle, false);
                mPopMenu.cancel();
            }
        });
        mPopMenu.addItemMenu(R.drawable.ic_menu_ranking_list, getString(R.string.menu_ranking_list), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putString("id", habitEntry.getId());
                toActivity(RankingListActivity.class, bundle, false);
                mPopMenu.cancel();
            }
        });
        mPopMenu.addItemMenu(R.drawable.ic_menu_supervise, getString(R.string.menu_supervise), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putString("habitId", habitEntry.getId());
                toActivity(HabitPractitionersActivity.class, bundle, false);
                mPopMenu.cancel();
            }
        });
        mPopMenu.addItemMenu(R.drawable.ic_menu_invitation, getString(R.string.menu_invitation), new PopMenuView.ItemOnClickListener() {
            @Override
            public void onClick() {
                // An AsyncTask instance can run only once, so each tap on the invitation item
                // creates a fresh task.
                GroupImageAsyncTask groupImageAsyncTask = new GroupImageAsyncTask();
                groupImageAsyncTask.execute();
                mPopMenu.cancel();
            }
        });
    }

    // Loads the group and its avatar in the background, then opens the share dialog
    private class GroupImageAsyncTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread, which the blocking Picasso get() call needs; Picasso
            // rejects get() on the main thread.
            GroupModel groupModel = new GroupModel(getBaseContext());
            groupEntry = groupModel.queryByGroupIdFromLoc(groupId);
            try {
                shareBitmap = Picasso.with(getBaseContext()).load(ImageUtils.getSmallImageURL(
                        getBaseContext(), groupEntry.getAvatar())).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after doInBackground returns, so the dialog is only built
            // once groupEntry and shareBitmap are set.
            loaded();
            super.onPostExecute(o);
            shareDialog();
        }
    }

    /**
     * Hides the keyboard first, then hands the target, image, title, text and link to ShareUtils.
     */
    private void showAddMember(SHARE_MEDIA type, Bitmap bitmap, String title, String text, String url) {
        hideKeyboard();
        ShareUtils.shareAddMember(this, type, bitmap, title, text, url);
    }

    /**
     * Replaces the detail fragment with the dynamics fragment and adds the change to the back
     * stack, so Back restores the detail view using the second pair of animations (slide in from
     * top, slide out to bottom).
     */
    public void showDyanmicFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top,
                R.anim.slide_in_top, R.anim.slide_out_bottom);
        fragmentTransaction.addToBackStack(HabitDynamicsDetailFragment.TAG);
        fragmentTransaction.replace(R.id.fl_container, HabitDynamicsDetailFragment.newInstance(habitInfoEntry,
                habitEntry, groupId), HabitDynamicsDetailFragment.TAG);
        fragmentTransaction.commit();
    }

    private void shareDialog(){
        // show() comes before the window changes and setContentView, because an AlertDialog
        // installs its own content when first shown and would replace a layout set earlier.
        shareDialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        shareDialog.show();

        Window win = shareDialog.getWindow();
        // Zero decor padding, MATCH_PARENT width and height and a transparent background let
        // dialog_social_share fill the screen and draw its own backdrop.
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        win.setBackgroundDrawable(new ColorDrawable(SystemUtils.getColor(android.R.color.transparent, this)));
        shareDialog.setContentView(R.layout.dialog_social_share);

        // One listener serves all six buttons and picks the action by view id.
        ShareDialogClicklistener clicklistener = new ShareDialogClicklistener();
        shareDialog.findViewById(R.id.tv_qq).setOnClickListener(clicklistener);
        shareDialog.findViewById(R.id.tv_qzone).setOnClickListener(clicklistener);
        shareDialog.findViewById(R.id.tv_sina).setOnClickListener(clicklistener);
        shareDialog.findViewById(R.id.tv_weixin).setOnClickListener(clicklistener);
        shareDialog.findViewById(R.id.tv_wxcircle).setOnClickListener(clicklistener);
        shareDialog.findViewById(R.id.btn_cancel).setOnClickListener(clicklistener);
    }

    /**
     * Every share case sends the same shareBitmap and Constant.INVITATION_HOST link, varying only
     * the fixed title and text, with groupEntry's name appended after the text. It therefore
     * relies on GroupImageAsyncTask having set groupEntry. The WEIXIN_CIRCLE case passes an empty
     * title.
     */
    private class ShareDialogClicklistener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancel:
                    shareDialog.dismiss();
                    break;
                case R.id.tv_weixin: {
                    showAddMember(SHARE_MEDIA.WEIXIN, shareBitmap,
                            "\u6109\u5feb\u7684\u517b\u6210\u4e60\u60ef\u4e5f\u662f\u6ca1\u8c01\u4e86\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u4e00\u5927\u6ce2\u5c0f\u4f19\u4f34\u5708\u91cc\u7b49\u4f60\u3010"
                            + groupEntry.getName() + "\u3011", Constant.INVITATION_HOST);
                    shareDialog.cancel();
                    break;
                }
                case R.id.tv_wxcircle: {
                    showAddMember(SHARE_MEDIA.WEIXIN_CIRCLE, shareBitmap, "",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u4e00\u5927\u6ce2\u5c0f\u4f19\u4f34\u5708\u91cc\u7b49\u4f60\u3010"
                            + groupEntry.getName() + "\u3011", Constant.INVITATION_HOST);
                    shareDialog.cancel();
                    break;
                }
                case R.id.tv_qzone: {
                    showAddMember(SHARE_MEDIA.QZONE, shareBitmap,
                            "\u4e0d\u63d0\u4f9b\u52a8\u529b\u7684app\u4e0d\u662f\u597dapp\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u826f\u8fb0\u606d\u5019\u591a\u65f6\u4e86\u3010"
                            + groupEntry.getName() + "\u3011", Constant.INVITATION_HOST);
                    shareDialog.cancel();
                    break;
                }
                case R.id.tv_qq: {
                    showAddMember(SHARE_MEDIA.QQ, shareBitmap,
                            "\u6109\u5feb\u7684\u517b\u6210\u4e60\u60ef\u4e5f\u662f\u6ca1\u8c01\u4e86\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u7ed9\u6211\u4f60\u7684\u624b\uff0c\u5e26\u4f60\u63d0\u5347\u5e26\u4f60\u98de\u3010"
                            + groupEntry.getName() + "\u3011", Constant.INVITATION_HOST);
                    shareDialog.cancel();
                    break;
                }
                case R.id.tv_sina: {
                    showAddMember(SHARE_MEDIA.SINA, shareBitmap,
                            "\u6109\u5feb\u7684\u517b\u6210\u4e60\u60ef\u4e5f\u662f\u6ca1\u8c01\u4e86\u300a\u5168\u6c11\u4e60\u60ef\u300b",
                            "\u5c0f\u4e3b\u53ef\u5426\u8d4f\u8138\u4e00\u6233\uff0c\u826f\u8fb0\u606d\u5019\u591a\u65f6\u4e86\u3010"
                            + groupEntry.getName() + "\u3011", Constant.INVITATION_HOST);
                    shareDialog.cancel();
                    break;
                }
            }
        }
    }
}
