/* Stand-in for the IM SDK: the per-user kit with its services, the tribe chat screen and the launcher badge. */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.chat.TribeChattingFragment;

public class YWIMKit {

    private final YWIMCore core;
    private final IYWLoginService loginService;
    private final IYWConversationService conversationService;
    private final IYWContactService contactService = new IYWContactService();

    YWIMKit(YWIMCore core) {
        this.core = core;
        loginService = new IYWLoginService(core);
        conversationService = new IYWConversationService(core);
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public IYWTribeService getTribeService() {
        return core.getTribeService();
    }

    /** The chat screen of the tribe, as this kit's user. */
    public Fragment getTribeChattingFragment(long tribeId) {
        return TribeChattingFragment.newInstance(this, tribeId);
    }

    /** Launchers that show counts on app icons listen for this broadcast. */
    public void setShortcutBadger(int count) {
        Context app = IMStore.app;
        if (app == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", app.getPackageName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        app.sendBroadcast(intent);
    }
}
