package com.obdelix.habits.view.widgets.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdelix.habits.R;

/**
 * Offers a new version: a CommonDialog whose enter button runs the caller's listener; a mandatory
 * update has no cancel button and cannot be dismissed otherwise. Like CommonDialog, the init*
 * methods and setMandatory must be called after show().
 */
public class UpdateDialog extends CommonDialog {

    private OnBtnClickListener onEnter;
    private boolean mandatory;

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.update);
        initCancel(R.string.cancel, null);
    }

    public void initEnter(OnBtnClickListener onClickListener) {
        onEnter = onClickListener;
        initEnter(R.string.enter, onClickListener);
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
        findViewById(R.id.tv_cancel).setVisibility(mandatory ? View.GONE : View.VISIBLE);
        setCancelable(!mandatory);
    }

    @Override
    public void onClick(View v) {
        // A mandatory prompt stays open, so the user cannot go on with the old version.
        if (mandatory && v.getId() == R.id.tv_enter) {
            if (onEnter != null) {
                onEnter.onClick();
            }
        } else {
            super.onClick(v);
        }
    }
}
