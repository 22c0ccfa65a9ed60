/* Stand-in for the IM SDK: a tribe's conversation as seen by the user of one IM core. */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

public class YWConversation {

    private final YWIMCore core;
    private final YWTribe tribe;

    YWConversation(YWIMCore core, YWTribe tribe) {
        this.core = core;
        this.tribe = tribe;
    }

    public YWConversationType getConversationType() {
        return YWConversationType.Tribe;
    }

    /** Read receipts of private images belong to one-to-one chats, which the stand-in does not carry. */
    public void updateMessageReadStatus(YWConversation conversation, long msgId) {
    }

    public int getUnreadCount() {
        return IMStore.unread(core.getUserId(), tribe.getTribeId());
    }

    /** null when the tribe has no messages. */
    public YWMessage getLatestMessage() {
        List<YWMessage> list = IMStore.messages(tribe.getTribeId());
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public List<YWMessage> getMessages() {
        return IMStore.messages(tribe.getTribeId());
    }

    /** Sends the message as the core's user. */
    public void sendMessage(YWMessage message, IWxCallback callback) {
        message.author = core.getUserId();
        message.tribeId = tribe.getTribeId();
        IMStore.send(tribe, message);
        IMStore.succeed(callback, message);
    }

    /** The chat screen shows (true) or hides (false): either way the user has read the tribe up to now. */
    public void setOnShow(boolean show) {
        IMStore.setOnShow(core.getUserId(), tribe.getTribeId(), show);
    }
}
