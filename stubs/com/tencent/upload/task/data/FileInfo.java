/* Stand-in for the Tencent cloud upload SDK's result of an upload: the server's id of the stored file. */
package com.tencent.upload.task.data;

public class FileInfo {

    public String fileId;
}
