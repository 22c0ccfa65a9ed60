/*
 * Process-wide holder for the IM SDK state: the kit, a lazily built core and the listeners
 * attached to them. initSDK_Sample must run first, because it stores the Application that
 * getImCore and the tribe listener later use. It starts the SDK with an app key chosen by
 * environment and restores the kit when a previous login was saved. loginSample creates the kit on
 * demand before logging in, and logout drops the core so that it is rebuilt for the next user. The
 * push listeners react to custom transparent messages and to group messages.
 */
package com.obdelix.habits.openim.Helper;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactCacheUpdateListener;
import com.alibaba.mobileim.contact.IYWContactOperateNotifyListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.chat.widget.YWSmilyMgr;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.obdelix.habits.application.HabitApplication;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.openim.common.Notification;
import com.obdelix.habits.openim.custom.ContactCacheUpdateListenerImpl;
import com.obdelix.habits.openim.custom.ContactOperateNotifyListenerImpl;
import com.obdelix.habits.openim.custom.NotificationInitSampleHelper;
import com.obdelix.habits.openim.custom.YWConnectionListenerImpl;
import com.obdelix.habits.utils.BroadcastreveiverUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录及IMKit管理类,本地账户模拟登录以及阿里IMSDK登录，保存了YWIMKit全局单例，基本所有的IMSDK操作都要这个单例对象开始.
 */
public class LoginSampleHelper {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static LoginSampleHelper sInstance;

    /**
     * Replaced by each initIMKit call; null until either a saved login is restored or loginSample
     * runs.
     */
    private YWIMKit mIMKit;
    /**
     * Built from the stored user id on demand and set to null by logout, so it always follows the
     * current user.
     */
    private YWIMCore imCore;

    /**
     * Returned as the live list by getTribeInviteMessages, so callers share and can change the
     * same instance.
     */
    private List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();

    /**
     * Only held here through the getter and setter; nothing in this class changes it.
     */
    private YWLoginState mAutoLoginState = YWLoginState.idle;

    private IYWContactOperateNotifyListener mContactOperateNotifyListener = new ContactOperateNotifyListenerImpl();
    private IYWContactCacheUpdateListener mContactCacheUpdateListener = new ContactCacheUpdateListenerImpl();
    private Application mApp;

    private YWConnectionListenerImpl mConnectionListener = new YWConnectionListenerImpl();

    /**
     * Static and overwritten with the device's environment each time initSDK_Sample runs.
     */
    public static YWEnvType sEnvType = YWEnvType.ONLINE;

