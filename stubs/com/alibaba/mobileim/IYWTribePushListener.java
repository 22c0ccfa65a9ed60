/* Stand-in for the IM SDK: hears every message that arrives in any tribe (group), on the main looper. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface IYWTribePushListener {

    void onPushMessage(YWTribe tribe, YWMessage message);
}
