/* Stand-in for the IM SDK: a member of a tribe (a user who has sent to it or looked it up). */
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribeMember {

    private final String userId;

    public YWTribeMember(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
