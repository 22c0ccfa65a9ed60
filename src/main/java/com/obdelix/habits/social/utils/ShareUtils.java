/*
 * Shares a bitmap image to one social platform through the Umeng ShareAction API, with an optional
 * title and text, and for two of the three methods a link. Each method wraps the bitmap in a
 * UMImage, picks the platform, attaches only the non-empty strings, then puts a fresh loading
 * dialog into the static Config.dialog before calling share(). Config.dialog is shared by the
 * whole app, so each share replaces the dialog and Activity set by any earlier call.
 */
package com.obdelix.habits.social.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.obdelix.habits.utils.StringUtils;
import com.obdelix.habits.view.widgets.CustomLoadingDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils {
	
	
	/**
	 * Same steps as shareHabit but with no link, so the result is an image post with an optional
	 * title and text.
	 */
	public static void shareQrCodeImage(Activity activity, SHARE_MEDIA media, Bitmap bitmap, String title, String content){
		UMImage image = new UMImage(activity, bitmap);
		ShareAction shareAction = new ShareAction(activity);
		shareAction.withMedia(image);
        shareAction.setPlatform(media);
        
        // The title is attached only when getLength reports more than zero characters; otherwise
        // the share goes out without a title.
        if (StringUtils.getLength(title) > 0) {
            shareAction.withTitle(title);
        }
        
        if (StringUtils.getLength(content) > 0) {
        	shareAction.withText(content);
        }
        // 分享时使用自定义的加载框
        Config.dialog = new CustomLoadingDialog.Builder(activity).create();
        shareAction.share();
	}
	
	
	public static void shareHabit(Activity activity, SHARE_MEDIA media, Bitmap bitmap, String title, String content, String targetUrl){
		UMImage image = new UMImage(activity, bitmap);
		ShareAction shareAction = new ShareAction(activity);
		shareAction.withMedia(image);
        shareAction.setPlatform(media);
        
        if (StringUtils.getLength(targetUrl) > 0) {
        	shareAction.withTargetUrl(targetUrl);
        }
        
        if (StringUtils.getLength(title) > 0) {
            shareAction.withTitle(title);
        }
        
        if (StringUtils.getLength(content) > 0) {
        	shareAction.withText(content);
        }
        // 分享时使用自定义的加载框
        Config.dialog = new CustomLoadingDialog.Builder(activity).create();
        shareAction.share();
	}
	
	
	/**
	 * The body is identical to shareHabit; the two methods differ only in name, so callers pick
	 * one by purpose.
	 */
	public static void shareAddMember(Activity activity, SHARE_MEDIA media, Bitmap bitmap, String title, String content, String targetUrl){
		UMImage image = new UMImage(activity, bitmap);
		ShareAction shareAction = new ShareAction(activity);
		shareAction.withMedia(image);
        shareAction.setPlatform(media);
        
        if (StringUtils.getLength(targetUrl) > 0) {
        	shareAction.withTargetUrl(targetUrl);
        }
        if (StringUtils.getLength(title) > 0) {
            shareAction.withTitle(title);
        }
        
        if (StringUtils.getLength(content) > 0) {
        	shareAction.withText(content);
        }
        // 分享时使用自定义的加载框
        Config.dialog = new CustomLoadingDialog.Builder(activity).create();
        shareAction.share();
	}
}
