/* Stand-in for the IM SDK: the result callback of its calls, called on the main looper. */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
