package com.obdelix.habits.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CPushMessage;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.google.gson.Gson;
import com.obdelix.habits.models.entry.PushMessageEntry;
import com.obdelix.habits.service.AppDataService;
import com.obdelix.habits.utils.NotificationHelper;

/**
 * 推送消息: the push service hands each message here. Its content (JSON with id, name, message
 * and type) becomes a notification; a message-center message also refreshes the unread count.
 */
public class PushMessageReceiver extends MessageReceiver {

    @Override
    protected void onMessage(Context context, CPushMessage message) {
        PushMessageEntry entry = new Gson().fromJson(message.getContent(), PushMessageEntry.class);
        NotificationHelper.getInstance().showNotification(context, entry);
        if ("2".equals(entry.getType())) {
            Intent intent = new Intent(context, AppDataService.class);
            intent.putExtra("type", AppDataService.Type.MESSAGE_CENTER_COUNT);
            context.startService(intent);
        }
    }
}
