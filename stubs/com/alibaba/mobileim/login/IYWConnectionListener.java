/* Stand-in for the IM SDK: hears the connection state. A core is disconnected (-3) only when its user logs in on another core. */
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

    void onDisconnect(int errorCode, String info);

    void onReConnecting();

    void onReConnected();
}
