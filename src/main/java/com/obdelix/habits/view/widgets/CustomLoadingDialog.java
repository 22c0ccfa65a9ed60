/*
 * A dialog with a transparent window showing dialog_progress, whose iv_progress spins while the
 * dialog is on screen. The animation starts in onStart and is cleared in onStop, so it runs only
 * between show and dismiss. The Builder only creates a dialog for its context.
 */
package com.obdelix.habits.view.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obdelix.habits.R;

/**
 * Spinner dialog shown by the share/login SDK while it works (handed over as Config.dialog). Same
 * look as the loading dialog of the activities: dialog_progress with a rotating iv_progress.
 */
public class CustomLoadingDialog extends Dialog {

    public CustomLoadingDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Clearing the window background leaves only the layout's own drawing visible instead of
        // the theme's dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lookup is null-checked, so a layout without iv_progress still shows without a crash.
        ImageView iv_progress = (ImageView) findViewById(R.id.iv_progress);
        if (iv_progress != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_progress_rotate);
            // Replacing the interpolator with a linear one keeps the rotation speed constant, with
            // no easing at the start or end of each turn.
            anim.setInterpolator(new LinearInterpolator());
            iv_progress.startAnimation(anim);
        }
    }

    @Override
    protected void onStop() {
        ImageView iv_progress = (ImageView) findViewById(R.id.iv_progress);
        if (iv_progress != null) {
            // Stops the spin so it does not keep running once the dialog is hidden.
            iv_progress.clearAnimation();
        }
        super.onStop();
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomLoadingDialog create() {
            return new CustomLoadingDialog(context);
        }
    }
}
