/* Stand-in for the IM SDK: the contact service of one kit. It keeps no friend lists, so the friend listeners
   are only held; the head-click listener is called by the chat screen. */
package com.alibaba.mobileim.contact;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IYWContactService {

    private final Set<Object> listeners = new CopyOnWriteArraySet<>();
    private IYWContactHeadClickListener headClickListener;

    public void addContactOperateNotifyListener(IYWContactOperateNotifyListener listener) {
        listeners.add(listener);
    }

    public void removeContactOperateNotifyListener(IYWContactOperateNotifyListener listener) {
        listeners.remove(listener);
    }

    public void addContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeContactCacheUpdateListener(IYWContactCacheUpdateListener listener) {
        listeners.remove(listener);
    }

    public void setContactHeadClickListener(IYWContactHeadClickListener listener) {
        headClickListener = listener;
    }

    public IYWContactHeadClickListener getContactHeadClickListener() {
        return headClickListener;
    }
}
