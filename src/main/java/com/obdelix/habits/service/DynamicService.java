/*
 * Publishes a post ("dynamic") in the background and reports its progress by broadcast. A start
 * intent carries a SendDynamicEntry and an optional groupId, and a SEND broadcast goes out at
 * once. If the entry has local images, an upload signature is fetched first. Each image is then
 * uploaded, and the post is sent through DynamicModel only after every upload has succeeded.
 * Otherwise the post is sent at once. A successful post is broadcast as SENDED and may also be
 * shared as a custom message into the group's chat.
 */
package com.obdelix.habits.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alibaba.mobileim.conversation.YWConversation;
import com.obdelix.habits.models.DynamicModel;
import com.obdelix.habits.models.GroupModel;
import com.obdelix.habits.models.HabitModel;
import com.obdelix.habits.models.UserModel;
import com.obdelix.habits.models.entry.CustomMessageEntry;
import com.obdelix.habits.models.entry.GroupEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.models.entry.SendDynamicEntry;
import com.obdelix.habits.openim.Helper.ConversationHelper;
import com.obdelix.habits.openim.custom.ChattingOperationCustomSample;
import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送动态
 */
public class DynamicService extends Service {

    /**
     * Values of the "type" extra on the dynamic_send broadcast: SEND when a post starts, SENDED
     * after addDynamic succeeds, and SEND_FAILURE when the upload signature, an upload or addDynamic
     * fails.
     */
    public static final int SEND = 1;
    public static final int SENDED = 2;
    public static final int SEND_FAILURE = 3;
    public static final String TAG = DynamicService.class.getName();

    /**
     * Built once per service instance and shared by all posts started while it lives.
     */
    private DynamicModel dynamicModel;
    private UserModel userModel;
    private UploadManager uploadManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dynamicModel = new DynamicModel(getBaseContext());
        userModel = new UserModel(getBaseContext());
        // One upload manager for photo files, reused by every image upload task of every post.
        uploadManager = new UploadManager(getBaseContext(), "YOUR_UPLOAD_APP_ID", Const.FileType.Photo, "persistenceId");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept per request, so each post's chat message goes to the group it was started for.
        String groupId = intent.getStringExtra("groupId");
        // The "entry" extra must be present, as it is dereferenced straight away.
        SendDynamicEntry sendDynamicEntry = (SendDynamicEntry) intent.getSerializableExtra("entry");
        // Stamped before the SEND broadcast, so listeners receive the same entry, with its time,
        // in every later broadcast.
        sendDynamicEntry.setTs(System.currentTimeMillis());
        //发送广播
        Intent i = new Intent("com.obdelix.habits.service.dynamic_send");
        i.putExtra("entry", sendDynamicEntry);
        i.putExtra("type", SEND);

        sendBroadcast(i);
        // getLocImg must not be null. An empty list skips the signature and upload steps
        // altogether.
        if (sendDynamicEntry.getLocImg().size() > 0) {
            userModel.putCallback(UserModel.ImageSignCallBack.class, new MyImageSignCallBack(sendDynamicEntry, groupId));
            userModel.imageSign(false);
        } else {
            dynamicModel.putCallback(DynamicModel.AddDynamicCallBack.class, new MyAddDynamicCallBack(groupId));
            dynamicModel.addDynamic(sendDynamicEntry);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (dynamicModel != null) {
            dynamicModel.destroy();
        }
        super.onDestroy();
    }

    private class MyImageSignCallBack implements UserModel.ImageSignCallBack {

        /**
         * Per-post state: each post gets its own callback, so image ids from different posts are
         * never mixed.
         */
        SendDynamicEntry sendDynamicEntry;
        String groupId;
        /**
         * Collects uploaded file ids in the order the uploads finish, which need not match the
         * order of getLocImg.
         */
        List<String> imgs = new ArrayList<>();

        MyImageSignCallBack(SendDynamicEntry sendDynamicEntry, String groupId) {
            this.sendDynamicEntry = sendDynamicEntry;
            this.groupId = groupId;
        }

