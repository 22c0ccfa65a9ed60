/* Stand-in for the IM SDK: hears friend requests. The stand-in keeps no friend lists, so it hears nothing. */
package com.alibaba.mobileim.contact;

public interface IYWContactOperateNotifyListener {
}
