/*
 * Builds the title bar for the group member picker used when @-mentioning someone. It tints the
 * status bar first, then inflates the shared action bar. The bar's left area finishes the activity
 * and its title shows the group members string.
 */
package com.obdelix.habits.openim.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMSelectTribeAtMemeberPageUI;
import com.obdelix.habits.R;
import com.obdelix.habits.utils.SystemUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 场景描述：
 * 用户在群聊天界面点击@按钮后，进入的两个界面：
 * 图1：选择@群还是@消息
 * 图2：在群成员中，选择@那个群成员
 * 这里是对图2的界面的自定义处理
 *
 */
public class SelectTribeAtMemberSample extends IMSelectTribeAtMemeberPageUI {

	public SelectTribeAtMemberSample(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomTitle(final Activity activity, Context context, LayoutInflater layoutInflater) {
		// Status bar setup runs before the title view is inflated. It pads the activity's
		// R.id.root view, so that view must already be present in the activity's layout.
		initStatusBar(activity);
		View customView = layoutInflater.inflate(R.layout.view_common_actionbar,null);
		LinearLayout ll_left = (LinearLayout) customView.findViewById(R.id.ll_left);
		ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		TextView tv_title= (TextView) customView.findViewById(R.id.tv_title);
		tv_title.setText(context.getResources().getString(R.string.group_members));
		return customView;
	}
	/**
	 * Acts only on API 19 and above; below that the window is left untouched. It makes the status
	 * bar translucent and tints the status and navigation bars cyan. It then pads the root view's
	 * top by the status bar height so content starts below the bar.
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
			// setPadding also sets left, right and bottom to 0, replacing any padding the root
			// had. For example, a 24 px status bar gives a 24 px top padding and nothing else.
			root.setPadding(0, mPaddingTop, 0, 0);
		}
	}
}
