package com.obdelix.habits.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdelix.habits.R;
import com.obdelix.habits.utils.ScreenUtils;

/**
 * Tells the user that at least one method must stay on. One button, which only closes it. Same
 * look as CommonDialog.
 */
public class DevelopOnlyOneDialog extends Dialog implements View.OnClickListener {

    public DevelopOnlyOneDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(getContext());
        w.setAttributes(lp);
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.dialog_title);
        ((TextView) findViewById(R.id.tv_val)).setText(R.string.develop_empty);
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        TextView tv_enter = (TextView) findViewById(R.id.tv_enter);
        tv_enter.setText(R.string.enter);
        tv_enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
