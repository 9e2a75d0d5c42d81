// Plain stand-in for Umeng (its analytics and share SDK cannot run here).
package com.umeng.socialize.media;

public class UMWeb {
    public final String url, title, description;
    public final UMImage thumb;

    public UMWeb(String url, String title, String description, UMImage thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }
}
