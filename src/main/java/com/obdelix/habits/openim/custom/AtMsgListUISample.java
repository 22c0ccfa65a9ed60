/*
 * Customizes the look of the group @-message list page. The tabs get no indicator divider line, no
 * custom indicator images and a cyan indicator color. The title bar is replaced by the shared
 * action bar layout, whose left area closes the page.
 */
package com.obdelix.habits.openim.custom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;
import com.obdelix.habits.R;

public class AtMsgListUISample extends IMTribeAtPageUI {
	public AtMsgListUISample(Pointcut jp) {
		super(jp);
	}

	@Override
	public boolean isNeedDrawIndicatorLine() {
		return false;
	}

	@Override
	public int getCustomSendAtMsgTabIndicatorImageSrcId() {
		// Returning 0 supplies no custom image resource for this tab indicator; the receive tab
		// below does the same.
		return 0;
	}

	@Override
	public int getCustomRecAtMsgTabIndicatorImageSrcId() {
		return 0;
	}

	@Override
	public int getCustomAtMsgTabIndicatorColorId() {
		return R.color.cyan;
	}

	@Override
	public View getCustomTitle(final Activity activity, Context context, LayoutInflater layoutInflater) {
		// The layout is inflated without a parent and the returned view becomes the page title. A
		// tap on its left area finishes the activity the SDK passed in.
		View customView = layoutInflater.inflate(R.layout.view_common_actionbar,null);
		LinearLayout ll_left = (LinearLayout) customView.findViewById(R.id.ll_left);
		ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		TextView tv_title= (TextView) customView.findViewById(R.id.tv_title);
		tv_title.setText(context.getResources().getString(R.string.aliwx_at_message_title));
		return customView;
	}
}
