/* Stand-in for the IM SDK: hears changes of the friend cache. The stand-in keeps no friend lists. */
package com.alibaba.mobileim.contact;

public interface IYWContactCacheUpdateListener {

    void onFriendCacheUpdate(String userId, String appKey);
}
