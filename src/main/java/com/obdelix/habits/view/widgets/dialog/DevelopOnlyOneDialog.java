package com.obdelix.habits.view.widgets.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdelix.habits.R;

/**
 * Tells the user that at least one method must stay on: a CommonDialog with one button, which
 * only closes it.
 */
public class DevelopOnlyOneDialog extends CommonDialog {

    public DevelopOnlyOneDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.dialog_title);
        initVal(R.string.develop_empty);
        initEnter(R.string.enter, null);
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
    }
}
