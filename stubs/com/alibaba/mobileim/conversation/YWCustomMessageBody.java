/* Stand-in for the IM SDK: the body of a custom message (the app's own JSON as content); flag 1 = transparent. */
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody extends YWMessageBody {

    private int transparentFlag;

    public int getTransparentFlag() {
        return transparentFlag;
    }

    public void setTransparentFlag(int transparentFlag) {
        this.transparentFlag = transparentFlag;
    }
}