        @Override
        public void onSuccess(String sign) {
            // Starts one upload task per local image, all signed with the same signature; they run
            // in parallel.
            for (String img : sendDynamicEntry.getLocImg()) {
                PhotoUploadTask upload = new PhotoUploadTask(img, new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(FileInfo info) {
                        imgs.add(info.fileId);
                        // The post is sent only when the count of finished uploads reaches the
                        // image count. For 3 images, the third success triggers it. If any upload
                        // fails, the count never gets there and the post is not sent.
                        if (imgs.size() == sendDynamicEntry.getLocImg().size()) {
                            StringBuilder sb = new StringBuilder();
                            for (String img : imgs) {
                                sb.append(img).append(",");
                            }
                            if (sb.length() > 0) {
                                // Drops the trailing comma. File ids a, b and c become "a,b,c".
                                sendDynamicEntry.setPics(sb.substring(0, sb.length() - 1));
                            }
                            dynamicModel.putCallback(DynamicModel.AddDynamicCallBack.class, new MyAddDynamicCallBack(groupId));
                            dynamicModel.addDynamic(sendDynamicEntry);
                        }
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {

                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {

                    }

                    @Override
                    public void onUploadFailed(int errorCode, String errorMsg) {
                        // Sent once for each image whose upload fails, so a post with two failed
                        // images yields two SEND_FAILURE broadcasts.
                        SystemUtils.toastShort(getBaseContext(), errorMsg);
                        //发送广播
                        Intent i = new Intent("com.obdelix.habits.service.dynamic_send");
                        i.putExtra("entry", sendDynamicEntry);
                        i.putExtra("type", SEND_FAILURE);

                        sendBroadcast(i);
                    }
                });
                upload.setBucket("habit");
                upload.setAppid("YOUR_UPLOAD_APP_ID");
                // 上传签名
                upload.setAuth(sign);

                uploadManager.upload(upload);
            }
        }


        @Override
        public void onFailure(String message) {
            SystemUtils.toastShort(getBaseContext(), message);
            //发送广播
            Intent i = new Intent("com.obdelix.habits.service.dynamic_send");
            i.putExtra("entry", sendDynamicEntry);
            i.putExtra("type", SEND_FAILURE);

            sendBroadcast(i);
        }
    }

    /**
     * Carries the groupId of the post that started it, because putCallback replaces the model's
     * previous callback when another post is sent.
     */
    private class MyAddDynamicCallBack implements DynamicModel.AddDynamicCallBack {
        private String groupId;

        MyAddDynamicCallBack(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public void success(SendDynamicEntry sendDynamicEntry) {
            //发送广播
            Intent i = new Intent("com.obdelix.habits.service.dynamic_send");
            // Uses the entry handed back by the model, so listeners see its state after the post,
            // such as the id read by sendYWMessage.
            i.putExtra("entry", sendDynamicEntry);
            i.putExtra("type", SENDED);

            sendBroadcast(i);

            sendYWMessage(sendDynamicEntry, groupId);
        }

        @Override
        public void onFailure(String message, SendDynamicEntry sendDynamicEntry) {
            SystemUtils.toastShort(getBaseContext(), message);
            //发送广播
            Intent i = new Intent("com.obdelix.habits.service.dynamic_send");
            i.putExtra("entry", sendDynamicEntry);
            i.putExtra("type", SEND_FAILURE);

            sendBroadcast(i);
        }
    }


    private void sendYWMessage(SendDynamicEntry sendDynamicEntry, String groupId) {
        // Shares only when a groupId was given and getPrivacy equals 0; Integer.equals is false
        // when getPrivacy is null.
        if (StringUtils.getLength(groupId) > 0 && sendDynamicEntry.getPrivacy().equals(0)) {
            GroupModel groupModel = new GroupModel(this);
            // The group is looked up only in the local store. If it is not there, nothing is sent
            // to the chat.
            GroupEntry groupEntry = groupModel.queryByGroupIdFromLoc(groupId);
            HabitModel habitModel = new HabitModel(this);
            HabitEntry habitEntry = habitModel.getHabit(sendDynamicEntry.getHabitId());
            if (groupEntry != null) {
                CustomMessageEntry customMessage = new CustomMessageEntry();
                // Custom message type 1 carries the post text, habit, post id and group, so the
                // chat can link back to the post.
                customMessage.setCustommType(1);
                customMessage.setContent(sendDynamicEntry.getContent());
                customMessage.setHabitId(sendDynamicEntry.getHabitId());
                customMessage.setActivityId(sendDynamicEntry.getId());
                customMessage.setGroupId(groupId);
                customMessage.setHabitName(habitEntry.getName());
                if (StringUtils.getLength(sendDynamicEntry.getPics()) > 0) {
                    // The first uploaded file id from pics is used as the message icon.
                    customMessage.setIcon(sendDynamicEntry.getPics().split(",")[0]);
                }
                ConversationHelper conversationHelper = new ConversationHelper();
                // The chat conversation is found through the tribe id of the locally stored group.
                YWConversation conversation = conversationHelper.getConversation(groupModel.queryByGroupIdFromLoc(groupId).getTribeId());
                ChattingOperationCustomSample.sendTribeCustomMessage(conversation, customMessage);
            }
        }
    }
}
