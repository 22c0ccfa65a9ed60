package com.obdelix.habits.openim.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdelix.habits.models.entry.CustomMessageEntry;

/**
 * 聊天界面的操作定制, 以及发送群自定义消息
 */
public class ChattingOperationCustomSample extends IMChattingPageOperation {

    public ChattingOperationCustomSample(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Sends the entry to the group as a custom message: its JSON is the content, and its text (empty if none) is the
     * summary that the group list shows.
     */
    public static void sendTribeCustomMessage(YWConversation conversation, CustomMessageEntry entry) {
        JsonObject json = new Gson().toJsonTree(entry).getAsJsonObject();
        YWCustomMessageBody messageBody = new YWCustomMessageBody();
        messageBody.setContent(json.toString());
        messageBody.setSummary(json.has("content") ? json.get("content").getAsString() : "");
        conversation.sendMessage(YWMessageChannel.createCustomMessage(messageBody), null);
    }
}
