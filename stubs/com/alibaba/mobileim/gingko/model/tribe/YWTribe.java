/* Stand-in for the IM SDK: a tribe (group), kept by tribe id in the process's one store; fetched for a member, it holds that member's alert setting. */
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribe {

    /** Messages come with an alert. */
    public static final int RECEIVE_WITH_ALERT = 2;
    /** Messages come without an alert (do not disturb). */
    public static final int RECEIVE_NO_ALERT = 1;

    private final long tribeId;
    private volatile int msgRecType = RECEIVE_WITH_ALERT;

    public YWTribe(long tribeId) {
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }

    public int getMsgRecType() {
        return msgRecType;
    }

    public void setMsgRecType(int msgRecType) {
        this.msgRecType = msgRecType;
    }
}
