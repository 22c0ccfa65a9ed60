/*
 * Dialog with the Holo no-action-bar dialog theme and no content of its own.
 */
package com.obdelix.habits.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;

public class LogoutDialog extends Dialog{
    public LogoutDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }
}
