/* Stand-in for the IM SDK: hears the connection state. The in-process stand-in never loses its connection. */
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

    void onDisconnect(int errorCode, String info);

    void onReConnecting();

    void onReConnected();
}
