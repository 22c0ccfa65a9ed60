/* Stand-in for the IM SDK: advice base for the @-member picker's look. */
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;

public class IMSelectTribeAtMemeberPageUI {

    public IMSelectTribeAtMemeberPageUI(Pointcut pointcut) {
    }

    /** A title bar in place of the default one; null keeps the default. */
    public View getCustomTitle(Activity activity, Context context, LayoutInflater inflater) {
        return null;
    }
}
