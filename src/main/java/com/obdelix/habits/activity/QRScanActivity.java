/*
 * Picks a picture, reads a QR code from it and follows the invitation inside. onCreate scans a
 * picture handed in by the launching intent, and otherwise opens the local album on first
 * creation. When the album returns with request 2 and RESULT_OK, the first picked photo is
 * scanned. scan loads the picture in two passes to keep it small, shows it, and decodes it with a
 * normal ZXing pass and then a pure-barcode pass. Only a result that starts with the invitation
 * prefix is forwarded to HtmlComeInActivity, after which the scanner closes; every other outcome
 * ends in a toast.
 */
package com.obdelix.habits.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdelix.habits.R;
import com.obdelix.habits.common.Constant;
import com.obdelix.habits.models.entry.LocalImageEntry;
import com.obdelix.habits.models.helper.LocalAlbumHelper;
import com.obdelix.habits.utils.SystemUtils;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码. Reads the QR code in a picture (the launching intent's data or EXTRA_STREAM, else one
 * picked from the album) and opens the invitation it holds, as an invitation link does.
 */
public class QRScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Invitation links all start here (Constant.HABIT_HOST without its id placeholder).
     */
    private static final String INVITATION_PREFIX = Constant.HABIT_HOST.replace("**", "");

    /**
     * Shows the last picture that could be loaded, so the user sees what was scanned even when no
     * code was found in it.
     */
    private ImageView iv_qr_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        initActionBar();
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        findViewById(R.id.btn_photo_album).setOnClickListener(this);

        // The data uri is tried first and EXTRA_STREAM second, which is how a share intent carries
        // its file.
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri != null) {
            scan(uri);
        } else if (savedInstanceState == null) {
            openAlbum();
        }
    }

    private void initActionBar() {
        findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.menu_scan_group);
        SystemUtils.initSatatusBarHeight((ViewGroup) findViewById(R.id.ll_actionbar));
    }

    private void openAlbum() {
        Intent intent = new Intent(this, LocalAlbumActivity.class);
        // Request code 2 is matched in onActivityResult. No "val" extra is put, so the album
        // allows one photo.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The picked photos are not in the result intent; they are read from the
            // LocalAlbumHelper selection.
            List<LocalImageEntry> list = LocalAlbumHelper.newInstance().getSelectList();
            // An empty selection does nothing, not even a toast.
            if (list.size() > 0) {
                scan(Uri.parse(list.get(0).getOriginalUri()));
            }
        }
    }

    private void scan(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap == null) {
            SystemUtils.toastShort(this, getString(R.string.ui_qr_no_code));
            return;
        }
        iv_qr_code.setImageBitmap(bitmap);
        String text = decode(bitmap);
        if (text == null) {
            SystemUtils.toastShort(this, getString(R.string.ui_qr_no_code));
        } else if (!text.startsWith(INVITATION_PREFIX)) {
            SystemUtils.toastShort(this, getString(R.string.ui_qr_no_invitation));
        } else {
            // The link is handled as if it had been opened from outside the app.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text), this, HtmlComeInActivity.class);
            startActivity(intent);
            // Finishing means that going back from the invitation does not return to the scanner.
            finish();
        }
    }

    /**
     * Reads the picture scaled down to at most about 1024 px a side; null if it can't be read.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels. That pass uses up the
            // stream, so it is opened again for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            // The sample size doubles until the longer side divided by it is at most 1024. For
            // example, 3000x2000 goes 3000 at 1, 1500 at 2, then 750 at 4, so it decodes at about
            // 750x500.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
                sampleSize *= 2;
            }
            // A fresh Options object turns inJustDecodeBounds off again, so this pass returns a
            // bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, such as a uri that can't be opened, ends as null, and scan shows the
            // no-code toast for it.
            return null;
        }
    }

    /**
     * The text of the QR code in the bitmap, or null when there is none.
     */
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, read row by row with the bitmap width as the stride.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching the image. CHARACTER_SET tells it to
        // read byte-mode text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            // A saved code (QrCodeImageFragment) is the bare code with a one-module margin, which
            // the finder may miss: read it as such.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            try {
                // The same binarized image is decoded again, now with PURE_BARCODE added to the
                // earlier hints.
                return new QRCodeReader().decode(binaryBitmap, hints).getText();
            } catch (Exception pure) {
                return null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.btn_photo_album:
                openAlbum();
                break;
        }
    }
}
