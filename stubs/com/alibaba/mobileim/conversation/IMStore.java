/*
 * Stand-in for the IM SDK: the one in-memory store of the process. Tribes (groups) by id with their messages and
 * members, how far each user has read each tribe, each member's alert setting, and the push listeners and logged-in cores of the current process
 * (Application), whose status bar tells those users of others' tribe messages. Callbacks run on the main looper.
 */
package com.alibaba.mobileim.conversation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.utility.IMSmilyCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class IMStore {

    /** The application (auto-login record, launcher badge); set by YWAPI.init and the env look-ups. */
    public static Context app;
    public static boolean logOutput;

    static final Set<IYWP2PPushListener> p2pListeners = new CopyOnWriteArraySet<>();
    static final Set<IYWTribePushListener> tribeListeners = new CopyOnWriteArraySet<>();
    // user id -> the core logged in as that user from this process
    private static final Map<String, YWIMCore> loggedIn = new ConcurrentHashMap<>();
    // the process (application) whose listeners and logins these are: a new one starts without the last one's
    private static Context listenersOf;

    private static final Map<Long, YWTribe> tribes = new HashMap<>();
    private static final Map<Long, List<YWMessage>> messages = new HashMap<>();
    private static final Map<Long, Set<String>> members = new HashMap<>();
    // "userId/tribeId" -> how many of the tribe's messages that user has read
    private static final Map<String, Integer> readCounts = new HashMap<>();
    // "userId/tribeId" of chat screens on show: their messages are read as they arrive
    private static final Set<String> onShow = new HashSet<>();
    // "userId/tribeId" of the members who get the tribe's messages without an alert
    private static final Set<String> muted = new HashSet<>();
    private static long lastTime;

    static synchronized void forgetOtherProcesses() {
        if (listenersOf != app) {
            startProcess();
        }
    }

    /** The SDK starts in a new process: the listeners and logins of the last one are gone. */
    public static synchronized void startProcess() {
        p2pListeners.clear();
        tribeListeners.clear();
        loggedIn.clear();
        listenersOf = app;
    }

    /** The core logged in (true) or out (false) from this process. */
    public static void setLoggedIn(YWIMCore core, boolean in) {
        forgetOtherProcesses();
        if (in) {
            loggedIn.put(core.getUserId(), core);
        } else {
            loggedIn.remove(core.getUserId(), core);
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void succeed(final IWxCallback callback, final Object... result) {
        if (callback != null) {
            post(() -> callback.onSuccess(result));
        }
    }

    public static void log(String message) {
        if (logOutput) {
            Log.d("IM", message);
        }
    }

    /** The tribe with this id, made on first use; a non-null userId becomes one of its members. */
    public static synchronized YWTribe tribe(long tribeId, String userId) {
        YWTribe tribe = tribes.get(tribeId);
        if (tribe == null) {
            tribe = new YWTribe(tribeId);
            tribes.put(tribeId, tribe);
            messages.put(tribeId, new ArrayList<YWMessage>());
            members.put(tribeId, new LinkedHashSet<String>());
        }
        if (userId != null) {
            members.get(tribeId).add(userId);
        }
        return tribe;
    }

    /** The tribe as this member sees it: with the member's own alert setting. */
    public static synchronized YWTribe tribeFor(long tribeId, String userId) {
        tribe(tribeId, userId);
        YWTribe tribe = new YWTribe(tribeId);
        tribe.setMsgRecType(muted.contains(userId + "/" + tribeId) ? YWTribe.RECEIVE_NO_ALERT : YWTribe.RECEIVE_WITH_ALERT);
        return tribe;
    }

    /** The member's alert setting of the tribe. */
    public static synchronized void setMsgRecType(String userId, YWTribe tribe, int msgRecType) {
        tribe.setMsgRecType(msgRecType);
        if (msgRecType == YWTribe.RECEIVE_NO_ALERT) {
            muted.add(userId + "/" + tribe.getTribeId());
        } else {
            muted.remove(userId + "/" + tribe.getTribeId());
        }
    }

    public static synchronized List<String> members(long tribeId) {
        tribe(tribeId, null);
        return new ArrayList<>(members.get(tribeId));
    }

    public static synchronized List<YWTribe> tribesOf(String userId) {
        List<YWTribe> list = new ArrayList<>();
        for (YWTribe tribe : tribes.values()) {
            if (members.get(tribe.getTribeId()).contains(userId)) {
                list.add(tribe);
            }
        }
        return list;
    }

    static synchronized List<YWMessage> messages(long tribeId) {
        return new ArrayList<>(messages.get(tribeId));
    }

    /** Messages of the tribe after the ones the user has read, less the user's own. */
    static synchronized int unread(String userId, long tribeId) {
        List<YWMessage> list = messages.get(tribeId);
        Integer read = readCounts.get(userId + "/" + tribeId);
        int count = 0;
        for (int i = read == null ? 0 : read; i < list.size(); i++) {
            if (!userId.equals(list.get(i).author)) {
                count++;
            }
        }
        return count;
    }

    static synchronized int totalUnread(String userId) {
        int count = 0;
        for (YWTribe tribe : tribesOf(userId)) {
            count += unread(userId, tribe.getTribeId());
        }
        return count;
    }

    /** While a user's chat screen of the tribe shows, all its messages count as read. */
    static synchronized void setOnShow(String userId, long tribeId, boolean show) {
        String key = userId + "/" + tribeId;
        if (show) {
            onShow.add(key);
        } else {
            onShow.remove(key);
        }
        readCounts.put(key, messages.get(tribeId).size());
    }

    /** Adds the message to its tribe, then every tribe push listener hears it and the members logged in here are told. */
    static void send(final YWTribe tribe, final YWMessage message) {
        synchronized (IMStore.class) {
            // strictly rising times keep "latest message" orderings stable under a stopped clock
            lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
            message.time = lastTime;
            List<YWMessage> list = messages.get(tribe.getTribeId());
            list.add(message);
            members.get(tribe.getTribeId()).add(message.author);
            for (String key : onShow) {
                if (key.endsWith("/" + tribe.getTribeId())) {
                    readCounts.put(key, list.size());
                }
            }
        }
        log(message.author + " -> tribe " + tribe.getTribeId() + ": " + message.getContent());
        post(() -> {
            for (IYWTribePushListener listener : tribeListeners) {
                listener.onPushMessage(tribe, message);
            }
            for (YWIMCore core : loggedIn.values()) {
                postNotice(core, tribe, message);
            }
        });
    }

    /**
     * A status-bar notice, one per tribe, of another member's message that the core's user has not read, unless the
     * tribe is muted; the advice bound to the notification point shapes it.
     */
    private static void postNotice(YWIMCore core, YWTribe tribe, YWMessage message) {
        String userId = core.getUserId();
        int count;
        synchronized (IMStore.class) {
            if (listenersOf != app || userId.equals(message.author) || !members.get(tribe.getTribeId()).contains(userId)
                    || muted.contains(userId + "/" + tribe.getTribeId())) {
                return;
            }
            count = unread(userId, tribe.getTribeId());
        }
        IMNotification advice = (IMNotification) AdviceBinder.newAdvice(PointCutEnum.NOTIFICATION_POINTCUT);
        YWConversation conversation = new YWConversation(core, tribe);
        if (count == 0 || advice == null || advice.needQuiet(conversation, message)) {
            return;
        }
        int icon = advice.getNotificationIconResID();
        Notification.Builder builder = new Notification.Builder(app)
                .setSmallIcon(icon != 0 ? icon : app.getApplicationInfo().icon)
                .setTicker(advice.getTicker(conversation, message, count))
                .setContentTitle(advice.getAppName())
                .setContentText(advice.getNotificationTips(conversation, message, count, IMSmilyCache.getInstance()))
                .setDefaults((advice.needSound(conversation, message) ? Notification.DEFAULT_SOUND : 0)
                        | (advice.needVibrator(conversation, message) ? Notification.DEFAULT_VIBRATE : 0))
                .setAutoCancel(true);
        Intent open = advice.getCustomNotificationIntent(conversation, message, count);
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(app, (int) tribe.getTribeId(), open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify((int) tribe.getTribeId(), builder.build());
    }
}
