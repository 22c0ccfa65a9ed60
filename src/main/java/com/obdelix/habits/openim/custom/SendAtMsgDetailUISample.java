/*
 * Builds the title bar for the group @-message detail page, which is hosted in a fragment. The
 * title uses the shared action bar layout with the group members string. Its left area finishes
 * the fragment's host activity. Unlike the member picker, this page tints the status bar after
 * inflating the view, using the same API 19+ translucent bar and cyan tint setup.
 */
package com.obdelix.habits.openim.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;
import com.obdelix.habits.R;
import com.obdelix.habits.utils.SystemUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 场景描述：
 * 在选完群@人后，会进入一个发送@消息的过程，即选择发送@我消息的特定人。
 * 发送@人后，给特定人的消息，显示在消息+入口中；发送@所有人后，所有人会在群+中收到@消息
 */
public class SendAtMsgDetailUISample extends IMTribeAtPageUI {
    public SendAtMsgDetailUISample(Pointcut jp) {
        super(jp);
    }

    @Override
    public View getCustomTitle(final Fragment fragment, Context context, LayoutInflater layoutInflater) {
        View customView = layoutInflater.inflate(R.layout.view_common_actionbar,null);
        LinearLayout ll_left = (LinearLayout) customView.findViewById(R.id.ll_left);
        ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity closes the whole page, not only the fragment.
                fragment.getActivity().finish();
            }
        });
        TextView tv_title= (TextView) customView.findViewById(R.id.tv_title);
        tv_title.setText(context.getResources().getString(R.string.group_members));
        // Needs the fragment attached to an activity when the SDK requests the title, since the
        // activity's window and root view are used.
        initStatusBar(fragment.getActivity());
        return customView;
    }
    /**
     * Follows the same steps as the member picker: a translucent status bar, a cyan tint on status
     * and navigation bars, and R.id.root padded at the top by the status bar height with every
     * other side set to 0.
     */
    private void initStatusBar(Activity mActivity) {
        //初始化状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(SystemUtils.getColor(R.color.cyan, mActivity));
            tintManager.setTintColor(SystemUtils.getColor(R.color.cyan, mActivity));
            View root = mActivity.findViewById(R.id.root);
            int mPaddingTop = SystemUtils.getStatusBarHeight(mActivity);
            root.setPadding(0, mPaddingTop, 0, 0);
        }
    }
}
