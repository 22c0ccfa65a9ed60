/* Stand-in for the IM SDK: kinds of conversation. The stand-in has tribe (group) conversations only. */
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    Tribe
}
