/* Stand-in for the IM SDK: the tribe (group) service of one IM core, over the process's one store. */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

import java.util.ArrayList;
import java.util.List;

public class IYWTribeService {

    private final YWIMCore core;

    public IYWTribeService(YWIMCore core) {
        this.core = core;
    }

    /** result[0]: List of YWTribeMember. */
    public void getMembersFromServer(IWxCallback callback, long tribeId) {
        List<YWTribeMember> list = new ArrayList<>();
        for (String userId : IMStore.members(tribeId)) {
            list.add(new YWTribeMember(userId));
        }
        IMStore.succeed(callback, list);
    }

    /** result[0]: List of the YWTribes the core's user belongs to. */
    public void getAllTribesFromServer(IWxCallback callback) {
        IMStore.succeed(callback, IMStore.tribesOf(core.getUserId()));
    }

    /** result[0]: the YWTribe, with the core's user's alert setting. */
    public void getTribeFromServer(IWxCallback callback, long tribeId) {
        IMStore.succeed(callback, IMStore.tribeFor(tribeId, core.getUserId()));
    }

    /** The core's user gets the tribe's messages without an alert. */
    public void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback) {
        IMStore.setMsgRecType(core.getUserId(), tribe, YWTribe.RECEIVE_NO_ALERT);
        IMStore.succeed(callback, tribe);
    }

    public void unblockTribe(YWTribe tribe, IWxCallback callback) {
        IMStore.setMsgRecType(core.getUserId(), tribe, YWTribe.RECEIVE_WITH_ALERT);
        IMStore.succeed(callback, tribe);
    }
}
