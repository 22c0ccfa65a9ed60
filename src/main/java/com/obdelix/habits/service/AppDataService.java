/*
 * Background loader that refreshes app data from the server and announces each result by
 * broadcast. A start intent names a Type and, for some types, an "id" or "tribeId". onStartCommand
 * then registers a callback on the matching model and fires its request. The inner callbacks turn
 * each success into a broadcast on a fixed action string, and they show a toast on most failures.
 * After a home load that includes develops, the chain goes on: the develops callback starts
 * AlarmService to reschedule reminders.
 */
package com.obdelix.habits.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.obdelix.habits.models.DevelopsModel;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.MessageModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.CommentMessageEntry;
import com.obdelix.habits.models.entry.DevelopEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.LikeMessageEntry;
import com.obdelix.habits.models.entry.SuperviseMessageEntry;
import com.obdelix.habits.models.entry.UserEntry;
import com.obdelix.habits.openim.Helper.LoginSampleHelper;
import com.obdelix.habits.utils.BroadcastreveiverUtils;
import com.obdelix.habits.utils.SystemUtils;

import java.util.List;

/**
 * 初始化数据
 */
public class AppDataService extends Service {


    /**
     * The models are built once in onCreate and shared by every start command. A new request on
     * the same model replaces its registered callback via putCallback.
     */
    private HabitModel habitModel;
    private DevelopsModel developsModel;
    private GroupModel groupModel;
    private UserModel userModel;
    private MessageModel messageModel;
    /**
     * Holds only the type of the latest start command, and it is overwritten on each start.
     */
    private Type type;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        habitModel = new HabitModel(getBaseContext());
        developsModel = new DevelopsModel(getBaseContext());
        groupModel = new GroupModel(getBaseContext());
        userModel = new UserModel(getBaseContext());
        messageModel = new MessageModel(getBaseContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When the intent has no extras, no request is fired and the service just returns.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Whenever extras are present, the "type" extra must hold a Type, since the switch
            // below needs a non-null value.
            type = (Type) bundle.getSerializable("type");
            String id = bundle.getString("id");
            switch (type) {
                // Runs the home, group, user and message-summary loads in parallel. The home load
                // carries withDevelops=true, so develops follow once habits arrive.
                case ALL:
                    habitModel.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(true, id));
                    habitModel.home();
                    groupModel.putCallback(GroupModel.ListCallBack.class, new MyGroupListCallBack());
                    groupModel.list();
                    userModel.putCallback(UserModel.UserInfoCallBack.class, new MyUserInfoCallBack());
                    userModel.userInfo(null, null);
                    messageModel.putCallback(MessageModel.SummaryCallBack.class, new MyMessageCountCallBack());
                    messageModel.summary();
                    break;
                case HOME:
                    // Home refresh only; no develops are reloaded, so habitId is not needed.
                    habitModel.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(false, null));
                    habitModel.home();
                    break;
                case GROUP:
                    groupModel.putCallback(GroupModel.ListCallBack.class, new MyGroupListCallBack());
                    groupModel.list();
                    break;
                case ALARM:
                    // Loads develops directly, without first refreshing habits, for the given id.
                    developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack());
                    developsModel.getDevelops(id);
                    break;
                case ME:
                    userModel.putCallback(UserModel.UserInfoCallBack.class, new MyUserInfoCallBack());
                    userModel.userInfo(null, null);
                    break;
                // Same as the home part of ALL: habits first, then develops for this id.
                case HABIT:
                    habitModel.putCallback(HabitModel.HomeCallBack.class, new MyHomeCallBack(true, id));
                    habitModel.home();
                    break;
                case MESSAGE_CENTER_COUNT:
                    messageModel.putCallback(MessageModel.SummaryCallBack.class, new MyMessageCountCallBack());
                    messageModel.summary();
                    break;
                case GROUP_MEMBER_UPDATE:
                    // -1 is the default when the extra is absent, and in that case no member fetch
                    // is made.
                    long tribeId = bundle.getLong("tribeId", -1);
                    if (tribeId != -1) {
                        // Goes through the logged-in IM core, so this type is only useful after
                        // the IM login has set it up.
                        IYWTribeService iywTribeService = LoginSampleHelper.getInstance().getImCore().getTribeService();
                        iywTribeService.getMembersFromServer(new MyIWxCallback(), tribeId);
                    }
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the models whose requests may still be pending when the service stops.
        habitModel.destroy();
        developsModel.destroy();
        groupModel.destroy();
        super.onDestroy();
    }


    /**
     * Each success becomes a broadcast on a fixed action string. Receivers must register exactly
     * the same action, e.g. "com.obdelix.habits.service.HOME".
     */
    private class MyHomeCallBack implements HabitModel.HomeCallBack {

        // DevelopsModel keeps only the develops of habits already stored, so they are loaded once
        // the habits are in.
        private final boolean withDevelops;
        /**
         * Passed to getDevelops after the habits load; it is null for a HOME refresh.
         */
        private final String habitId;

        MyHomeCallBack(boolean withDevelops, String habitId) {
            this.withDevelops = withDevelops;
            this.habitId = habitId;
        }

        @Override
        public void success() {
            // Broadcast first, so home screens refresh before the develops request (if any) is
            // even sent.
            Intent intent = new Intent("com.obdelix.habits.service.HOME");
            sendBroadcast(intent);
            if (withDevelops) {
                developsModel.putCallback(DevelopsModel.GetDevelopsCallBack.class, new MyGetDevelopsCallBack());
                developsModel.getDevelops(habitId);
            }
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }


    private class MyGetDevelopsCallBack implements DevelopsModel.GetDevelopsCallBack {

        /**
         * The entries are not used here. AlarmService reads develops itself through DevelopsModel,
         * so starting it lets it pick the next reminder from the updated data.
         */
        @Override
        public void success(List<DevelopEntry> entries) {
            Intent mIntent = new Intent(getBaseContext(), AlarmService.class);
            startService(mIntent);
            // Sent after AlarmService is started, so listeners refreshing on ALARM do so once the
            // new develops are in.
            Intent intent = new Intent("com.obdelix.habits.service.ALARM");
            sendBroadcast(intent);
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }

    private class MyGroupListCallBack implements GroupModel.ListCallBack {

        @Override
        public void success(List<GroupEntry> groups) {
            // After announcing the group list, asks the IM tribe service to fetch all tribes from
            // the server. The result is ignored by the empty callback below.
            Intent intent = new Intent("com.obdelix.habits.service.GROUP");
            sendBroadcast(intent);

            IYWTribeService tribeService = LoginSampleHelper.getInstance().getImCore().getTribeService();
            tribeService.getAllTribesFromServer(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {

                }

                @Override
                public void onError(int code, String info) {

                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }

    private class MyUserInfoCallBack implements UserModel.UserInfoCallBack {

        @Override
        public void onSuccess(UserEntry userEntry) {

            // The entry is not passed along; listeners for ME must read the user data themselves.
            // On failure nothing is sent or shown.
            Intent intent = new Intent("com.obdelix.habits.service.ME");
            sendBroadcast(intent);
        }

        @Override
        public void onFailure(String message) {

        }
    }


    private class MyMessageCountCallBack implements MessageModel.SummaryCallBack {

        @Override
        public void success(SuperviseMessageEntry superviseMessageEntry, CommentMessageEntry commentMessageEntry, LikeMessageEntry likeMessageEntry) {
            //发个广播
            BroadcastreveiverUtils.refreshAppMessageUnread(getBaseContext());
        }

        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getBaseContext(), message);
        }
    }

    /**
     * Only logs the outcome of the tribe member fetch; members are not stored here.
     */
    private class MyIWxCallback implements IWxCallback {
        @Override
        public void onSuccess(Object... result) {
            Log.e("MyIWxCallback", "onSuccess: " + result.toString());
        }

        @Override
        public void onError(int code, String info) {
            Log.e("MyIWxCallback", "onError: " + info);
        }

        @Override
        public void onProgress(int progress) {

        }
    }

    /**
     * Tells onStartCommand which loads to run; ALL combines HOME/HABIT, GROUP, ME and
     * MESSAGE_CENTER_COUNT.
     */
    public enum Type {
        ALL,
        HOME,
        GROUP,
        ALARM,
        ME,
        HABIT,
        MESSAGE_CENTER_COUNT,
        GROUP_MEMBER_UPDATE
    }
}
