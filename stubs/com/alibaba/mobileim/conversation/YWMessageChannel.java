/* Stand-in for the IM SDK: makes messages to send through YWConversation.sendMessage. */
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(text);
        body.setSummary(text);
        return new YWMessage(0, body);
    }

    public static YWMessage createCustomMessage(YWCustomMessageBody body) {
        return new YWMessage(body.getTransparentFlag() == 1 ? 66 : 17, body);
    }
}
