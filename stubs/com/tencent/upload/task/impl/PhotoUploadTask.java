/* Stand-in for the Tencent cloud upload SDK's photo upload task: a local file and the listener for its upload. */
package com.tencent.upload.task.impl;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;

public class PhotoUploadTask implements ITask {

    final String filePath;
    final IUploadTaskListener listener;
    // 空间名、应用号、签名: the backend stand-in does not check them
    String bucket;
    String appid;
    String auth;

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getFilePath() {
        return filePath;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
