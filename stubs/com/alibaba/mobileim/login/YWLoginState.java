/* Stand-in for the IM SDK: login states. */
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle
}
