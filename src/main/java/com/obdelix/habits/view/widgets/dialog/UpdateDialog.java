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
 * Offers a new version. The enter button runs the caller's listener; a mandatory update has no
 * cancel button and cannot be dismissed otherwise. Like CommonDialog, the init* methods and
 * setMandatory must be called after show().
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    public interface OnBtnClickListener {
        void onClick();
    }

    private TextView tv_val;
    private TextView tv_cancel;
    private TextView tv_enter;
    private OnBtnClickListener onEnter;

    public UpdateDialog(Context context) {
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

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.update);
        tv_val = (TextView) findViewById(R.id.tv_val);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
        tv_cancel.setText(R.string.cancel);
        tv_enter.setText(R.string.enter);
        tv_cancel.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
    }

    public void initVal(CharSequence text) {
        tv_val.setText(text);
    }

    public void initEnter(OnBtnClickListener onClickListener) {
        onEnter = onClickListener;
    }

    public void setMandatory(boolean mandatory) {
        tv_cancel.setVisibility(mandatory ? View.GONE : View.VISIBLE);
        setCancelable(!mandatory);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_enter:
                // A mandatory prompt stays open, so the user cannot go on with the old version.
                if (tv_cancel.getVisibility() == View.VISIBLE) {
                    dismiss();
                }
                if (onEnter != null) {
                    onEnter.onClick();
                }
                break;
        }
    }
}
