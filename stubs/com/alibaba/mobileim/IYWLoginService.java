/*
 * Stand-in for the IM SDK: login of one kit. The app's own server vouches for its users, so every login succeeds;
 * the user id is kept as the auto-login record until logout. A user is logged in on one core at a time: a login
 * elsewhere kicks out the core that held that user.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IYWLoginService {

    // user id -> the core logged in as that user, in the whole process
    private static final Map<String, YWIMCore> LOGGED_IN = new ConcurrentHashMap<>();

    private final YWIMCore core;

    IYWLoginService(YWIMCore core) {
        this.core = core;
    }

    public void login(YWLoginParam param, IWxCallback callback) {
        core.setUserId(param.getUserId());
        YWIMCore previous = LOGGED_IN.put(param.getUserId(), core);
        if (previous != null && previous != core) {
            previous.kickOut();
        }
        IMStore.setLoggedIn(core, true);
        IMAutoLoginInfoStoreUtil.save(param.getUserId(), core.getAppKey());
        IMStore.log("login " + param.getUserId());
        IMStore.succeed(callback);
    }

    /** The stored auto-login's session, back on this core without a new login (the process it was in is gone). */
    void restore() {
        LOGGED_IN.put(core.getUserId(), core);
        IMStore.setLoggedIn(core, true);
        IMStore.log("auto-login " + core.getUserId());
    }

    public void logout(IWxCallback callback) {
        LOGGED_IN.remove(core.getUserId(), core);
        IMStore.setLoggedIn(core, false);
        IMAutoLoginInfoStoreUtil.save("", "");
        IMStore.log("logout " + core.getUserId());
        IMStore.succeed(callback);
    }
}
