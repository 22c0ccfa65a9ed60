/* Stand-in for the push SDK's message: what the server pushed. */
package com.alibaba.sdk.android.push;

public class CPushMessage {

    private final String content;

    CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
