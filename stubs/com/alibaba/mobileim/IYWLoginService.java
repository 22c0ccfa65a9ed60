/*
 * Stand-in for the IM SDK: login of one kit. The app's own server vouches for its users, so every login succeeds;
 * the user id is kept as the auto-login record until logout.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

public class IYWLoginService {

    private final YWIMCore core;

    IYWLoginService(YWIMCore core) {
        this.core = core;
    }

    public void login(YWLoginParam param, IWxCallback callback) {
        core.setUserId(param.getUserId());
        IMAutoLoginInfoStoreUtil.save(param.getUserId(), core.getAppKey());
        IMStore.log("login " + param.getUserId());
        IMStore.succeed(callback);
    }

    public void logout(IWxCallback callback) {
        IMAutoLoginInfoStoreUtil.save("", "");
        IMStore.log("logout " + core.getUserId());
        IMStore.succeed(callback);
    }
}
