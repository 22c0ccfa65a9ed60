/* Stand-in for the IM SDK: a message in a tribe, with its sender, time, sub-type and body. */
package com.alibaba.mobileim.conversation;

public class YWMessage {

    final int subType;
    final YWMessageBody body;
    // set when it is sent
    String author;
    long tribeId;
    long time;

    YWMessage(int subType, YWMessageBody body) {
        this.subType = subType;
        this.body = body;
    }

    /** 0 = text, 17 = custom, 66 = transparent custom. */
    public int getSubType() {
        return subType;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }

    public String getContent() {
        return body.getContent();
    }

    public String getConversationId() {
        return IYWConversationService.TRIBE_PREFIX + tribeId;
    }

    public long getTimeInMillisecond() {
        return time;
    }

    public String getAuthorUserId() {
        return author;
    }
}
