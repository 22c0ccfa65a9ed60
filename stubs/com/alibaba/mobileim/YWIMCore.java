/* Stand-in for the IM SDK: the core of one IM user; its user id changes when that kit logs in. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class YWIMCore {

    private volatile String userId;
    private final String appKey;
    // the in-process stand-in never loses its connection, so these are only held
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

    public String getAppKey() {
        return appKey;
    }
}
