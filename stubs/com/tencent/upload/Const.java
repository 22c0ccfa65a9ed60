/* Stand-in for the Tencent cloud upload SDK's constants: the file type given to UploadManager. */
package com.tencent.upload;

public class Const {

    public enum FileType {
        Photo
    }
}
