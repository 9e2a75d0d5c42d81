// Plain stand-in for Umeng (its analytics and share SDK cannot run here).
// Sharing hands the title, text and link to Android's own share chooser and reports to the
// listener: onStart, then onResult once the chooser is started, or onError if it cannot be.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private ShareContent content;
    private UMShareListener listener;

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction setDisplayList(SHARE_MEDIA... list) { return this; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction setShareContent(ShareContent content) { this.content = content; return this; }

    public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

    public void open() { share(); }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        UMWeb web = content == null ? null : content.mMedia;
        if (web != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.title);
            send.putExtra(Intent.EXTRA_TEXT, web.description + " " + web.url);
        }
        if (listener != null) listener.onStart(platform);
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(platform, e);
            return;
        }
        if (listener != null) listener.onResult(platform);
    }
}
