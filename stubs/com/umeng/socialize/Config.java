/* Stand-in for the Umeng social SDK's static config: the progress dialog the app hands over for share and sign-in. */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    // The stand-in finishes at once, so it never shows this dialog
    public static Dialog dialog;
}
