/* Stand-in for the IM SDK: kinds of login password. */
package com.alibaba.mobileim.login;

public enum YWPwdType {
    pwd
}
