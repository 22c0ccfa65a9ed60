/* Stand-in for the Umeng social SDK's share builder: share() keeps what was shared in ShareAction.last. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    /** The last share made, for anyone who wants to see what the app shared. */
    public static volatile ShareAction last;

    public final Activity activity;
    public UMImage image;
    public SHARE_MEDIA platform;
    public String title;
    public String text;
    public String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public void share() {
        last = this;
    }
}
