/*
 * Shows a group's IM tribe chat, with a panel of the group's habits above it, for the GroupEntry
 * passed in the "entry" extra. onCreate builds the action bar and both habit lists. It also starts
 * AppDataService to update the tribe's members, adds the IM kit's tribe chatting fragment and sets
 * an avatar click listener. Each onResume reloads the habits and re-reads the group from local
 * storage. Tapping a habit runs two requests in turn, develops and then habit info, each behind
 * the shared progress dialog, and opens MyHabitDetailsActivity with the result. The activity is
 * added to HabitApplication in onCreate and removed in onDestroy.
 */
package com.obdelix.habits.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.contact.IYWContactService;
import com.obdelix.habits.R;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.openim.custom.ContactHeadClickListener;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.DipPxTransformUtil;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.GroupChatHabitsHorizontalAdapter;
import com.obdelix.habits.view.adapter.GroupChatHabitsVerticalAdapter;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GroupChatActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The tribe chat fragment, kept so onActivityResult can pass results to it.
     */
    private Fragment fragment;
    /**
     * The group shown. It is set from the extra in onCreate and replaced on each resume by the
     * copy read from local storage.
     */
    private GroupEntry entry;
    private TextView tv_title;
    private RecyclerView rv_habits_vertical;
    private RecyclerView rv_habits_horizontal;
    private GroupChatHabitsVerticalAdapter verticalAdapter;
    private GroupChatHabitsHorizontalAdapter horizontalAdapter;
    /**
     * One listener shared by both adapters, so a tap in either list starts the same habit flow.
     */
    private OnHabitItemClickListener onHabitItemClickListener;
    private GroupModel groupModel;
    private LinearLayout ll_habits_vertical;
    private LinearLayout ll_habits_horizontal;
    private ImageView iv_extension;
    private LinearLayout ll_pack_up;
    private View v_habits_divider;
    /**
     * Created only on KitKat and later.
     */
    private SystemBarTintManager tintManager;
    /**
     * Created on the first loading() call, then reused by both steps of the habit flow.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HabitApplication.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        initStatusBar();
        // The extra must be present: initActionBar, initView and initHabits all read entry without
        // a null check.
        entry = (GroupEntry) getIntent().getSerializableExtra("entry");
        // Created before initView, which hands it to both adapters.
        onHabitItemClickListener = new OnHabitItemClickListener();
        initActionBar();
        initView();
        updateMemberInfo();
        initFragment();
        initHeadClickListener();
    }

    private void initHeadClickListener() {
        IYWContactService contactService = LoginSampleHelper.getInstance().getIMKit().getContactService();
        contactService.setContactHeadClickListener(new ContactHeadClickListener());
    }

    private void initStatusBar() {
        // The translucent status flag and tint need API 19. Older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(SystemUtils.getColor(R.color.cyan, this));
            tintManager.setTintColor(SystemUtils.getColor(R.color.cyan, this));
        }
    }

    private void initView() {
        ll_habits_vertical = (LinearLayout) findViewById(R.id.ll_habits_vertical);
        ll_pack_up = (LinearLayout) findViewById(R.id.ll_pack_up);
        ll_habits_horizontal = (LinearLayout) findViewById(R.id.ll_habits_horizontal);
        rv_habits_vertical = (RecyclerView) findViewById(R.id.rv_habits_vertical);
        rv_habits_horizontal = (RecyclerView) findViewById(R.id.rv_habits_horizontal);
        iv_extension = (ImageView) findViewById(R.id.iv_extension);
        v_habits_divider = findViewById(R.id.v_habits_divider);
        rv_habits_vertical.setLayoutManager(new LinearLayoutManager(this));
        // Only the vertical list gets dividers, sized by the divider dimension.
        rv_habits_vertical.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(SystemUtils.getColor(R.color.list_divider, this)).size(getResources().getDimensionPixelSize(R.dimen.divider)).build());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_habits_horizontal.setLayoutManager(linearLayoutManager);
        verticalAdapter = new GroupChatHabitsVerticalAdapter(this, entry.getGroupId());
        verticalAdapter.setOnItemClickListener(onHabitItemClickListener);
        horizontalAdapter = new GroupChatHabitsHorizontalAdapter(this, entry.getGroupId());
        horizontalAdapter.setOnItemClickListener(onHabitItemClickListener);
        rv_habits_vertical.setAdapter(verticalAdapter);
        rv_habits_horizontal.setAdapter(horizontalAdapter);
        // Both panels start hidden. They stay hidden until a load returns at least one habit,
        // which shows the horizontal strip.
        ll_habits_horizontal.setVisibility(View.GONE);
        ll_habits_vertical.setVisibility(View.GONE);
        ll_pack_up.setOnClickListener(this);
        iv_extension.setOnClickListener(this);
    }

    private void initActionBar() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title first comes from the extra, then is refreshed from local storage in
        // initHabits.
        tv_title.setText(entry.getName());
        findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatActivity.this, GroupPropertyActivity.class);
                // GroupPropertyActivity reads this "id" extra to load the group's properties.
                intent.putExtra("id", entry.getGroupId());
                startActivity(intent);
            }
        });
        ((ImageView) findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_groupdata);
    }

    private void initFragment() {
        // The chat is keyed by the tribe id, not by the group id.
        fragment = LoginSampleHelper.getInstance().getIMKit().getTribeChattingFragment(entry.getTribeId());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four fades cover enter, exit, pop enter and pop exit.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.add(R.id.fl_container, fragment);
        fragmentTransaction.commit();
    }

    private void updateMemberInfo() {
        Intent intent = new Intent(this, AppDataService.class);
        // Asks AppDataService, through the GROUP_MEMBER_UPDATE type, to update the members of this
        // tribe.
        intent.putExtra("type", AppDataService.Type.GROUP_MEMBER_UPDATE);
        intent.putExtra("tribeId", entry.getTribeId());
        startService(intent);
    }

    private class OnHabitItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Relies on the clicked view's tag holding the HabitEntry of that row.
            HabitEntry habitEntry = (HabitEntry) v.getTag();
            initHabitDevelops(habitEntry);
        }

    }

    /**
     * First of two steps: the develops request. Its success starts the info request. The returned
     * list itself is not used here.
     */
    private void initHabitDevelops(HabitEntry entry) {
        final DevelopsModel developsModel = new DevelopsModel(getBaseContext());
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack(entry));
        // Cancelling the dialog cancels the call named "getDevelops" on this model.
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(entry.getId());
    }

    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {
        /**
         * The tapped habit, carried on to the info step.
         */
        HabitEntry entry;

        public MyGetDevelopsCallBack(HabitEntry entry) {
            this.entry = entry;
        }

        @Override
        public void success(List<DevelopEntry> list) {
            // The dialog is dismissed here, and getHbaitInfo shows it again for the second
            // request.
            loaded();
            getHbaitInfo(entry);
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getBaseContext(), msg);
        }
    }

    /**
     * Second step: loads the habit's info and, on success, opens the detail screen.
     */
    private void getHbaitInfo(HabitEntry entry) {
        final HabitModel model = new HabitModel(getBaseContext());
        model.putCallback(HabitModel.InfoCallBack.class, new MyInfoCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("info");
            }
        }, true);
        model.info(entry.getId());
    }

    private class MyInfoCallBack implements HabitModel.InfoCallBack {
        HabitEntry habitEntry;

        public MyInfoCallBack(HabitEntry habitEntry) {
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry entry) {
            loaded();
            // The detail screen gets the info, the tapped habit and the group id.
            // GroupChatActivity.this.entry is written out because the callback's parameter is also
            // named entry.
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", entry);
            bundle.putSerializable("entry", habitEntry);
            bundle.putString("groupId", GroupChatActivity.this.entry.getGroupId());
            Intent intent = new Intent(getBaseContext(), MyHabitDetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onFailure(String msg) {
            loaded();
            SystemUtils.toastShort(getBaseContext(), msg);
        }
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground while this screen is resumed; onPause sets the flag
        // back.
        HabitApplication.isRunInBackground = false;
        super.onResume();
        MobclickAgent.onResume(this);
        // Habits reload on every resume, including on return from the detail screen.
        initHabits();
    }

    @Override
    protected void onPause() {
        HabitApplication.isRunInBackground = true;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        HabitApplication.removeActivity(this);
        // Asks for the group unread count to be refreshed as the chat closes.
        BroadcastreveiverUtils.refreshGroupUnread(this);
        super.onDestroy();
    }

    /**
     * show() runs before setContentView because ProgressDialog builds its own layout when first
     * shown, and dialog_progress must replace that layout. The dialog is reused, so each call
     * resets its content, animation and listener.
     */
    public void loading(final DialogInterface.OnCancelListener listener, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
        // A transparent window background leaves only the dialog_progress layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_progress);
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dialog_progress_rotate);
        anim.setInterpolator(new LinearInterpolator());
        ImageView iv_progress = (ImageView) progressDialog.findViewById(R.id.iv_progress);
        if (iv_progress != null) {
            iv_progress.setAnimation(anim);
        }
        progressDialog.setCancelable(cancelable);
        // Each call replaces the cancel listener, so cancelling affects the request of the latest
        // step.
        progressDialog.setOnCancelListener(listener);
    }

    public void loaded() {
        // Does nothing while finishing or when no dialog is showing, so a second call, or a call
        // after finish(), is harmless.
        if (!this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initHabits() {
        // The model is created once and reused on later resumes. A new callback is put on it each
        // time.
        if (groupModel == null) {
            groupModel = new GroupModel(this);
        }
        groupModel.putCallback(GroupModel.MyHabitsCallBack.class, new GroupModel.MyHabitsCallBack() {
            @Override
            public void success(List<HabitEntry> list) {
                verticalAdapter.setList(list);
                verticalAdapter.notifyDataSetChanged();
                horizontalAdapter.setList(list);
                horizontalAdapter.notifyDataSetChanged();
                // With 0 habits the divider is hidden and the panels are left as they were. With 1
                // habit the vertical list is fixed at 104dp before the strip shows. With 2 or more
                // the strip shows with the layout unchanged.
                if (list.size() == 0) {
                    v_habits_divider.setVisibility(View.GONE);
                } else {
                    if (list.size() == 1) {
                        // A height of 104dp, converted to pixels for this screen.
                        int height = DipPxTransformUtil.dip2px(GroupChatActivity.this, 104);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        rv_habits_vertical.setLayoutParams(params);
                    }
                    showHorizontal();
                }
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(GroupChatActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        // The request is started first, then the group is re-read from local storage by id without
        // waiting for the reply. The title follows that copy.
        groupModel.myHabits(entry.getGroupId());
        entry = groupModel.queryByGroupIdFromLoc(entry.getGroupId());
        tv_title.setText(entry.getName());
    }

    /**
     * The collapsed view: ll_pack_up returns to it, and iv_extension opens the full vertical list.
     */
    private void showHorizontal() {
        ll_habits_vertical.setVisibility(View.GONE);
        ll_habits_horizontal.setVisibility(View.VISIBLE);
    }

    private void showVertical() {
        ll_habits_horizontal.setVisibility(View.GONE);
        ll_habits_vertical.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pack_up:
                showHorizontal();
                break;
            case R.id.iv_extension:
                showVertical();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the chat fragment, whatever the request code.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
