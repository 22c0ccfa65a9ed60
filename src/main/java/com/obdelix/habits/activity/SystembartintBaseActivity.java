package com.obdelix.habits.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.SystemUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * A BaseActivity whose status and navigation bars are tinted cyan. Subclasses call initStatusBar()
 * after setContentView.
 */
public class SystembartintBaseActivity extends BaseActivity {

    /**
     * This activity, set before subclasses run their own onCreate code.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    protected void initStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists from API 19; below that no tint is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(SystemUtils.getColor(R.color.cyan, this));
            tintManager.setTintColor(SystemUtils.getColor(R.color.cyan, this));
        }
    }
}
