/*
 * Stand-in for the Tencent cloud upload SDK's upload manager: POSTs a task's file to the backend
 * (Constant.SERVER + "images/upload") on a background thread and reports back on the main looper.
 */
package com.tencent.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdelix.habits.common.Constant;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadManager {

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * This stub ignores all four arguments. The Tencent upload SDK uses the app id and file type
     * to address its cloud service.
     */
    public UploadManager(Context context, String appId, Const.FileType fileType, String persistenceId) {
    }

    public void upload(final PhotoUploadTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(task);
            }
        }, "upload").start();
    }

    /**
     * This stub never reports a state change, so onUploadStateChange is never called. The Tencent
     * SDK calls it as the task moves through its states.
     */
    private void send(PhotoUploadTask task) {
        final IUploadTaskListener listener = task.getListener();
        HttpURLConnection conn = null;
        try {
            File file = new File(task.getFilePath());
            final long total = file.length();
            // Unlike the Tencent SDK, which uploads to Tencent's cloud storage, this stub posts
            // the raw file to the app's own server. It sends none of the task's bucket, app id or
            // signature.
            conn = (HttpURLConnection) new URL(Constant.SERVER + "images/upload").openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode((int) total);
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    final long sentSize = sent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadProgress(total, sentSize);
                        }
                    });
                }
                out.close();
            } finally {
                in.close();
            }
            int status = conn.getResponseCode();
            if (status != 200) {
                fail(listener, status, "HTTP " + status);
                return;
            }
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = body.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            body.close();
            String text = bytes.toString("UTF-8");
            JSONObject reply = new JSONObject(text);
            if (reply.optInt("apistatus") != 1) {
                fail(listener, -1, reply.optString("error", text));
                return;
            }
            final FileInfo info = new FileInfo();
            info.fileId = reply.getString("result");
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadSucceed(info);
                }
            });
        } catch (Exception e) {
            fail(listener, -1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(final IUploadTaskListener listener, final int code, final String message) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed(code, message);
            }
        });
    }
}
