package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * The body of a failed response (apistatus != 1).
 */
public class FailureEntry implements Serializable {
    /** 中文错误信息 */
    private String error;
    private String error_en;
    /** e.g. "2-3" token expired, "2-10" logged out */
    private String error_code;

    public String getError() {
        return error;
    }

    public String getError_en() {
        return error_en;
    }

    public String getError_code() {
        return error_code;
    }
}
