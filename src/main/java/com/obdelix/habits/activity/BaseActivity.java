package com.obdelix.habits.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.fragments.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's activities: the HabitApplication registry, the background flag, Umeng page
 * statistics, the shared loading dialog, the soft keyboard and simple navigation.
 */
public class BaseActivity extends AppCompatActivity {

    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with removeActivity in onDestroy; finishSingle/finishAllSingle close it by name.
        HabitApplication.addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        HabitApplication.isRunInBackground = false;
        super.onResume();
        MobclickAgent.onResume(this);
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
        super.onDestroy();
    }

    /**
     * One dialog is reused for every request; each call replaces the cancel listener. A plain
     * Dialog holds the dialog_progress layout (a ProgressDialog would build the framework's
     * spinner first, only to have it replaced).
     */
    public void loading(DialogInterface.OnCancelListener listener, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.dialog_progress_rotate);
        anim.setInterpolator(new LinearInterpolator());
        ImageView iv_progress = (ImageView) progressDialog.findViewById(R.id.iv_progress);
        if (iv_progress != null) {
            iv_progress.startAnimation(anim);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    public void loading(boolean cancelable) {
        loading(null, cancelable);
    }

    /**
     * Safe to call when no dialog was ever shown.
     */
    public void loaded() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The bundle (may be null) is passed on as the extras of the started activity.
     */
    public void toActivity(Class<?> cls, Bundle extras, boolean finishSelf) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishSelf) {
            finish();
        }
    }

    public void toActivity(Class<?> cls, boolean finishSelf) {
        toActivity(cls, null, finishSelf);
    }

    /**
     * The fragment shown in android.R.id.content may handle back itself.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
