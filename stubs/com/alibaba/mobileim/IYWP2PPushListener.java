/* Stand-in for the IM SDK: hears one-to-one messages. No one-to-one messages pass through the stand-in. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

public interface IYWP2PPushListener {

    void onPushMessage(IYWContact contact, YWMessage message);
}
