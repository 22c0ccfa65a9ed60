/* Stand-in for the IM SDK: the core of one IM user; its user id changes when that kit logs in. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class YWIMCore {

    private volatile String userId;
    private final String appKey;
    // hear the kick-out (-3) when the same user logs in on another core
    private final Set<IYWConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private final IYWTribeService tribeService = new IYWTribeService(this);

    YWIMCore(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(IYWConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    /** Another core logged in as this user: this one is disconnected with code -3. */
    void kickOut() {
        IMStore.post(() -> {
            for (IYWConnectionListener listener : connectionListeners) {
                listener.onDisconnect(-3, "logged in elsewhere");
            }
        });
    }

    public String getAppKey() {
        return appKey;
    }
}
