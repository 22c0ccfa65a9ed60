/*
 * Read-only description of the newest release: its code, title, notes and whether the update is
 * forced.
 */
package com.obdelix.habits.models.entry;

import java.io.Serializable;

/**
 * The latest app version (about/version).
 */
public class VersionEntry implements Serializable {
    /** int as text */
    private String versionCode;
    private String versionTitle;
    private String versionContent;
    /** 是否强制更新 */
    private boolean versionMandatory;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionTitle() {
        return versionTitle;
    }

    public String getVersionContent() {
        return versionContent;
    }

    /**
     * Uses a get prefix rather than is; the primitive field reads false when the flag is absent.
     */
    public boolean getVersionMandatory() {
        return versionMandatory;
    }
}
