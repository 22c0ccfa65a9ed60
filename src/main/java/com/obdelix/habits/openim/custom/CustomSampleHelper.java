/*
 * initCustom binds each custom class in this package to one SDK pointcut through AdviceBinder. It
 * covers chat UI and operations, the conversation list, notifications, the contacts UI, global
 * config and the group @ pages. Each bound class has a constructor that takes a Pointcut, so the
 * SDK creates the instances itself. The method is static and keeps no state, so a caller only
 * needs to run it before the SDK builds those screens.
 */
package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

/**
 * Aop快捷使用方式
 */

public class CustomSampleHelper {
	private static String TAG = CustomSampleHelper.class.getSimpleName();

	public static void initCustom(){
		//聊天相关的配置，参考ChattingUICustomSample.java,ChattingOperationCustomSample.java
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChattingUICustomSample.class);
		// Chat appearance and chat behaviour are bound to separate pointcuts. The group @ list
		// follows the same split: AtMsgListUISample takes its UI pointcut and
		// AtMsgListOperationSample its operation pointcut.
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, ChattingOperationCustomSample.class);

		//会话列表相关的配置，参考ConversationListOperationCustomSample.java
		AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_OPERATION_POINTCUT, ConversationListOperationCustomSample.class);


		//状态栏通知消息自定义配置， 可选
		AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, NotificationInitSampleHelper.class);

		//联系人界面的配置，参考ContactsUICustomSample
		AdviceBinder.bindAdvice(PointCutEnum.CONTACTS_UI_POINTCUT, ContactsUICustomSample.class);

		//个性化配置
		AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);

		//群@人过程中，发送@消息详情界面的标题栏定制
		AdviceBinder.bindAdvice(PointCutEnum.TRIBE_FRAGMENT_AT_MSG_DETAIL, SendAtMsgDetailUISample.class);
		//群@人消息列表的选项卡显示，底部滚动线
		AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_LIST, AtMsgListUISample.class);

		//发起@过程中，选人界面的布局显示
		AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_SELECT_AT_MEMBER, SelectTribeAtMemberSample.class);

		//群@我消息列表的设置
		AdviceBinder.bindAdvice(PointCutEnum.TRIBE_ACTIVITY_AT_MSG_LIST_OP, AtMsgListOperationSample.class);
		
	}
}
