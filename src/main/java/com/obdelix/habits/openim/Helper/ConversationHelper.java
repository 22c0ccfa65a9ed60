/*
 * Looks up group conversations through the IM kit held by LoginSampleHelper, fetching the kit
 * afresh on each call so results follow the current login. Each method chains from service to
 * conversation to message or count. Any null step ends in null or 0 instead of an exception.
 */
package com.obdelix.habits.openim.Helper;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 群会话帮助类: 按群(tribe)id读取会话、最后一条消息和未读数. Before the IM login there is no IMKit, so the
 * counts are 0 and the lookups null.
 */
public class ConversationHelper {

    /**
     * Returns null when no kit exists yet; getTotalUnreadCount and getConversation check this, and
     * the others go through getConversation.
     */
    private IYWConversationService getConversationService() {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        return imKit == null ? null : imKit.getConversationService();
    }

    /**
     * 所有群的未读消息总数
     */
    public int getTotalUnreadCount() {
        IYWConversationService conversationService = getConversationService();
        return conversationService == null ? 0 : conversationService.getAllUnreadCount();
    }

    public YWConversation getConversation(long tribeId) {
        IYWConversationService conversationService = getConversationService();
        return conversationService == null ? null : conversationService.getTribeConversation(tribeId);
    }

    /**
     * null when the group has no message yet.
     */
    public YWMessage getLatestMessage(long tribeId) {
        YWConversation conversation = getConversation(tribeId);
        return conversation == null ? null : conversation.getLatestMessage();
    }

    /**
     * Returns 0 both when there is no kit and when the conversation lookup gives null, so those
     * cases look the same as a fully read group.
     */
    public int getUnreadCount(long tribeId) {
        YWConversation conversation = getConversation(tribeId);
        return conversation == null ? 0 : conversation.getUnreadCount();
    }
}
