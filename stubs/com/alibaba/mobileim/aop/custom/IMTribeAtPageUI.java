/* Stand-in for the IM SDK: advice base for the look of the @-message pages. */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public class IMTribeAtPageUI {

    public IMTribeAtPageUI(Pointcut pointcut) {
    }

    public boolean isNeedDrawIndicatorLine() {
        return true;
    }

    /** 0 = the default image. */
    public int getCustomSendAtMsgTabIndicatorImageSrcId() {
        return 0;
    }

    public int getCustomRecAtMsgTabIndicatorImageSrcId() {
        return 0;
    }

    /** 0 = the default colour. */
    public int getCustomAtMsgTabIndicatorColorId() {
        return 0;
    }

    /** A title bar in place of the default one; null keeps the default. */
    public View getCustomTitle(Activity activity, Context context, LayoutInflater inflater) {
        return null;
    }

    public View getCustomTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        return null;
    }
}
