/*
 * Loads the device's external image collection on a background thread and hands the resulting
 * entries to the shared LocalAlbumHelper. Each row whose file still exists becomes a
 * LocalImageEntry holding a content URI and a rotation value. doInBackground initializes the
 * helper before scanning, so setList lands on a prepared helper. onPostExecute then reports
 * completion on the UI thread through the optional CallBack, which must be set before the task
 * finishes or the completion goes unreported.
 */
package com.obdelix.habits.models.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumAsyncTask extends AsyncTask<Object, Integer, Object> {

    private Context mContext;
    private LocalAlbumHelper helper;
    private CallBack callBack;
    /**
     * Column order is load-bearing: the loop reads index 0 as the row id, 1 as the file path and 2
     * as the orientation, so reordering this array breaks every cursor read.
     */
    private final String[] STORE_IMAGES = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.ORIENTATION};

    public LocalAlbumAsyncTask(Context context) {
        this.mContext = context;
        this.helper = LocalAlbumHelper.newInstance();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The helper is prepared here before the scan, so each run starts from a freshly
        // initialized helper.
        helper.initialize();
        initLocAlbumImage();
        // The result is never used; onPostExecute only signals the callback.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Without a callback the finished scan is silent; the list is still stored in the helper.
        if (callBack != null) {
            callBack.success();
        }
    }

    /**
     * Newest images come first (DATE_TAKEN descending). Rows without a file, or whose file no
     * longer exists on disk, are skipped. A null cursor leaves the helper's list untouched;
     * otherwise the list is replaced, possibly with an empty one.
     */
    public synchronized void initLocAlbumImage() {
        List<LocalImageEntry> list = new ArrayList<>();
        Cursor cursor;
        cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String image_path = cursor.getString(1);
                    if (image_path != null && new File(image_path).exists()) {
                        // The URI is built from the row id rather than the raw path, so consumers
                        // open the image through the content resolver.
                        String img = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                .appendPath(Integer.toString(id)).build().toString();
                        if (!StringUtils.isEmpty(img)) {
                            LocalImageEntry entry = new LocalImageEntry();
                            entry.setOriginalUri(img);
                            int orientation = cursor.getInt(2);
                            // Worked values: a stored 0 becomes 360, 90 becomes 360-270=90, 180
                            // becomes 360-360=0, and 270 becomes 360-450=-90.
                            if (orientation != 0) {
                                orientation += 180;
                            }
                            entry.setOrientation(360 - orientation);
                            list.add(entry);
                        }

                    }
                }
                // Called only after the loop finishes, so the helper receives one complete list
                // rather than a growing one.
                helper.setList(list);
            } finally {
                // Closing in finally releases the cursor even if a row read throws partway
                // through.
                cursor.close();
            }
        }
    }

    /**
     * Single completion hook with no arguments; callers read the images from LocalAlbumHelper
     * rather than from this call.
     */
    public interface CallBack {
        void success();
    }
}
