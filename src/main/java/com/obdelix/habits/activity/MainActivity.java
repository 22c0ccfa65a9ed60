/*
 * Main screen with three pages in a ViewPager: my habits, habit groups and the user's own page.
 * Swipes and taps on the three bottom bars both end in initRadioButton, which keeps the checked
 * radio button in step with the current page. The group tab carries a badge with the unread chat
 * count. That count is read when the screen resumes and refreshed by a broadcast receiver that is
 * registered in onResume and unregistered in onPause. A "tag" extra can open the group page first,
 * and two back presses within two seconds close the app.
 */
package com.obdelix.habits.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.obdelix.habits.R;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.main.HabitGroupFragment;
import com.obdelix.habits.fragments.main.MeFragment;
import com.obdelix.habits.fragments.main.MyHabitFragment;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.openim.Helper.ConversationHelper;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.adapter.MyFragmentPagerAdapter;
import com.obdelix.habits.view.widgets.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getName();

    private ViewPager vp_main;

    private LinearLayout ll_myhabit;

    private LinearLayout ll_habitgroup;

    private LinearLayout ll_me;

    private RadioButton rb_myhabit;

    private RadioButton rb_habitgroup;

    private RadioButton rb_me;

    private BadgeView unreadView;

    private ConversationHelper conversationHelper;

    /**
     * Time of the last back press that showed the quit hint; 0 means none yet, so the first press
     * always shows the hint.
     */
    private long clickTime = 0;

    private ChatUnreadBroadcastReceiver chatUnreadBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        initFragment();
        initPage();

        getDefaultDevelops();
    }

    private void initView(){
        vp_main = (ViewPager) findViewById(R.id.vp_main);
        ll_myhabit = (LinearLayout) findViewById(R.id.ll_myhabit);
        ll_habitgroup = (LinearLayout) findViewById(R.id.ll_habitgroup);
        ll_me = (LinearLayout) findViewById(R.id.ll_me);
        rb_myhabit = (RadioButton) findViewById(R.id.rb_myhabit);
        rb_habitgroup = (RadioButton) findViewById(R.id.rb_habitgroup);
        rb_me = (RadioButton) findViewById(R.id.rb_me);

        // The badge starts at zero on the group tab's radio button; real counts come later from
        // ConversationHelper.
        unreadView = new BadgeView(this);
        unreadView.setBadgeCount(0);
        unreadView.setTargetView(rb_habitgroup);

        ll_myhabit.setOnClickListener(this);
        ll_habitgroup.setOnClickListener(this);
        ll_me.setOnClickListener(this);
    }

    private void initFragment(){
        List<Fragment> fragments = new ArrayList<Fragment>();
        // This order fixes the page indexes used everywhere else: 0 my habits, 1 groups, 2 me.
        fragments.add(MyHabitFragment.newInstance());
        fragments.add(HabitGroupFragment.newInstance());
        fragments.add(MeFragment.newInstance());

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                        fragments);

        vp_main.setAdapter(adapter);
        // initPage runs right after and sets the starting page again from the "tag" extra.
        vp_main.setCurrentItem(0);
        vp_main.addOnPageChangeListener(new MyOnPageChangeListener());

        // A limit of 2 with three pages keeps all three fragments alive, so switching tabs does
        // not rebuild them.
        vp_main.setOffscreenPageLimit(2);

    }

    private void getDefaultDevelops(){
        DevelopsModel developsModel = new DevelopsModel(this);
        developsModel.defaultDevelops();
    }

    private void initPage(){
        // Only the group fragment's TAG selects another page; a missing or different tag opens
        // page 0.
        String tag = getIntent().getStringExtra("tag");

        if(HabitGroupFragment.TAG.equals(tag)){
            vp_main.setCurrentItem(1);
            initRadioButton(1);
        }else{
            vp_main.setCurrentItem(0);
            initRadioButton(0);
        }
    }

    private void setGroupUnread(){
        // The helper is created on the first onResume, before the receiver is registered.
        if(conversationHelper == null){
            conversationHelper  = new ConversationHelper();
        }
        int unread = conversationHelper.getTotalUnreadCount();
        unreadView.setBadgeCount(unread);
    }

    /**
     * Any position outside 0 to 2 falls back to checking the first tab, the same as position 0.
     */
    private void initRadioButton(int position){
        switch (position){
            case 0:
                rb_myhabit.setChecked(true);
                rb_habitgroup.setChecked(false);
                rb_me.setChecked(false);
                break;
            case 1:
                rb_myhabit.setChecked(false);
                rb_habitgroup.setChecked(true);
                rb_me.setChecked(false);
                break;
            case 2:
                rb_myhabit.setChecked(false);
                rb_habitgroup.setChecked(false);
                rb_me.setChecked(true);
                break;
            default:
                rb_myhabit.setChecked(true);
                rb_habitgroup.setChecked(false);
                rb_me.setChecked(false);
                break;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe only has to sync the radio buttons, because the pager has already changed
            // page.
            initRadioButton(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ChatUnreadBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.obdelix.chat.unread.update".equals(intent.getAction())){
                // Uses conversationHelper without a null check; onResume sets it in setGroupUnread
                // before registering this receiver.
                unreadView.setBadgeCount(conversationHelper.getTotalUnreadCount());
            }
        }
    }

    private void initRefreshListBroadcastReceiver(){
        // One receiver instance is reused; it is registered again on every onResume.
        if(chatUnreadBroadcastReceiver == null){
            chatUnreadBroadcastReceiver = new ChatUnreadBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdelix.chat.unread.update");
        registerReceiver(chatUnreadBroadcastReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_myhabit:
                vp_main.setCurrentItem(0);
                initRadioButton(0);
                break;
            case R.id.ll_habitgroup:
                vp_main.setCurrentItem(1);
                initRadioButton(1);
                break;
            case R.id.ll_me:
                vp_main.setCurrentItem(2);
                initRadioButton(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        setGroupUnread();
        initRefreshListBroadcastReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the badge stops updating while the screen is
        // paused.
        unregisterReceiver(chatUnreadBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back pressed twice within two seconds quits the app
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at 0 ms and 1500 ms. The first differs from clickTime 0 by more
            // than 2000, so it shows the hint and stores its time. The second is only 1500 later,
            // so finishAllSingle runs.
            if (System.currentTimeMillis() - clickTime > 2000){
                SystemUtils.toastShort(getBaseContext(), getString(R.string.double_click_quit));
                clickTime = System.currentTimeMillis();
            }else {
                HabitApplication.finishAllSingle();
            }
            // The back key is never passed to super, so the default back handling does not close
            // the screen on the first press.
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
