/* Stand-in for the IM SDK: login credentials. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWPwdType;

public class YWLoginParam {

    private final String userId;
    /**
     * Never read, so no login checks it, unlike the real SDK.
     */
    private final String password;
    private int serverType;
    private YWPwdType pwdType;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setPwdType(YWPwdType pwdType) {
        this.pwdType = pwdType;
    }

    public String getUserId() {
        return userId;
    }
}
