/*
 * Tests the local photo picker against a fake media store. MediaProvider serves rows from a static
 * list that photosOnThePhone fills and registers under the media authority, so the album reads
 * those photos; select waits for a grid cell and presses its select control. The test picks within
 * a limit of two, checks the counter, the large preview and unselecting, and reads the choice back
 * from LocalAlbumHelper's selection.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalAlbumActivityTest extends HabitsTestCase {

    /** The phone's media store: rows of (id, file, orientation), newest first. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the registered provider and the setup method share the same rows; the setup
         * clears it before filling it.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection as its columns, so each added row must be
            // as wide as that projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // A one-column projection is a single photo's file lookup; any other projection
                // returns every row as stored, in id, file, orientation order.
                if (projection.length == 1) {
                    // one photo's file, by the id that ends the Uri
                    if (String.valueOf(row[0]).equals(uri.getLastPathSegment())) {
                        cursor.addRow(new Object[]{row[1]});
                    }
                } else {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts photos (ids 11, 12, 13, each with a file) and a row whose file is gone (14) in the media store. */
    public static void photosOnThePhone() throws Exception {
        MediaProvider.rows.clear();
        // Ids 11 to 13 get real JPEG files; 14 keeps only its path, so the store has a row whose
        // file does not exist.
        for (int id = 11; id <= 14; id++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + id + ".jpg");
            if (id < 14) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Each file is 8 pixels wide and 8 plus its id high: 19, 20 and 21 pixels.
                    Bitmap.createBitmap(8, 8 + id, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            MediaProvider.rows.add(new Object[]{id, file.getPath(), 0});
        }
        // Registering under the media authority sends the app's MediaStore queries to this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    public static void select(Activity album, int position) throws Exception {
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.rv_album);
        waitFor(() -> {
            // The main looper is advanced 20 ms per poll so queued layout and image work runs
            // until the cell exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return grid.findViewHolderForAdapterPosition(position) != null;
        });
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_select).performClick();
    }

    @Test
    public void pickUpToTheAllowedNumberOfPhotosAndReturnThem() throws Exception {
        photosOnThePhone();
        LocalAlbumActivity album = launch(LocalAlbumActivity.class, new Intent().putExtra("val", 2));
        // Three cells must exist before the counter is read.
        waitFor(() -> album.findViewById(R.id.rv_album) != null
                && ((RecyclerView) album.findViewById(R.id.rv_album)).findViewHolderForAdapterPosition(2) != null);
        TextView done = (TextView) album.findViewById(R.id.tv_right);
        String finish = album.getString(R.string.finish);
        // The counter reads the finish text plus chosen/limit; the limit 2 comes from the val
        // extra.
        assertEquals(finish + "0/2", done.getText().toString());
        // Only three items are listed: the row whose file is missing is left out.
        assertEquals(3, ((RecyclerView) album.findViewById(R.id.rv_album)).getAdapter().getItemCount());

        select(album, 0);
        select(album, 1);
        select(album, 2);   // over the limit: ignored
        assertEquals(finish + "2/2", done.getText().toString());
        // the first photo, chosen, opens large as chosen
        ((RecyclerView) album.findViewById(R.id.rv_album)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The large view's iv_select shows that the photo is already chosen.
        assertTrue(album.findViewById(R.id.iv_select).isSelected());
        album.findViewById(R.id.ll_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select(album, 0);   // unselect
        select(album, 2);
        // After dropping the first photo and adding the third, the count is back at 2/2.
        assertEquals(finish + "2/2", done.getText().toString());

        album.findViewById(R.id.ll_right).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        List<String> picked = new ArrayList<>();
        // The choice is read from the helper's selection list, not from a result intent.
        for (LocalImageEntry entry : LocalAlbumHelper.newInstance().getSelectList()) {
            picked.add(entry.getOriginalUri());
        }
        String base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/";
        // Positions 1 and 2 are ids 12 and 13, returned as media content Uris.
        assertEquals(java.util.Arrays.asList(base + "12", base + "13"), picked);
    }
}
