/*
 * Shows a habit's introduction page in a WebView and lets the user join the habit. The page URL
 * carries the user's token and the habit id. Joining runs a chain of server calls, each behind a
 * cancellable loading dialog: add, then home. When home succeeds the button is disabled, the habit
 * list is refreshed and a dialog is shown; its enter button fetches the habit's develops, then its
 * info, and then opens MyHabitDetailsActivity. If the local habit store already has this habit,
 * the join button starts out disabled.
 */
package com.obdelix.habits.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.HabitInfoEntry;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.obdelix.habits.view.widgets.dialog.CommonDialog;

import java.util.List;

public class HabitIntroduceActivity extends BaseActivity {

    /**
     * Read from the "entry" extra; its isMyHabit flag is then reset from the local store in
     * initView.
     */
    private HabitEntry entry;
    private WebView wv_container;
    private LinearLayout ll_getin;
    /**
     * Shared by the join click, its cancel listener and the enter button in MyHomeCallBack; each
     * of these creates it if it is still null.
     */
    private HabitModel model;
    private TextView tv_getin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_webview);
        // Requires the launching intent to carry extras with a serializable "entry".
        entry = (HabitEntry) getIntent().getExtras().getSerializable("entry");
        initActionbar();
        initView();
    }


    private void initActionbar(){

        findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(entry.getName());
        
        SystemUtils.initSatatusBarHeight((LinearLayout) findViewById(R.id.ll_actionbar));
    }

    private void initView(){
        wv_container = (WebView) findViewById(R.id.wv_container);
        ll_getin = (LinearLayout) findViewById(R.id.ll_getin);
        tv_getin = (TextView) findViewById(R.id.tv_getin);

        WebSettings setting = wv_container.getSettings();
        // Wide viewport with overview mode fits the page to the screen width.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);

        wv_container.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        wv_container.loadUrl(getURL());

        ll_getin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel listener reads model only when the user cancels. By then model is
                // already set, either just below or further down in initView.
                loading(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        model.cancelCall("add");
                        dialog.dismiss();
                    }
                }, true);
                if (model == null) model = new HabitModel(HabitIntroduceActivity.this);
                // The add result comes back to MyAddCallBack, registered under the AddCallBack
                // interface.
                model.putCallback(HabitModel.AddCallBack.class, new MyAddCallBack());
                model.add(entry.getId());
            }
        });

        if (model == null) model = new HabitModel(HabitIntroduceActivity.this);

        // Marks the habit as the user's when the local store returns it for this id, and 0
        // otherwise.
        entry.setIsMyHabit((model.getHabit(entry.getId()) == null)?0:1);

        if (entry.getIsMyHabit() == 1) {
            // For a habit already joined, the button is disabled, labelled as ongoing and stripped
            // of its drawables, the same state MyHomeCallBack sets after a join.
            ll_getin.setClickable(false);
            ll_getin.setEnabled(false);
            tv_getin.setText(getString(R.string.ongoing));
            tv_getin.setCompoundDrawables(null, null, null, null);
        }
    }

    private class MyAddCallBack implements HabitModel.AddCallBack {

        @Override
        public void success() {
            loaded();
            // A successful add is followed by the home call for the same habit.
            getHabit();
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(HabitIntroduceActivity.this, message);
        }
    }


    private void initHabitDevelops(HabitEntry entry){
        // Each step builds its own model, and its cancel listener cancels by call name, here
        // "getDevelops".
        DevelopsModel developsModel = new DevelopsModel(getBaseContext());
        developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack(entry));
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                developsModel.cancelCall("getDevelops");
            }
        }, true);
        developsModel.getDevelops(entry.getId());
    }


    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack{

        HabitEntry entry;
        public MyGetDevelopsCallBack(HabitEntry entry){
            this.entry = entry;
        }

        @Override
        public void success(List<DevelopEntry> list) {
            loaded();
            // Only a successful develops call leads on to the info request, using the habit entry
            // this callback was given.
            getHbaitInfo(entry);
        }


        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(HabitIntroduceActivity.this, message);
        }
    }

    private void getHbaitInfo(HabitEntry entry){
        // This local model shadows the field; the cancel listener cancels the "info" call on it.
        HabitModel model = new HabitModel(getBaseContext());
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
        public MyInfoCallBack(HabitEntry habitEntry){
            this.habitEntry = habitEntry;
        }

        @Override
        public void success(HabitInfoEntry entry) {
            loaded();
            // MyHabitDetailsActivity receives the fetched info and the habit, both as
            // serializables.
            Bundle bundle = new Bundle();
            bundle.putSerializable("info" , entry);
            bundle.putSerializable("entry", habitEntry);
            toActivity(MyHabitDetailsActivity.class, bundle, false);
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(HabitIntroduceActivity.this, message);
        }
    }

    private String getURL(){
        UserModel user = new UserModel(this);
        // Builds HTML_HOST + "?HABIT-TOKEN=<token>&id=<id>&type=1"; e.g. token "abc" and id "42"
        // give ...?HABIT-TOKEN=abc&id=42&type=1.
        StringBuilder builder = new StringBuilder(Constant.HTML_HOST);
        builder.append("?");
        builder.append("HABIT-TOKEN=");
        builder.append(user.getToken());
        builder.append("&");
        builder.append("id=");
        builder.append(entry.getId());
        builder.append("&");
        builder.append("type=1");
        return builder.toString();
    }


    private void getHabit(){
        // A local model for this call; inside MyHomeCallBack, model refers to the activity's
        // field, not to this one.
        HabitModel model = new HabitModel(getBaseContext());
        model.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack());
        loading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                model.cancelCall("home");
            }
        }, true);
        model.home(entry.getId());
    }

    private class MyHomeCallBack implements HabitModel.HomeCallBack {

        @Override
        public void success() {
            loaded();
            // Sets the same disabled, ongoing state initView uses for an existing habit, then
            // refreshHabitList notifies other screens to reload.
            entry.setIsMyHabit(1);
            ll_getin.setClickable(false);
            ll_getin.setEnabled(false);
            tv_getin.setText(getString(R.string.ongoing));
            tv_getin.setCompoundDrawables(null, null, null, null);
            BroadcastreveiverUtils.refreshHabitList(getBaseContext());
            CommonDialog dialog = new CommonDialog(HabitIntroduceActivity.this);
            dialog.show();
            dialog.initImageTitle(R.drawable.ic_habit_add_title);
            String val = getString(R.string.message_add_habit_success);
            // The "**" placeholder in the message is replaced by the habit's name.
            dialog.initVal(val.replace("**", entry.getName()));
            dialog.initCancel(R.string.message_add_habit_know, null);
            dialog.initEnter(R.string.message_add_habit_do, new CommonDialog.OnBtnClickListener() {
                @Override
                public void onClick() {
                    if (model == null) model = new HabitModel(getBaseContext());
                    // If the local store has no habit for this id, a network-failure toast is
                    // shown and the develops and info steps are skipped.
                    HabitEntry myEntry = model.getHabit(entry.getId());
                    if (myEntry == null) {
                        SystemUtils.toastShort(HabitIntroduceActivity.this, R.string.network_failure);
                        return;
                    }
                    initHabitDevelops(myEntry);
                }
            });
        }

        @Override
        public void onFailure(String message) {
            loaded();
            SystemUtils.toastShort(HabitIntroduceActivity.this, message);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed with the activity and destroyed in onDestroy.
        wv_container.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv_container.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wv_container.destroy();
    }
}
