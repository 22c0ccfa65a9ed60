package com.obdelix.habits.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obdelix.habits.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具. An uploaded image's URL is Constant.IMAGE_HOST + fileId; the server keeps one size,
 * so the small, big, thumbnail and original URLs are the same. A local file path (a post still on
 * its way) gives the file's own Uri.
 */
public class ImageUtils {

    public static String getImageURL(Context context, String fileId) {
        if (fileId != null && fileId.startsWith("/")) {
            return Uri.fromFile(new File(fileId)).toString();
        }
        return Constant.IMAGE_HOST + fileId;
    }

    public static String getSmallImageURL(Context context, String fileId) {
        return getImageURL(context, fileId);
    }

    public static String getSmallImageURL(Context context, String fileId, int size) {
        return getImageURL(context, fileId);
    }

    public static String getBigImageURL(Context context, String fileId) {
        return getImageURL(context, fileId);
    }

    public static String getThumbnailImageURL(Context context, String fileId) {
        return getImageURL(context, fileId);
    }

    /**
     * A new jpg path under Pictures/habits, for camera and crop output and saved images.
     */
    public static String getPhotoFilePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "habits");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + StringUtils.getUUID().substring(0, 8) + ".jpg").getPath();
    }

    /**
     * Decodes a local file at about the given width; sample multiplies the size reduction.
     */
    public static Bitmap getBitmapByWidth(String path, int width, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, width > 0 ? options.outWidth / width : 1) * Math.max(1, sample);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The file path of a file:// or content:// Uri, or of a plain path.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes a local file no larger than about 480 x 800.
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a new jpg; null when it cannot be written.
     */
    public static File saveFile(Bitmap bitmap) {
        File file = new File(getPhotoFilePath());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes src as a jpg of the given quality to dst (may be src itself) and returns dst.
     */
    public static String compressImage(String src, String dst, int quality) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        FileOutputStream out = new FileOutputStream(dst);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
        return dst;
    }

    /**
     * Box blur, run horizontally and then vertically.
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, w, h, radius, 1, w);
        blurPass(pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // averages each line of len pixels (step apart) over 2 * radius + 1 pixels; lines are stride apart
    private static void blurPass(int[] pixels, int len, int lines, int radius, int step, int stride) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * A QR code of the content: black modules on the given background colour, with the highest
     * error correction, so that it still reads with a logo over its centre.
     */
    public static Bitmap createQRImage(String content, int width, int height, int backgroundColor) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Draws the logo, a fifth of the QR code's width, in its centre.
     */
    public static Bitmap addLogo(Bitmap qr, Bitmap logo) {
        if (qr == null || logo == null) {
            return qr;
        }
        int w = qr.getWidth();
        int h = qr.getHeight();
        int size = w / 5;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(qr, 0, 0, null);
        canvas.drawBitmap(logo, null, new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2), null);
        return bitmap;
    }
}