    public static LoginSampleHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LoginSampleHelper();
        }
        return sInstance;
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    public void setIMKit(YWIMKit mIMKit) {
        this.mIMKit = mIMKit;
    }

    /**
     * Depends on mApp, so calling it before initSDK_Sample passes a null context to UserModel.
     */
    public YWIMCore getImCore() {
        if (imCore == null) {
            initIMcore();
        }
        return imCore;
    }

    public void setImCore(YWIMCore imCore) {
        this.imCore = imCore;
    }

    /**
     * The new kit gets the push and contact listeners, and then the notification settings are
     * initialized again.
     */
    public void initIMKit(String userId, String appKey) {
        //这里首先调用sdk里的接口YWAPI.getIMKitInstance()来获取YWIMKit实例；
        mIMKit = YWAPI.getIMKitInstance(userId, appKey);
        addPushMessageListener();
        addContactListeners();

        NotificationInitSampleHelper.init();//初始云旺推送的设置
    }

    public YWLoginState getAutoLoginState() {
        return mAutoLoginState;
    }

    public void setAutoLoginState(YWLoginState state) {
        this.mAutoLoginState = state;
    }

    /**
     * 云旺SDK初始化
     *
     * @ 初始化 SDK
     */
    public void initSDK_Sample(Application context) {
        // Kept for later use by initIMcore and by the tribe listener's broadcast.
        mApp = context;
        sEnvType = YWEnvManager.getEnv(context);

        String userid = IMAutoLoginInfoStoreUtil.getLoginUserId();
        String appkey = IMAutoLoginInfoStoreUtil.getAppkey();

        TcmsEnvType envType = EnvManager.getInstance().getCurrentEnvType(mApp);

        // ONLINE and PRE use the saved app key when one exists, TEST always uses the fixed key,
        // and any other environment leaves the SDK uninitialized.
        if (envType == TcmsEnvType.ONLINE || envType == TcmsEnvType.PRE) {
            if (TextUtils.isEmpty(appkey))
                YWAPI.init(mApp, "YOUR_OPENIM_APP_KEY");
            else
                YWAPI.init(mApp, appkey);
        } else if (envType == TcmsEnvType.TEST) {
            YWAPI.init(mApp, "YOUR_OPENIM_APP_KEY");
        }

        // Both the saved user id and the saved app key must be non-empty; otherwise the kit stays
        // null until loginSample creates it.
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appkey)) {
            //如果已经登录过了，可以在这里直接初始化，无需执行登录操作
            getInstance().initIMKit(userid, appkey);
        }

        NotificationInitSampleHelper.init();

        //设置默认表情加载完成的监听
        YWSmilyMgr.setSmilyInitNotify(new YWSmilyMgr.SmilyInitNotify() {

            @Override
            public void onDefaultSmilyInitOk() {
                // Clearing the notifier after the first callback drops the reference to this
                // anonymous object.
                YWSmilyMgr.setSmilyInitNotify(null);// 初始化一次就可以了，释放对对象的引用
            }

        });
    }


    /**
     * 旺信的 登录
     *
     * @param callback
     */
    public void loginSample(String userId, String password, final IWxCallback callback) {
        // An existing kit is reused as it is, even if it was created for a different user id.
        if (mIMKit == null) {
            //进行SDK初始化工作
            initIMKit(userId, "YOUR_OPENIM_APP_KEY");
        }
        YWLoginParam mLoginParam = YWLoginParam.createLoginParam(userId, password);
        // When the app key is empty or equal to one of the two listed values, the login uses
        // server type 0 and a plain password type; otherwise the SDK defaults apply.
        if (TextUtils.isEmpty("YOUR_OPENIM_APP_KEY") || "YOUR_OPENIM_APP_KEY".equals("cntaobao") || "YOUR_OPENIM_APP_KEY".equals("cnhhupan")) {
            mLoginParam.setServerType(0);
            mLoginParam.setPwdType(YWPwdType.pwd);
        }
        /*****
         调用IMKit中的getLoginService()，获得LoginService对象；
         调用LoginService中的login()方法，实现云旺SDK登录操作；
         */
        IYWLoginService mLoginService = mIMKit.getLoginService();
        // The caller's callback receives the SDK's login result directly; nothing here changes
        // local state on success.
        mLoginService.login(mLoginParam, callback);
    }


    /**
     * 初始化IMCore
     */
    public void initIMcore() {
        // The core is tied to the user id stored in UserModel at the moment of this call.
        UserModel userModel = new UserModel(mApp);
        imCore = YWAPI.createIMCore(userModel.getUserId(), "YOUR_OPENIM_APP_KEY");
    }

    /**
     * 添加消息监听器，处理接收消息的各种情况。具体监听器名称和描述如下： *
     * IYWP2PPushListener：用于获取接收消息服务，如文本信息、latex信息等。单聊消息监听器，在这里，您可以监听对方单聊发送过来的消息
     * IYWTribePushListener：群聊消息监听器，在这里，您可以监听旺群聊的消息
     */
    private void addPushMessageListener() {
        // Without a kit there is no conversation service, so no listener is attached.
        if (mIMKit == null) {
            return;
        }
        //remove p2p push listener
        //添加接收消息的监听器
        IYWConversationService conversationService = mIMKit.getConversationService();
        // The listener fields are fixed objects, so removing before adding keeps repeated
        // initIMKit calls from registering the same listener twice.
        conversationService.removeP2PPushListener(mP2PListener);
        //IYWConversationService.addP2PPushListener接口是系统提供接收消息的接口，其中mP2PListener类是开发者自行实现的类，需要实现IYWP2PPushListener接口中的方法onPushMessage接口
        conversationService.addP2PPushListener(mP2PListener);
        //it's good to removeP2PPushListener and then addP2PPushListener
        conversationService.removeTribePushListener(mTribeListener);
        // 监听旺群推送
        conversationService.addTribePushListener(mTribeListener);
    }

    private void addContactListeners() {
        // Runs before the null check, but it also returns early when there is no kit.
        removeContactListeners();

        if (mIMKit == null) {
            return;
        }
        if (mContactOperateNotifyListener != null) {
            mIMKit.getContactService().addContactOperateNotifyListener(mContactOperateNotifyListener);
        }

        if (mContactCacheUpdateListener != null) {
            mIMKit.getContactService().addContactCacheUpdateListener(mContactCacheUpdateListener);
        }

        if (mConnectionListener != null) {
            // Attached to the kit's own IM core, which is separate from the imCore field built by
            // initIMcore.
            mIMKit.getIMCore().addConnectionListener(mConnectionListener);
        }
    }

    private void removeContactListeners() {
        if (mIMKit == null) {
            return;
        }
        if (mContactOperateNotifyListener != null) {
            mIMKit.getContactService().removeContactOperateNotifyListener(mContactOperateNotifyListener);
        }

        if (mContactCacheUpdateListener != null) {
            mIMKit.getContactService().removeContactCacheUpdateListener(mContactCacheUpdateListener);
        }

        if (mConnectionListener != null) {
            mIMKit.getIMCore().removeConnectionListener(mConnectionListener);
        }
    }

    /**
     * 退出登录，关闭IMKit实例
     */
    public void logout(IWxCallback callback) {
        // With no kit there is no IM session to end, and the callback succeeds at once. imCore is
        // cleared before logging out so getImCore builds a fresh one afterwards.
        if (mIMKit != null) {
            imCore = null;
            IYWLoginService mLoginService = mIMKit.getLoginService();
            mLoginService.logout(callback);
        } else {
            callback.onSuccess();
        }
    }


    /**
     * 单聊消息监听器，在这里，您可以监听对方单聊发送过来的消息
     */
    private IYWP2PPushListener mP2PListener = new IYWP2PPushListener() {

        @Override

        public void onPushMessage(IYWContact aUser, YWMessage message) {

            // 66 为透传自定义消息的子类型
            if (message.getSubType() == 66 && message.getMessageBody() instanceof YWCustomMessageBody) {
                // Only bodies with transparent flag 1 are parsed; other custom bodies are ignored.
                int transparentFlag = ((YWCustomMessageBody) message.getMessageBody()).getTransparentFlag();
                if (transparentFlag == 1) {
                    String content = ((YWCustomMessageBody) message.getMessageBody()).getContent();
                    try {
                        // Content that is not a JSON object, or a missing
                        // PrivateImageRecvReadMessageId key, raises JSONException, which is caught
                        // below, so the message is dropped.
                        JSONObject jsonObject = new JSONObject(content);
                        // "text" is checked first, so a body holding both "text" and
                        // "customizeMessageType" only produces the toast.
                        if (jsonObject.has("text")) {
                            String mText = jsonObject.getString("text");
                            Notification.showToastMsgLong(HabitApplication.getApplication(), "透传消息，content = " + mText);

                        } else if (jsonObject.has("customizeMessageType")) {

                            String messageType = jsonObject.getString("customizeMessageType");
                            //判断私有图片是否已读
                            if (!TextUtils.isEmpty(messageType) && messageType.equals("PrivateImageRecvRead")) {
                                // Looks up the conversation the push arrived in, so the read mark
                                // applies to that chat.
                                IYWConversationService conversationService = mIMKit.getConversationService();
                                YWConversation conversation = conversationService.getConversationByConversationId(message.getConversationId());
                                // The message id arrives as a decimal string, for example "12345",
                                // which becomes 12345L.
                                long msgid = Long.parseLong(jsonObject.getString("PrivateImageRecvReadMessageId"));
                                conversation.updateMessageReadStatus(conversation, msgid);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }

            }
        }
    };

    /**
     * 群聊消息监听器，在这里，您可以监听群聊的消息
     */
    private IYWTribePushListener mTribeListener = new IYWTribePushListener() {
        @Override
        public void onPushMessage(YWTribe tribe, YWMessage message) {
            // Every group push triggers the unread-count refresh broadcast, whatever the message
            // content, and it uses the Application stored by initSDK_Sample.
            BroadcastreveiverUtils.refreshGroupUnread(mApp);
        }
    };


    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
        return mTribeInviteMessages;
    }
}
