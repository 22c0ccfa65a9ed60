/*
 * One device image for album views, with its URIs held in ObservableField so data-binding layouts
 * refresh when a setter runs. The getters and setters unwrap and wrap those fields, while
 * orientation is a plain int.
 */
package com.obdelix.habits.models.entry;

import android.databinding.ObservableField;

import java.io.Serializable;

public class LocalImageEntry implements Serializable {

    private ObservableField<String> originalUri;
    private ObservableField<String> thumbnailUri;
    private int orientation;

    /**
     * Both fields are created here, so get and set never hit a null wrapper.
     */
    public LocalImageEntry() {
        this.originalUri = new ObservableField<>();
        this.thumbnailUri = new ObservableField<>();
    }

    public String getThumbnailUri() {
        return thumbnailUri.get();
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri.set(thumbnailUri);
    }

    public String getOriginalUri() {
        return originalUri.get();
    }

    public void setOriginalUri(String original) {
        this.originalUri.set(original);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Stores the value unchanged; LocalAlbumAsyncTask passes in an already-converted rotation.
     */
    public void setOrientation(int exifOrientation) {
        this.orientation = exifOrientation;

    }
}
