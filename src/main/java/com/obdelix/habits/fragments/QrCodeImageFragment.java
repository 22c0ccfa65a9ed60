/*
 * Renders the string given to newInstance as a square QR code as wide as the screen, combines it
 * with the launcher icon through ImageUtils.addLogo, and shows the result in an ImageView. There
 * are two ways to use the image. A long press saves it to a file and broadcasts a media-scanner
 * request for that file. The action bar's right button opens a full-screen share dialog, and that
 * dialog's buttons route back to this fragment's onClick. Both paths read the bitmap from the
 * ImageView's drawing cache, turning the cache on just before the read and off afterwards.
 */
package com.obdelix.habits.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdelix.habits.R;
import com.obdelix.habits.social.utils.ShareUtils;
import com.obdelix.habits.utils.ImageUtils;
import com.obdelix.habits.utils.ScreenUtils;
import com.obdelix.habits.utils.SystemUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 二维码显示Fragment
 */
public class QrCodeImageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = QrCodeImageFragment.class.getName();
    /**
     * Holds the snapshot taken from the ImageView's drawing cache; it is overwritten on every long
     * press and every share-dialog click.
     */
    private Bitmap shareBitmap;
    /**
     * Set by shareDialog, which builds a new dialog each time it runs; the cancel button dismisses
     * whichever dialog was built last.
     */
    private Dialog dialog;
    private String val;
    private ImageView iv_qr_code;
    /**
     * Screen width in pixels, used for both sides of the QR bitmap, so a 1080-pixel-wide screen
     * yields a 1080×1080 code.
     */
    private int width;

    /**
     * Stores the text to encode under the key "val", which onActivityCreated reads back.
     */
    public static QrCodeImageFragment newInstance(String val) {
        Bundle args = new Bundle();
        args.putString("val", val);
        QrCodeImageFragment fragment = new QrCodeImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_image, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a "val" argument the encoded text falls back to the empty string.
        val = getArguments().getString("val", "");
        iv_qr_code = (ImageView) getView().findViewById(R.id.iv_qr_code);
        width = ScreenUtils.getScreenWidth(getActivity());
        Bitmap qrBitmap = ImageUtils.createQRImage(val, width, width, SystemUtils.getColor(R.color.base_background, getActivity()));
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // The displayed image is the combined bitmap, not qrBitmap, so the saved and shared
        // snapshots include the icon.
        Bitmap bitmapWithLogo = ImageUtils.addLogo(qrBitmap, logo);
        iv_qr_code.setImageBitmap(bitmapWithLogo);

        initActionBar(getView());

        iv_qr_code.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The drawing cache must be enabled before getDrawingCache so the bitmap reflects
                // what the view currently shows.
                iv_qr_code.setDrawingCacheEnabled(true);
                shareBitmap = iv_qr_code.getDrawingCache();
                File shareFile = ImageUtils.saveFile(shareBitmap);
                // ImageUtils.saveFile returning null is treated as failure and only a failure
                // toast is shown.
                if (shareFile != null) {
                    SystemUtils.toastShort(getActivity(), "图片已保存至 " + shareFile.getPath());
                    // Asks the media scanner to index the new file so other apps can find the
                    // saved image.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(shareFile);
                    intent.setData(uri);
                    getActivity().sendBroadcast(intent);
                } else {
                    SystemUtils.toastShort(getActivity(), "保存失败!");
                }

                iv_qr_code.setDrawingCacheEnabled(false);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    private void initActionBar(View view) {
        view.findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ((ImageView) view.findViewById(R.id.iv_right)).setImageResource(R.drawable.ic_share);
        LinearLayout ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        ll_right.setVisibility(View.VISIBLE);
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog();
            }
        });
        // Applies SystemUtils' status-bar height handling to the action bar container.
        SystemUtils.initSatatusBarHeight((ViewGroup) view.findViewById(R.id.ll_actionbar));
    }


    /**
     * Builds a full-screen share dialog: after show(), the window loses its decor padding, is
     * sized MATCH_PARENT in both directions, gets a transparent background, and then receives the
     * custom share layout.
     */
    private void shareDialog() {
        dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar).create();
        dialog.show();

        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setBackgroundDrawable(new ColorDrawable(SystemUtils.getColor(android.R.color.transparent, getActivity())));
        dialog.setContentView(R.layout.dialog_social_share);

        // Every button in the dialog uses this fragment as its listener, so all dialog clicks
        // arrive in onClick below.
        dialog.findViewById(R.id.tv_qq).setOnClickListener(this);
        dialog.findViewById(R.id.tv_qzone).setOnClickListener(this);
        dialog.findViewById(R.id.tv_sina).setOnClickListener(this);
        dialog.findViewById(R.id.tv_weixin).setOnClickListener(this);
        dialog.findViewById(R.id.tv_wxcircle).setOnClickListener(this);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Handles the share dialog's buttons. The drawing cache is enabled around the switch so that
     * every share target receives the bitmap currently on screen.
     */
    @Override
    public void onClick(View v) {

        iv_qr_code.setDrawingCacheEnabled(true);
        shareBitmap = iv_qr_code.getDrawingCache();
        switch (v.getId()) {
            case R.id.tv_qq:
                showQrCode(SHARE_MEDIA.QQ, shareBitmap, "", "");
                break;
            case R.id.tv_qzone:
                // Only QZONE and SINA get a title and text; QQ, WEIXIN and WEIXIN_CIRCLE are sent
                // empty strings.
                showQrCode(SHARE_MEDIA.QZONE, shareBitmap, "不提供动力的app不是好app《全民习惯》", "小主可否赏脸一扫，一大波小伙伴圈里等你【圈名称】");
                break;
            case R.id.tv_weixin:
                showQrCode(SHARE_MEDIA.WEIXIN, shareBitmap, "", "");
                break;
            case R.id.tv_wxcircle:
                showQrCode(SHARE_MEDIA.WEIXIN_CIRCLE, shareBitmap, "", "");
                break;
            case R.id.tv_sina:
                showQrCode(SHARE_MEDIA.SINA, shareBitmap, "愉快的养成习惯也是没谁了《全民习惯》", "小主可否赏脸一扫，良辰恭候多时了【圈名称】");
                break;
            case R.id.btn_cancel:
                // Only the cancel button dismisses the dialog; after a share target is chosen, the
                // dialog stays open.
                dialog.dismiss();
                break;
        }
        iv_qr_code.setDrawingCacheEnabled(false);
    }

    /**
     * Forwards to ShareUtils.shareQrCodeImage; the parameter val here is the share text and
     * shadows the field of the same name.
     */
    private void showQrCode(SHARE_MEDIA share_media, Bitmap bitmap, String title, String val) {
        ShareUtils.shareQrCodeImage(getActivity(), share_media, bitmap, title, val);
    }
}
