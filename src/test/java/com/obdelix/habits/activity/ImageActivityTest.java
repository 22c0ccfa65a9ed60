/*
 * Tests the full-screen photo viewer with two pages, one uploaded to the test server and one local
 * file, opened on the second. Helpers upload a generated PNG, build multi-finger touch events and
 * read the image matrix's horizontal scale; the test waits for the decoded bitmap, spreads two
 * fingers, checks the scale grew by more than half, then checks a single tap closes the viewer.
 */
package com.obdelix.habits.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obdelix.habits.HabitsTestCase;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageActivityTest extends HabitsTestCase {

    /** Puts a small image on the server as the upload stand-in does; returns its file id. */
    private static String upload() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.SERVER + "images/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(png.toByteArray());
        out.close();
        InputStream in = c.getInputStream();
        // The \A delimiter makes the Scanner return the whole reply as one token.
        String reply = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // The file id is taken from the reply's result field; if the reply has no such field,
        // replaceAll leaves it whole and the whole reply is returned.
        return reply.replaceAll(".*\"result\":\"([^\"]+)\".*", "$1");
    }

    /**
     * Builds a touch event with one pointer per x, y pair and pointer ids from 0; four floats give
     * two pointers at (xy[0], xy[1]) and (xy[2], xy[3]), and an odd trailing value is ignored. All
     * events of one gesture share the down time passed in.
     */
    private static MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Horizontal scale of the matrix the view draws its image with, used as the zoom level.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The second photo of a post just sent from this phone (still its local file) full screen: it shows, two
     * fingers spread zoom it in, a tap closes it.
     */
    @Test
    public void zoomsAPhotoAndClosesOnATap() throws Exception {
        File local = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(local)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Position 1 opens the viewer on the local file.
        String[] photos = {upload(), local.getPath()};
        ImageActivity viewer = launch(ImageActivity.class, new Intent().putExtra("val", photos).putExtra("position", 1));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_container);
        waitFor(() -> pager.getChildCount() == 2);
        // the page on show is the one at the pager's scroll position
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        ImageView shown = (ImageView) page.findViewById(R.id.pv_imge);
        // the picture, not the placeholder or the failed-image shape; Picasso hands its results on in batches, on the clock
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() instanceof BitmapDrawable && shown.getWidth() > 0;
        });
        // The scale is taken only after the real bitmap has been laid out, so it is the fitted
        // starting scale.
        float before = scale(shown);

        long down = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 200));
        // The second finger goes down as pointer index 1, carried in the action's pointer-index
        // bits.
        shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        for (int step = 1; step <= 5; step++) {
            // Each step moves both fingers 20 pixels outward, so after five steps they sit at x 0
            // and 300, from 100 to 300 apart.
            shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 100 - 20 * step, 200, 200 + 20 * step, 200));
        }
        shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 300, 200));
        shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 0, 200));
        // If the zoom falls short of 1.5 times, the message shows both scales.
        assertTrue(scale(shown) + " after " + before, scale(shown) > before * 1.5f);
        assertFalse(viewer.isFinishing());

        // A fresh down time starts a new gesture, so the tap is not read as part of the pinch.
        down = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 200));
        shown.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 150, 200));
        assertTrue(viewer.isFinishing());
    }
}
