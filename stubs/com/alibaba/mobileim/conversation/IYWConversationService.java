/* Stand-in for the IM SDK: the conversation service of one kit. Push listeners are shared by the whole process. */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWIMCore;

public class IYWConversationService {

    static final String TRIBE_PREFIX = "tribe";

    private final YWIMCore core;

    public IYWConversationService(YWIMCore core) {
        this.core = core;
    }

    public void addP2PPushListener(IYWP2PPushListener listener) {
        IMStore.forgetOtherProcesses();
        IMStore.p2pListeners.add(listener);
    }

    public void removeP2PPushListener(IYWP2PPushListener listener) {
        IMStore.p2pListeners.remove(listener);
    }

    public void addTribePushListener(IYWTribePushListener listener) {
        IMStore.forgetOtherProcesses();
        IMStore.tribeListeners.add(listener);
    }

    public void removeTribePushListener(IYWTribePushListener listener) {
        IMStore.tribeListeners.remove(listener);
    }

    /** Only tribe conversations ("tribe" + tribe id) exist; other ids give null. */
    public YWConversation getConversationByConversationId(String conversationId) {
        if (conversationId == null || !conversationId.startsWith(TRIBE_PREFIX)) {
            return null;
        }
        return getTribeConversation(Long.parseLong(conversationId.substring(TRIBE_PREFIX.length())));
    }

    /** The tribe's conversation; the core's user becomes a member of the tribe. */
    public YWConversation getTribeConversation(long tribeId) {
        return new YWConversation(core, IMStore.tribe(tribeId, core.getUserId()));
    }

    public int getAllUnreadCount() {
        return IMStore.totalUnread(core.getUserId());
    }
}
