/*
 * Builds web-link shares through the Umeng social SDK. Two overloads open a picker panel listing
 * five platforms; the other two send straight to one chosen platform. Each wraps the link, text
 * and a thumbnail in a UMWeb, then in a ShareContent, then hands it to a ShareAction. Choosing
 * SHARE_MEDIA.MORE skips Umeng and opens the SMS app instead.
 */
package com.share.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.sdk.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {
    /**
     * 分享
     * @param url 分享链接
     */
    public static void share(Activity activity, String title, String content, String url) {

        // Fixed set of platforms offered in the picker, in this display order.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };

        try {
            // Resolves the launcher icon by name at runtime; getIdentifier returns 0 when no such
            // mipmap exists.
            int resId = activity.getResources().getIdentifier("ic_launcher", "mipmap", activity.getPackageName());
            UMImage img = new UMImage(activity, resId);
            UMWeb web = new UMWeb(url, content, title, img);
            ShareContent shareContent = new ShareContent();
            shareContent.mMedia = web;
            // open() shows the picker panel rather than sharing directly, and with no callback the
            // result is never reported.
            new ShareAction(activity).setDisplayList(displaylist).setShareContent(shareContent).open();
        } catch (Exception e) {
            // Any failure here is only printed, so the caller sees no panel and no error.
            e.printStackTrace();
        }

    }

    /**
     * Same picker as above, but the caller supplies the thumbnail and a listener; there is no try,
     * so exceptions reach the caller.
     */
    public static void share(Activity activity, String title, String content, String url, UMImage image, UMShareListener umShareListener) {

        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };

        UMWeb web = new UMWeb(url, content, title, image);
        ShareContent shareContent = new ShareContent();
        shareContent.mMedia = web;
        new ShareAction(activity).setDisplayList(displaylist).setShareContent(shareContent).setCallback(umShareListener).open();

    }

    public static void share(Activity activity, SHARE_MEDIA shareMedia, String title, String content, String url, UMShareListener umShareListener, String phone) {
        // Passes a null image, so the bundled logo is used as the thumbnail.
        share(activity, shareMedia, title, content, url, null, umShareListener, phone);
    }

    /**
     * @param phone           分享到短信需要的指定信息
     */
    public static void share(Activity activity, SHARE_MEDIA shareMedia, String title, String content, String url, UMImage image, UMShareListener umShareListener, String phone) {
        // MORE means SMS here: the body is title and url joined with no separator, and no listener
        // is called.
        if (shareMedia == SHARE_MEDIA.MORE) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));

            intent.putExtra("sms_body", title + url);
            activity.startActivity(intent);
            return;
        }

        try {
            if (image == null) {
                image = new UMImage(activity, R.drawable.icon_logo);
            }
            UMWeb web = new UMWeb(url, content, title, image);
            ShareContent shareContent = new ShareContent();
            shareContent.mMedia = web;
            // setPlatform with share() posts straight to one platform without showing the picker.
            new ShareAction(activity).setPlatform(shareMedia).setShareContent(shareContent).setCallback(umShareListener).share();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
